/*
 * Reordering the constants would change both the stored ordinals and the JSON codes, so INPUT must
 * stay first and BUTTONS second.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

/**
 * How the cash calculator takes the tendered amount. Stored by ordinal (0 = the typed input, the
 * behaviour before the column existed); Gson reads the codes "0" and "1".
 */
public enum CashCalculatorDisplayType {
    @SerializedName("0")
    INPUT,
    @SerializedName("1")
    BUTTONS
}
