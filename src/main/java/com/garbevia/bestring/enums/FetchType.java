/*
 * Two loading depths, with no fields and no Gson codes.
 */
package com.garbevia.bestring.enums;

/**
 * EAGER makes the DAOs load each row's children; LAZY loads the row alone.
 */
public enum FetchType {
    EAGER, LAZY
}
