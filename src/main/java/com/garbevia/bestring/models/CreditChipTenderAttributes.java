package com.garbevia.bestring.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbevia.bestring.enums.ChipCardValidationType;

/**
 * A specific set of attributes for the Credit (chip) Tender Type.
 *
 */
public class CreditChipTenderAttributes extends GenericTenderAttributes {

    /** The type of validation to perform for Credit Card transactions. */
    private ChipCardValidationType validationMethod;

    public ChipCardValidationType getValidationMethod() {
        return validationMethod;
    }

    public void setValidationMethod(ChipCardValidationType validationMethod) {
        this.validationMethod = validationMethod;
    }

    /**
     * Determines if this configuration is enabled for this specific device.
     *
     * @param ctx The application context.
     * @return True if the tender type is enabled, false otherwise.
     */
    public boolean isLocallyEnabled(Context ctx) {
        final SharedPreferences sharedPreferences = ctx.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY",
                                                        Context.MODE_PRIVATE);
        final int emvEnabled = sharedPreferences.getInt("com.garbevia.bestring.pref.EMV_SETUP", 0);

        // The device setting overrides the shared configuration. 0 or an absent value defers to
        // isEnabled(), 1 forces enabled, and any other value disables.
        if (emvEnabled == 0) return isEnabled();
        return emvEnabled == 1;
    }
}
