/*
 * A named entry tied to one location group through locationGroupId. Its id comes from BaseModel,
 * and its accessors only store and return values.
 */
package com.garbevia.bestring.models;

/**
 * A loaded-funds sponsor of a location group, from the group's "promotions".
 */
public class Promotion extends BaseModel {

    private String name;

    private long locationGroupId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLocationGroupId() {
        return locationGroupId;
    }

    public void setLocationGroupId(long locationGroupId) {
        this.locationGroupId = locationGroupId;
    }
}
