/*
 * Wraps a USB smart-card reader object and exposes it to the rest of the app through broadcast
 * intents. The constructor registers a state listener on the reader. When the reader reports state
 * 2, the listener reads the card UID and broadcasts it as hex in a tag-read intent. init,
 * startAutoPICCPolling, stopAutoPICCPolling, reboot and close queue their reader work on
 * AsyncTask's shared serial executor through an RxJava Observable, so that work runs one task at a
 * time in call order. Most of them update the static isConnected flag and broadcast a
 * status-change intent; setUsbDevice must be called first, or all of them except close do nothing.
 */
package com.garbevia.tools.devices.impl;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;

import com.acs.smartcard.Reader;
import com.acs.smartcard.ReaderException;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.logger.Logger;

import rx.Observable;
import rx.schedulers.Schedulers;

public class RFIDPeripheral {

    private Reader mReader;
    private UsbDevice mDevice;
    private Context mContext;
    /**
     * Overwritten by the listener with the slot of the latest state change; every control command
     * below targets it, so before any state change they go to slot 0.
     */
    private int slotNumber = 0;
    /**
     * Static, so one value is shared by every instance; it is written from the executor thread (or
     * the caller of close) and read through isConnected().
     */
    private static boolean isConnected = false;

    /**
     * Starts automatic PICC polling
     */
    private static final byte[] COMMAND_START_AUTO_PICC =
            new byte[] { (byte) 0xFF, (byte) 0x00, (byte) 0x51, (byte) 0xFF,
                    (byte) 0x00 };

    /**
     * Stops automatic PICC polling
     */
    private static final byte[] COMMAND_STOP_AUTO_PICC =
            new byte[] { (byte) 0xFF, (byte) 0x00, (byte) 0x51, (byte) 0x00,
                    (byte) 0x00 };

    /**
     * Get UID Command
     */
    private static final byte[] COMMAND_GET_UID =
            new byte[]{ (byte) 0xFF, (byte) 0xCA, (byte) 0x00, (byte) 0x00,
                    (byte) 0x00};

    /**
     * Turns off antenna
     */
    private static final byte[] COMMAND_TURN_OFF_ANTENNA =
            new byte[] { (byte) 0xFF, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                    (byte) 0x04, (byte) 0xD4, (byte) 0x32, (byte) 0x01,
                    (byte) 0x00 };

    /**
     * Turns on the green LED
     */
    private static final byte[] COMMAND_TURN_ON_GREEN_LIGHT =
            new byte[] { (byte) 0xFF, (byte) 0x00, (byte) 0x40, (byte) 0x0E,
                    (byte) 0x04, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                    (byte) 0x00 };

    /**
     * Reader State change Listener to take action
     */
    protected final Reader.OnStateChangeListener mStateChangeListener = new Reader.OnStateChangeListener() {
        /**
         * State Change action
         *
         * @param slot number
         * @param prevState - Previous State
         * @param currState - Current State
         */
        @Override
        public void onStateChange(int slot, int prevState, int currState) {
            // Stored first, for every state, so later control commands follow the slot the reader
            // last reported.
            slotNumber = slot; //to store the card slot number
            switch (currState) {
                // Only state 2 is handled; every other state only updates slotNumber.
                case 2:
                    // Starts empty so the tag-read intent below still carries the extra when the
                    // reply is too short.
                    String uidValue = "";
                    Logger.debug("RFID reader expected state: 2 (card present)");
                    try {
                        // The card is powered and a protocol is set before transmit, using the
                        // numeric modes exactly as given.
                        mReader.power(slot, 2);
                        mReader.setProtocol(slot, 3);
                        // The buffer is an upper bound; transmit returns how many bytes were
                        // actually written.
                        byte[] responseGetUid = new byte[300];
                        int responseLengthUid = mReader.transmit(slot,
                                COMMAND_GET_UID, COMMAND_GET_UID.length,
                                responseGetUid, responseGetUid.length);
                        // More than 2 bytes are needed because the last two bytes are cut off
                        // below, and a shorter reply would leave no UID.
                        if (responseLengthUid > 2) {
                            uidValue = toHexString(responseGetUid, responseLengthUid);
                            // Drops the last four hex characters, i.e. the reply's final two
                            // bytes: a 6-byte reply 04 A1 B2 C3 90 00 gives "04A1B2C39000", then
                            // "04A1B2C3".
                            uidValue = uidValue.substring(0, uidValue.length() - 4);
                            Logger.debug("Sending broadcast with uid : " + uidValue);
                        }else{
                            Logger.debug("Bad read, sending empty uid");
                        }
                        // Sent on both good and bad reads, so receivers must treat an empty UID as
                        // a failed read.
                        Intent broadcastIntentUid = new Intent("com.garbevia.tools.device.RFID_TAG_READ");
                        broadcastIntentUid.putExtra("com.garbevia.tools.device.EXTRA_UID", uidValue);
                        mContext.sendBroadcast(broadcastIntentUid);
                    } catch (ReaderException e) {
                        // A reader failure is only logged; no tag-read intent is sent in that
                        // case.
                        Logger.error(e);
                    }
                    break;
            }
        }
    };

