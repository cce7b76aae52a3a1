package com.seikoinstruments.sdk.thermalprinter;

/**
 * Stand-in for the Seiko thermal printer SDK's PrinterInfo: a printer on the network, as found by
 * discovery or as the app rebuilds it from its settings.
 */
public class PrinterInfo {

    private final String printerModelName;
    private final String macAddress;
    private final String ipAddress;

    public PrinterInfo(String printerModelName, String macAddress, String ipAddress) {
        this.printerModelName = printerModelName;
        this.macAddress = macAddress;
        this.ipAddress = ipAddress;
    }

    public String getPrinterModelName() {
        return printerModelName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }
}
