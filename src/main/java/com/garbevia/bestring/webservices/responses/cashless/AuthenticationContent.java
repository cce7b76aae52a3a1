/*
 * Login payload set by Gson and read through getters; its groups use the cashlessapp LocationGroup
 * type and come as an ArrayList, not a List.
 */
package com.garbevia.bestring.webservices.responses.cashless;

import com.garbevia.bestring.models.cashlessapp.LocationGroup;

import java.util.ArrayList;

/**
 * The cashless user that logged in and the location groups it may work on.
 */
public class AuthenticationContent {

    private long userId;
    private ArrayList<LocationGroup> locationGroups;

    public long getUserId() {
        return userId;
    }

    public ArrayList<LocationGroup> getLocationGroups() {
        return locationGroups;
    }
}
