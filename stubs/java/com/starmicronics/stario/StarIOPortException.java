package com.starmicronics.stario;

/**
 * Stand-in for Star Micronics' StarIO com.starmicronics.stario.StarIOPortException (not served by
 * any registry here).
 */
public class StarIOPortException extends Exception {

    public StarIOPortException(String message) {
        super(message);
    }
}
