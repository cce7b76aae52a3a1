/*
 * Records which tip-entry buttons are offered (fixed amounts, percentages, manual entry and
 * minus/plus-one) and the values for the amount and percentage buttons. Instances move between
 * Android components as a Parcelable. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, and CREATOR connects the two for the framework.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TipSettings implements Parcelable {

    private boolean amountButtonsEnabled;
    /**
     * Arrays are stored and returned by reference, so changing a returned array changes this
     * object.
     */
    private int[] amountValues;

    private boolean percentageButtonsEnabled;
    private int[] percentageValues;

    private boolean manualEntryButtonsEnabled;
    private boolean minusPlusOneButtonsEnabled;

    public TipSettings() {
        super();
    }

    /**
     * Reads a flag, the amount array, a flag, the percentage array, then the last two flags,
     * matching writeToParcel; any non-zero int reads as true. Reordering either side shifts every
     * later read.
     */
    public TipSettings(Parcel src) {
        amountButtonsEnabled = src.readInt() != 0;
        amountValues = src.createIntArray();
        percentageButtonsEnabled = src.readInt() != 0;
        percentageValues = src.createIntArray();
        manualEntryButtonsEnabled = src.readInt() != 0;
        minusPlusOneButtonsEnabled = src.readInt() != 0;
    }

    public boolean isAmountButtonsEnabled() {
        return amountButtonsEnabled;
    }

    public void setAmountButtonsEnabled(boolean amountButtonsEnabled) {
        this.amountButtonsEnabled = amountButtonsEnabled;
    }

    public int[] getAmountValues() {
        return amountValues;
    }

    public void setAmountValues(int[] amountValues) {
        this.amountValues = amountValues;
    }

    public boolean isPercentageButtonsEnabled() {
        return percentageButtonsEnabled;
    }

    public void setPercentageButtonsEnabled(boolean percentageButtonsEnabled) {
        this.percentageButtonsEnabled = percentageButtonsEnabled;
    }

    public int[] getPercentageValues() {
        return percentageValues;
    }

    public void setPercentageValues(int[] percentageValues) {
        this.percentageValues = percentageValues;
    }

    public boolean isManualEntryButtonsEnabled() {
        return manualEntryButtonsEnabled;
    }

    public void setManualEntryButtonsEnabled(boolean manualEntryButtonsEnabled) {
        this.manualEntryButtonsEnabled = manualEntryButtonsEnabled;
    }

    public boolean isMinusPlusOneButtonsEnabled() {
        return minusPlusOneButtonsEnabled;
    }

    public void setMinusPlusOneButtonsEnabled(boolean minusPlusOneButtonsEnabled) {
        this.minusPlusOneButtonsEnabled = minusPlusOneButtonsEnabled;
    }

    /**
     * True when any of the four button flags is set. The value arrays are not consulted, so
     * enabled amount buttons with an empty array still count.
     */
    public boolean isEnabled() {
        return amountButtonsEnabled || percentageButtonsEnabled || manualEntryButtonsEnabled || minusPlusOneButtonsEnabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(amountButtonsEnabled ? 1 : 0);
        // A null array is written with a negative length, and createIntArray returns null for it,
        // so null values survive the round trip.
        dest.writeIntArray(amountValues);

        dest.writeInt(percentageButtonsEnabled ? 1 : 0);
        dest.writeIntArray(percentageValues);

        dest.writeInt(manualEntryButtonsEnabled ? 1 : 0);
        dest.writeInt(minusPlusOneButtonsEnabled ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<TipSettings> CREATOR = new Creator<TipSettings>() {
        @Override
        public TipSettings createFromParcel(Parcel in) {
            return new TipSettings(in);
        }

        @Override
        public TipSettings[] newArray(int size) {
            return new TipSettings[size];
        }
    };
}
