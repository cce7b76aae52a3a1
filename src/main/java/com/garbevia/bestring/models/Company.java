/*
 * A company's name and its location groups.
 */
package com.garbevia.bestring.models;

import java.util.List;

/**
 * The company the tablet logs into, with its location groups.
 */
public class Company extends BaseModel {

    private String name;

    private List<LocationGroup> locationGroups;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * No setter, so only reflection-based readers such as Gson can fill it; null until then.
     */
    public List<LocationGroup> getLocationGroups() {
        return locationGroups;
    }
}
