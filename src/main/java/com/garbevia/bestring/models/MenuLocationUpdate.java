/*
 * Plain carrier pairing a location id and a menu id with an int update checkpoint, the same kind
 * of value that Menu holds in a transient field. It has accessors only.
 */
package com.garbevia.bestring.models;

public class MenuLocationUpdate {
    private long locationId;
    private long menuId;
    private int updateCheckpoint;


    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public long getMenuId() {
        return menuId;
    }

    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    public int getUpdateCheckpoint() {
        return updateCheckpoint;
    }

    public void setUpdateCheckpoint(int updateCheckpoint) {
        this.updateCheckpoint = updateCheckpoint;
    }
}
