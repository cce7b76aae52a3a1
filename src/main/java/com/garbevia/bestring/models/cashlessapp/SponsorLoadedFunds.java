/*
 * Holds one sponsor's balance on a cashless tag as an exact BigDecimal, with a long update time,
 * and passes it through Android Parcels. writeToParcel and the Parcel constructor share a fixed
 * field order. Equality, hashing and ordering all look at sponsorId alone, so sorting and
 * hash-based collections treat two records for the same sponsor as the same entry.
 */
package com.garbevia.bestring.models.cashlessapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.models.BaseModel;

import java.math.BigDecimal;
import java.util.Objects;

public class SponsorLoadedFunds extends BaseModel implements Parcelable, Comparable<SponsorLoadedFunds> {

    private long cashlessTagId;
    private long sponsorId;
    private BigDecimal currentBalance;
    /**
     * Stored as a plain long; the class sets no unit for it.
     */
    private long updatedAt;

    public SponsorLoadedFunds() {}

    /**
     * Reads in the order writeToParcel writes: inherited id, tag id, sponsor id, balance, then
     * updatedAt.
     */
    public SponsorLoadedFunds(Parcel in) {
        setId(in.readLong());
        cashlessTagId = in.readLong();
        sponsorId = in.readLong();
        // The balance goes through Serializable, so the cast depends on a BigDecimal having been
        // written at this position.
        currentBalance = (BigDecimal) in.readSerializable();
        updatedAt = in.readLong();
    }

    public long getCashlessTagId() {
        return cashlessTagId;
    }

    public void setCashlessTagId(long cashlessTagId) {
        this.cashlessTagId = cashlessTagId;
    }

    public long getSponsorId() {
        return sponsorId;
    }

    public void setSponsorId(long sponsorId) {
        this.sponsorId = sponsorId;
    }

    public BigDecimal getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(BigDecimal currentBalance) {
        this.currentBalance = currentBalance;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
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
        dest.writeSerializable(currentBalance);
        dest.writeLong(updatedAt);
    }

    @Override
    public int compareTo(SponsorLoadedFunds another) {
        int res;
        res = Long.compare(sponsorId, another.getSponsorId());
        return res;
    }

    @Override
    public boolean equals(Object o) {
        // equals keys on sponsorId only, matching compareTo, so a sorted set sees the same
        // duplicates as equals does.
        if (this == o) return true;
        // getClass rather than instanceof means a subclass instance never equals a
        // SponsorLoadedFunds, even with the same sponsorId.
        if (o == null || getClass() != o.getClass()) return false;
        SponsorLoadedFunds that = (SponsorLoadedFunds) o;
        // The tag id, balance and updatedAt are ignored, so two records for one sponsor on
        // different tags are treated as equal.
        return sponsorId == that.sponsorId;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field equals compares, so equal objects always share a hash code.
        return Objects.hash(sponsorId);
    }

    public static final Creator<SponsorLoadedFunds> CREATOR = new Creator<SponsorLoadedFunds>() {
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
