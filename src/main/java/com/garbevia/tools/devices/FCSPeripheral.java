/*
 * Keeps only the device reference set by setUsbDevice, null until then; nothing here checks that a
 * device was set or matched by isUsbDevice before open.
 */
package com.garbevia.tools.devices;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * Base of the USB peripherals: holds the peripheral's UsbDevice. Each subclass decides which
 * device it is and how it is opened and closed.
 */
public abstract class FCSPeripheral {

    private UsbDevice mUsbDevice;

    public FCSPeripheral() {
    }

    public void setUsbDevice(UsbDevice device) {
        mUsbDevice = device;
    }

    public UsbDevice getUsbDevice() {
        return mUsbDevice;
    }

    public abstract boolean isUsbDevice(UsbDevice device);

    public abstract void open(UsbManager usbManager);

    public abstract void close();
}
