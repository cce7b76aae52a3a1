/*
 * Gson-filled payload read through getters; its marker key is lastUpdated, unlike lastUpdate in
 * the other list payloads, and must match the reply's JSON name.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.models.cloudtabs.SummarizedCloudTab;

import java.util.List;

/**
 * Cloud tabs changed since the last update, and the new last update marker.
 */
public class CloudTabListContent {

    private List<SummarizedCloudTab> tabList;
    private String lastUpdated;

    public List<SummarizedCloudTab> getTabList() {
        return tabList;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }
}
