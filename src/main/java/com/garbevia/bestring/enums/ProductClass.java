/*
 * Three product kinds. The declared order is relied on, so any new class must go after CUSTOM.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Kind of product. Ordinals are fixed: REGULAR 0, COMBO 1, CUSTOM 2 (see AddCombos). Gson reads the
 * codes "0" to "2".
 */
public enum ProductClass {
    @SerializedName("0")
    REGULAR,
    @SerializedName("1")
    COMBO,
    @SerializedName("2")
    CUSTOM
}
