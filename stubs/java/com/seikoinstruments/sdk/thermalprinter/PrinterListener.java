package com.seikoinstruments.sdk.thermalprinter;

/**
 * Stand-in for the Seiko thermal printer SDK's PrinterListener: told when a printer discovery
 * ends.
 */
public interface PrinterListener {

    void finishEvent(PrinterEvent event);
}
