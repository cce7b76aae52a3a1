/*
 * Drives a card reader and NFC reader through BBDeviceController over serial on one named handset
 * model or USB elsewhere, and runs remote firmware updates through BBDeviceOTAController. Once
 * init has started a transport, the connect callback asks for device info; the reply caches the
 * firmware version, serial number and key serial, and when both key serials carry the required
 * prefix and open() was called, startDevice starts a card check. Card results go to a registered
 * BestRingEMVListener or, without one, out as broadcasts and a fresh scan. Firmware updates show a
 * progress dialog, then wait for the reader to reconnect, with a timer as fallback.
 */
package com.garbevia.tools.devices.impl;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bbpos.bbdevice.BBDeviceController;
import com.bbpos.bbdevice.BBDeviceController.AccountSelectionResult;
import com.bbpos.bbdevice.BBDeviceController.AmountInputResult;
import com.bbpos.bbdevice.BBDeviceController.AmountInputType;
import com.bbpos.bbdevice.BBDeviceController.AudioAutoConfigError;
import com.bbpos.bbdevice.BBDeviceController.BBDeviceControllerListener;
import com.bbpos.bbdevice.BBDeviceController.BatteryStatus;
import com.bbpos.bbdevice.BBDeviceController.CheckCardMode;
import com.bbpos.bbdevice.BBDeviceController.CheckCardResult;
import com.bbpos.bbdevice.BBDeviceController.ContactlessStatus;
import com.bbpos.bbdevice.BBDeviceController.ContactlessStatusTone;
import com.bbpos.bbdevice.BBDeviceController.DeviceResetReason;
import com.bbpos.bbdevice.BBDeviceController.DisplayPromptResult;
import com.bbpos.bbdevice.BBDeviceController.DisplayText;
import com.bbpos.bbdevice.BBDeviceController.EmvOption;
import com.bbpos.bbdevice.BBDeviceController.Error;
import com.bbpos.bbdevice.BBDeviceController.FunctionKey;
import com.bbpos.bbdevice.BBDeviceController.ManualPanEntryType;
import com.bbpos.bbdevice.BBDeviceController.NfcDetectCardResult;
import com.bbpos.bbdevice.BBDeviceController.PhoneEntryResult;
import com.bbpos.bbdevice.BBDeviceController.PinEntryResult;
import com.bbpos.bbdevice.BBDeviceController.PinEntrySource;
import com.bbpos.bbdevice.BBDeviceController.PowerSource;
import com.bbpos.bbdevice.BBDeviceController.PrintResult;
import com.bbpos.bbdevice.BBDeviceController.SessionError;
import com.bbpos.bbdevice.BBDeviceController.TerminalSettingStatus;
import com.bbpos.bbdevice.BBDeviceController.TransactionResult;
import com.bbpos.bbdevice.BBDeviceController.VASResult;
import com.bbpos.bbdevice.CAPK;
import com.bbpos.bbdevice.ota.BBDeviceOTAController;
import com.bbpos.bbdevice.ota.BBDeviceOTAController.BBDeviceOTAControllerListener;
import com.bbpos.bbdevice.ota.BBDeviceOTAController.FirmwareType;
import com.bbpos.bbdevice.ota.BBDeviceOTAController.OTAResult;
import com.garbevia.tools.R;
import com.garbevia.tools.devices.FCSPeripheral;
import com.garbevia.tools.listeners.FirmwareUpdateListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

/**
 * Connection flags, capture options, cached device info and both controllers are static, so every
 * instance shares them. The controllers keep the listener instance passed on the first init, so
 * callbacks keep reaching that first instance even after later instances call init.
 */
public class EmvSwipeReader extends FCSPeripheral implements BBDeviceControllerListener, BBDeviceOTAControllerListener {

	private static final String TAG = EmvSwipeReader.class.getName();
	public static final String FINISHING_FIRMWARE_UPDATE = "com.garbevia.tools.FINISHING_FIRMWARE_UPDATE";

	private static final String HARDWARE_WISE_POS_E = "qcom";
	private static final String MANUFACTURER = "bbpos";

	/**
	 * Context used for string resources and for sending every broadcast in this class.
	 */
	private final Context mContext;

	/**
	 * When set, card, transaction, display, confirm, online-process, amount, waiting and error
	 * events go to it, and the broadcast-and-rescan path in onReturnCheckCardResult is skipped.
	 */
	private BestRingEMVListener mListener;

	/**
	 * Set on serial or USB connect and cleared on disconnect; open() and disconnect() act on the
	 * controller only while it is true.
	 */
	private static boolean isConnected;
	/**
	 * Set by open() and cleared by close(); a valid-key device-info reply starts a card check only
	 * while it is true, and without a listener each card result is followed by a new scan while it
	 * is true.
	 */
	private static boolean isOpen;
	/**
	 * Makes the device-info reply that follows a connect send one status broadcast; the reply
	 * clears it, so later info requests from the rescan loop send none.
	 */
	private static boolean sendUSBConnectedBroadcast;

	/**
	 * Capture options read by startDevice to choose the check-card mode; they take effect on the
	 * next start, not on a check already running.
	 */
	private static boolean isSwipeEnabled;
	private static boolean isChipEnabled;
	private static boolean isContactlessEnabled;

	/**
	 * Created once in init and reused by every later init call, along with the OTA controller.
	 */
	private static BBDeviceController bbDeviceController;
	private static BBDeviceOTAController otaController;
	/**
	 * True only when the last device-info reply had both an EMV and a track key serial starting
	 * with PPS_ENCRYPTION_KEY_MASK.
	 */
	private static boolean validKey;

	// FOR UPDATING
	private static final int VENDOR_ID = 0x0483;
	/**
	 * isUsbDevice accepts a device only when its product ID matches this value and its vendor ID
	 * matches VENDOR_ID or the second literal ID.
	 */
	private static final int PRODUCT_ID = 0x5750;
	/**
	 * updateFirmware passes this server to the OTA controller on SDK levels above KITKAT and the
	 * alternate one on KITKAT and below.
	 */
	private static final String OTA_SERVER_URL = "https://api.emms.bbpos.com/";
	private static final String OTA_SERVER_URL_ALTERNATE = "https://tms.bbpos.com:63357/HSMKeyWebService.svc/";
	/**
	 * Prefix both key serials must start with for validKey to be set and scanning to start.
	 */
	private static final String PPS_ENCRYPTION_KEY_MASK = "8033";
	private static final String PPS_TEST_ENCRYPTION_KEY_MASK = "8888";

