/*
 * Two tax modes for menu prices; the JSON codes equal the fixed ordinals, so the constants must
 * not be reordered.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Whether menu prices exclude or include tax. Ordinals are fixed: EXCLUSIVE 0, INCLUSIVE 1 (copied
 * from the old tax_inclusive flag). Gson reads the codes "0" and "1".
 */
public enum TaxType {
    @SerializedName("0")
    EXCLUSIVE,
    @SerializedName("1")
    INCLUSIVE
}
