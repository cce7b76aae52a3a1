/*
 * Tells how a custom fee's value is read. Declaration order fixes both the stored ordinal and the
 * JSON code.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Whether a custom fee value is a percentage or a fixed amount. Stored by ordinal; Gson reads the
 * codes "0" and "1".
 */
public enum CustomFeeType {
    @SerializedName("0")
    PERCENTAGE,
    @SerializedName("1")
    FIXED_AMOUNT
}
