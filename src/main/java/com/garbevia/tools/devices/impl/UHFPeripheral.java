/*
 * Drives a UHF tag reader, matched by fixed vendor and product IDs, through a UsbCommunication
 * channel. init stores the device, binds the USB interface and sets the antenna power level. open
 * starts a background loop that repeatedly runs a tag inventory while mIsOpen is true and
 * broadcasts the last six characters of each tag ID found. The broadcast uses the same action and
 * extra as the RFID reader class. close clears mIsOpen, so the loop stops after its current pass
 * and releases the shared connection.
 */
package com.garbevia.tools.devices.impl;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.garbevia.tools.devices.FCSPeripheral;
import com.garbevia.tools.devices.minime.CMD_AntPortOp;
import com.garbevia.tools.devices.minime.CMD_Iso18k6cTagAccess;
import com.garbevia.tools.devices.minime.MtiCmd;
import com.garbevia.tools.devices.minime.UsbCommunication;
import com.garbevia.tools.logger.Logger;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UHFPeripheral extends FCSPeripheral {

    private static final String TAG = UHFPeripheral.class.getName();
    private Context mContext;
    private static final int VENDOR_ID = 4901;
    private static final int PRODUCT_ID = 49193;
    private UsbManager mUsbManager;
    private static final int POWER_LEVEL = 14;
    /**
     * volatile because open and close write it on the caller thread while the inventory loop reads
     * it on a pool thread; close only stops that loop through this field.
     */
    private volatile boolean mIsOpen;
    /**
     * Static, so it is shared by every instance; close releases and clears it.
     */
    private static UsbDeviceConnection mConnection;

    private UsbCommunication mUsbCommunication;
    private MtiCmd mMtiCmd;

    public UHFPeripheral(Context context, UsbManager usbManager) {
        mContext = context;
        mUsbManager = usbManager;
        mUsbCommunication = UsbCommunication.newInstance();
    }

    /**
     * Order matters: the interface must be bound before setPowerLevel sends its command over
     * mUsbCommunication.
     */
    public void init(UsbDevice device) {
        setUsbDevice(device);
        mUsbCommunication.setUsbInterface(mUsbManager, device);
        setPowerLevel();
    }

    /**
     * The interface is unbound only after close has stopped the loop and released the connection.
     */
    public void disconnect() {
        close();
        mUsbCommunication.setUsbInterface(null, null);
    }

    @Override
    public boolean isUsbDevice(UsbDevice device) {
        return device != null && device.getVendorId() == UHFPeripheral.VENDOR_ID &&
                device.getProductId() == UHFPeripheral.PRODUCT_ID;
    }

    @Override
    public void open(UsbManager usbManager) {
        // Tag broadcasts are delivered on the Android main thread.
        open(AndroidSchedulers.mainThread());
    }

    protected void open(Scheduler subscribeScheduler) {
        // The flag is set before subscribing, so a second call cannot start a second loop while
        // one is running.
        if(getUsbDevice() != null && !mIsOpen){
            mIsOpen = true;
            // The loop blocks a thread from the shared thread pool for as long as the reader stays
            // open.
            getTagRead().subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                    .observeOn(subscribeScheduler)
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String uid) {
                            if(!TextUtils.isEmpty(uid)) {
                                Logger.debug("Sending broadcast with uid");
                                Intent broadcastIntent = new Intent("com.garbevia.tools.device.RFID_TAG_READ");
                                broadcastIntent.putExtra("com.garbevia.tools.device.EXTRA_UID", uid);
                                mContext.sendBroadcast(broadcastIntent);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // An error clears the flag, so a later open call can start a new loop.
                            mIsOpen = false;
                            Logger.error(throwable);
                        }
                    });
        }
    }

    private Observable<String> getTagRead() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

                Logger.debug("wait for uid info");
                // Each pass builds a new inventory command and runs it right away, with no delay
                // between passes.
                while(mIsOpen) {
                    mMtiCmd = new CMD_Iso18k6cTagAccess.RFID_18K6CTagInventory(mUsbCommunication);
                    CMD_Iso18k6cTagAccess.RFID_18K6CTagInventory rfid_18K6CTagInventory =
                            (CMD_Iso18k6cTagAccess.RFID_18K6CTagInventory) mMtiCmd;

                    if(rfid_18K6CTagInventory.setCmd(CMD_Iso18k6cTagAccess.Action.StartInventory)) {
                        String uid = rfid_18K6CTagInventory.getTagId();
                        // Requiring more than 5 characters keeps the substring start index from
                        // going negative.
                        if(rfid_18K6CTagInventory.getTagNumber() > 0 && uid.length() > 5) {
                            // Only the last six characters are emitted: "E20000ABC123" gives
                            // "ABC123".
                            subscriber.onNext(uid.substring(uid.length() - 6, uid.length()));
                        }
                    } else {
                        Log.d(TAG, "UHF could not start inventory");
                    }
                }

                Logger.debug("stop waiting for uid info");
                // Reached only after mIsOpen turns false, which completes the stream.
                subscriber.onCompleted();
            }
        });

    }

    @Override
    public void close() {
        mIsOpen = false;

        if (mConnection != null) {
            // Assumes a device was set, because interface 0 of the current device is released.
            UsbInterface usbInterface = getUsbDevice().getInterface(0);

            if (usbInterface.getEndpointCount() > 0) {
                mConnection.releaseInterface(usbInterface);
            }

            mConnection.close();
            mConnection = null;
        }
    }

    /**
     * Sends the fixed POWER_LEVEL over mUsbCommunication, so the interface must already be bound,
     * as init does.
     */
    public void setPowerLevel() {
        MtiCmd mtiCmd = new CMD_AntPortOp.RFID_AntennaPortSetPowerLevel(mUsbCommunication);
        CMD_AntPortOp.RFID_AntennaPortSetPowerLevel powerLevel = (CMD_AntPortOp.RFID_AntennaPortSetPowerLevel) mtiCmd;
        powerLevel.setCmd((byte) POWER_LEVEL);
    }
}
