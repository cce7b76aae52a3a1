/*
 * No-argument callback for abandoning any cashless dialog flow.
 */
package com.garbevia.bestring.listeners.cashless;

/**
 * Host of the cashless dialogs: the flow was cancelled.
 */
public interface CancelDialogListener {

    public void onDialogCancel();
}
