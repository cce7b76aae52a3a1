package com.garbevia.bestring.webservices.responses;

/**
 * Reply to an order void. Only an APPROVED payment result means the order was voided.
 */
public class VoidOrderResponse extends FCSResponse<ProcessPaymentResponseContent> {
}
