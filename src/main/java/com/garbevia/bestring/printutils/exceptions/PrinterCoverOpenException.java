/*
 * Checked printer error with an optional message and cause; it extends Throwable directly, so a
 * catch block for Exception will not catch it.
 */
package com.garbevia.bestring.printutils.exceptions;

public class PrinterCoverOpenException extends Throwable {
    public PrinterCoverOpenException() {
    }

    public PrinterCoverOpenException(String detailMessage) {
        super(detailMessage);
    }

    public PrinterCoverOpenException(String message, Throwable cause) {
        super(message, cause);
    }

    public PrinterCoverOpenException(Throwable cause) {
        super(cause);
    }
}
