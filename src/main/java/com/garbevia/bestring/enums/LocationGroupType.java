/*
 * Two kinds of group: EVENT is 0 in both storage and JSON, and VENUE is 1.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Kind of location group; anything but EVENT is shown as a venue. Stored by ordinal; Gson reads the
 * codes "0" and "1".
 */
public enum LocationGroupType {
    @SerializedName("0")
    EVENT,
    @SerializedName("1")
    VENUE
}
