package com.seikoinstruments.sdk.thermalprinter;

/**
 * Stand-in for the Seiko thermal printer SDK's PrinterException (the SDK is not served by any
 * registry here). The app maps its exact messages ("Receive timeout.", "Failed to connect.",
 * "Failed to initialize.") to its own exceptions.
 */
public class PrinterException extends Exception {

    public PrinterException(String message) {
        super(message);
    }
}
