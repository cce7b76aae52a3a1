/*
 * Two rounding directions whose ordinals match their Gson codes, so their order must not change.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Direction of cash coin rounding. ROUND_DOWN is first because a missing mode is stored as 0; Gson
 * reads the codes "0" and "1".
 */
public enum CoinRoundingMode {
    @SerializedName("0")
    ROUND_DOWN,
    @SerializedName("1")
    ROUND_UP
}
