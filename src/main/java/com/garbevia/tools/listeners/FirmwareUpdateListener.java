/*
 * Two callbacks for the two ways a firmware update ends; an implementer gets one of them.
 */
package com.garbevia.tools.listeners;

/**
 * Told once, on the main thread, how a reader firmware update ended: the user confirmed the
 * success dialog, or cancelled the retry dialog.
 */
public interface FirmwareUpdateListener {

    void onFirmwareUpdateSuccess();

    void onFirmwareUpdateCancel();
}
