/*
 * Keeps one static instance each of the RFID, UHF and EMV reader wrappers and starts, stops and
 * connects them over USB. init must run before anything else, because the other methods use the
 * static fields, and most of them do not check for null. refresh matches each attached USB device
 * to a reader and initializes it if permission is already granted. At the first device without
 * permission it asks for permission and stops; a self-unregistering broadcast receiver then runs
 * refresh again once permission is granted. When every matched device is usable, ALL_DEVICES_GOOD
 * is broadcast.
 */
package com.garbevia.tools.devices;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.garbevia.tools.devices.impl.EmvSwipeReader;
import com.garbevia.tools.devices.impl.RFIDPeripheral;
import com.garbevia.tools.devices.impl.UHFPeripheral;
import com.garbevia.tools.logger.Logger;

import java.util.Iterator;
import java.util.Map;

public class FCSDeviceManager {

	/**
	 * Action and extra names shared with other components; within this class only
	 * BROADCAST_ALL_DEVICES_GOOD is sent.
	 */
	public static final String BROADCAST_TAG_READ = "com.garbevia.tools.device.RFID_TAG_READ";
	public static final String BROADCAST_RFID_READER_CHANGED_STATUS = "com.garbevia.tools.device.RFID_READER_CHANGED_STATUS";
	public static final String BROADCAST_WALKER_CHANGED_STATUS = "com.garbevia.tools.device.WALKER_CHANGED_STATUS";
    public static final String BROADCAST_ALL_DEVICES_GOOD = "com.garbevia.tools.device.ALL_DEVICES_GOOD";
	public static final String BROADCAST_EMV_SWIPE_CREDIT_CARD_READ = "com.garbevia.tools.device.EMV_SWIPE_CREDIT_CARD_READ";

	public static final String EXTRA_TAG_UID = "com.garbevia.tools.device.EXTRA_UID";
	public static final String EXTRA_EMV_SWIPE_RESULT = "com.garbevia.tools.device.EMV_SWIPE_RESULT";
	public static final String EXTRA_EMV_SWIPE_CREDIT_CARD_DATA = "com.garbevia.tools.device.EMV_SWIPE_CREDIT_CARD_DATA";

    /**
     * Set by init and used to send broadcasts and to register or unregister the permission
     * receiver.
     */
    protected static Context mContext;
    protected static final String ACTION_USB_PERMISSION = "com.garbevia.internalrfid.USB_PERMISSION";

	private static UsbManager mUsbManager;
	/**
	 * Only stored and returned by its accessors here.
	 */
	private static boolean keepACSLightsOn;
	/**
	 * Last device permission was requested for; the receiver checks it to tell a grant from a
	 * denial.
	 */
	private static UsbDevice mRequestedDevice;

    protected static RFIDPeripheral mRFIDReader;
    protected static UHFPeripheral mUHFReader;
	protected static EmvSwipeReader mEmvSwipeReader;

	/**
	 * Each call creates new reader objects, replacing any earlier ones held in the static fields.
	 */
	public static void init(Context context) {
        mContext = context;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        mRFIDReader = new RFIDPeripheral(mContext, mUsbManager);
        mUHFReader = new UHFPeripheral(mContext,  mUsbManager);
		mEmvSwipeReader = new EmvSwipeReader(mContext);
    }

	public static EmvSwipeReader getEmvSwipeReader() {
		return mEmvSwipeReader;
	}

    public static RFIDPeripheral getRFIDReader() {
        return mRFIDReader;
    }

	public static boolean isKeepACSLightsOn() {
		return keepACSLightsOn;
	}

	public static void setKeepACSLightsOn(boolean keepACSLightsOn) {
		FCSDeviceManager.keepACSLightsOn = keepACSLightsOn;
	}

	public static void initRfidReader() {
        if (mRFIDReader != null) {
            mRFIDReader.init();
        }
	}

