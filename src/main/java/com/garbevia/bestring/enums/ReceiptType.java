/*
 * Lists the three receipt choices; each JSON code equals its constant's ordinal, so order and
 * codes must change together.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Receipt option preselected in the payment dialogs. Stored by ordinal; Gson reads the codes "0" to
 * "2".
 */
public enum ReceiptType {
    @SerializedName("0")
    NO_RECEIPT,
    @SerializedName("1")
    PRINT,
    @SerializedName("2")
    EMAIL
}
