/*
 * Currency.getInstance throws IllegalArgumentException for a code it does not know, so every new
 * constant must be named by a valid ISO 4217 code.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Menu currency. Constant names are ISO 4217 codes and toString() must stay name(), because
 * DisplayPriceFormatter passes it to Currency.getInstance. Stored by ordinal; Gson reads the codes
 * "0" to "2".
 */
public enum MenuCurrency {
    @SerializedName("0")
    USD,
    @SerializedName("1")
    GBP,
    @SerializedName("2")
    EUR
}
