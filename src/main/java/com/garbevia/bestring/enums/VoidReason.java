/*
 * Three void reasons; a new one belongs at the end, since existing ordinals are codes.
 */
package com.garbevia.bestring.enums;

/**
 * Why an order was voided. Stored by ordinal and sent to the server as the bare ordinal, so the
 * order is the code.
 */
public enum VoidReason {
    COMMUNICATION_FAILED, SERVER_RESPONSE_IS_ERROR, MANUAL_VOID
}