	/**
	 * Starts the rfid reader, so it begins scanning for passive tags
	 * @param reEnableNFCReader controls whether the nfc detection is also started
	 *                          (it always is on WisePOS E hardware)
	 */
	public static void startRfidReader(final boolean reEnableNFCReader) {
        if (mRFIDReader != null) {
            mRFIDReader.startAutoPICCPolling();
        }
		// NFC detection starts whenever the hardware check is true, whatever the flag says.
		if ((mEmvSwipeReader != null) && (EmvSwipeReader.isWisePOSE() || reEnableNFCReader)) {
			mEmvSwipeReader.startNFCDetection();
		}
	}

	/**
	 * Stops the rfid reader from scanning
	 * @param stopNFCReader controls whether the nfc detection is also stopped
	 *                      (it always is on WisePOS E hardware)
	 */
	public static void stopRfidReader(final boolean stopNFCReader) {
		if (mRFIDReader != null) {
			mRFIDReader.stopAutoPICCPolling();
		}
		if ((mEmvSwipeReader != null) && (EmvSwipeReader.isWisePOSE() || stopNFCReader)) {
			mEmvSwipeReader.stopNFCDetection();
		}
	}

	public static void closeRfidReader() {
        mRFIDReader.close();
	}

	public static void startUHFReader() {
		mUHFReader.open(mUsbManager);
	}

	public static void stopUHFReader() {
		mUHFReader.close();
	}

	/**
	 * Each start variant sets all three mode flags before open, so no setting from a previous mode
	 * carries over.
	 */
	public static void startEmvReader() {
		mEmvSwipeReader.setIsSwipeEnabled(true);
		mEmvSwipeReader.setIsChipEnabled(true);
		mEmvSwipeReader.setIsContactlessEnabled(true);
		mEmvSwipeReader.open(mUsbManager);
	}

	public static void startEmvSwipeReader() {
		mEmvSwipeReader.setIsSwipeEnabled(true);
		mEmvSwipeReader.setIsChipEnabled(false);
		mEmvSwipeReader.setIsContactlessEnabled(false);
		mEmvSwipeReader.open(mUsbManager);
	}

	public static void startEmvDipTapReader() {
		mEmvSwipeReader.setIsSwipeEnabled(false);
		mEmvSwipeReader.setIsChipEnabled(true);
		mEmvSwipeReader.setIsContactlessEnabled(true);
		mEmvSwipeReader.open(mUsbManager);
	}

	public static void startEmvInsertReader() {
		mEmvSwipeReader.setIsSwipeEnabled(false);
		mEmvSwipeReader.setIsChipEnabled(true);
		mEmvSwipeReader.setIsContactlessEnabled(false);
		mEmvSwipeReader.open(mUsbManager);
	}

	public static void startEmvTapReader() {
		mEmvSwipeReader.setIsSwipeEnabled(false);
		mEmvSwipeReader.setIsChipEnabled(false);
		mEmvSwipeReader.setIsContactlessEnabled(true);
		mEmvSwipeReader.open(mUsbManager);
	}

	public static void stopEMVReader() {
		mEmvSwipeReader.close();
	}

	public static void disconnectEMVReader() {
		mEmvSwipeReader.disconnect();
	}

	/**
	 * UHF is checked before RFID; a device matching neither, including the EMV reader, is ignored.
	 */
	public static void disconnectDevice(UsbDevice device) {
		if (mUHFReader.isUsbDevice(device)) {
			mUHFReader.disconnect();
		} else if (mRFIDReader.isUsbDevice(device)) {
			closeRfidReader();
		}
	}

