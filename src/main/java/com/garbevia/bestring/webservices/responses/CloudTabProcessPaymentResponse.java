/*
 * Content extends ProcessPaymentResponseContent, so the inherited payment result fields and
 * updatedAt all arrive in one content object.
 */
package com.garbevia.bestring.webservices.responses;

/**
 * Reply to a cloud tab payment: the payment result plus the new update time of the tab.
 */
public class CloudTabProcessPaymentResponse extends FCSResponse<CloudTabProcessPaymentResponse.Content> {

    public static class Content extends ProcessPaymentResponseContent {
        private long updatedAt;

        public long getUpdatedAt() {
            return updatedAt;
        }
    }
}
