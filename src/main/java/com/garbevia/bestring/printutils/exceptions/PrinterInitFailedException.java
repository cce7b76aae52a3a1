/*
 * Checked error that SeikoPrinterUtils throws, wrapping the SDK exception as cause, when an SDK
 * call fails with the message "Failed to initialize."
 */
package com.garbevia.bestring.printutils.exceptions;

public class PrinterInitFailedException extends Throwable {

    public PrinterInitFailedException() {
    }

    public PrinterInitFailedException(String message) {
        super(message);
    }

    public PrinterInitFailedException(String message, Throwable cause) {
        super(message, cause);
    }

    public PrinterInitFailedException(Throwable cause) {
        super(cause);
    }
}
