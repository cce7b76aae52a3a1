/*
 * Extends SignedTenderAttributes with a surcharge switch and a surcharge percentage. Both are
 * stored as given, with no checks, so this class does not bound the percentage.
 */
package com.garbevia.bestring.models;

public class OpenLoopTenderType extends SignedTenderAttributes {
    private boolean surchargeEnabled;
    private double surchargePercentage;

    public boolean isSurchargeEnabled() {
        return surchargeEnabled;
    }

    public void setSurchargeEnabled(boolean surchargeEnabled) {
        this.surchargeEnabled = surchargeEnabled;
    }

    public double getSurchargePercentage() {
        return surchargePercentage;
    }

    public void setSurchargePercentage(double surchargePercentage) {
        this.surchargePercentage = surchargePercentage;
    }
}
