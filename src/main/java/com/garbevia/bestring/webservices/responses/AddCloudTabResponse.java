/*
 * Binds the envelope to Content, whose tabId and orderId give the new tab and its order, set by
 * Gson and read through getters.
 */
package com.garbevia.bestring.webservices.responses;

/**
 * Reply to a new cloud tab. A missing content means the tab was not created.
 */
public class AddCloudTabResponse extends FCSResponse<AddCloudTabResponse.Content> {

    public static class Content {
        private long tabId;
        private long orderId;

        public long getTabId() {
            return tabId;
        }

        public long getOrderId() {
            return orderId;
        }
    }
}
