/*
 * Each constant carries the label shown on its line. Moving a constant changes both how lines sort
 * and what stored rows mean; for example, swapping COMPLIMENTARY and SPILLED would relabel
 * existing rows and reorder carts.
 */
package com.garbevia.bestring.enums;

import com.garbevia.bestring.R;
import com.google.gson.annotations.SerializedName;

/**
 * Price state of a cart or tab line. Declaration order is the cart sort order and the stored
 * ordinal. Every constant needs a label, since it is shown for every line. Gson maps the codes "0"
 * to "7".
 */
public enum ProductStatus {
    @SerializedName("0")
    REGULAR_PRICE(R.string.product_status_regular_price),
    @SerializedName("1")
    COMPLIMENTARY(R.string.product_status_complimentary),
    @SerializedName("2")
    SPILLED(R.string.product_status_spilled),
    @SerializedName("3")
    EMPLOYEE_DISCOUNTED(R.string.product_status_employee_discounted),
    @SerializedName("4")
    TAB_DISCOUNTED(R.string.product_status_tab_discounted),
    @SerializedName("5")
    DELETED(R.string.product_status_deleted),
    @SerializedName("6")
    VOIDED(R.string.product_status_voided),
    @SerializedName("7")
    DISCOUNTED(R.string.product_status_discounted);

    private final int stringResourceId;

    ProductStatus(int stringResourceId) {
        this.stringResourceId = stringResourceId;
    }

    /**
     * Returns an R.string id; for example, VOIDED gives R.string.product_status_voided. A new
     * constant must go after DISCOUNTED, with its own label and the next Gson code, "8".
     */
    public int getStringResourceId() {
        return stringResourceId;
    }
}
