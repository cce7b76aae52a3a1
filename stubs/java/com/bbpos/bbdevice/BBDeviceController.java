package com.bbpos.bbdevice;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * Stand-in for BBPOS' com.bbpos.bbdevice.BBDeviceController (the card-reader SDK is not served by
 * any registry here), with the members, enums and listener the app uses. It plays the reader:
 * every call is answered with the listener callbacks a real read gives, posted to the main
 * thread, never from inside the call. Calls are recorded in {@link #calls}.
 *
 * A test or the start presents the card: {@link #presentSwipe}, {@link #presentBadSwipe},
 * {@link #presentInsert}, {@link #presentTap} (PAN, "LAST/FIRST" name, expiry YYMM). A card is
 * read once, by the next card check or EMV transaction whose mode takes that entry (at once if one
 * is waiting).
 * - Connect: startUsb/startSerial → onUsbConnected/onSerialConnected; stopUsb/stopSerial and
 *   {@link #unplug} → the matching disconnect; getDeviceInfo → onReturnDeviceInfo (KSNs "8033…",
 *   {@link #firmwareVersion}).
 * - checkCard → onWaitingForCard; swipe → onReturnCheckCardResult(MSR, track data) or BAD_SWIPE.
 * - startEmv → onWaitingForCard, onRequestSetAmount; after setAmount: swipe → MSR as above;
 *   insert → onRequestFinalConfirm, then after sendFinalConfirmResult(true) onRequestOnlineProcess;
 *   tap → onRequestOnlineProcess; after sendOnlineProcessResult → onReturnTransactionResult.
 * - The online-process TLV holds 5F24 (expiry YYMMDD), 82 (AIP "1980"), 9F02 (amount), 5F2A and
 *   three tags of this stand-in's own: C4 masked PAN (ASCII), C0 KSN, C2 "encrypted" online
 *   message, which here is NOT encrypted: the TLV 5A (PAN), 5F20 (name), 5F24, 9F02 in clear.
 *   decodeTlv gives every tag under its lower-case hex name and C4/C0/C2 as maskedPAN,
 *   onlineMessageKsn and encOnlineMessage. Swipe data: maskedPAN, cardholderName, expiryDate,
 *   serviceCode, ksn, encTrack1/encTrack2 (hex of the clear track text).
 * - startNfcDetection and stopNfcDetection are only recorded.
 */
public class BBDeviceController {

    private static final String TAG = "BBDeviceStandIn";
    /**
     * This stub gives the same KSN for every read and for device info, whereas a DUKPT reader's
     * KSN counter advances with each transaction.
     */
    private static final String KSN = "80330000000001E00001";

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    public static volatile String firmwareVersion = "1.00.00";

    private static BBDeviceController instance;
    private static BBDeviceControllerListener listener;

    private static boolean connected;
    private static boolean serial;
    private static CheckCardMode waitingMode;
    private static boolean emv;
    private static boolean amountSet;
    private static String amount = "0.00";
    private static String[] pendingCard;
    private static String[] currentCard;

    private BBDeviceController() {
    }

    public static BBDeviceController getInstance(Context context, BBDeviceControllerListener controllerListener) {
        if (instance == null) {
            instance = new BBDeviceController();
        }
        listener = controllerListener;
        return instance;
    }

    // Test hooks

    public static void presentSwipe(String pan, String cardholderName, String expiryYYMM) {
        present("SWIPE", pan, cardholderName, expiryYYMM);
    }

    public static void presentBadSwipe() {
        present("BAD_SWIPE", "", "", "");
    }

    public static void presentInsert(String pan, String cardholderName, String expiryYYMM) {
        present("INSERT", pan, cardholderName, expiryYYMM);
    }

    public static void presentTap(String pan, String cardholderName, String expiryYYMM) {
        present("TAP", pan, cardholderName, expiryYYMM);
    }

    /**
     * The reader is unplugged (or loses power): it drops its connection as a USB detach does.
     */
    public static void unplug() {
        disconnect();
    }

    /**
     * Forgets connection, cards, waits and recorded calls (the singleton stays).
     */
    public static void reset() {
        connected = false;
        waitingMode = null;
        amountSet = false;
        pendingCard = null;
        currentCard = null;
        calls.clear();
    }

    // Calls of the app

    public static void setDebugLogEnabled(boolean enabled) {
    }

    public static String getApiVersion() {
        // A fixed text in this stub, where the SDK returns its own version string.
        return "stand-in";
    }

    public void setDetectAudioDevicePlugged(boolean detect) {
        record("setDetectAudioDevicePlugged " + detect);
    }

    public void startUsb() {
        record("startUsb");
        // Connects at once whether or not a reader is on the bus, unlike the SDK, which reports an
        // error such as USB_DEVICE_NOT_FOUND when none is found.
        connect(false);
    }

    public void startSerial() {
        record("startSerial");
        connect(true);
    }

    public void stopUsb() {
        record("stopUsb");
        disconnect();
    }

    public void stopSerial() {
        record("stopSerial");
        disconnect();
    }

    public void getDeviceInfo() {
        record("getDeviceInfo");
        final Hashtable<String, String> info = new Hashtable<>();
        info.put("emvKsn", KSN);
        info.put("trackKsn", KSN);
        info.put("firmwareVersion", firmwareVersion);
        info.put("serialNumber", "STANDIN0001");
        info.put("terminalSettingVersion", "1");
        post(l -> l.onReturnDeviceInfo(info));
    }

    public void checkCard(Hashtable<String, Object> config) {
        record("checkCard " + config);
        waitFor((CheckCardMode) config.get("checkCardMode"), false);
        read();
    }

    public void startEmv(Hashtable<String, Object> config) {
        record("startEmv " + config);
        // Only checkCardMode is read from the config in this stub; the other entries the app
        // passes have no effect, unlike the SDK, which applies them to the transaction.
        waitFor((CheckCardMode) config.get("checkCardMode"), true);
        post(BBDeviceControllerListener::onRequestSetAmount);
    }

    public boolean setAmount(Hashtable<String, Object> config) {
        record("setAmount " + config);
        // Only the amount entry is kept, and true is always returned. The currency code in the
        // online TLV stays fixed, whatever the config names.
        amount = String.valueOf(config.get("amount"));
        amountSet = true;
        read();
        return true;
    }

    public void cancelSetAmount() {
        record("cancelSetAmount");
        waitingMode = null;
        currentCard = null;
    }

    public void cancelCheckCard() {
        record("cancelCheckCard");
        waitingMode = null;
        currentCard = null;
        post(l -> l.onReturnCancelCheckCardResult(true));
    }

    public void sendFinalConfirmResult(boolean isConfirmed) {
        record("sendFinalConfirmResult " + isConfirmed);
        final String[] card = currentCard;
        if (card == null) {
            return;
        }
        if (isConfirmed) {
            post(l -> l.onRequestOnlineProcess(onlineTlv(card)));
        } else {
            currentCard = null;
            post(l -> l.onReturnTransactionResult(TransactionResult.TERMINATED));
        }
    }

    public void sendOnlineProcessResult(final String result) {
        record("sendOnlineProcessResult " + result);
        if (currentCard != null) {
            currentCard = null;
            // Any non-null result is approved here without being read. With the SDK, the card
            // decides from the issuer response the app sends.
            post(l -> l.onReturnTransactionResult(result != null ? TransactionResult.APPROVED : TransactionResult.DECLINED));
        }
    }

    public void startNfcDetection(Hashtable<String, Object> config) {
        // Only recorded in this stub; the SDK starts looking for an NFC card and reports one
        // through onReturnNfcDetectCardResult.
        record("startNfcDetection " + config);
    }

    public void stopNfcDetection(Hashtable<String, Object> config) {
        record("stopNfcDetection " + config);
    }

    /**
     * Decodes BER-TLV hex into lower-case hex tag names (constructed tags are also opened), plus
     * maskedPAN, onlineMessageKsn and encOnlineMessage from this stand-in's C4, C0 and C2.
     */
    public static Hashtable<String, String> decodeTlv(String tlv) {
        Hashtable<String, String> data = new Hashtable<>();
        decode(tlv == null ? "" : tlv, data);
        if (data.containsKey("c4")) {
            data.put("maskedPAN", new String(hexToBytes(data.get("c4")), StandardCharsets.US_ASCII));
        }
        if (data.containsKey("c0")) {
            data.put("onlineMessageKsn", data.get("c0"));
        }
        if (data.containsKey("c2")) {
            data.put("encOnlineMessage", data.get("c2"));
        }
        return data;
    }

    // The reader

    /**
     * Called by the OTA stand-in after a successful update: the reader restarts, so it drops and
     * comes back.
     */
    public static void restart() {
        new Handler(Looper.getMainLooper()).post(() -> {
            disconnect();
            new Handler(Looper.getMainLooper()).post(() -> connect(serial));
        });
    }

    private static void present(String entry, String pan, String cardholderName, String expiryYYMM) {
        pendingCard = new String[]{entry, pan, cardholderName, expiryYYMM};
        read();
    }

    private static void connect(boolean useSerial) {
        serial = useSerial;
        if (!connected) {
            connected = true;
            post(l -> {
                if (serial) {
                    l.onSerialConnected();
                } else {
                    l.onUsbConnected();
                }
            });
        }
    }

    private static void disconnect() {
        if (connected) {
            connected = false;
            waitingMode = null;
            currentCard = null;
            post(l -> {
                if (serial) {
                    l.onSerialDisconnected();
                } else {
                    l.onUsbDisconnected();
                }
            });
        }
    }

    private static void waitFor(final CheckCardMode mode, boolean emvTransaction) {
        waitingMode = mode;
        emv = emvTransaction;
        amountSet = false;
        currentCard = null;
        post(l -> l.onWaitingForCard(mode));
    }

    /**
     * Reads the presented card if a wait takes its entry (and, in an EMV transaction, once the
     * amount is set).
     */
    private static void read() {
        final String[] card = pendingCard;
        if (card == null || waitingMode == null || (emv && !amountSet)) {
            return;
        }
        boolean swipe = card[0].endsWith("SWIPE");
        if (!waitingMode.name().contains(swipe ? "SWIPE" : card[0]) || (!emv && !swipe)) {
            return;
        }
        pendingCard = null;
        waitingMode = null;
        if (card[0].equals("BAD_SWIPE")) {
            post(l -> l.onReturnCheckCardResult(CheckCardResult.BAD_SWIPE, new Hashtable<String, String>()));
        } else if (swipe) {
            post(l -> l.onReturnCheckCardResult(CheckCardResult.MSR, trackData(card)));
        } else {
            currentCard = card;
            if (card[0].equals("INSERT")) {
                post(BBDeviceControllerListener::onRequestFinalConfirm);
            } else {
                post(l -> l.onRequestOnlineProcess(onlineTlv(card)));
            }
        }
    }

    private static Hashtable<String, String> trackData(String[] card) {
        String pan = card[1];
        String serviceCode = "101";
        Hashtable<String, String> data = new Hashtable<>();
        data.put("maskedPAN", maskedPan(pan));
        data.put("cardholderName", card[2]);
        data.put("expiryDate", card[3]);
        data.put("serviceCode", serviceCode);
        data.put("ksn", KSN);
        data.put("encTrack1", toHex(("%B" + pan + "^" + card[2] + "^" + card[3] + serviceCode + "?")
                .getBytes(StandardCharsets.US_ASCII)));
        data.put("encTrack2", toHex((";" + pan + "=" + card[3] + serviceCode + "?").getBytes(StandardCharsets.US_ASCII)));
        return data;
    }

    private static String onlineTlv(String[] card) {
        String expiry = tlv("5F24", card[3] + "31");
        // The app sends the amount with two decimals ("12.50"): its digits are the cents.
        String amountTag = tlv("9F02", String.format("%12s", amount.replaceAll("[^0-9]", "")).replace(' ', '0'));
        String pan = card[1].length() % 2 == 0 ? card[1] : card[1] + "F";
        String message = tlv("5A", pan) + tlv("5F20", toHex(card[2].getBytes(StandardCharsets.US_ASCII)))
                + expiry + amountTag;
        return expiry + tlv("82", "1980") + amountTag + tlv("5F2A", "0840")
                + tlv("C4", toHex(maskedPan(card[1]).getBytes(StandardCharsets.US_ASCII)))
                + tlv("C0", KSN) + tlv("C2", message);
    }

    private static String maskedPan(String pan) {
        StringBuilder masked = new StringBuilder(pan.substring(0, 6));
        for (int i = 10; i < pan.length(); i++) {
            masked.append('*');
        }
        return masked.append(pan.substring(pan.length() - 4)).toString();
    }

    private static String tlv(String tag, String valueHex) {
        int length = valueHex.length() / 2;
        String lengthHex = length < 0x80 ? String.format("%02X", length)
                : length < 0x100 ? String.format("81%02X", length) : String.format("82%04X", length);
        return tag + lengthHex + valueHex;
    }

    private static void decode(String tlv, Hashtable<String, String> data) {
        int i = 0;
        while (i + 4 <= tlv.length()) {
            int tagStart = i;
            boolean constructed = (Integer.parseInt(tlv.substring(i, i + 2), 16) & 0x20) != 0;
            if ((Integer.parseInt(tlv.substring(i, i + 2), 16) & 0x1F) == 0x1F) {
                do {
                    i += 2;
                } while (i + 2 <= tlv.length() && (Integer.parseInt(tlv.substring(i, i + 2), 16) & 0x80) != 0);
            }
            i += 2;
            String tag = tlv.substring(tagStart, i).toLowerCase();
            int length = Integer.parseInt(tlv.substring(i, i + 2), 16);
            i += 2;
            if (length > 0x80) {
                int count = length - 0x80;
                length = Integer.parseInt(tlv.substring(i, i + 2 * count), 16);
                i += 2 * count;
            }
            if (i + 2 * length > tlv.length()) {
                return;
            }
            String value = tlv.substring(i, i + 2 * length);
            data.put(tag, value);
            if (constructed) {
                decode(value, data);
            }
            i += 2 * length;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static void record(String call) {
        Log.d(TAG, call);
        calls.add(call);
    }

    private interface Callback {
        void call(BBDeviceControllerListener listener);
    }

    private static void post(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                callback.call(listener);
            }
        });
    }

    // Types of the SDK

    public enum CheckCardMode {
        SWIPE, SWIPE_OR_INSERT_OR_TAP, SWIPE_OR_INSERT, SWIPE_OR_TAP, INSERT_OR_TAP, INSERT, TAP
    }

    public enum CheckCardResult {
        NO_CARD, MSR, BAD_SWIPE, ICC
    }

    public enum EmvOption {
        START
    }

    public enum TransactionType {
        GOODS
    }

    public enum CurrencyCharacter {
        DOLLAR, POUND, EURO
    }

    public enum DisplayText {
        APPROVED, APPROVED_PLEASE_SIGN, AUTHORISING, CALL_YOUR_BANK, CARD_ERROR, DECLINED,
        ENTER_AMOUNT, ENTER_PIN, INCORRECT_PIN, INSERT_CARD, INSERT_OR_SWIPE_CARD,
        INSERT_SWIPE_OR_TRY_ANOTHER_CARD, MULTIPLE_CARDS_DETECTED, NOT_ACCEPTED, PIN_OK,
        PLEASE_WAIT, PROCESSING, REMOVE_CARD, REFER_TO_YOUR_PAYMENT_DEVICE, USE_MAG_STRIPE,
        TRY_AGAIN, TRANSACTION_TERMINATED, LAST_PIN_TRY, SELECT_ACCOUNT, PIN_TRY_LIMIT_EXCEEDED,
        FINAL_CONFIRM, NO_EMV_APPS, CARD_REMOVED, CARD_INSERTED, TIMEOUT, SHOW_THANK_YOU,
        APPLICATION_EXPIRED, INVALID_INPUT, INCORRECT_CARD_DATA, CTL_NO_EMV_APPS, NOT_ICC_CARD,
        CTL_APP_NOT_SUPPORTED, CTL_TRANSACTION_LIMIT_EXCEEDED, ERROR_STATUS_WORD, TOO_MANY_TAPS,
        PRESENT_CARD, PRESENT_CARD_AGAIN
    }

    public enum Error {
        CMD_NOT_AVAILABLE, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT, INPUT_INVALID,
        CASHBACK_NOT_SUPPORTED, COMM_ERROR, FAIL_TO_START_BT, FAIL_TO_START_AUDIO,
        FAIL_TO_START_SERIAL, HARDWARE_NOT_SUPPORTED, UNKNOWN, USB_DEVICE_NOT_FOUND,
        USB_DEVICE_PERMISSION_DENIED, COMM_LINK_UNINITIALIZED, BLUETOOTH_PERMISSION_DENIED,
        USB_NOT_SUPPORTED, INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE, CHANNEL_BUFFER_FULL,
        VOLUME_WARNING_NOT_ACCEPTED
    }

    public enum NfcDetectCardResult {
        CARD_DETECTED
    }

    public enum TransactionResult {
        APPROVED, DECLINED, TERMINATED, CANCELED
    }

    public enum AccountSelectionResult {
    }

    public enum AmountInputResult {
    }

    public enum AmountInputType {
    }

    public enum AudioAutoConfigError {
    }

    public enum BatteryStatus {
    }

    public enum ContactlessStatus {
    }

    public enum ContactlessStatusTone {
    }

    public enum DeviceResetReason {
    }

    public enum DisplayPromptResult {
    }

    public enum FunctionKey {
    }

    public enum ManualPanEntryType {
    }

    public enum PhoneEntryResult {
    }

    public enum PinEntryResult {
    }

    public enum PinEntrySource {
    }

    public enum PowerSource {
    }

    public enum PrintResult {
    }

    public enum SessionError {
    }

    public enum TerminalSettingStatus {
    }

    public enum VASResult {
    }

    public interface BBDeviceControllerListener {
        void onUsbConnected();
        void onSerialConnected();
        void onReturnDeviceInfo(Hashtable<String, String> deviceInfo);
        void onUsbDisconnected();
        void onSerialDisconnected();
        void onWaitingForCard(CheckCardMode checkCardMode);
        void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData);
        void onReturnCancelCheckCardResult(boolean isSuccess);
        void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> data);
        void onReturnCAPKList(List<CAPK> capkList);
        void onReturnCAPKDetail(CAPK capk);
        void onReturnCAPKLocation(String location);
        void onReturnUpdateCAPKResult(boolean isSuccess);
        void onReturnEmvReportList(Hashtable<String, String> reportList);
        void onReturnEmvReport(String report);
        void onReturnTransactionResult(TransactionResult transactionResult);
        void onReturnBatchData(String batchData);
        void onReturnReversalData(String reversalData);
        void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength);
        void onReturnPowerOffIccResult(boolean isSuccess);
        void onReturnEmvCardDataResult(boolean isSuccess, String data);
        void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status);
        void onRequestSelectApplication(ArrayList<String> applications);
        void onRequestSetAmount();
        void onRequestOtherAmount(AmountInputType amountInputType);
        void onRequestOnlineProcess(String tlv);
        void onRequestTerminalTime();
        void onReturnUpdateTerminalSettingsResult(Hashtable<String, TerminalSettingStatus> statuses);
        void onReturnSetPinPadOrientationResult(boolean isSuccess);
        void onReturnUpdateDisplaySettingsProgress(double percentage);
        void onReturnUpdateDisplaySettingsResult(boolean isSuccess, String message);
        void onRequestDisplayText(DisplayText displayText, String message);
        void onRequestClearDisplay();
        void onRequestFinalConfirm();
        void onRequestAmountConfirm(Hashtable<String, String> data);
        void onBatteryLow(BatteryStatus batteryStatus);
        void onDeviceHere(boolean isHere);
        void onError(Error errorState, String errorMessage);
        void onPowerDown();
        void onReturnNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> data);
        void onWaitingReprintOrPrintNext();
        void onBTReturnScanResults(List<BluetoothDevice> devices);
        void onBTScanTimeout();
        void onBTScanStopped();
        void onBTConnected(BluetoothDevice device);
        void onBTDisconnected();
        void onReturnAmountConfirmResult(boolean isConfirmed);
        void onReturnPinEntryResult(PinEntryResult pinEntryResult, Hashtable<String, String> data);
        void onReturnPrintResult(PrintResult printResult);
        void onReturnAccountSelectionResult(AccountSelectionResult accountSelectionResult, int selectedAccountType);
        void onReturnUpdateAIDResult(Hashtable<String, TerminalSettingStatus> statuses);
        void onReturnUpdateGprsSettingsResult(boolean isSuccess, Hashtable<String, TerminalSettingStatus> statuses);
        void onReturnUpdateWiFiSettingsResult(boolean isSuccess, Hashtable<String, TerminalSettingStatus> statuses);
        void onReturnReadAIDResult(Hashtable<String, Object> data);
        void onReturnReadGprsSettingsResult(boolean isSuccess, Hashtable<String, Object> data);
        void onReturnReadWiFiSettingsResult(boolean isSuccess, Hashtable<String, Object> data);
        void onReturnEnableAccountSelectionResult(boolean isSuccess);
        void onReturnEnableInputAmountResult(boolean isSuccess);
        void onReturnDisableAccountSelectionResult(boolean isSuccess);
        void onReturnDisableInputAmountResult(boolean isSuccess);
        void onReturnPhoneNumber(PhoneEntryResult phoneEntryResult, String phoneNumber);
        void onReturnEmvCardNumber(boolean isSuccess, String cardNumber);
        void onReturnEncryptPinResult(boolean isSuccess, Hashtable<String, String> data);
        void onReturnInjectSessionKeyResult(boolean isSuccess, Hashtable<String, String> data);
        void onReturnApduResult(boolean isSuccess, Hashtable<String, Object> data);
        void onRequestPinEntry(PinEntrySource pinEntrySource);
        void onRequestDisplayLEDIndicator(ContactlessStatus contactlessStatus);
        void onRequestProduceAudioTone(ContactlessStatusTone contactlessStatusTone);
        void onRequestPrintData(int index, boolean isReprint);
        void onPrintDataCancelled();
        void onPrintDataEnd();
        void onAudioDevicePlugged();
        void onAudioDeviceUnplugged();
        void onSessionInitialized();
        void onSessionError(SessionError sessionError, String errorMessage);
        void onReturnDebugLog(Hashtable<String, Object> debugLog);
        void onAudioAutoConfigProgressUpdate(double percentage);
        void onAudioAutoConfigCompleted(boolean isDefaultSettings, String autoConfigSettings);
        void onAudioAutoConfigError(AudioAutoConfigError audioAutoConfigError);
        void onNoAudioDeviceDetected();
        void onPowerButtonPressed();
        void onPowerConnected(PowerSource powerSource, BatteryStatus batteryStatus);
        void onPowerDisconnected(PowerSource powerSource);
        void onDeviceReset(boolean isSuccess, DeviceResetReason deviceResetReason);
        void onDeviceResetAlert(int remainingTime);
        void onEnterStandbyMode();
        void onReturnNfcDetectCardResult(NfcDetectCardResult result, Hashtable<String, Object> data);
        void onReturnControlLEDResult(boolean isSuccess, String errorMessage);
        void onReturnVasResult(VASResult vasResult, Hashtable<String, Object> data);
        void onRequestStartEmv();
        void onBarcodeReaderConnected();
        void onBarcodeReaderDisconnected();
        void onReturnBarcode(String barcode);
        void onReturnReadTerminalSettingResult(Hashtable<String, Object> data);
        void onReturnRemoveCAPKResult(boolean isSuccess);
        void onDeviceDisplayingPrompt();
        void onRequestKeypadResponse();
        void onReturnDisplayPromptResult(DisplayPromptResult displayPromptResult);
        void onBTRequestPairing();
        void onReturnSetPinPadButtonsResult(boolean isSuccess);
        void onReturnFunctionKey(FunctionKey functionKey);
        void onHardwareFunctionalTestResult(int index, int progress, String functionalTestResult);
        void onReturnUpdateDisplayStringResult(boolean isSuccess, String message);
        void onReturnReadDisplayStringResult(boolean isSuccess, Hashtable<String, String> data);
        void onReturnReadDisplaySettingsResult(boolean isSuccess, Hashtable<String, Object> data);
        void onRequestSelectAccountType();
        void onReturnAmount(AmountInputResult amountInputResult, Hashtable<String, String> data);
        void onRequestManualPanEntry(ManualPanEntryType manualPanEntryType);
        void onRequestDisplayAsterisk(String message, int numOfAsterisk);
        void onRequestVirtuCryptPEDIResponse(boolean isSuccess, Hashtable<String, String> data);
        void onReturnVirtuCryptPEDICommandResult(boolean isSuccess, Hashtable<String, String> data);
        void onRequestVirtuCryptPEDKResponse(boolean isSuccess, Hashtable<String, String> data);
        void onReturnVirtuCryptPEDKCommandResult(boolean isSuccess, Hashtable<String, String> data);
    }
}
