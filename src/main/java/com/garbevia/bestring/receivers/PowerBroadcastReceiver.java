/*
 * Sets a static flag on each power broadcast, shows it in a toast and forces a device refresh.
 */
package com.garbevia.bestring.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.garbevia.tools.devices.FCSDeviceManager;

public class PowerBroadcastReceiver extends BroadcastReceiver {
    /**
     * This stays null until the first broadcast. Any action other than power-connected sets it to
     * false.
     */
    public static Boolean powerConnected;

    @Override
    public void onReceive(Context context, Intent intent) {
        powerConnected = Intent.ACTION_POWER_CONNECTED.equals(intent.getAction());
        Toast.makeText(context, "Power connected: " + powerConnected, Toast.LENGTH_SHORT).show();
        FCSDeviceManager.refresh(true);
    }
}
