/*
 * Sets up the app process: it initializes the Volley helper and the device manager, then registers
 * broadcast receivers that react to USB attach and detach, power changes and screen on and off.
 * Those receivers steer FCSDeviceManager and the EMV card reader. When the screen turns on, the
 * cart is emptied and the initialization screen is brought back; when it turns off, pending reader
 * operations are cancelled. onTerminate unregisters two receivers, shuts the readers and stops
 * four background services.
 */
package com.garbevia.bestring;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.garbevia.bestring.activities.AppInitializationActivity;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.services.BatchedLogUploadService;
import com.garbevia.bestring.services.BatchedOrderUploadService;
import com.garbevia.bestring.services.HeartbeatService;
import com.garbevia.bestring.services.VoidedOrderUploadService;
import com.garbevia.bestring.webservices.VolleyHelper;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.EmvSwipeReader;

public class BestRingApp extends MultiDexApplication {

    private BroadcastReceiver usbDetachedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The detached device comes from the intent extra and is handed to the device manager
            // so it can drop that device.
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            FCSDeviceManager.disconnectDevice(device);
        }
    };

    private BroadcastReceiver usbAttachedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Passes false, where the power receiver passes true; what the flag changes is decided
            // inside FCSDeviceManager.
            FCSDeviceManager.refresh(false);
        }
    };

    private BroadcastReceiver powerConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FCSDeviceManager.refresh(true);
        }
    };

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When isWisePOSE() returns true, both screen events are ignored.
            if (!EmvSwipeReader.isWisePOSE()) {
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    // The cart is cleared before relaunching, so waking the screen always starts
                    // from an empty cart.
                    ShoppingCart.getInstance().clear();

                    Intent launchIntent = new Intent(context, AppInitializationActivity.class);
                    // NEW_TASK is required because the receiver's context is not an activity;
                    // CLEAR_TOP with SINGLE_TOP reuses an existing initialization activity and
                    // closes anything above it.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(launchIntent);
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    if (EmvSwipeReader.isConnected()) {
                        // The listener is removed before the cancels run, so no listener is
                        // attached when they take effect.
                        FCSDeviceManager.getEmvSwipeReader().setEMVListener(null);

                        EmvSwipeReader.getBbDeviceController().cancelSetAmount();
                        EmvSwipeReader.getBbDeviceController().cancelCheckCard();
                        // USB is stopped only on API 28 and later; older versions keep the USB
                        // session open.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            EmvSwipeReader.getBbDeviceController().stopUsb();
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Both helpers are initialized before any receiver is registered, so a broadcast arriving
        // early finds them ready.
        VolleyHelper.init(this);

        FCSDeviceManager.init(getApplicationContext());

        registerReceiver(usbDetachedReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
        registerReceiver(usbAttachedReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED));

        IntentFilter powerConnectionFilter = new IntentFilter();
        powerConnectionFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        powerConnectionFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(powerConnectionReceiver, powerConnectionFilter);

        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenFilter);
    }

    @Override
    public void onTerminate() {
        unregisterReceiver(usbDetachedReceiver);
        unregisterReceiver(powerConnectionReceiver);
        FCSDeviceManager.closeRfidReader();
        FCSDeviceManager.stopUHFReader();
        FCSDeviceManager.disconnectEMVReader();

        // The four services are stopped explicitly, since nothing else here ends them when the app
        // terminates.
        stopService(new Intent(this, BatchedOrderUploadService.class));
        stopService(new Intent(this, VoidedOrderUploadService.class));
        stopService(new Intent(this, HeartbeatService.class));
        stopService(new Intent(this, BatchedLogUploadService.class));

        super.onTerminate();
    }
}
