/*
 * Carries only the reader's firmware version, with a getter and no setter.
 */
package com.garbevia.bestring.models;

/**
 * The Walker C2X reader settings the status report response carries.
 */
public class WalkerC2XSettings {

    private String firmwareVersion;

    public String getFirmwareVersion() {
        return firmwareVersion;
    }
}
