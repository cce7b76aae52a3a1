/*
 * Tender types, read from JSON by numeric string, each with the name shown for it. Several share a
 * name: both cash kinds show Cash, and all five credit kinds show Credit Card.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum TenderType {
    @SerializedName("0")
    CASH("Cash"),
    @SerializedName("1")
    FAST_CASH("Cash"),
    @SerializedName("2")
    CREDIT_MANUAL("Credit Card"),
    @SerializedName("3")
    CREDIT_SWIPE("Credit Card"),
    @SerializedName("4")
    CREDIT_DIP("Credit Card"),
    /**
     * Serialized codes don't follow declaration order: CREDIT_TAP is 9 yet comes before OPEN_LOOP
     * at 5, so the JSON value, not the ordinal, identifies a tender.
     */
    @SerializedName("9")
    CREDIT_TAP("Credit Card"),
    @SerializedName("5")
    OPEN_LOOP("Open Loop"),
    @SerializedName("6")
    SPONSOR_LOADED_FUNDS("Sponsor Loaded Funds"),
    @SerializedName("7")
    PATRON_LOADED_FUNDS("Patron Loaded Funds"),
    @SerializedName("8")
    @Deprecated
    COUPON_VARIABLE_VALUE("Coupon"),
    @SerializedName("11")
    NO_PAYMENT_NEEDED(""),
    @SerializedName("999")
    STORED_CREDIT_SWIPE("Credit Card"),
    @SerializedName("998")
    SOLANA_PAY_TOKEN("");

    private final String displayName;

    TenderType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
