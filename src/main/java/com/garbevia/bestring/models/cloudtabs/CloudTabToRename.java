/*
 * Holds the new name of a cloud tab together with the tablet, user, time and app version sent with
 * it. It is write-only: every field has a setter and none has a getter.
 */
package com.garbevia.bestring.models.cloudtabs;

/**
 * Request body for renaming a cloud tab.
 */
public class CloudTabToRename {

    private String name;
    private long tabletId;
    private long userId;
    private long timestamp;
    private String appVersion;

    public CloudTabToRename() {}

    public void setName(String name) {
        this.name = name;
    }

    public void setTabletId(long tabletId) {
        this.tabletId = tabletId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
