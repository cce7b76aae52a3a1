/*
 * setUsbInterface opens a device, picks its bulk endpoints and claims interface 0; transfer then
 * writes and reads on them. transfer copies the shared fields under the lock and does the USB I/O
 * outside it, so switching device does not wait for a round trip.
 */
package com.garbevia.tools.devices.minime;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

/**
 * The USB link to the MiniMe reader: interface 0 of the device, its bulk OUT endpoint for
 * requests and its bulk IN endpoint for answers.
 */
public class UsbCommunication {

    /**
     * Applies to each bulk write and read, and to the wait when no device is open.
     */
    private static final int TIMEOUT_MS = 200;

    private UsbDeviceConnection mConnection;
    private UsbInterface mInterface;
    private UsbEndpoint mEndpointIn;
    private UsbEndpoint mEndpointOut;

    public static UsbCommunication newInstance() {
        return new UsbCommunication();
    }

    /**
     * Releases the device in use, then opens the given one and claims its interface. (null, null)
     * only releases.
     */
    public synchronized void setUsbInterface(UsbManager usbManager, UsbDevice device) {
        // Releasing first means any failed step below leaves no device open, not the old one.
        if (mConnection != null) {
            mConnection.releaseInterface(mInterface);
            mConnection.close();
            mConnection = null;
        }
        if (usbManager == null || device == null || device.getInterfaceCount() == 0) {
            return;
        }
        UsbInterface usbInterface = device.getInterface(0);
        UsbEndpoint endpointIn = null;
        UsbEndpoint endpointOut = null;
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            // Only bulk endpoints count; with several in one direction, the last one found wins.
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    endpointIn = endpoint;
                } else {
                    endpointOut = endpoint;
                }
            }
        }
        if (endpointIn == null || endpointOut == null) {
            return;
        }
        UsbDeviceConnection connection = usbManager.openDevice(device);
        if (connection == null) {
            return;
        }
        // force true detaches a kernel driver holding the interface.
        if (!connection.claimInterface(usbInterface, true)) {
            connection.close();
            return;
        }
        // Set only after every step succeeded, so a non-null mConnection comes with its own
        // endpoints.
        mConnection = connection;
        mInterface = usbInterface;
        mEndpointIn = endpointIn;
        mEndpointOut = endpointOut;
    }

    /**
     * Sends one request packet and reads the answer packet into answer. Takes one round trip, or
     * the timeout when no device is open or it does not answer.
     */
    boolean transfer(byte[] request, byte[] answer) {
        UsbDeviceConnection connection;
        UsbEndpoint endpointIn;
        UsbEndpoint endpointOut;
        synchronized (this) {
            connection = mConnection;
            endpointIn = mEndpointIn;
            endpointOut = mEndpointOut;
        }
        if (connection == null) {
            try {
                // Waiting out the timeout makes a missing device take as long as one that does not
                // answer.
                Thread.sleep(TIMEOUT_MS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
            }
            return false;
        }
        // The write must send the whole packet; any read over 0 bytes counts, leaving the rest of
        // answer as the caller passed it.
        return connection.bulkTransfer(endpointOut, request, request.length, TIMEOUT_MS) == request.length
                && connection.bulkTransfer(endpointIn, answer, answer.length, TIMEOUT_MS) > 0;
    }
}
