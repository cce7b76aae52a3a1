/*
 * apkVersion and apkFileName are read from the reply's top level, beside content, not from inside
 * it; absent, they stay 0 and null.
 */
package com.garbevia.bestring.webservices.responses;

/**
 * Reply whose content is not read. The app status check also reads the latest APK version and the
 * name of its file.
 */
public class GenericResponse extends FCSResponse<Object> {

    public int apkVersion;
    public String apkFileName;
}
