/*
 * Envelope whose content is parsed as a ProcessPaymentResponseContent.
 */
package com.garbevia.bestring.webservices.responses;

public class ProcessPaymentResponse extends FCSResponse<ProcessPaymentResponseContent> {
}
