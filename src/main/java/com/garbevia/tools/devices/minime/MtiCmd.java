/*
 * Subclasses give their command code once and call exeCmd; exeCmd frames the packet, passes it to
 * UsbCommunication.transfer, checks the answer and keeps its data in mResponseData for the
 * subclass getters.
 */
package com.garbevia.tools.devices.minime;

import java.util.Arrays;

/**
 * A MiniMe reader command: builds the request packet, sends it through UsbCommunication and keeps
 * the data of the device's answer.
 *
 * The packet layout is this project's own (the callers do not show the reader's protocol; see
 * the README): every packet is PACKET_SIZE bytes, zero padded.
 * Request: [command code][n][n parameter bytes][XOR of the bytes before it].
 * Answer:  [command code][status, 0 = done][m][m data bytes][XOR of the bytes before it].
 */
public abstract class MtiCmd {

    protected static final int PACKET_SIZE = 64;

    private final UsbCommunication mUsbCommunication;
    private final byte mCmdCode;
    /**
     * Data bytes of the last answer that came back complete and with status 0.
     */
    protected byte[] mResponseData = new byte[0];

    protected MtiCmd(UsbCommunication usbCommunication, byte cmdCode) {
        mUsbCommunication = usbCommunication;
        mCmdCode = cmdCode;
    }

    /**
     * Sends the command with its parameters and waits for the answer (one USB round trip).
     *
     * @return true when the device answered this command with status 0
     */
    protected boolean exeCmd(byte... params) {
        byte[] request = new byte[PACKET_SIZE];
        request[0] = mCmdCode;
        request[1] = (byte) params.length;
        // At most PACKET_SIZE - 3, i.e. 61, parameters fit; more would run past the packet.
        System.arraycopy(params, 0, request, 2, params.length);
        // Example: code 0x20 with parameter 0x05 gives [0x20, 0x01, 0x05, 0x24], 0x24 being 0x20
        // XOR 0x01 XOR 0x05.
        request[2 + params.length] = checksum(request, 2 + params.length);

        byte[] answer = new byte[PACKET_SIZE];
        if (!mUsbCommunication.transfer(request, answer)) {
            return false;
        }
        // Masked so lengths above 127 are not negative.
        int length = answer[2] & 0xFF;
        // 3 + length must leave the checksum byte inside the packet, so at most 60 data bytes are
        // accepted.
        if (answer[0] != mCmdCode || answer[1] != 0 || 3 + length >= PACKET_SIZE
                || answer[3 + length] != checksum(answer, 3 + length)) {
            return false;
        }
        // Set only on success; a failed call leaves the previous answer's data in place.
        mResponseData = Arrays.copyOfRange(answer, 3, 3 + length);
        return true;
    }

    private static byte checksum(byte[] packet, int length) {
        byte sum = 0;
        for (int i = 0; i < length; i++) {
            sum ^= packet[i];
        }
        return sum;
    }
}
