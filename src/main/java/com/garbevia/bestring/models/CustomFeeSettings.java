/*
 * Links a custom fee id to one location and menu pair with an on/off flag; the row id comes from
 * BaseModel.
 */
package com.garbevia.bestring.models;

/**
 * Whether a custom fee is on for one location and menu.
 */
public class CustomFeeSettings extends BaseModel {

    private long locationId;

    private long menuId;

    /**
     * Only the id of the fee; its details are not in this model.
     */
    private long customFeeId;

    /**
     * False by default, so a row built without it leaves the fee off.
     */
    private boolean enabled;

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

    public long getCustomFeeId() {
        return customFeeId;
    }

    public void setCustomFeeId(long customFeeId) {
        this.customFeeId = customFeeId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
