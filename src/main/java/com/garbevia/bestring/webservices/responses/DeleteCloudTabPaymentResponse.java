package com.garbevia.bestring.webservices.responses;

/**
 * Reply to a stored payment removal. The content is the new update time of the tab.
 */
public class DeleteCloudTabPaymentResponse extends FCSResponse<Long> {
}
