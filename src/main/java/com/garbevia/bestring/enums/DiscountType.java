/*
 * Kinds of discount, read from JSON by numeric string, each carrying the string resource id of its
 * label.
 */
package com.garbevia.bestring.enums;

import com.garbevia.bestring.R;
import com.google.gson.annotations.SerializedName;

public enum DiscountType {
    @SerializedName("0")
    COMPLIMENTARY(R.string.discount_type_comp),
    @SerializedName("1")
    SPILLED(R.string.discount_type_spill),
    @SerializedName("2")
    EMPLOYEE_DISCOUNTED(R.string.discount_type_employee_discount),
    @SerializedName("3")
    TAB_DISCOUNTED(R.string.discount_type_tab_discount),
    @SerializedName("4")
    TOKEN_DISCOUNTED(R.string.discount_type_token_discount),
    @SerializedName("5")
    COUPON_DISCOUNTED(R.string.discount_type_coupon_discount),
    @SerializedName("6")
    CASH_DISCOUNTED(R.string.discount_type_cash_discount),
    /**
     * NO_DISCOUNT carries 0 instead of a resource id, so callers must check getStringResourceId
     * for 0 before they resolve a label.
     */
    @SerializedName("7")
    NO_DISCOUNT(0),
    @SerializedName("8")
    COMBO_DISCOUNTED(R.string.discount_type_combo_discount),
    @SerializedName("9")
    SFT_DISCOUNTED(R.string.discount_type_sft_discount);

    /**
     * The label's resource id; it is 0 only for NO_DISCOUNT.
     */
    private final int stringResourceId;

    DiscountType(int resourceId) {
        stringResourceId = resourceId;
    }

    public int getStringResourceId() {
        return stringResourceId;
    }
}
