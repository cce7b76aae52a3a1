/*
 * Checked throwable carrying an optional message and cause. It extends Throwable directly, so it
 * is neither an Exception nor an Error, and a catch (Exception e) block does not catch it.
 */
package com.garbevia.bestring.exceptions;

public class DataIntegrityException extends Throwable {
    /**
     * Each constructor passes its arguments unchanged to the matching Throwable constructor.
     */
    public DataIntegrityException() {
        super();
    }

    public DataIntegrityException(String message) {
        super(message);
    }

    public DataIntegrityException(String message, Throwable cause) {
        super(message, cause);
    }

    public DataIntegrityException(Throwable cause) {
        super(cause);
    }

    public DataIntegrityException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
