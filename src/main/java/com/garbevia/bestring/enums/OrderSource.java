/*
 * Origin of an order. NORMAL is code 0 and STANDALONE is 1, matching their ordinals.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Where an order was taken: the register or the self-service (standalone) flow. Gson writes the
 * codes "0" and "1".
 */
public enum OrderSource {
    @SerializedName("0")
    NORMAL,
    @SerializedName("1")
    STANDALONE
}
