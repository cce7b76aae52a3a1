/*
 * Write-only pair of coupon id and amount. It has no getters, so the values are read only through
 * its fields.
 */
package com.garbevia.bestring.models;

import java.math.BigDecimal;

/**
 * The coupon applied to an order, sent as the order's "coupon".
 */
public class OrderCoupon {

    private long id;
    private BigDecimal amount;

    public void setId(long id) {
        this.id = id;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
