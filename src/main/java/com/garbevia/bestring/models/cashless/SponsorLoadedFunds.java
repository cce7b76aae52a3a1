package com.garbevia.bestring.models.cashless;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.models.BaseModel;

import java.math.BigDecimal;

/**
 * Pojo that represents {@link SponsorLoadedFunds} that is associated with corresponding {@link CashlessTag}
 */
public class SponsorLoadedFunds extends BaseModel implements Comparable<SponsorLoadedFunds>, Parcelable {
    /**
     * Contains the unique identifier of the {@link CashlessTag}
     */
    private long cashlessTagId;
    /**
     * Contains the unique identifier of a sponsor
     */
    private long sponsorId;
    /**
     * Contains the email of this {@link SponsorLoadedFunds} recipient
     */
    private String email;
    /**
     * Contains the original amount
     */
    private BigDecimal originalAmount;
    /**
     * Contains the balance of the current {@link SponsorLoadedFunds}
     */
    private BigDecimal balance;

    public SponsorLoadedFunds() {
    }

    /**
     * Read order is id, tag id, sponsor id, email, original amount, balance, the same as
     * writeToParcel. The two amounts are adjacent and of the same type, so swapping them on one
     * side would not fail but would silently exchange the values.
     */
    public SponsorLoadedFunds(Parcel in) {
        setId(in.readLong());
        cashlessTagId = in.readLong();
        sponsorId = in.readLong();
        email = in.readString();
        originalAmount = (BigDecimal) in.readSerializable();
        balance = (BigDecimal) in.readSerializable();
    }

    /**
     * Gets cashless tag id.
     *
     * @return value of corresponding {@link CashlessTag} id
     */
    public long getCashlessTagId() {
        return cashlessTagId;
    }

    /**
     * Sets cashless tag id.
     *
     * @param cashlessTagId the cashless tag id value to be assigned to the corresponding {@link CashlessTag}
     */
    public void setCashlessTagId(long cashlessTagId) {
        this.cashlessTagId = cashlessTagId;
    }

    /**
     * Gets sponsor id.
     *
     * @return value of corresponding Sponsor id
     */
    public long getSponsorId() {
        return sponsorId;
    }

    /**
     * Sets sponsor id.
     *
     * @param sponsorId the sponsor id value to be assigned to corresponding Sponsor
     */
    public void setSponsorId(long sponsorId) {
        this.sponsorId = sponsorId;
    }

    /**
     * Gets email.
     *
     * @return value of email
     */
    public String getEmail() {
        return email;
    }

    /**
     * Sets email.
     *
     * @param email the email value to be assigned
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Gets original amount.
     *
     * @return value of original amount
     */
    public BigDecimal getOriginalAmount() {
        return originalAmount;
    }

    /**
     * Sets original amount.
     *
     * @param originalAmount the originalAmount value to be assigned
     */
    public void setOriginalAmount(BigDecimal originalAmount) {
        this.originalAmount = originalAmount;
    }

    /**
     * Gets balance.
     *
     * @return value of balance
     */
    public BigDecimal getBalance() {
        return balance;
    }

    /**
     * Sets balance.
     *
     * @param balance the balance value to be assigned
     */
    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    /**
     * Orders by original amount first, then by balance when the original amounts are equal. For
     * example, 20 vs 20 with balances 5 and 8 gives a negative result, while 15 vs 20 is negative
     * whatever the balances. Both objects need a non-null original amount and balance.
     * BigDecimal.compareTo ignores scale, so 10.0 and 10.00 compare as equal here.
     */
    @Override
    public int compareTo(SponsorLoadedFunds o) {
        return originalAmount.compareTo(o.getOriginalAmount()) == 0 ? balance.compareTo(o.getBalance()) : originalAmount.compareTo(o.getOriginalAmount());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeLong(cashlessTagId);
        dest.writeLong(sponsorId);
        dest.writeString(email);
        // Both amounts travel as Serializable, keeping their scale, and nulls read back as null.
        dest.writeSerializable(originalAmount);
        dest.writeSerializable(balance);
    }

    public static final Parcelable.Creator<SponsorLoadedFunds> CREATOR = new Parcelable.Creator<SponsorLoadedFunds>() {
        @Override
        public SponsorLoadedFunds createFromParcel(Parcel in) {
            return new SponsorLoadedFunds(in);
        }

        @Override
        public SponsorLoadedFunds[] newArray(int size) {
            return new SponsorLoadedFunds[size];
        }
    };
}
