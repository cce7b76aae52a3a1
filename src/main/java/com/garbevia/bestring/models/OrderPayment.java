/*
 * Holds one payment applied to an order as a mutable bean that Android passes between components
 * as a Parcel and that Gson maps to JSON. The Parcel constructor reads the fields in exactly the
 * order writeToParcel writes them. The tender subclasses append their own fields after this shared
 * block, so a field added or moved here must change both methods together. The no-argument
 * constructor sets the money fields to zero and the rounding type to NONE.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.CoinRoundingType;
import com.garbevia.bestring.enums.TenderType;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class OrderPayment implements Parcelable {
    protected BigDecimal amount;
    private BigDecimal changeDue;
    protected TenderType type;
    protected String email;
    private String signature;
    protected BigDecimal tip;
    private BigDecimal amountBeforeTip;
    private Order.SendType sendType;
    private String orderPaymentTabletGeneratedId;

    /**
     * Kept as a double, unlike the BigDecimal money fields, and parceled with writeDouble. It
     * stays 0.0 on a new instance because no constructor sets it.
     */
    private double surchargePercentage;
    private BigDecimal surchargeAmount;
    private BigDecimal coinRoundedAmount;

    /**
     * Gson uses the JSON key cashCoinRoundingType for this field, so renaming the field does not
     * change the JSON.
     */
    @SerializedName("cashCoinRoundingType")
    private CoinRoundingType coinRoundingType;

    /**
     * Sets every BigDecimal field to zero, so arithmetic such as getTotalBeforeSurcharge does not
     * meet null on a fresh payment. Type, email, signature, sendType and the generated id stay
     * null.
     */
    public OrderPayment() {
        this.amount = BigDecimal.ZERO;
        this.changeDue = BigDecimal.ZERO;
        this.tip = BigDecimal.ZERO;
        this.amountBeforeTip = BigDecimal.ZERO;
        this.surchargeAmount = BigDecimal.ZERO;
        this.coinRoundedAmount = BigDecimal.ZERO;
        this.coinRoundingType = CoinRoundingType.NONE;

    }

    /**
     * Reads the thirteen values in the same order writeToParcel writes them. A null that was
     * written comes back as null, so the zero defaults of the other constructor do not apply to
     * parceled copies.
     */
    protected OrderPayment(Parcel in) {
        amount = (BigDecimal) in.readSerializable();
        changeDue = (BigDecimal) in.readSerializable();
        type = (TenderType) in.readSerializable();
        email = in.readString();
        signature = in.readString();
        tip = (BigDecimal) in.readSerializable();
        amountBeforeTip = (BigDecimal) in.readSerializable();
        sendType = (Order.SendType) in.readSerializable();
        orderPaymentTabletGeneratedId = in.readString();
        surchargePercentage = in.readDouble();
        surchargeAmount = (BigDecimal) in.readSerializable();
        coinRoundedAmount = (BigDecimal) in.readSerializable();
        coinRoundingType = (CoinRoundingType) in.readSerializable();
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getChangeDue() {
        return changeDue;
    }

    public void setChangeDue(BigDecimal changeDue) {
        this.changeDue = changeDue;
    }

    public TenderType getType() {
        return type;
    }

    public void setType(TenderType type) {
        this.type = type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public BigDecimal getTip() {
        return tip;
    }

    public void setTip(BigDecimal tip) {
        this.tip = tip;
    }

    public BigDecimal getAmountBeforeTip() {
        return amountBeforeTip;
    }

    public void setAmountBeforeTip(BigDecimal amountBeforeTip) {
        this.amountBeforeTip = amountBeforeTip;
    }

    /**
     * Adds tip to the pre-tip amount and rounds to two decimals, half up. For example, 12.50 plus
     * 2.255 is 14.755, returned as 14.76. It ignores amount and surchargeAmount, and it throws if
     * either operand was set to null.
     */
    public BigDecimal getTotalBeforeSurcharge() {
        return amountBeforeTip.add(tip).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    public Order.SendType getSendType() {
        return sendType;
    }

    public void setSendType(Order.SendType sendType) {
        this.sendType = sendType;
    }

    public String getOrderPaymentTabletGeneratedId() {
        return orderPaymentTabletGeneratedId;
    }

    public void setOrderPaymentTabletGeneratedId(String orderPaymentTabletGeneratedId) {
        this.orderPaymentTabletGeneratedId = orderPaymentTabletGeneratedId;
    }

    public double getSurchargePercentage() {
        return surchargePercentage;
    }

    public void setSurchargePercentage(double surchargePercentage) {
        this.surchargePercentage = surchargePercentage;
    }

    public BigDecimal getSurchargeAmount() {
        return surchargeAmount;
    }

    public void setSurchargeAmount(BigDecimal surchargeAmount) {
        this.surchargeAmount = surchargeAmount;
    }

    public BigDecimal getCoinRoundedAmount() {
        return coinRoundedAmount;
    }

    public void setCoinRoundedAmount(BigDecimal coinRoundedAmount) {
        this.coinRoundedAmount = coinRoundedAmount;
    }

    public CoinRoundingType getCoinRoundingType() {
        return coinRoundingType;
    }

    public void setCoinRoundingType(CoinRoundingType coinRoundingType) {
        this.coinRoundingType = coinRoundingType;
    }

    /**
     * Writes the shared block. Subclasses call this first and then append their own fields, so the
     * order here must match the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(amount);
        dest.writeSerializable(changeDue);
        dest.writeSerializable(type);
        dest.writeString(email);
        dest.writeString(signature);
        dest.writeSerializable(tip);
        dest.writeSerializable(amountBeforeTip);
        dest.writeSerializable(sendType);
        dest.writeString(orderPaymentTabletGeneratedId);
        dest.writeDouble(surchargePercentage);
        dest.writeSerializable(surchargeAmount);
        dest.writeSerializable(coinRoundedAmount);
        dest.writeSerializable(coinRoundingType);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Always rebuilds a plain OrderPayment, so a subclass that needs its own fields back has to
     * declare its own CREATOR.
     */
    public static final Creator<OrderPayment> CREATOR = new Creator<OrderPayment>() {
        public OrderPayment createFromParcel(Parcel in) {
            return new OrderPayment(in);
        }

        public OrderPayment[] newArray(int size) {
            return new OrderPayment[size];
        }
    };
}
