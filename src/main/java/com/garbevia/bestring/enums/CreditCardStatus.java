/*
 * Two states whose ordinal equals their Gson code. APPROVED must stay first, at 0.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

/**
 * State of a credit card known to the location group. A card stored as DECLINED is refused locally.
 * Stored by ordinal; Gson reads the codes "0" and "1".
 */
public enum CreditCardStatus {
    @SerializedName("0")
    APPROVED,
    @SerializedName("1")
    DECLINED
}
