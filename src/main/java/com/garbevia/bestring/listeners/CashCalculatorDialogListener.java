/*
 * Callbacks from the cash calculator dialogs to their host; every callback receives the dialog
 * that raised it.
 */
package com.garbevia.bestring.listeners;

import android.app.Dialog;

import java.math.BigDecimal;

/**
 * Host of the cash calculator dialogs: OK with a print choice or an email, Cancel, and Fast Cash
 * with or without an email.
 */
public interface CashCalculatorDialogListener {

    /**
     * changeDue is the change to hand back; this overload carries the print choice, the next one
     * an email address instead.
     */
    public void onCashCalculatorPositiveClick(Dialog dialog, BigDecimal changeDue, boolean printReceipt);

    public void onCashCalculatorPositiveClick(Dialog dialog, BigDecimal changeDue, String email);

    public void onCashCalculatorNegativeClick(Dialog dialog);

    public void onFastCashClick(Dialog dialog);

    public void onFastCashClick(Dialog dialog, String email);
}
