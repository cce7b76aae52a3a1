/*
 * Two promotion states, each with a JSON code and a display text.
 */
package com.garbevia.bestring.enums.cashless;

import com.google.gson.annotations.SerializedName;

/**
 * Only ACTIVE promotions can be loaded. ACTIVE must stay 0: a missing status is stored as 0. Gson
 * reads the codes "0" and "1".
 */
public enum PromotionStatus {
    @SerializedName("0")
    ACTIVE("Active"),
    @SerializedName("1")
    INACTIVE("Inactive");

    /**
     * Plain English text set in the constant, unlike the resource ids of the log action enums.
     */
    private final String textValue;

    PromotionStatus(String textValue) {
        this.textValue = textValue;
    }

    public String getTextValue() {
        return textValue;
    }
}
