/*
 * Checked error that SeikoPrinterUtils throws, wrapping the SDK exception as cause, when an SDK
 * call fails with the message "Failed to connect."
 */
package com.garbevia.bestring.printutils.exceptions;

public class PrinterOfflineException extends Throwable {
    public PrinterOfflineException() {
    }

    public PrinterOfflineException(String message) {
        super(message);
    }

    public PrinterOfflineException(String message, Throwable cause) {
        super(message, cause);
    }

    public PrinterOfflineException(Throwable cause) {
        super(cause);
    }
}
