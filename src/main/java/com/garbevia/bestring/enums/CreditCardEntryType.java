/*
 * Manual, swipe or chip dip. Ordinal and Gson code are the same, so the order must be kept when
 * adding constants.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

/**
 * How the card data of a credit payment was captured. Gson writes the codes "0" to "2".
 */
public enum CreditCardEntryType {
    @SerializedName("0")
    CREDIT_MANUAL,
    @SerializedName("1")
    CREDIT_SWIPE,
    @SerializedName("2")
    CREDIT_DIP
}
