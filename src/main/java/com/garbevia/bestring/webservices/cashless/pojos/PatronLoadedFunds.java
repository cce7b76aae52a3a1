/*
 * Carries one funds movement for a cashless registration: the amount, a reference, the refund flag
 * and a request id, all set once by the constructor. It has no getters or setters.
 */
package com.garbevia.bestring.webservices.cashless.pojos;

import java.math.BigDecimal;

/**
 * A load (refund false) or refund (refund true) of patron funds. The request id lets the server
 * drop a request it has already handled.
 */
public class PatronLoadedFunds {

    private BigDecimal amount;
    private String reference;
    private boolean refund;
    private String requestId;

    public PatronLoadedFunds(BigDecimal amount, String reference, boolean refund, String requestId) {
        this.amount = amount;
        this.reference = reference;
        this.refund = refund;
        this.requestId = requestId;
    }
}
