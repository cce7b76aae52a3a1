package com.starmicronics.stario;

/**
 * Stand-in for StarIO's PortInfo: a printer port found by StarIOPort.searchPrinter, e.g. port name
 * "TCP:127.0.0.50". The constructor takes the order ReceiptPrinterManager uses.
 */
public class PortInfo {

    private final String portName;
    private final String macAddress;
    private final String modelName;
    private final String usbSerialNumber;

    public PortInfo(String portName, String macAddress, String modelName, String usbSerialNumber) {
        this.portName = portName;
        this.macAddress = macAddress;
        this.modelName = modelName;
        this.usbSerialNumber = usbSerialNumber;
    }

    public String getPortName() {
        return portName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getModelName() {
        return modelName;
    }

    public String getUSBSerialNumber() {
        return usbSerialNumber;
    }
}
