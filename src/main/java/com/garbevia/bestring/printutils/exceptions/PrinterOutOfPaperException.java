/*
 * Checked printer error with the usual four constructors; as a direct Throwable subclass it
 * escapes any catch block written for Exception.
 */
package com.garbevia.bestring.printutils.exceptions;

public class PrinterOutOfPaperException extends Throwable {
    public PrinterOutOfPaperException() {
    }

    public PrinterOutOfPaperException(String message) {
        super(message);
    }

    public PrinterOutOfPaperException(String message, Throwable cause) {
        super(message, cause);
    }

    public PrinterOutOfPaperException(Throwable cause) {
        super(cause);
    }
}
