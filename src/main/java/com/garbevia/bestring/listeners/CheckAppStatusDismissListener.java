/*
 * Two outcomes of the update check that the host reacts to.
 */
package com.garbevia.bestring.listeners;

/**
 * Host of the app update check: the check ended without installing, or the installer was shown.
 */
public interface CheckAppStatusDismissListener {

    public void onCheckAppStatusDismiss();

    public void onAppInstallShown();
}
