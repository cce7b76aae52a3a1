/*
 * Envelope whose content is parsed as a CreditCardInfoContent page.
 */
package com.garbevia.bestring.webservices.responses;

public class CreditCardInfoResponse extends FCSResponse<CreditCardInfoContent> {
}
