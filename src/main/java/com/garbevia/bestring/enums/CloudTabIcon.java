/*
 * Each constant carries the drawable its tab shows. Ordinal and Gson code are the same for every
 * constant, so a new brand must go at the end.
 */
package com.garbevia.bestring.enums;

import com.garbevia.bestring.R;
import com.google.gson.annotations.SerializedName;

/**
 * Icon of a cloud tab: CASH unless a card of one of the four brands is attached. Stored by
 * ordinal; Gson maps the codes "0" to "4".
 */
public enum CloudTabIcon {
    @SerializedName("0")
    CASH(R.drawable.ic_cash),
    @SerializedName("1")
    AMERICAN_EXPRESS(R.drawable.ic_amex),
    @SerializedName("2")
    DISCOVER(R.drawable.ic_discover),
    @SerializedName("3")
    MASTER_CARD(R.drawable.ic_mastercard),
    @SerializedName("4")
    VISA(R.drawable.ic_visa);

    private final int iconResourceId;

    CloudTabIcon(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

    /**
     * Returns an R.drawable id that can be set on an ImageView. Every constant names one, so it is
     * never 0.
     */
    public int getIconResourceId() {
        return iconResourceId;
    }
}
