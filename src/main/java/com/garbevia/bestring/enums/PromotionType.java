/*
 * Promotion kinds, read from JSON by the numeric strings 0 to 2.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum PromotionType {
    @SerializedName("0")
    SPONSOR_LOADED_FUNDS,
    @SerializedName("1")
    ITEM_TOKEN,
    @SerializedName("2")
    COUPON
}
