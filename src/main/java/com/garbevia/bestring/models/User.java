/*
 * A login account that belongs to a company, holding the username, password and the Location
 * objects it may use. Where Location lists its users only by id, this class holds whole Location
 * objects.
 */
package com.garbevia.bestring.models;

import java.util.List;

/**
 * A user of a company, with the locations it may log into.
 */
public class User extends BaseModel {

    private String username;

    private String password;

    private long companyId;

    private List<Location> locations;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public List<Location> getLocations() {
        return locations;
    }

    /**
     * Stores the given list itself, so changes the caller later makes to that list show here.
     */
    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }
}
