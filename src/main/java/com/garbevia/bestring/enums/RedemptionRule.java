/*
 * Redemption rules, read from JSON as the string 0 or 1.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum RedemptionRule {
    @SerializedName("0")
    LOWEST_PRICE,
    @SerializedName("1")
    SPECIFIC_PRODUCT
}
