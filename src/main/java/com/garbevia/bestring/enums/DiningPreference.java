/*
 * Each constant that is shown carries a label string and an icon drawable. Ordinal and Gson code
 * are the same, so the order of the three must not change.
 */
package com.garbevia.bestring.enums;

import com.garbevia.bestring.R;
import com.google.gson.annotations.SerializedName;

/**
 * Eat-in or take-away. NOT_SPECIFIED must stay 0 (column default for old tabs); it is replaced by
 * DINE_IN before its label or icon is shown, so it holds 0 for both. Gson maps the codes "0" to
 * "2".
 */
public enum DiningPreference {
    @SerializedName("0")
    NOT_SPECIFIED(0, 0),
    @SerializedName("1")
    DINE_IN(R.string.btn_dine_in, R.drawable.ic_dine_in),
    @SerializedName("2")
    TO_GO(R.string.btn_to_go, R.drawable.ic_to_go);

    private final int stringResourceId;
    private final int drawableResourceId;

    DiningPreference(int stringResourceId, int drawableResourceId) {
        this.stringResourceId = stringResourceId;
        this.drawableResourceId = drawableResourceId;
    }

    /**
     * Returns 0 for NOT_SPECIFIED. 0 is not a valid resource id, so that value must never reach a
     * TextView or ImageView.
     */
    public int getStringResourceId() {
        return stringResourceId;
    }

    public int getDrawableResourceId() {
        return drawableResourceId;
    }
}
