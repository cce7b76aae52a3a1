/*
 * Constant order matters: each constant's stored ordinal and Gson code are the same, from NONE at
 * 0 to PIN at 2.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Cardholder verification required for chip card payments. Stored by ordinal; Gson reads the codes
 * "0" to "2".
 */
public enum ChipCardValidationType {
    @SerializedName("0")
    NONE,
    @SerializedName("1")
    SIGNATURE,
    @SerializedName("2")
    PIN
}
