/*
 * Adds one mutable void reason to everything BatchedOrder carries. It stays null until
 * setVoidReason is called.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.VoidReason;

/**
 * A row of VOIDED_ORDER: a batched order plus why it is voided. The reason is stored and sent as
 * its ordinal, so it must be set before saving.
 */
public class VoidedOrder extends BatchedOrder {

    private VoidReason voidReason;

    public VoidReason getVoidReason() {
        return voidReason;
    }

    public void setVoidReason(VoidReason voidReason) {
        this.voidReason = voidReason;
    }
}
