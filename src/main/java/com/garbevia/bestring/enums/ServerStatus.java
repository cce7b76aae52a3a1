/*
 * Health states a server can report; renaming a constant changes the JSON text it matches.
 */
package com.garbevia.bestring.enums;

/**
 * Status of a server health endpoint ({"status":"UP"}). No codes are bound, so Gson uses the
 * constant names; an unknown name reads as null.
 */
public enum ServerStatus {
    UP, DOWN, OUT_OF_SERVICE, UNKNOWN
}
