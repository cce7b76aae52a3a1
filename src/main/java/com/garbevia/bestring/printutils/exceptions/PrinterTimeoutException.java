/*
 * Checked error that SeikoPrinterUtils throws, wrapping the SDK exception as cause, when an SDK
 * call fails with the message "Receive timeout."
 */
package com.garbevia.bestring.printutils.exceptions;

public class PrinterTimeoutException extends Throwable {
    public PrinterTimeoutException() {
    }

    public PrinterTimeoutException(String message) {
        super(message);
    }

    public PrinterTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }

    public PrinterTimeoutException(Throwable cause) {
        super(cause);
    }
}