	/**
	 * Refresh will investigate any usb devices that are connected and see which ones are
	 * compatible with this application.  for all good devices this will initialize them.
	 *
	 * NOTE: if not all devices are good, permission is requested for the first device lacking it
	 * and the refresh is repeated once the permission broadcast arrives with permission granted.
	 *
	 * @param initUhfDevice whether a found UHF device gets initialized
	 */
    public static void refresh(boolean initUhfDevice) {
        Logger.debug("Refresh called");
        // On that hardware the EMV reader is initialized even if no matching USB device is listed.
        if (EmvSwipeReader.isWisePOSE()) {
            Logger.debug("Found hardware is WisePOS E");
            mEmvSwipeReader.init();
        }
        Map<String, UsbDevice> devicelist = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = devicelist.values().iterator();
        // Stays true when no devices are attached or none matches a reader, so the broadcast is
        // still sent.
        boolean allDeviceGood = true;
        while (deviceIterator.hasNext()) {
            final UsbDevice device = deviceIterator.next();
            Logger.debug("connected device: "+device.getDeviceName());
            // A device is tested against UHF, then EMV, then RFID, and is handled by the first
            // match only.
            if (mUHFReader.isUsbDevice(device)) {
                Logger.debug("Found the UHF device");
                if (checkDeviceForPermission(device)) {
                    if (initUhfDevice) {
                        mUHFReader.init(device);
                    }
                } else {
                    allDeviceGood = false;
                    // Stops at the first device lacking permission because mRequestedDevice and
                    // the receiver track one request at a time; the remaining devices are handled
                    // by the refresh that follows a grant.
                    break;
                }
            } else if (mEmvSwipeReader.isUsbDevice(device)) {
                Logger.debug("Found the EMV reader device");
                if (checkDeviceForPermission(device)) {
                		mEmvSwipeReader.init();
                } else {
                    allDeviceGood = false;
                    break;
                }
            } else if (mRFIDReader.isUsbDevice(device)) {
                Logger.debug(String.format("vendor: %d product: %d", device.getVendorId(), device.getProductId()));
                // The device is given to the reader even when permission is still missing.
                mRFIDReader.setUsbDevice(device);
                if (checkDeviceForPermission(device)) {
                    initRfidReader();
                } else {
                    allDeviceGood = false;
                    break;
                }
            }
        }
        if (allDeviceGood) {
            Intent intent = new Intent(BROADCAST_ALL_DEVICES_GOOD);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Returns true only if permission is already held. Otherwise it registers the receiver, sends
     * an asynchronous request and returns false, and the answer arrives later as a broadcast.
     */
    private static boolean checkDeviceForPermission(UsbDevice device) {
        if (!mUsbManager.hasPermission(device)) {
            Logger.debug("requesting permission for device: "+device.getDeviceName());
            registerBroadcastReceiver();
            final int flags;
            // The immutable intent carries no result extras filled in by the system, so the
            // receiver decides by calling hasPermission rather than by reading the intent.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags = PendingIntent.FLAG_IMMUTABLE;
            } else {
                flags = 0;
            }
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), flags);
            mRequestedDevice = device;
            mUsbManager.requestPermission(device, mPermissionIntent);
            return false;
        }
        Logger.debug("device permission already granted: "+device.getDeviceName());
        return true;
    }

    static private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USB_PERMISSION);
        // The filter also accepts a plain "permission" action, which gets the same handling.
        filter.addAction("permission");
        // Registered again for each request; the receiver unregisters itself on its first
        // broadcast.
        mContext.registerReceiver(mPermissionBroadcastReceiver, filter);
    }

    static private final BroadcastReceiver mPermissionBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("ACTION RECEIVED: "+intent.getAction());
            // Unregisters before refreshing, because refresh may register this receiver again for
            // the next device still lacking permission. After a denial no refresh is made, so the
            // request is not repeated.
            mContext.unregisterReceiver(this);
            // When no device was recorded, the check is skipped and refresh runs.
            if (mRequestedDevice != null && !mUsbManager.hasPermission(mRequestedDevice)) {
                Logger.debug("permission denied for device: "+mRequestedDevice.getDeviceName());
                return;
            }
            // Passes true, so a found UHF device is initialized even if the first refresh was
            // called with false.
            FCSDeviceManager.refresh(true);
        }
    };
}
