/*
 * Envelope whose content is parsed as a CashlessTagListContent page.
 */
package com.garbevia.bestring.webservices.responses;

public class CashlessTagListResponse extends FCSResponse<CashlessTagListContent> {
}