    /**
     * The listener is registered here, before any open, so it is in place when the reader is
     * opened later.
     */
    public RFIDPeripheral(Context context, UsbManager manager) {
        mContext = context;
        mReader = new Reader(manager);
        mReader.setOnStateChangeListener(mStateChangeListener);
    }

    /**
     * Set the attached usb device
     *
     * @param device connected usb device {@link UsbDevice}
     */
    public void setUsbDevice(UsbDevice device) {
        mDevice = device;
    }

    /**
     * Get the connected usb device
     */
    public UsbDevice getUsbDevice() {
        return mDevice;
    }

    /**
     * Check if the passed usb device is handled by this device
     */
    public boolean isUsbDevice(UsbDevice device) {
        // Support is decided by the reader library's own device check.
        return mReader != null && mReader.isSupported(device);
    }


    public static boolean isConnected(){return isConnected;}

    /**
     * Opens connection to the usb device
     */
    public void init(){
        Logger.debug("RFIDPeripheral.open() called");
        // With no device set, nothing is queued and no status intent is sent.
        if(getUsbDevice() != null) {
            // The body runs only when subscribed below; subscribeOn moves it off the caller thread
            // onto the shared serial executor, behind any earlier queued work.
            Observable.create(subscriber -> {
                try {
                    mReader.open(getUsbDevice());
                    Logger.debug("FLAG FOR LIGHTS IS " + FCSDeviceManager.isKeepACSLightsOn());

                    // Stop polling, turn off the antenna, then light the green LED, each with the
                    // same control code and a 14-byte reply buffer whose contents are not
                    // examined.
                    byte[] responseStopAuto = new byte[14];
                    int responseLengthStopAuto = mReader.control(slotNumber, 3500,
                            COMMAND_STOP_AUTO_PICC, COMMAND_STOP_AUTO_PICC.length,
                            responseStopAuto, responseStopAuto.length);
                    byte[] responseTurnOffAntenna = new byte[14];
                    int responseLengthTurnOff = mReader.control(slotNumber, 3500,
                            COMMAND_TURN_OFF_ANTENNA, COMMAND_TURN_OFF_ANTENNA.length,
                            responseTurnOffAntenna, responseTurnOffAntenna.length);
                    byte[] responseTurnOnGreen = new byte[14];
                    int responseLengthOnGreen = mReader.control(slotNumber, 3500,
                            COMMAND_TURN_ON_GREEN_LIGHT, COMMAND_TURN_ON_GREEN_LIGHT.length,
                            responseTurnOnGreen, responseTurnOnGreen.length);
                    // Marked connected only after the open and all three commands complete without
                    // an exception.
                    isConnected = true;
                    Intent broadcastIntentStatus = new Intent("com.garbevia.tools.device.RFID_READER_CHANGED_STATUS");
                    mContext.sendBroadcast(broadcastIntentStatus);
                }catch(Exception e){
                    Logger.error(e);
                    isConnected = false;
                    Intent broadcastIntentStatus = new Intent("com.garbevia.tools.device.RFID_READER_CHANGED_STATUS");
                    mContext.sendBroadcast(broadcastIntentStatus);
                }
            }).subscribeOn(Schedulers.from(AsyncTask.SERIAL_EXECUTOR))
                    .subscribe(o -> {}, error -> Logger.error(error));
        }
    }

