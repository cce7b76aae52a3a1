/*
 * Carries what the tablet sends to settle a cloud tab: the tab id and its order, the tablet and
 * user sending it, two time values, the tip and surcharge, the totals before and after variable
 * charges, and the payments to take. The caller fills it through the setters after the no-argument
 * constructor, and nothing is derived here.
 */
package com.garbevia.bestring.models.cloudtabs;

import java.math.BigDecimal;
import java.util.List;

/**
 * Request body for paying a cloud tab: the tab and order ids, the totals and the payments to take.
 */
public class CloudTabToPay {

    private long id;
    /**
     * The order, tablet and user ids have setters but no getters, so they cannot be read back from
     * this object once set.
     */
    private long orderId;
    private long tabletId;
    private long userId;
    private long updatedAt;
    private long timestamp;
    /**
     * Amounts start null, not zero, and stay null until set.
     */
    private BigDecimal tip;
    private BigDecimal surchargeTotal;
    private BigDecimal grandTotalBeforeVariableCharges;
    private BigDecimal grandTotal;
    /**
     * Null until setPayments is called; the list passed in is stored by reference, so later
     * changes to it show in this object.
     */
    private List<CloudTabPayment> payments;

    public CloudTabToPay() {}

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void setTabletId(long tabletId) {
        this.tabletId = tabletId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public BigDecimal getTip() {
        return tip;
    }

    public void setTip(BigDecimal tip) {
        this.tip = tip;
    }

    public BigDecimal getSurchargeTotal() {
        return surchargeTotal;
    }

    public void setSurchargeTotal(BigDecimal surchargeTotal) {
        this.surchargeTotal = surchargeTotal;
    }

    public BigDecimal getGrandTotalBeforeVariableCharges() {
        return grandTotalBeforeVariableCharges;
    }

    public void setGrandTotalBeforeVariableCharges(BigDecimal grandTotalBeforeVariableCharges) {
        this.grandTotalBeforeVariableCharges = grandTotalBeforeVariableCharges;
    }

    public BigDecimal getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(BigDecimal grandTotal) {
        this.grandTotal = grandTotal;
    }

    public List<CloudTabPayment> getPayments() {
        return payments;
    }

    public void setPayments(List<CloudTabPayment> payments) {
        this.payments = payments;
    }
}