	// WalkerFCS
	private static final String FIRMWARE_APP_ID = "YOUR_APP_ID";
	/**
	 * These four values go into the OTA config map under the vendorID, appID, vendorSecret and
	 * appSecret keys in updateFirmware.
	 */
	private static final String FIRMWARE_APP_SECRET = "YOUR_APP_SECRET";
	private static final String FIRMWARE_VENDOR_ID = "YOUR_VENDOR_ID";
	private static final String FIRMWARE_VENDOR_SECRET = "YOUR_VENDOR_SECRET";

	/**
	 * True from a successful OTA result until the next device-info reply; while set, a connect
	 * closes the update dialog with a success message and a serial disconnect restarts the serial
	 * link.
	 */
	private static boolean isFinishingUpdate;
	/**
	 * Delay in milliseconds passed to postDelayed: 480 * 500 = 240000 ms, four minutes to wait for
	 * the reader to reconnect after a successful update.
	 */
	private static final int WALKER_UPDATE_FINISHING_COUNTDOWN = 480 * 500;

	/**
	 * Created by createProgressDialog before the OTA request starts; progress, result and
	 * finishing callbacks act on the dialog only while this field is non-null.
	 */
	private ProgressDialog firmwareUpdateProgressDialog;
	private FirmwareUpdateListener firmwareUpdateListener;

