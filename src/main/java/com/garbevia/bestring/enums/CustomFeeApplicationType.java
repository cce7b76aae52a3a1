/*
 * Each constant widens the base of the one before it: subtotal, then subtotal with tax, then with
 * tax and tip.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Base amount a percentage custom fee applies to. Stored by ordinal; Gson reads the codes "0" to
 * "2".
 */
public enum CustomFeeApplicationType {
    @SerializedName("0")
    SUBTOTAL,
    @SerializedName("1")
    SUBTOTAL_WITH_TAX,
    @SerializedName("2")
    SUBTOTAL_WITH_TAX_AND_TIP
}
