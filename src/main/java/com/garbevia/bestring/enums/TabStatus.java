/*
 * Lists the eight states a tab can be in. Each JSON code equals its constant's ordinal, so a new
 * state belongs at the end with the next code, "8".
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

/**
 * State of a tab. Stored by ordinal; Gson reads the codes "0" to "7". COMPLEMENTARY is spelled as
 * the code calls it.
 */
public enum TabStatus {
    @SerializedName("0")
    REGULAR_PRICE,
    @SerializedName("1")
    COMPLEMENTARY,
    @SerializedName("2")
    SPILLED,
    @SerializedName("3")
    DELETED,
    @SerializedName("4")
    VOIDED,
    @SerializedName("5")
    WALKED,
    @SerializedName("6")
    PAID,
    @SerializedName("7")
    DISCOUNTED
}
