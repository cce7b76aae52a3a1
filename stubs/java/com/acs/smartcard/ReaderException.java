package com.acs.smartcard;

/**
 * Stand-in for the ACS smart-card library's com.acs.smartcard.ReaderException (not served by any
 * registry here): thrown by the Reader stand-in's card commands.
 */
public class ReaderException extends Exception {

    public ReaderException() {
    }

    public ReaderException(String message) {
        super(message);
    }
}
