/*
 * Two item-token log actions, each bound to a JSON code and to the string resource shown as its
 * label.
 */
package com.garbevia.bestring.enums.cashless;

import com.garbevia.bestring.R;
import com.google.gson.annotations.SerializedName;

/**
 * Action of an item-token log entry, with its label. Gson reads the codes "0" and "1".
 */
public enum ItemTokenLogAction {
    @SerializedName("0")
    LOAD(R.string.log_action_load),
    @SerializedName("1")
    REDEEM(R.string.log_action_redeem);

    /**
     * An Android string resource id, not text; the caller resolves it to the label.
     */
    private final int textResourceId;

    ItemTokenLogAction(int textResourceId) {
        this.textResourceId = textResourceId;
    }

    public int getTextResourceId() {
        return textResourceId;
    }
}
