/*
 * Credit tender settings of a location. Manual entry and swipe share SignedTenderAttributes while
 * chip has its own attribute type; the surcharge is a flag plus a percentage. It does not extend
 * GenericTenderAttributes, so it has no enabled flag of its own.
 */
package com.garbevia.bestring.models;

/**
 * Credit settings of a menu location: one section per entry mode plus the surcharge, which is
 * applied only when surchargeEnabled is set.
 */
public class CreditTenderType {

    private SignedTenderAttributes manual;
    private SignedTenderAttributes swipe;
    private CreditChipTenderAttributes chip;
    /**
     * False by default, so the percentage has no effect until this is set.
     */
    private boolean surchargeEnabled;
    private double surchargePercentage;

    public SignedTenderAttributes getManual() {
        return manual;
    }

    public void setManual(SignedTenderAttributes manual) {
        this.manual = manual;
    }

    public SignedTenderAttributes getSwipe() {
        return swipe;
    }

    public void setSwipe(SignedTenderAttributes swipe) {
        this.swipe = swipe;
    }

    public CreditChipTenderAttributes getChip() {
        return chip;
    }

    public void setChip(CreditChipTenderAttributes chip) {
        this.chip = chip;
    }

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
