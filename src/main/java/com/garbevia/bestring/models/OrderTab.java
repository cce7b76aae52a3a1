/*
 * Holds a tab's name, status, open and close times and local flag, all set at once by the full
 * constructor.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.TabStatus;

/**
 * The order's copy of the tab it closes, sent as the order's "tab".
 */
public class OrderTab {

    private String name;
    private TabStatus status;
    private long openTimestamp;
    private long closeTimestamp;
    private boolean local;

    public OrderTab() {
    }

    public OrderTab(String name, TabStatus status, long openTimestamp, long closeTimestamp, boolean local) {
        this.name = name;
        this.status = status;
        this.openTimestamp = openTimestamp;
        this.closeTimestamp = closeTimestamp;
        this.local = local;
    }

    public String getName() {
        return name;
    }

    public boolean isLocal() {
        return local;
    }

    /**
     * This is the only setter, so the close time can be filled in after construction while every
     * other field stays as given.
     */
    public void setCloseTimestamp(long closeTimestamp) {
        this.closeTimestamp = closeTimestamp;
    }
}
