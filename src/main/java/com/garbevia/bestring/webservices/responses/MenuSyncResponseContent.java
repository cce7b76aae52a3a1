/*
 * Gson-filled payload read through getters only. The two flags default to false when the reply
 * leaves them out, so a missing key reads as an invalid user or location.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.models.LocationGroup;
import com.garbevia.bestring.models.Menu;
import com.garbevia.bestring.models.MenuLocationOptions;

import java.util.List;

/**
 * A menu as synced for one location: its location group, whether the user and the location are
 * still valid, and the menu options per location.
 */
public class MenuSyncResponseContent {

    private LocationGroup locationGroup;
    private boolean validUser;
    private boolean validLocation;
    private List<MenuLocationOptions> menuLocationOptions;
    /**
     * Null when the reply carries no menu, as are the group and the options list when absent.
     */
    private Menu menu;

    public LocationGroup getLocationGroup() {
        return locationGroup;
    }

    public boolean isValidUser() {
        return validUser;
    }

    public boolean isValidLocation() {
        return validLocation;
    }

    public List<MenuLocationOptions> getMenuLocationOptions() {
        return menuLocationOptions;
    }

    public Menu getMenu() {
        return menu;
    }
}
