/*
 * Each type carries a label string. SetupCUPSPrinterDialog uses that label as its title and
 * assigns KITCHEN or BAR when no entry exists yet. Ordinal and Gson code are the same, so new
 * types must go at the end.
 */
package com.garbevia.bestring.enums;

import com.garbevia.bestring.R;
import com.google.gson.annotations.SerializedName;

/**
 * Where a product prints, and the role of a configured printer. RECEIPT_LOCAL_SETUP must stay 0
 * (it sorts first) and KITCHEN 1 (default of products with no type). Gson maps the codes "0" to
 * "3".
 */
public enum PrinterType {
    @SerializedName("0")
    RECEIPT_LOCAL_SETUP(R.string.printer_type_receipt),
    @SerializedName("1")
    KITCHEN(R.string.printer_type_kitchen),
    @SerializedName("2")
    BAR(R.string.printer_type_bar),
    @SerializedName("3")
    BAR_AND_KITCHEN(R.string.printer_type_bar_and_kitchen);

    private final int stringResourceId;

    PrinterType(int stringResourceId) {
        this.stringResourceId = stringResourceId;
    }

    /**
     * Returns an R.string id; for example, BAR gives R.string.printer_type_bar.
     */
    public int getStringResourceId() {
        return stringResourceId;
    }
}
