/*
 * Both version numbers are read from the reply's top level and stay 0 when absent.
 */
package com.garbevia.bestring.webservices.responses;

/**
 * Reply to a tablet status report, with the latest and the lowest allowed APK versions. The
 * content may be null.
 */
public class TabletStatusReportResponse extends FCSResponse<TabletStatusReportContent> {

    public int apkVersion;
    public int minApkVersion;
}
