/*
 * Holds one location's name, its company and group ids, and the id lists of its menus and users.
 * Ordering and printing both use the name alone, so sorting a list of locations orders it by name
 * and printing one shows just the name.
 */
package com.garbevia.bestring.models;

import java.util.List;

/**
 * A location of a company, with the ids of its menus and users.
 */
public class Location extends BaseModel implements Comparable<Location> {

    private String name;

    private long companyId;

    private long locationGroupId;

    private List<Long> menus;

    private List<Long> users;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public long getLocationGroupId() {
        return locationGroupId;
    }

    public void setLocationGroupId(long locationGroupId) {
        this.locationGroupId = locationGroupId;
    }

    public List<Long> getMenus() {
        return menus;
    }

    public List<Long> getUsers() {
        return users;
    }

    /**
     * Uses String.compareTo on the name, which is case-sensitive, so "b" sorts after "Z". A null
     * name on either side throws NullPointerException.
     */
    @Override
    public int compareTo(Location location) {
        return this.name.compareTo(location.name);
    }

    @Override
    public String toString() {
        // Returns the raw name, so a null name gives null and not the text "null".
        return this.name;
    }
}
