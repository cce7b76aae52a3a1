/*
 * Base for tender sections; enabled defaults to false, so a section read without the flag is off.
 */
package com.garbevia.bestring.models;

/**
 * The enabled flag shared by every tender type section of TenderTypeOptions.
 */
public class GenericTenderAttributes {

    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
