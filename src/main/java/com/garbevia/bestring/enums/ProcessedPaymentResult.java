/*
 * APPROVED is code 0 and DECLINED is 1, so a caller must handle null as well as both constants.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Result of a payment call. Gson reads the codes "0" and "1"; any other code reads as null.
 */
public enum ProcessedPaymentResult {
    @SerializedName("0")
    APPROVED,
    @SerializedName("1")
    DECLINED
}
