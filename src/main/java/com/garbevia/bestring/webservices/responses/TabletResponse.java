/*
 * Envelope whose content is the server's Tablet record, set by Gson and read through its two
 * getters.
 */
package com.garbevia.bestring.webservices.responses;

public class TabletResponse extends FCSResponse<TabletResponse.Tablet> {

    /**
     * The tablet known to the server, with its id and asset id.
     */
    public static class Tablet {
        private long id;
        private String assetId;

        public long getId() {
            return id;
        }

        public String getAssetId() {
            return assetId;
        }
    }
}
