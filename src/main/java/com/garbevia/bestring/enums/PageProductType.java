/*
 * A slot holds either a single product or a product group. Codes equal ordinals, so the order is
 * fixed.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

/**
 * What a page slot holds. PRODUCT must stay 0: old rows got type 0 when product groups came in.
 * Gson reads the codes "0" and "1".
 */
public enum PageProductType {
    @SerializedName("0")
    PRODUCT,
    @SerializedName("1")
    PRODUCT_GROUP
}
