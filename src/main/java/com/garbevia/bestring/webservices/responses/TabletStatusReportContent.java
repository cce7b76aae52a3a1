/*
 * Groups three independent sections of a tablet status report, a menu location sync and two sets
 * of device settings, behind plain getters and setters that store and return references as given.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.models.MenuLocationUpdate;
import com.garbevia.bestring.models.WalkerC2XSettings;
import com.garbevia.bestring.models.WisePOSESettings;

/**
 * Wrapper class to hold all of the status report contents for a tablet
 */
public class TabletStatusReportContent {
    /**
     * Each of these three fields stays null until its setter runs, so a getter returns null for
     * any section never set.
     */
    private MenuLocationUpdate menuLocationSync;
    private WalkerC2XSettings walkerC2XSettings;
    private WisePOSESettings wisePOSESettings;

    public MenuLocationUpdate getMenuLocationSync() {
        return menuLocationSync;
    }

    public void setMenuLocationSync(MenuLocationUpdate menuLocationSync) {
        this.menuLocationSync = menuLocationSync;
    }

    public WalkerC2XSettings getWalkerC2XSettings() {
        return walkerC2XSettings;
    }

    public void setWalkerC2XSettings(WalkerC2XSettings walkerC2XSettings) {
        this.walkerC2XSettings = walkerC2XSettings;
    }

    public WisePOSESettings getWisePOSESettings() {
        return wisePOSESettings;
    }

    public void setWisePOSESettings(WisePOSESettings wisePOSESettings) {
        this.wisePOSESettings = wisePOSESettings;
    }
}