    /**
     * Opens the reader and starts automatic PICC polling
     */
    public void startAutoPICCPolling(){
        // Opens the reader again on every call, then sends the single start-polling command before
        // reporting connected.
        Logger.debug("RFIDPeripheral.open() called");
        if(getUsbDevice() != null) {
            Observable.create(subscriber -> {
                try {
                    mReader.open(getUsbDevice());
                    Logger.debug("FLAG FOR LIGHTS IS " + FCSDeviceManager.isKeepACSLightsOn());
                    byte[] responseStartAuto = new byte[14];
                    int responseLengthStartAuto = mReader.control(slotNumber, 3500,
                            COMMAND_START_AUTO_PICC, COMMAND_START_AUTO_PICC.length,
                            responseStartAuto, responseStartAuto.length);
                    isConnected = true;
                    Intent broadcastIntentStatus = new Intent("com.garbevia.tools.device.RFID_READER_CHANGED_STATUS");
                    mContext.sendBroadcast(broadcastIntentStatus);
                }catch(Exception e){
                    Logger.error(e);
                    isConnected = false;
                    Intent broadcastIntentStatus = new Intent("com.garbevia.tools.device.RFID_READER_CHANGED_STATUS");
                    mContext.sendBroadcast(broadcastIntentStatus);
                }
            }).subscribeOn(Schedulers.from(AsyncTask.SERIAL_EXECUTOR))
                    .subscribe(o -> {}, error -> Logger.error(error));
        }
    }

    /**
     * Stops automatic polling, turns off the antenna and turns on the green LED
     */
    public void stopAutoPICCPolling() {
        // Runs the same sequence as init, but on failure it only logs: isConnected keeps its old
        // value and no status intent is sent.
        Logger.debug("RFIDPeripheral.open() called");
        if(getUsbDevice() != null) {
            Observable.create(subscriber -> {
                try {
                    mReader.open(getUsbDevice());
                    Logger.debug("FLAG FOR LIGHTS IS " + FCSDeviceManager.isKeepACSLightsOn());

                    byte[] responseStopAuto = new byte[14];
                    int responseLengthStopAuto = mReader.control(slotNumber, 3500,
                            COMMAND_STOP_AUTO_PICC, COMMAND_STOP_AUTO_PICC.length,
                            responseStopAuto, responseStopAuto.length);
                    byte[] responseTurnOffAntenna = new byte[14];
                    int responseLengthTurnOff = mReader.control(slotNumber, 3500,
                            COMMAND_TURN_OFF_ANTENNA, COMMAND_TURN_OFF_ANTENNA.length,
                            responseTurnOffAntenna, responseTurnOffAntenna.length);
                    byte[] responseTurnOnGreen = new byte[14];
                    int responseLengthOnGreen = mReader.control(slotNumber, 3500,
                            COMMAND_TURN_ON_GREEN_LIGHT, COMMAND_TURN_ON_GREEN_LIGHT.length,
                            responseTurnOnGreen, responseTurnOnGreen.length);
                    isConnected = true;
                    Intent broadcastIntentStatus = new Intent("com.garbevia.tools.device.RFID_READER_CHANGED_STATUS");
                    mContext.sendBroadcast(broadcastIntentStatus);
                }catch(Exception e){
                    Logger.error(e);
                }
            }).subscribeOn(Schedulers.from(AsyncTask.SERIAL_EXECUTOR))
                    .subscribe(o -> {}, error -> Logger.error(error));
        }
    }

