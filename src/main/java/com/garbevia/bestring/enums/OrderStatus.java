/*
 * Has no Gson codes. Constants may only be appended, so that stored ordinals keep their meaning.
 */
package com.garbevia.bestring.enums;

/**
 * Lifecycle of a past order. Local only, stored by ordinal.
 */
public enum OrderStatus {
    PROCESSED, BATCHED, SENT, VOIDED, VOID_BATCHED, VOID_SENT
}
