package com.acs.smartcard;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ACS smart-card library's com.acs.smartcard.Reader (not served by any registry
 * here), with the members RFIDPeripheral calls. It takes the USB devices of vendor 0x072F (ACS),
 * answers escape commands and the card commands with "90 00", and reads the tag that a test or
 * the start presents with {@link #presentTag(String)} once an open reader polls (escape command
 * FF 00 51 FF 00): like the library, it then reports state 2 (card present) to the listener on
 * its own thread and answers the get-UID APDU with the UID + 90 00.
 */
public class Reader {

    private static final int ACS_VENDOR_ID = 0x072F;
    private static final byte[] GET_UID = {(byte) 0xFF, (byte) 0xCA, 0x00, 0x00, 0x00};
    private static final byte[] OK = {(byte) 0x90, 0x00};
    private static final byte[] POLLING = {(byte) 0xFF, 0x00, 0x51};

    private static final List<Reader> openReaders = new ArrayList<>();
    private static String pendingTag;

    private OnStateChangeListener listener;
    private boolean polling;
    private byte[] cardUid;

    public interface OnStateChangeListener {
        void onStateChange(int slotNum, int prevState, int currState);
    }

    /**
     * The UsbManager is ignored in this stub; the ACS library uses it to open the device.
     */
    public Reader(UsbManager manager) {
    }

    /**
     * Presents a tag (UID as hex, e.g. "04A1B2C3"): read at once by a polling reader, else by the
     * next one that starts polling.
     */
    public static void presentTag(String uidHex) {
        synchronized (openReaders) {
            pendingTag = uidHex;
            for (Reader reader : openReaders) {
                reader.readPendingTag();
            }
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public boolean isSupported(UsbDevice device) {
        return device != null && device.getVendorId() == ACS_VENDOR_ID;
    }

    /**
     * This stub only adds the reader to the list that receives presented tags; the library opens
     * the USB device and claims its interface.
     */
    public void open(UsbDevice device) {
        synchronized (openReaders) {
            if (!openReaders.contains(this)) {
                openReaders.add(this);
            }
        }
    }

    public void close() {
        synchronized (openReaders) {
            openReaders.remove(this);
            polling = false;
        }
    }

    public int control(int slotNum, int controlCode, byte[] inBuffer, int inBufferLength, byte[] outBuffer,
            int outBufferSize) throws ReaderException {
        if (inBufferLength == 5 && inBuffer[0] == POLLING[0] && inBuffer[1] == POLLING[1] && inBuffer[2] == POLLING[2]) {
            synchronized (openReaders) {
                polling = inBuffer[3] != 0;
                readPendingTag();
            }
        }
        return answer(OK, outBuffer);
    }

    public byte[] power(int slotNum, int action) throws ReaderException {
        if (cardUid == null) {
            throw new ReaderException("No card");
        }
        return new byte[]{0x3B, (byte) 0x80, (byte) 0x80, 0x01, 0x01};
    }

    public int setProtocol(int slotNum, int preferredProtocols) throws ReaderException {
        return 2;
    }

    public int transmit(int slotNum, byte[] sendBuffer, int sendBufferLength, byte[] recvBuffer, int recvBufferSize)
            throws ReaderException {
        if (cardUid == null) {
            throw new ReaderException("No card");
        }
        boolean getUid = sendBufferLength == GET_UID.length;
        for (int i = 0; getUid && i < GET_UID.length; i++) {
            getUid = sendBuffer[i] == GET_UID[i];
        }
        if (!getUid) {
            return answer(OK, recvBuffer);
        }
        byte[] response = new byte[cardUid.length + 2];
        System.arraycopy(cardUid, 0, response, 0, cardUid.length);
        System.arraycopy(OK, 0, response, cardUid.length, 2);
        return answer(response, recvBuffer);
    }

    private static int answer(byte[] response, byte[] buffer) {
        System.arraycopy(response, 0, buffer, 0, response.length);
        return response.length;
    }

    private void readPendingTag() {
        if (pendingTag == null || listener == null || !polling || !openReaders.contains(this)) {
            return;
        }
        final byte[] uid = new byte[pendingTag.length() / 2];
        for (int i = 0; i < uid.length; i++) {
            uid[i] = (byte) Integer.parseInt(pendingTag.substring(2 * i, 2 * i + 2), 16);
        }
        pendingTag = null;
        new Thread(() -> {
            cardUid = uid;
            listener.onStateChange(0, 1, 2);
            // The tag counts as removed as soon as the listener returns, whereas a real reader
            // keeps reporting it present until it leaves the field.
            cardUid = null;
            listener.onStateChange(0, 2, 1);
        }, "acs-reader").start();
    }
}
