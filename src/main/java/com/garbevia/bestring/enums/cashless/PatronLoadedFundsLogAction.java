/*
 * Three loaded-funds log actions, each bound to a JSON code and to the string resource the log
 * list shows as its label.
 */
package com.garbevia.bestring.enums.cashless;

import com.garbevia.bestring.R;
import com.google.gson.annotations.SerializedName;

/**
 * Action of a loaded-funds log entry, with its label. Gson reads the codes "0" to "2".
 */
public enum PatronLoadedFundsLogAction {
    @SerializedName("0")
    LOAD(R.string.log_action_load),
    @SerializedName("1")
    PURCHASE(R.string.log_action_purchase),
    @SerializedName("2")
    REFUND(R.string.log_action_refund);

    /**
     * A string resource id, not text; LOAD shares its label resource with the item-token LOAD.
     */
    private final int textResourceId;

    PatronLoadedFundsLogAction(int textResourceId) {
        this.textResourceId = textResourceId;
    }

    public int getTextResourceId() {
        return textResourceId;
    }
}
