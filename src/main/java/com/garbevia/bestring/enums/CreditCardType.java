/*
 * Each brand carries the drawable shown beside a card, and UNKNOWN uses the generic card icon.
 * Every Gson code equals its constant's ordinal, so order is fixed.
 */
package com.garbevia.bestring.enums;

import com.garbevia.bestring.R;
import com.google.gson.annotations.SerializedName;

/**
 * Card brand. UNKNOWN must stay ordinal 4: OpenLoopDao stores a missing type as 4. Gson maps the
 * codes "0" to "4".
 */
public enum CreditCardType {
    @SerializedName("0")
    MASTER_CARD(R.drawable.ic_mastercard),
    @SerializedName("1")
    VISA(R.drawable.ic_visa),
    @SerializedName("2")
    AMERICAN_EXPRESS(R.drawable.ic_amex),
    @SerializedName("3")
    DISCOVER(R.drawable.ic_discover),
    @SerializedName("4")
    UNKNOWN(R.drawable.ic_credit_card);

    private final int iconResourceId;

    CreditCardType(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

    /**
     * Always a drawable id. UNKNOWN returns the generic card image instead of a brand logo.
     */
    public int getIconResourceId() {
        return iconResourceId;
    }
}
