/*
 * Holds the display details of one payment on a historical order, as HistoricalOrder fills them in
 * from a server payment, and writes them to and reads them from a Parcel. Which optional fields
 * are set depends on the tender type: card name and last digits for card payments, uid for
 * loaded-funds and open-loop payments, and sponsor id and name for sponsor payments.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.TenderType;

import java.math.BigDecimal;

/**
 * A single historical order payment.
 */
public class HistoricalOrderPayment extends BaseModel implements Parcelable {

    /**
     * Set to the owning order's id when built from an order, which links the payment back to it.
     */
    private String historicalOrderId;
    private TenderType type;
    private BigDecimal amount;
    private String email;
    private String signature;
    private String uid;
    /**
     * Stays 0 unless the payment came from sponsor-loaded funds.
     */
    private long sponsorId;
    private String sponsorName;
    private String creditCardName;
    /**
     * Holds either the last four digits or, for some swipe sources, the whole masked PAN as
     * received.
     */
    private String creditCardLastFour;

    public String getHistoricalOrderId() {
        return historicalOrderId;
    }

    public void setHistoricalOrderId(String historicalOrderId) {
        this.historicalOrderId = historicalOrderId;
    }

    public TenderType getType() {
        return type;
    }

    public void setType(TenderType type) {
        this.type = type;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getSponsorId() {
        return sponsorId;
    }

    public void setSponsorId(long sponsorId) {
        this.sponsorId = sponsorId;
    }

    public String getSponsorName() {
        return sponsorName;
    }

    public void setSponsorName(String sponsorName) {
        this.sponsorName = sponsorName;
    }

    public String getCreditCardName() {
        return creditCardName;
    }

    public void setCreditCardName(String creditCardName) {
        this.creditCardName = creditCardName;
    }

    public String getCreditCardLastFour() {
        return creditCardLastFour;
    }

    public void setCreditCardLastFour(String creditCardLastFour) {
        this.creditCardLastFour = creditCardLastFour;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Signature is written last, after the card fields, rather than in declaration order. The
        // Parcel constructor reads in this exact sequence, so both must change together.
        dest.writeString(this.historicalOrderId);
        dest.writeSerializable(this.type);
        dest.writeSerializable(this.amount);
        dest.writeString(this.email);
        dest.writeString(this.uid);
        dest.writeLong(this.sponsorId);
        dest.writeString(this.sponsorName);
        dest.writeString(this.creditCardName);
        dest.writeString(this.creditCardLastFour);
        dest.writeString(this.signature);
    }

    public HistoricalOrderPayment() {
    }

    protected HistoricalOrderPayment(Parcel in) {
        this.historicalOrderId = in.readString();
        this.type = (TenderType) in.readSerializable();
        this.amount = (BigDecimal) in.readSerializable();
        this.email = in.readString();
        this.uid = in.readString();
        this.sponsorId = in.readLong();
        this.sponsorName = in.readString();
        this.creditCardName = in.readString();
        this.creditCardLastFour = in.readString();
        this.signature = in.readString();
    }

    /**
     * Used by Parcel readers, such as HistoricalOrder's payment list, to rebuild entries.
     */
    public static final Creator<HistoricalOrderPayment> CREATOR = new Creator<HistoricalOrderPayment>() {
        @Override
        public HistoricalOrderPayment createFromParcel(Parcel source) {
            return new HistoricalOrderPayment(source);
        }

        @Override
        public HistoricalOrderPayment[] newArray(int size) {
            return new HistoricalOrderPayment[size];
        }
    };
}
