/*
 * Immutable result of processing an order, built by one of three constructors: the type alone, the
 * type with a message, or the type with the server's order id and reference.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.ProcessOrderResultType;

/**
 * The outcome of sending or batching an order. The message holds the server's EMV issuer data on
 * an approved order, or its result message on a failure; it is null otherwise.
 */
public class ProcessOrderResult {

    private final ProcessOrderResultType type;
    private final String message;
    private final long orderId;
    private final String reference;

    public ProcessOrderResult(ProcessOrderResultType type) {
        // Delegates with a null message, so orderId is 0 and reference is null.
        this(type, null);
    }

    public ProcessOrderResult(ProcessOrderResultType type, String message) {
        this.type = type;
        this.message = message;
        this.orderId = 0L;
        this.reference = null;
    }

    /**
     * The message stays null here, and the other constructors leave orderId 0 and reference null.
     * A result therefore carries either a message or an order id with a reference, never both.
     */
    public ProcessOrderResult(ProcessOrderResultType type, long orderId, String reference) {
        this.type = type;
        this.message = null;
        this.orderId = orderId;
        this.reference = reference;
    }

    public ProcessOrderResultType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getReference() {
        return reference;
    }
}
