/*
 * Carries only the terminal's firmware version, with a getter and no setter.
 */
package com.garbevia.bestring.models;

/**
 * The WisePOS E settings the status report response carries.
 */
public class WisePOSESettings {

    private String firmwareVersion;

    public String getFirmwareVersion() {
        return firmwareVersion;
    }
}
