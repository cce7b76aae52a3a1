package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.DiscountType;

import java.math.BigDecimal;

/**
 * Represents a discount applied to products that are included in an order.
 */
public class OrderItemDiscount implements Comparable<OrderItemDiscount> {

    //region Fields
    private BigDecimal amount = BigDecimal.ZERO;
    private BigDecimal amountRedeemed = BigDecimal.ZERO;
    /**
     * Transient, so Gson's default settings skip it and it is absent from JSON. clone still copies
     * it.
     */
    private transient long appliedCashlessTagPromotionId;
    private long appliedPromotionId;
    private long appliedWristbandId;
    /**
     * New discounts start as applied.
     */
    private boolean current = true;
    private long id;
    private BigDecimal percentage = BigDecimal.ZERO;
    /**
     * sequence orders discounts of the same applied state in compareTo.
     */
    private int sequence;
    private DiscountType type;
    //endregion

    //region Methods

    //region Public Getters

    /**
     * Gets discount ID.
     *
     * @return the ID
     */
    public long getId() {
        return id;
    }

    /**
     * Gets discount type.
     *
     * @return the type
     */
    public DiscountType getType() {
        return type;
    }

    /**
     * Gets discount percentage.
     *
     * @return the percentage
     */
    public BigDecimal getPercentage() {
        return percentage;
    }

    /**
     * Gets discount amount.
     *
     * @return the amount
     */
    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * Gets discount amount already redeemed in the current order.
     *
     * @return the discount amount already redeemed in the current order
     */
    public BigDecimal getAmountRedeemed() {
        return amountRedeemed;
    }

    /**
     * Gets current cashless tag promotion ID applied.
     *
     * @return the applied cashless tag promotion ID
     */
    public long getAppliedCashlessTagPromotionId() {
        return appliedCashlessTagPromotionId;
    }

    /**
     * Gets wristband ID that has the promotion applied.
     *
     * @return the applied wristband ID
     */
    public long getAppliedWristbandId() {
        return appliedWristbandId;
    }

    /**
     * Gets current promotion ID applied.
     *
     * @return the applied promotion ID
     */
    public long getAppliedPromotionId() {
        return appliedPromotionId;
    }

    /**
     * Gets discount sequence.
     *
     * @return the sequence
     */
    public int getSequence() {
        return sequence;
    }

    /**
     * Checks whether a discount is applied or not.
     *
     * @return if discount is applied
     */
    public boolean isCurrent() {
        return current;
    }

    //endregion

    /**
     * Sets discount ID.
     *
     * @param id the ID
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Sets discount type.
     *
     * @param type the type
     */
    public void setType(DiscountType type) {
        this.type = type;
    }

    /**
     * Sets discount percentage.
     *
     * @param percentage the percentage
     */
    public void setPercentage(BigDecimal percentage) {
        this.percentage = percentage;
    }

    /**
     * Sets discount amount.
     *
     * @param amount the amount
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * Sets discount amount already redeemed in the current order.
     *
     * @param amountRedeemed the discount amount already redeemed in the current order
     */
    public void setAmountRedeemed(BigDecimal amountRedeemed) {
        this.amountRedeemed = amountRedeemed;
    }

    /**
     * Sets current cashless tag promotion ID applied.
     *
     * @param appliedCashlessTagPromotionId the applied cashless tag promotion ID
     */
    public void setAppliedCashlessTagPromotionId(long appliedCashlessTagPromotionId) {
        this.appliedCashlessTagPromotionId = appliedCashlessTagPromotionId;
    }

    /**
     * Sets wristband ID that has the promotion applied.
     *
     * @param appliedWristbandId the applied wristband ID
     */
    public void setAppliedWristbandId(long appliedWristbandId) {
        this.appliedWristbandId = appliedWristbandId;
    }

    /**
     * Sets current promotion ID applied.
     *
     * @param appliedPromotionId the applied promotion ID
     */
    public void setAppliedPromotionId(long appliedPromotionId) {
        this.appliedPromotionId = appliedPromotionId;
    }

    /**
     * Sets discount sequence.
     *
     * @param sequence the sequence
     */
    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Sets discount applied status.
     *
     * @param current true if the discount is applied, false otherwise
     */
    public void setCurrent(boolean current) {
        this.current = current;
    }
    //endregion

    @Override
    public int compareTo(OrderItemDiscount orderItemDiscount) {
        // Applied discounts sort before non-applied ones, then by ascending sequence within each
        // group. Example: (applied, 3), (not applied, 1), (applied, 2) sorts to (applied, 2),
        // (applied, 3), (not applied, 1). Two discounts with equal state and sequence compare as 0
        // while equals stays identity, so a sorted set keeps only one of them.
        if (this.isCurrent() == orderItemDiscount.isCurrent()) {
            //if both have the same state, order by sequence
            return Integer.valueOf(sequence).compareTo(orderItemDiscount.getSequence());
        }
        //if not, active discounts must be above non-active ones.
        return this.isCurrent() ? -1 : 1;
    }

    @Override
    public String toString() {
        // type must be set before toString is called, since it is dereferenced directly.
        return type.toString();
    }

    /**
     * Creates a new OrderItemDiscount from this.
     *
     * @return a new OrderItemDiscount from this
     */
    public OrderItemDiscount clone() {
        // id is not copied, so the clone has id 0. Amount, redeemed amount and percentage are
        // shared BigDecimal instances, which are immutable.
        OrderItemDiscount clonedOrderItemDiscount = new OrderItemDiscount();
        clonedOrderItemDiscount.setAmount(this.amount);
        clonedOrderItemDiscount.setAmountRedeemed(this.amountRedeemed);
        clonedOrderItemDiscount.setCurrent(this.current);
        clonedOrderItemDiscount.setPercentage(this.percentage);
        clonedOrderItemDiscount.setType(this.type);
        clonedOrderItemDiscount.setSequence(this.sequence);
        clonedOrderItemDiscount.setAppliedCashlessTagPromotionId(this.appliedCashlessTagPromotionId);
        clonedOrderItemDiscount.setAppliedPromotionId(this.appliedPromotionId);
        clonedOrderItemDiscount.setAppliedWristbandId(this.appliedWristbandId);
        return clonedOrderItemDiscount;
    }
}
