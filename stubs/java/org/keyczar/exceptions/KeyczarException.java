package org.keyczar.exceptions;

/**
 * Stand-in for Keyczar's org.keyczar.exceptions.KeyczarException (Keyczar is not served by any
 * registry here): the checked exception of the Crypter stand-in and of key-set readers.
 */
public class KeyczarException extends Exception {

    public KeyczarException(String message) {
        super(message);
    }

    public KeyczarException(String message, Throwable cause) {
        super(message, cause);
    }
}