	/**
	 * Used only for posting and removing finishingUpdateCallback; its message callback just
	 * reports each message as handled.
	 */
	private final Handler finishingUpdateHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {
			return true;
		}

	});

	/**
	 * Runs when the finishing countdown expires without a reconnect; it drops the finishing state
	 * and shows the could-not-reconnect error with retry and cancel.
	 */
	private final Runnable finishingUpdateCallback = new Runnable() {

		@Override
		public void run() {

			// dismiss() does not null the field, so the showFirmwareResultDialog call below can
			// still read the dialog's context before dismissProgressDialog clears it.
			if (firmwareUpdateProgressDialog != null) {
				// Show alert for unknown status.
				isFinishingUpdate = false;
				firmwareUpdateProgressDialog.dismiss();
				showFirmwareResultDialog(firmwareUpdateProgressDialog.getContext().getString(R.string.contact_bestring_could_not_reconnect), true);
			}

		}
	};

	/**
	 * Cached from the last device-info reply and reset to null on every disconnect, so the static
	 * getters return null while no reader is connected.
	 */
	private static String firmwareVersion;
	private static String serialNumber;
	private static String terminalSettingVersion;
	private static String firstFourKSN;

	/**
	 * Only stores the context; nothing talks to the hardware until init is called.
	 */
	public EmvSwipeReader(Context context) {
		super();
		mContext = context;
	}

	/**
	 * Safe to call more than once: the controllers are built only the first time, but each call
	 * starts the transport again.
	 */
	public void init() {
		if (bbDeviceController == null) {
			bbDeviceController = BBDeviceController.getInstance(mContext, EmvSwipeReader.this);
			otaController = BBDeviceOTAController.getInstance(mContext, EmvSwipeReader.this);

			// Turns on debug logging for both controllers, which makes the reader deliver
			// onReturnDebugLog and onReturnOTADebugLog callbacks.
			BBDeviceController.setDebugLogEnabled(true);
			BBDeviceOTAController.setDebugLogEnabled(true);

			bbDeviceController.setDetectAudioDevicePlugged(true);
		}

		// The handset model check picks the built-in serial link; any other device uses USB, and
		// disconnect() stops the transport using the same check.
		if (isWisePOSE()) {
			bbDeviceController.startSerial();
		} else {
			bbDeviceController.startUsb();
		}
	}

	/**
	 * Passing null brings back the broadcast-and-rescan handling of card results.
	 */
	public void setEMVListener(BestRingEMVListener listener) {
		mListener = listener;
	}

	public static BBDeviceController getBbDeviceController() {
		return bbDeviceController;
	}

	/**
	 * Reflects the last device-info reply only; it stays at its old value across a disconnect
	 * until a new reply arrives.
	 */
	public static boolean isValidKey() {
		return validKey;
	}

	/**
	 * This method checks whether the specified USB device is supported or not.
	 * This check is used to avoid handling errors due to invalid message is
	 * being exchanged with an incompatible device.
	 *
	 * @param usbDevice the device to check
	 * @return true for supported and false for not supported
	 */
	@Override
	public boolean isUsbDevice(UsbDevice usbDevice) {
		// A null device yields false; otherwise both the vendor and the product ID must match.
		return (usbDevice != null) && ((usbDevice.getVendorId() == VENDOR_ID)
				|| (usbDevice.getVendorId() == 0x2C69)) && (usbDevice.getProductId() == PRODUCT_ID);
	}

	public static boolean isWisePOSE() {
		// True only when both Build.MANUFACTURER and Build.HARDWARE equal the stored constants
		// exactly, so a case difference yields false.
		return Build.MANUFACTURER.equals(MANUFACTURER) && Build.HARDWARE.equals(HARDWARE_WISE_POS_E);
	}

	public void setIsSwipeEnabled(boolean isSwipeEnabled) {
		EmvSwipeReader.isSwipeEnabled = isSwipeEnabled;
	}

	public void setIsChipEnabled(boolean isChipEnabled) {
		EmvSwipeReader.isChipEnabled = isChipEnabled;
	}

	public void setIsContactlessEnabled(boolean isContactlessEnabled) {
		EmvSwipeReader.isContactlessEnabled = isContactlessEnabled;
	}

	public static boolean isConnected() {
		return isConnected;
	}

	public static String getFirmwareVersion() {
		return firmwareVersion;
	}

	public static String getSerialNumber() {
		return serialNumber;
	}

	public static String getTerminalSettingVersion() {
		return terminalSettingVersion;
	}

	public static String getFirstFourKSN() {
		return firstFourKSN;
	}

	/**
	 * The UsbManager argument is not used. Marking the reader open and asking for device info
	 * starts the chain: the info reply calls startDevice when the key is valid. When not yet
	 * connected, the connect callback asks for info itself.
	 */
	@Override
	public void open(UsbManager usbManager) {
		isOpen = true;

		if (isConnected) {
			bbDeviceController.getDeviceInfo();
		}

	}

	/**
	 * Clearing the flag stops both the restart after the next device-info reply and the rescan
	 * after the next card result; it sends no cancel to the reader.
	 */
	@Override
	public void close() {
		isOpen = false;
	}

	/**
	 * Does nothing while no connection is recorded; the disconnect callbacks then clear the state
	 * and send the status broadcast.
	 */
	public void disconnect() {
		if (isConnected) {
			if (isWisePOSE()) {
				bbDeviceController.stopSerial();
			} else {
				bbDeviceController.stopUsb();
			}
		}
	}

	/**
	 * Builds the check-card request from the three capture flags. Swipe alone uses a plain
	 * checkCard with mode SWIPE; every other non-empty mix starts a full EMV session; with all
	 * three flags off nothing is sent and no scan runs.
	 */
	private void startDevice() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ Try to open EMV reader: isSwipe=" + isSwipeEnabled + ", isChip=" + isChipEnabled + ", isContactless="
				+ isContactlessEnabled);

		Hashtable<String, Object> checkCardConfig = new Hashtable<String, Object>();

		// Swipe-only takes the short path: for example swipe on with chip and contactless off
		// sends checkCard with timeout "5" and returns before any EMV setup.
		if (isSwipeEnabled) {
			if (!isChipEnabled && !isContactlessEnabled) {
				checkCardConfig.put("checkCardTimeout", "5");
				checkCardConfig.put("checkCardMode", CheckCardMode.SWIPE);

				bbDeviceController.checkCard(checkCardConfig);
				return;
			}
		}

		// Each branch is checked in order against the remaining mixes. The bare isSwipeEnabled
		// branch is reached only with swipe and contactless on and chip off, since swipe-only
		// already returned, so it maps to SWIPE_OR_TAP.
		CheckCardMode checkCardMode = null;
		if (isSwipeEnabled && isChipEnabled && isContactlessEnabled) {
			checkCardMode = CheckCardMode.SWIPE_OR_INSERT_OR_TAP;
		} else if (isSwipeEnabled && isChipEnabled) {
			checkCardMode = CheckCardMode.SWIPE_OR_INSERT;
		} else if (isSwipeEnabled) {
			checkCardMode = CheckCardMode.SWIPE_OR_TAP;
		} else if (isChipEnabled && isContactlessEnabled) {
			checkCardMode = CheckCardMode.INSERT_OR_TAP;
		} else if (isChipEnabled) {
			checkCardMode = CheckCardMode.INSERT;
		} else if (isContactlessEnabled) {
			checkCardMode = CheckCardMode.TAP;
		}

		// Null here means all three flags were off.
		if (checkCardMode != null) {
			Log.d(TAG, "@@@@@@@@@@@@@@@@ Card Mode: " + checkCardMode);

			Calendar c = Calendar.getInstance();
			// Formats the current local time as twelve digits, two each for year, month, day,
			// hour, minute and second, as the terminalTime value of the EMV request.
			@SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
			String terminalTime = sdf.format(c.getTime());

			Hashtable<String, Object> messageConfig = new Hashtable<String, Object>();
			messageConfig.put("emvOption", EmvOption.START);
			messageConfig.put("terminalTime", terminalTime);
			// Each EMV stage timeout is sent as the string "1000", unlike the "5" in the
			// swipe-only request.
			messageConfig.put("checkCardTimeout", "1000");
			messageConfig.put("setAmountTimeout", "1000");
			messageConfig.put("selectApplicationTimeout", "1000");
			messageConfig.put("finalConfirmTimeout", "1000");
			messageConfig.put("onlineProcessTimeout", "1000");

			messageConfig.put("checkCardMode", checkCardMode);
			bbDeviceController.startEmv(messageConfig);
		}
	}

	/**
	 * Starts NFC detection with an empty config; detected cards arrive in
	 * onReturnNfcDetectCardResult, which broadcasts the tag UID.
	 */
	public void startNFCDetection() {
		Hashtable<String, Object> nfcDetectConfig = new Hashtable<String, Object>();
		bbDeviceController.startNfcDetection(nfcDetectConfig);
	}

	/**
	 * Stops NFC detection with an empty config.
	 */
	public void stopNFCDetection() {
		Hashtable<String, Object> nfcDetectStopConfig = new Hashtable<String, Object>();
		bbDeviceController.stopNfcDetection(nfcDetectStopConfig);
	}

	/*
	 * Update to latest firmware version available on the server.
	 */
	public void updateFirmware(Context context, FirmwareUpdateListener listener) {
		// Stored so the result dialog buttons can report cancel or success; either button then
		// clears it so it is called once.
		firmwareUpdateListener = listener;

		FirmwareType firmwareType = FirmwareType.MAIN_PROCESSOR;

		Hashtable<String, Object> otaConfig = new Hashtable<String, Object>();
		otaConfig.put("vendorID", FIRMWARE_VENDOR_ID);
		otaConfig.put("appID", FIRMWARE_APP_ID);
		otaConfig.put("vendorSecret", FIRMWARE_VENDOR_SECRET);
		otaConfig.put("appSecret", FIRMWARE_APP_SECRET);
		otaConfig.put("forceUpdate", true);
		otaConfig.put("firmwareType", firmwareType);

		try {
			otaController.setBBDeviceController(bbDeviceController);
			// Only the server URL depends on the SDK level; the rest of the request is the same.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				otaController.setOTAServerURL(OTA_SERVER_URL);
			} else {
				otaController.setOTAServerURL(OTA_SERVER_URL_ALTERNATE);
			}
			Log.i(TAG, "BBDevice OTA Controller : " + BBDeviceOTAController.getApiVersion() + ", BBDevice Controller : "
					+ BBDeviceController.getApiVersion());

			// The progress dialog must exist before the update starts, because onReturnOTAProgress
			// and onReturnRemoteFirmwareUpdateResult act on it only when it is non-null.
			createProgressDialog(context);
			otaController.startRemoteFirmwareUpdate(otaConfig);
		} catch (Exception e) {
			Log.e(TAG, "", e);
			dismissProgressDialog();
			showFirmwareResultDialog(context, context.getString(R.string.firmware_update_exception), true);
		}
	}

	/**
	 * Reads the context from the progress dialog before the three-argument overload dismisses it
	 * and nulls the field, so callers must still hold a non-null dialog.
	 */
	private void showFirmwareResultDialog(String message, boolean isError) {
		showFirmwareResultDialog(firmwareUpdateProgressDialog.getContext(), message, isError);
	}

	/**
	 * Always dismisses the progress dialog first, so at most one of the two dialogs is visible.
	 */
	private void showFirmwareResultDialog(final Context context, String message, boolean isError) {
		dismissProgressDialog();

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
			.setTitle(R.string.title_firmware_update_result).setMessage(message).setCancelable(false);

		// Error results offer retry, which restarts the whole update, or cancel, which tells the
		// listener; success offers only OK, which reports success.
		if (isError) {
			dialogBuilder.setPositiveButton(R.string.btn_retry, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Retry reuses the stored listener, so a retried update reports to the same
					// caller.
					updateFirmware(context, firmwareUpdateListener);
				}
			}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Null check because the listener may already have been cleared by an earlier
					// button press or a failed result with no dialog.
					if (firmwareUpdateListener != null) {
						firmwareUpdateListener.onFirmwareUpdateCancel();
						firmwareUpdateListener = null;
					}
				}
			});
		} else {
			dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (firmwareUpdateListener != null) {
						firmwareUpdateListener.onFirmwareUpdateSuccess();
						firmwareUpdateListener = null;
					}
				}

			});
		}

		if (isError) {
			dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		}

		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}

	/**
	 * Each call replaces the field with a new dialog and shows it; a dialog shown earlier is not
	 * dismissed here.
	 */
	public void createProgressDialog(Context context) {
		firmwareUpdateProgressDialog = new ProgressDialog(context);
		firmwareUpdateProgressDialog.setCancelable(false);
		firmwareUpdateProgressDialog.setCanceledOnTouchOutside(false);
		firmwareUpdateProgressDialog.setTitle(R.string.remote_firmware_update);
		firmwareUpdateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// A maximum of 100 lets onReturnOTAProgress pass the percentage straight to setProgress.
		firmwareUpdateProgressDialog.setMax(100);
		firmwareUpdateProgressDialog.setIndeterminate(false);
		firmwareUpdateProgressDialog.show();
	}

	/**
	 * Nulls the field as well, which turns off the progress, result and finishing handling that
	 * checks for a dialog.
	 */
	public void dismissProgressDialog() {
		if (firmwareUpdateProgressDialog != null) {
			firmwareUpdateProgressDialog.dismiss();
			firmwareUpdateProgressDialog = null;
		}
	}

	/**
	 * Removing before posting keeps a single pending timeout, so calling it again restarts the
	 * four-minute wait instead of adding a second one.
	 */
	private void resetWalkerUpdateTimer() {
		finishingUpdateHandler.removeCallbacks(finishingUpdateCallback);
		finishingUpdateHandler.postDelayed(finishingUpdateCallback, WALKER_UPDATE_FINISHING_COUNTDOWN);
	}

	private void stopWalkerUpdateTimer() {
		finishingUpdateHandler.removeCallbacks(finishingUpdateCallback);
	}

	// CONTROLLER LISTENER

	@Override
	public void onUsbConnected() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onUsbConnected");
		// USB and serial connects share one handler, so both transports update the same flags and
		// follow the same device-info flow.
		onBBPOSDeviceConnected();
	}

	@Override
	public void onSerialConnected() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onSerialConnected");
		onBBPOSDeviceConnected();
	}

	/**
	 * Records the connection and arms the one-time status broadcast, which the device-info reply
	 * sends.
	 */
	private void onBBPOSDeviceConnected() {
		isConnected = true;
		sendUSBConnectedBroadcast = true;

		Log.d(TAG, "@@@@@@@@@@@@@@@@ IS OPEN IS: " + isOpen);
		// Requested on every connect whether or not the reader is open; the reply decides whether
		// scanning starts.
		bbDeviceController.getDeviceInfo();
		// A reconnect during the finishing phase counts as a successful update: the timeout is
		// cancelled and the success dialog is shown. isFinishingUpdate stays set here so the
		// device-info reply can put it into the status broadcast.
		if (isFinishingUpdate) {
			stopWalkerUpdateTimer();

			if (firmwareUpdateProgressDialog != null) {
				firmwareUpdateProgressDialog.dismiss();
				showFirmwareResultDialog(mContext.getString(R.string.remote_firmware_update_result)
						+ mContext.getString(R.string.success), false);
			}

		}
	}

	@Override
	public void onReturnDeviceInfo(Hashtable<String, String> deviceInfo) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnDeviceInfo: \n" + deviceInfo.toString() + "\n\n");
		// Missing keys come back as null, so every cached value below may be null.
		String emvKSN = deviceInfo.get("emvKsn");
		String trackKSN = deviceInfo.get("trackKsn");

		firmwareVersion = deviceInfo.get("firmwareVersion");
		serialNumber = deviceInfo.get("serialNumber");
		terminalSettingVersion = deviceInfo.get("terminalSettingVersion");

		// Without an EMV key serial the key is invalid and scanning is not started, even if the
		// reader is open.
		if (emvKSN != null) {
			firstFourKSN = emvKSN.substring(0, 4);
			// Both serials must start with the mask. For example an EMV serial starting with
			// PPS_ENCRYPTION_KEY_MASK but a null track serial gives validKey false and no scan.
			if (!emvKSN.startsWith(PPS_ENCRYPTION_KEY_MASK) ||
					trackKSN == null || !trackKSN.startsWith(PPS_ENCRYPTION_KEY_MASK)) {
				validKey = false;
			}else {
				validKey = true;

				// Starting a scan here completes the open() chain; because each open() asks for
				// device info again, each request that follows a card result also rechecks the
				// key.
				if( isOpen ){
					startDevice();
				}
			}
		} else {
			firstFourKSN = null;
			validKey = false;
		}

		// Sent once per connect; the extra tells receivers whether this connect ended a firmware
		// update.
		if (sendUSBConnectedBroadcast) {
			sendUSBConnectedBroadcast = false;

			Intent intent = new Intent("com.garbevia.tools.device.WALKER_CHANGED_STATUS");
			intent.putExtra(EmvSwipeReader.FINISHING_FIRMWARE_UPDATE, isFinishingUpdate);
			mContext.sendBroadcast(intent);
		}

		// Cleared after the broadcast so the extra above still carries the finishing state; any
		// later reply, connect or serial disconnect then acts as outside an update.
		isFinishingUpdate = false;
	}

	@Override
	public void onUsbDisconnected() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onUsbDisconnected");
		onBBPOSDeviceDisconnected();
	}

	@Override
	public void onSerialDisconnected() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onSerialDisconnected");
		onBBPOSDeviceDisconnected();

		// The reader drops the serial link while it restarts after an update, so the link is
		// reopened to catch the reconnect that ends the finishing phase. USB disconnects get no
		// such restart.
		if( isFinishingUpdate ){
			bbDeviceController.startSerial();
		}
	}

	/**
	 * Clears the cached info so the static getters stop reporting the removed reader; validKey and
	 * isOpen keep their values.
	 */
	private void onBBPOSDeviceDisconnected() {
		isConnected = false;

		firmwareVersion = null;
		serialNumber = null;
		terminalSettingVersion = null;
		firstFourKSN = null;

		// Status broadcast without the finishing extra, so receivers that read it with a default
		// get that default.
		Intent intent = new Intent("com.garbevia.tools.device.WALKER_CHANGED_STATUS");
		mContext.sendBroadcast(intent);
	}

	@Override
	public void onWaitingForCard(CheckCardMode checkCardMode) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onWaitingForCard");
		if (mListener != null) {
			mListener.onWaitingForCard(checkCardMode);
		}
	}

	@Override
	public void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnCheckCardResult");
		Log.d(TAG, "@@@@@@@@@@@@@@@@ IS OPEN IS: " + isOpen);
		Log.d(TAG, "@@@@@@@@@@@@@@@@ RESULT IS: " + checkCardResult);

		// A registered listener receives the result alone; no broadcast is sent and no new scan is
		// started, so the listener must restart reading itself.
		if (mListener != null) {
			mListener.onReturnCheckCardResult(checkCardResult, decodeData);
		} else {

			// Only magnetic-stripe results carry the decoded data; a bad swipe broadcasts just the
			// result, and other results broadcast nothing. Both intents are limited to this app's
			// package.
			if (checkCardResult == CheckCardResult.MSR) {
				Intent intent = new Intent("com.garbevia.tools.device.EMV_SWIPE_CREDIT_CARD_READ");
				intent.putExtra("com.garbevia.tools.device.EMV_SWIPE_CREDIT_CARD_DATA", decodeData);
				intent.putExtra("com.garbevia.tools.device.EMV_SWIPE_RESULT", checkCardResult);
				intent.setPackage(mContext.getPackageName());

				Log.d(TAG, "@@@@@@@@@@@@@@@@ Sending broadcast with credit card info");
				mContext.sendBroadcast(intent);
			} else if (checkCardResult == CheckCardResult.BAD_SWIPE) {
				Intent intent = new Intent("com.garbevia.tools.device.EMV_SWIPE_CREDIT_CARD_READ");
				intent.putExtra("com.garbevia.tools.device.EMV_SWIPE_RESULT", checkCardResult);
				intent.setPackage(mContext.getPackageName());

				Log.d(TAG, "@@@@@@@@@@@@@@@@ Sending broadcast with BAD SWIPE");
				mContext.sendBroadcast(intent);
			}

			// open(null) asks for device info again, whose reply calls startDevice, so scanning
			// repeats after every card result until close() clears isOpen.
			if (isOpen) {
				/*
				 * Loop to continuously scan for credit cards and send their
				 * information to the broadcast receiver.
				 */
				open(null);
			}
		}
	}

	@Override
	public void onReturnCancelCheckCardResult(boolean isSuccess) {
		// Like most callbacks in this class, this one only logs and changes no state.
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnCancelCheckCardResult");
	}

	@Override
	public void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> data) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnEncryptDataResult");
	}

	@Override
	public void onReturnCAPKList(List<CAPK> capkList) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnCAPKList");
	}

	@Override
	public void onReturnCAPKDetail(CAPK capk) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnCAPKDetail");
	}

	@Override
	public void onReturnCAPKLocation(String location) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnCAPKLocation: " + location);
	}

	@Override
	public void onReturnUpdateCAPKResult(boolean isSuccess) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnUpdateCAPKResult: " + isSuccess);
	}

	@Override
	public void onReturnEmvReportList(Hashtable<String, String> reportList) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnEmvReportList");
	}

	@Override
	public void onReturnEmvReport(String report) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnEmvReport");
	}

	@Override
	public void onReturnTransactionResult(TransactionResult transactionResult) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnTransactionResult1: " + transactionResult);

		// Transaction results go to the listener only; without one they are dropped.
		if (mListener != null) {
			mListener.onReturnTransactionResult(transactionResult);
		}
	}

	@Override
	public void onReturnBatchData(String batchData) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnBatchData: " + batchData);
	}

	@Override
	public void onReturnReversalData(String reversalData) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnReversalData");
	}

	@Override
	public void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnPowerOnIccResult");
	}

	@Override
	public void onReturnPowerOffIccResult(boolean isSuccess) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnPowerOffIccResult");
	}

	@Override
	public void onReturnEmvCardDataResult(boolean isSuccess, String data) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnEmvCardDataResult");
	}

	@Override
	public void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnUpdateTerminalSettingResult");
	}

	@Override
	public void onRequestSelectApplication(ArrayList<String> applications) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestSelectApplication");
	}

	@Override
	public void onRequestSetAmount() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestSetAmount");
		if (mListener != null) {
			mListener.onRequestSetAmount();
		}
	}

	@Override
	public void onRequestOtherAmount(AmountInputType amountInputType) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestOtherAmount: " + amountInputType);
	}

	@Override
	public void onRequestOnlineProcess(String tlv) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestOnlineProcess");
		// The TLV string is passed on unchanged to the listener; without a listener nothing
		// answers the request here.
		if (mListener != null) {
			mListener.onRequestOnlineProcess(tlv);
		}
	}

	@Override
	public void onRequestTerminalTime() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestTerminalTime");
	}

	@Override
	public void onReturnUpdateTerminalSettingsResult(Hashtable<String, TerminalSettingStatus> statuses) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnUpdateTerminalSettingsResult");
	}

	@Override
	public void onReturnSetPinPadOrientationResult(boolean isSuccess) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnSetPinPadOrientationResult");
	}

	@Override
	public void onReturnUpdateDisplaySettingsProgress(double percentage) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnUpdateDisplaySettingsProgress");
	}

	@Override
	public void onReturnUpdateDisplaySettingsResult(boolean isSuccess, String message) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnUpdateDisplaySettingsResult");
	}

	@Override
	public void onRequestDisplayText(DisplayText displayText, String message) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestDisplayText: " + displayText + " : " + message);
		if (mListener != null) {
			mListener.onRequestDisplayText(displayText, message);
		}
	}

	@Override
	public void onRequestClearDisplay() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestClearDisplay");
		if (mListener != null) {
			mListener.onRequestClearDisplay();
		}
	}

	@Override
	public void onRequestFinalConfirm() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestFinalConfirm");
		if (mListener != null) {
			mListener.onRequestFinalConfirm();
		}
	}

	@Override
	public void onRequestAmountConfirm(Hashtable<String, String> data) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestAmountConfirm");
	}

	@Override
	public void onBatteryLow(BatteryStatus batteryStatus) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onBatteryLow");
	}

	@Override
	public void onDeviceHere(boolean isHere) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onDeviceHere");
	}

	@Override
	public void onError(Error errorState, String errorMessage) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onError: " + errorState.toString() + " : " + errorMessage);
		// Errors reach the listener only; without one they are just logged and no scan is
		// restarted here.
		if (mListener != null) {
			mListener.onError(errorState, errorMessage);
		}
	}

	@Override
	public void onPowerDown() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onPowerDown");
	}

	@Override
	public void onReturnNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> data) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnNfcDataExchangeResult");
	}

	@Override
	public void onWaitingReprintOrPrintNext() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onWaitingReprintOrPrintNext");
	}

	@Override
	public void onBTReturnScanResults(List<BluetoothDevice> devices) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onBTReturnScanResults");
	}

	@Override
	public void onBTScanTimeout() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onBTScanTimeout");
	}

	@Override
	public void onBTScanStopped() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onBTScanStopped");
	}

	@Override
	public void onBTConnected(BluetoothDevice device) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onBTConnected");
	}

	@Override
	public void onBTDisconnected() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onBTDisconnected");
	}

	@Override
	public void onReturnAmountConfirmResult(boolean isConfirmed) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnAmountConfirmResult");
	}

	@Override
	public void onReturnPinEntryResult(PinEntryResult pinEntryResult, Hashtable<String, String> data) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnPinEntryResult");
	}

	@Override
	public void onReturnPrintResult(PrintResult printResult) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnPrintResult");
	}

	@Override
	public void onReturnAccountSelectionResult(AccountSelectionResult accountSelectionResult, int selectedAccountType) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnAccountSelectionResult");
	}

	@Override
	public void onReturnUpdateAIDResult(Hashtable<String, TerminalSettingStatus> statuses) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnUpdateAIDResult");
	}

	@Override
	public void onReturnUpdateGprsSettingsResult(boolean isSuccess, Hashtable<String, TerminalSettingStatus> statuses) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnUpdateGprsSettingsResult");
	}

	@Override
	public void onReturnUpdateWiFiSettingsResult(boolean isSuccess, Hashtable<String, TerminalSettingStatus> statuses) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnUpdateWiFiSettingsResult");
	}

	@Override
	public void onReturnReadAIDResult(Hashtable<String, Object> data) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnReadAIDResult");
	}

	@Override
	public void onReturnReadGprsSettingsResult(boolean isSuccess, Hashtable<String, Object> data) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnReadGprsSettingsResult");
	}

	@Override
	public void onReturnReadWiFiSettingsResult(boolean isSuccess, Hashtable<String, Object> data) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnReadWiFiSettingsResult");
	}

	@Override
	public void onReturnEnableAccountSelectionResult(boolean isSuccess) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnEnableAccountSelectionResult");
	}

	@Override
	public void onReturnEnableInputAmountResult(boolean isSuccess) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnEnableInputAmountResult");
	}

	@Override
	public void onReturnDisableAccountSelectionResult(boolean isSuccess) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnDisableAccountSelectionResult");
	}

	@Override
	public void onReturnDisableInputAmountResult(boolean isSuccess) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnDisableInputAmountResult");
	}

	@Override
	public void onReturnPhoneNumber(PhoneEntryResult phoneEntryResult, String phoneNumber) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnPhoneNumber");
	}

	@Override
	public void onReturnEmvCardNumber(boolean isSuccess, String cardNumber) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnEmvCardNumber");
	}

	@Override
	public void onReturnEncryptPinResult(boolean isSuccess, Hashtable<String, String> data) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnEncryptPinResult");
	}

	@Override
	public void onReturnInjectSessionKeyResult(boolean isSuccess, Hashtable<String, String> data) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnInjectSessionKeyResult");
	}

	@Override
	public void onReturnApduResult(boolean isSuccess, Hashtable<String, Object> data) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnApduResult");
	}

	@Override
	public void onRequestPinEntry(PinEntrySource pinEntrySource) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestPinEntry");
	}

	@Override
	public void onRequestDisplayLEDIndicator(ContactlessStatus contactlessStatus) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestDisplayLEDIndicator");
	}

	@Override
	public void onRequestProduceAudioTone(ContactlessStatusTone contactlessStatusTone) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestProduceAudioTone");
	}

	@Override
	public void onRequestPrintData(int index, boolean isReprint) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestPrintData");
	}

	@Override
	public void onPrintDataCancelled() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onPrintDataCancelled");
	}

	@Override
	public void onPrintDataEnd() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onPrintDataEnd");
	}

	@Override
	public void onAudioDevicePlugged() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onAudioDevicePlugged");
	}

	@Override
	public void onAudioDeviceUnplugged() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onAudioDeviceUnplugged");
	}

	@Override
	public void onSessionInitialized() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onSessionInitialized");
	}

	@Override
	public void onSessionError(SessionError sessionError, String errorMessage) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onSessionError");
	}

	@Override
	public void onReturnDebugLog(Hashtable<String, Object> debugLog) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnDebugLog");
		if (debugLog != null) {
			Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnDebugLog:\n" + debugLog.toString());
		}
	}

	@Override
	public void onAudioAutoConfigProgressUpdate(double percentage) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onAudioAutoConfigProgressUpdate");
	}

	@Override
	public void onAudioAutoConfigCompleted(boolean isDefaultSettings, String autoConfigSettings) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onAudioAutoConfigCompleted");
	}

	@Override
	public void onAudioAutoConfigError(AudioAutoConfigError audioAutoConfigError) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onAudioAutoConfigError");
	}

	@Override
	public void onNoAudioDeviceDetected() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onNoAudioDeviceDetected");
	}

	@Override
	public void onPowerButtonPressed() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onPowerButtonPressed");
	}

	@Override
	public void onPowerConnected(PowerSource powerSource, BatteryStatus batteryStatus) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onPowerConnected");
	}

	@Override
	public void onPowerDisconnected(PowerSource powerSource) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onPowerDisconnected");
	}

	@Override
	public void onDeviceReset(boolean isSuccess, DeviceResetReason deviceResetReason) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onDeviceReset");
	}

	@Override
	public void onDeviceResetAlert(int remainingTime) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onDeviceResetAlert");
	}

	@Override
	public void onEnterStandbyMode() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onEnterStandbyMode");
	}

	@Override
	public void onReturnNfcDetectCardResult(NfcDetectCardResult result, Hashtable<String, Object> data) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnNfcDetectCardResult: " + result + ":\n" + data.toString());

		// Only CARD_DETECTED sends a broadcast, carrying the nfcCardUID value cast to String and
		// limited to this app's package; every other result is ignored.
		switch (result) {
		case CARD_DETECTED:
			Intent intent = new Intent("com.garbevia.tools.device.RFID_TAG_READ");
			intent.putExtra("com.garbevia.tools.device.EXTRA_UID", (String) data.get("nfcCardUID"));
			intent.setPackage(mContext.getPackageName());

			mContext.sendBroadcast(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onReturnControlLEDResult(boolean isSuccess, String errorMessage) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnControlLEDResult");
	}

	@Override
	public void onReturnVasResult(VASResult vasResult, Hashtable<String, Object> data) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnVasResult");
	}

	@Override
	public void onRequestStartEmv() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestStartEmv");
	}

	@Override
	public void onBarcodeReaderConnected() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onBarcodeReaderConnected");
	}

	@Override
	public void onBarcodeReaderDisconnected() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onBarcodeReaderDisconnected");
	}

	@Override
	public void onReturnBarcode(String barcode) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnBarcode");
	}

	@Override
	public void onReturnReadTerminalSettingResult(Hashtable<String, Object> data) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnReadTerminalSettingResult");
	}

	@Override
	public void onReturnRemoveCAPKResult(boolean isSuccess) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnRemoveCAPKResult");
	}

	@Override
	public void onDeviceDisplayingPrompt() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onDeviceDisplayingPrompt");
	}

	@Override
	public void onRequestKeypadResponse() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestKeypadResponse");
	}

	@Override
	public void onReturnDisplayPromptResult(DisplayPromptResult displayPromptResult) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnDisplayPromptResult");
	}

	@Override
	public void onBTRequestPairing() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onBTRequestPairing");
	}

	@Override
	public void onReturnSetPinPadButtonsResult(boolean isSuccess) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnSetPinPadButtonsResult: " + isSuccess);
	}

	@Override
	public void onReturnFunctionKey(FunctionKey functionKey) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnFunctionKey: " + functionKey);
	}

	@Override
	public void onHardwareFunctionalTestResult(int index, int progress, String functionalTestResult) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onHardwareFunctionalTestResult: " + functionalTestResult);
	}

	@Override
	public void onReturnUpdateDisplayStringResult(boolean isSuccess, String message) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnUpdateDisplayStringResult");
	}

	@Override
	public void onReturnReadDisplayStringResult(boolean isSuccess, Hashtable<String, String> data) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnReadDisplayStringResult");
	}

	@Override
	public void onReturnReadDisplaySettingsResult(boolean isSuccess, Hashtable<String, Object> data) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnReadDisplaySettingsResult");
	}

	@Override
	public void onRequestSelectAccountType() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestSelectAccountType");
	}

	@Override
	public void onReturnAmount(AmountInputResult amountInputResult, Hashtable<String, String> data) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnAmount: " + amountInputResult + "\n" + data);
	}

	@Override
	public void onRequestManualPanEntry(ManualPanEntryType manualPanEntryType) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestManualPanEntry: " + manualPanEntryType);
	}

	@Override
	public void onRequestDisplayAsterisk(String message, int numOfAsterisk) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestDisplayAsterisk: " + message + "/" + numOfAsterisk);
	}

	@Override
	public void onRequestVirtuCryptPEDIResponse(boolean isSuccess, Hashtable<String, String> data) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestVirtuCryptPEDIResponse: " + isSuccess + "\n" + data);
	}

	@Override
	public void onReturnVirtuCryptPEDICommandResult(boolean isSuccess, Hashtable<String, String> data) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnVirtuCryptPEDICommandResult: " + isSuccess + "\n" + data);
	}

	@Override
	public void onRequestVirtuCryptPEDKResponse(boolean isSuccess, Hashtable<String, String> data) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestVirtuCryptPEDKResponse: " + isSuccess + "\n" + data);
	}

	@Override
	public void onReturnVirtuCryptPEDKCommandResult(boolean isSuccess, Hashtable<String, String> data) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnVirtuCryptPEDKCommandResult: " + isSuccess + "\n" + data);
	}

	@Override
	public void onReturnRemoteKeyInjectionResult(OTAResult otaResult, String responseMessage) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnRemoteKeyInjectionResult");
	}

	@Override
	public void onReturnRemoteFirmwareUpdateResult(OTAResult otaResult, String responseMessage) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnRemoteFirmwareUpdateResult: " + otaResult + ", " + responseMessage);

		// Each failure case builds the same message shape: the contact text, the result heading,
		// the specific reason and a newline.
		boolean isSuccess;
		String message = "";
		switch (otaResult) {
		case BATTERY_LOW_ERROR:
			message += mContext.getString(R.string.contact_bestring);
			message += mContext.getString(R.string.remote_firmware_update_result) + mContext
					.getString(R.string.battery_low_error) + "\n";
			isSuccess = false;
			break;

		case DEVICE_COMM_ERROR:
			message+= mContext.getString(R.string.contact_bestring);
			message += mContext.getString(R.string.remote_firmware_update_result) + mContext
					.getString(R.string.device_comm_error) + "\n";
			isSuccess = false;
			break;

		case FAILED:
			message+= mContext.getString(R.string.contact_bestring);
			message += mContext.getString(R.string.remote_firmware_update_result) + mContext
					.getString(R.string.failed) + "\n";
			isSuccess = false;
			break;

		// NO_UPDATE_REQUIRED takes the failure path, so the user sees the error dialog with retry
		// and cancel, not the success flow.
		case NO_UPDATE_REQUIRED:
			message+= mContext.getString(R.string.contact_bestring);
			message += mContext.getString(R.string.remote_firmware_update_result) + mContext
					.getString(R.string.no_update_required) + "\n";
			isSuccess = false;
			break;

		case SERVER_COMM_ERROR:
			message+= mContext.getString(R.string.contact_bestring);
			message += mContext.getString(R.string.remote_firmware_update_result) + mContext
					.getString(R.string.server_comm_error) + "\n";
			isSuccess = false;
			break;

		case SETUP_ERROR:
			message+= mContext.getString(R.string.contact_bestring);
			message += mContext.getString(R.string.remote_firmware_update_result) + mContext
					.getString(R.string.setup_error) + "\n";
			isSuccess = false;
			break;

		case STOPPED:
			message+= mContext.getString(R.string.contact_bestring);
			message += mContext.getString(R.string.remote_firmware_update_result) + mContext
					.getString(R.string.stopped) + "\n";
			isSuccess = false;
			break;

		case SUCCESS:
			isSuccess = true;
			break;

		default:
			isSuccess = false;
		}

		// Every non-success outcome, including results with no case above, gets the server's
		// response text appended.
		if (otaResult != OTAResult.SUCCESS) {
			message += mContext.getString(R.string.response_message) + responseMessage;
		}

		Log.d(TAG, "Firmware Update Result: " + message);

		// With no progress dialog, nothing is shown and the listener is dropped, so the caller
		// hears neither success nor cancel.
		if (firmwareUpdateProgressDialog != null) {
			if (!isSuccess) {
				// If the firmware update was not successful, show result
				// message and allow the user to retry or cancel the
				// update
				// process.
				showFirmwareResultDialog(message, true);
			} else {
				// If the firmware update succeeded, keep the progress
				// dialog open until the reader reconnects or the
				// timer runs out.
				isFinishingUpdate = true;

				// Switches the dialog to an indeterminate "finishing" state; it is closed later
				// either by the reconnect in onBBPOSDeviceConnected or by finishingUpdateCallback
				// when the timer runs out.
				firmwareUpdateProgressDialog.setIndeterminate(true);
				firmwareUpdateProgressDialog.setTitle(mContext.getString(R.string.remote_firmware_update_finishing));

				// Starts the four-minute wait for the reader to come back after the update.
				resetWalkerUpdateTimer();
			}
		} else {
			// if the dialog is not available, reset the listener.
			firmwareUpdateListener = null;
		}
	}

	@Override
	public void onReturnRemoteConfigUpdateResult(OTAResult otaResult, String responseMessage) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnRemoteConfigUpdateResult");
	}

	@Override
	public void onReturnLocalFirmwareUpdateResult(OTAResult otaResult, String responseMessage) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnLocalFirmwareUpdateResult");
	}

	@Override
	public void onReturnLocalConfigUpdateResult(OTAResult otaResult, String responseMessage) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnLocalConfigUpdateResult");
	}

	@Override
	public void onReturnOTAProgress(double percentage) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnOTAProgress: " + percentage);
		if (firmwareUpdateProgressDialog != null) {
			// The cast drops the fraction: 42.9 percent shows as 42 on the 0 to 100 bar.
			firmwareUpdateProgressDialog.setProgress((int) percentage);
		}
	}

	@Override
	public void onReturnTargetVersionResult(OTAResult otaResult, Hashtable<String, String> data) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnTargetVersionResult");
	}

	@Override
	public void onReturnTargetVersionListResult(OTAResult otaResult, List<Hashtable<String, String>> data, String responseMessage) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnTargetVersionListResult");
	}

	@Override
	public void onReturnSetTargetVersionResult(OTAResult otaResult, String responseMessage) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnSetTargetVersionResult");
	}

	@Override
	public void onReturnOTADebugLog(Hashtable<String, Object> debugLog) {
		// OTA debug logs arrive because setDebugLogEnabled was turned on in init; they are only
		// logged.
		Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnOTADebugLog: " + debugLog);
	}

	/**
	 * Receives the subset of reader callbacks this class passes on. Registering one replaces
	 * broadcast delivery of card results and stops the automatic rescan, so an implementer must
	 * restart card reading itself.
	 */
	public interface BestRingEMVListener {
		void onError(Error errorState, String errorMessage);

		void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData);

		void onReturnTransactionResult(TransactionResult transactionResult);

		void onRequestClearDisplay();

		void onRequestDisplayText(DisplayText displayText, String message);

		void onRequestFinalConfirm();

		void onRequestOnlineProcess(String tlv);

		void onRequestSetAmount();

		void onWaitingForCard(CheckCardMode checkCardMode);
	}

}
