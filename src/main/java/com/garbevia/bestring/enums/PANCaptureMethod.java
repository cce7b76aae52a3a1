/*
 * Two contactless read methods whose codes match their ordinals, with CONTACTLESS_CHIP first at 0.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

/**
 * How the card number of a tap payment was read. Gson writes the codes "0" and "1".
 */
public enum PANCaptureMethod {
    @SerializedName("0")
    CONTACTLESS_CHIP,
    @SerializedName("1")
    CONTACTLESS_SWIPE
}
