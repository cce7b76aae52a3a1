package com.seikoinstruments.sdk.thermalprinter.printerenum;

/**
 * Stand-in for the Seiko thermal printer SDK's enum of the same name (the SDK is not served by
 * any registry here), with the constant the app uses.
 */
public enum PulseWidth {
    ON_OFF_TIME_400
}
