/*
 * Read-only pairing of a menu id and a location id with the tender type options for that pair. It
 * has no setters, so its fields are filled directly, as a JSON reader does.
 */
package com.garbevia.bestring.models;

/**
 * The tender settings the server sends for one menu at one location.
 */
public class MenuLocationOptions {

    private long menuId;

    private long locationId;

    private TenderTypeOptions tenderTypes;

    public long getMenuId() {
        return menuId;
    }

    public long getLocationId() {
        return locationId;
    }

    public TenderTypeOptions getTenderTypes() {
        return tenderTypes;
    }
}