    /**
     * Closes and reopens the reader, then starts or stops automatic polling
     */
    public void reboot(boolean quickReboot){
        // Reports disconnected first, closes and reopens the reader, then reports connected again
        // after the chosen command sequence.
        Logger.debug("RFIDPeripheral.open() called");
        if(getUsbDevice() != null) {
            Observable.create(subscriber -> {
                try {

                    //Report the reader as disconnected
                    isConnected = false;
                    Intent broadcastIntentStatusFirst = new Intent("com.garbevia.tools.device.RFID_READER_CHANGED_STATUS");
                    mContext.sendBroadcast(broadcastIntentStatusFirst);

                    //Close and reopen the reader
                    Logger.debug("RFIDPeripheral.close() called");
                    mReader.close();
                    // The one-second pause runs on the serial executor, so any other queued reader
                    // work waits behind it.
                    Thread.sleep(1000);
                    mReader.open(getUsbDevice());

                    // true repeats the startAutoPICCPolling sequence; false repeats the init
                    // sequence.
                    if(quickReboot) {
                        //Turn on RFID
                        Logger.debug("FLAG FOR LIGHTS IS " + FCSDeviceManager.isKeepACSLightsOn());
                        byte[] responseStartAuto = new byte[14];
                        int responseLengthStartAuto = mReader.control(slotNumber, 3500,
                                COMMAND_START_AUTO_PICC, COMMAND_START_AUTO_PICC.length,
                                responseStartAuto, responseStartAuto.length);
                        isConnected = true;
                        Intent broadcastIntentStatus = new Intent("com.garbevia.tools.device.RFID_READER_CHANGED_STATUS");
                        mContext.sendBroadcast(broadcastIntentStatus);
                    } else {
                        //Stop polling, turn off the antenna and turn on the green LED
                        Logger.debug("FLAG FOR LIGHTS IS " + FCSDeviceManager.isKeepACSLightsOn());

                        byte[] responseStopAuto = new byte[14];
                        int responseLengthStopAuto = mReader.control(slotNumber, 3500,
                                COMMAND_STOP_AUTO_PICC, COMMAND_STOP_AUTO_PICC.length,
                                responseStopAuto, responseStopAuto.length);
                        byte[] responseTurnOffAntenna = new byte[14];
                        int responseLengthTurnOff = mReader.control(slotNumber, 3500,
                                COMMAND_TURN_OFF_ANTENNA, COMMAND_TURN_OFF_ANTENNA.length,
                                responseTurnOffAntenna, responseTurnOffAntenna.length);
                        byte[] responseTurnOnGreen = new byte[14];
                        int responseLengthOnGreen = mReader.control(slotNumber, 3500,
                                COMMAND_TURN_ON_GREEN_LIGHT, COMMAND_TURN_ON_GREEN_LIGHT.length,
                                responseTurnOnGreen, responseTurnOnGreen.length);
                        isConnected = true;
                        Intent broadcastIntentStatus = new Intent("com.garbevia.tools.device.RFID_READER_CHANGED_STATUS");
                        mContext.sendBroadcast(broadcastIntentStatus);
                    }
                }catch(Exception e){
                    Logger.error(e);
                    isConnected = false;
                    Intent broadcastIntentStatus = new Intent("com.garbevia.tools.device.RFID_READER_CHANGED_STATUS");
                    mContext.sendBroadcast(broadcastIntentStatus);
                }
            }).subscribeOn(Schedulers.from(AsyncTask.SERIAL_EXECUTOR))
                    .subscribe(o -> {}, error -> Logger.error(error));
        }
    }

    /**
     * Closes connection to the usb device
     */
    public void close(){
        // The flag and broadcast change immediately on the caller thread, while the actual close
        // waits on the executor behind any work already queued.
        isConnected = false;
        Intent broadcastIntentStatus = new Intent("com.garbevia.tools.device.RFID_READER_CHANGED_STATUS");
        mContext.sendBroadcast(broadcastIntentStatus);
        Logger.debug("RFIDPeripheral.close() called");
        Observable.create(subscriber -> {
            // Unlike the other methods, no device check is made before closing.
            mReader.close();
        }).subscribeOn(Schedulers.from(AsyncTask.SERIAL_EXECUTOR))
                .subscribe(o -> {}, error -> Logger.error(error));
    }

    /**
     * Writes two uppercase hex digits for each of the first bufferLength bytes, ignoring the rest
     * of the buffer; {0x0A, (byte) 0xFF} gives "0AFF".
     */
    private String toHexString(byte[] buffer, int bufferLength) {
        StringBuilder bytesString = new StringBuilder();

        for (int i = 0; i < bufferLength; i++) {
            bytesString.append(String.format("%02X", buffer[i]));
        }

        return (bytesString.toString());
    }
}
