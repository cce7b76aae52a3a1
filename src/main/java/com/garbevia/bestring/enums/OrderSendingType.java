/*
 * Four sending policies. Declaration order fixes both the stored ordinals and the JSON codes, so
 * new policies must be appended.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

/**
 * When orders go to the server. Stored by ordinal; Gson reads the codes "0" to "3".
 */
public enum OrderSendingType {
    @SerializedName("0")
    REAL_TIME,
    @SerializedName("1")
    AUTO,
    @SerializedName("2")
    BATCH,
    @SerializedName("3")
    SERVER_STORE_ONLY
}
