/*
 * Describes a sponsor-funded promotion by name, BigDecimal amount and a PromotionStatus, and moves
 * it through Android Parcels. writeToParcel writes the inherited id, the name, then the amount and
 * status as Serializables. The Parcel constructor reads them back in that same order, and CREATOR
 * calls it.
 */
package com.garbevia.bestring.models.cashlessapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.cashless.PromotionStatus;
import com.garbevia.bestring.models.BaseModel;

import java.math.BigDecimal;

public class SponsorLoadedFundsPromotion extends BaseModel implements Parcelable {

    private String name;
    private BigDecimal amount;
    private PromotionStatus status;

    public SponsorLoadedFundsPromotion() {}

    /**
     * The read order must stay id, name, amount, status, as in writeToParcel, or the casts below
     * fail or pick up the wrong value.
     */
    public SponsorLoadedFundsPromotion(Parcel in) {
        setId(in.readLong());
        name = in.readString();
        amount = (BigDecimal) in.readSerializable();
        // Enums are Serializable, so the status comes back through readSerializable and a cast to
        // PromotionStatus.
        status = (PromotionStatus) in.readSerializable();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public PromotionStatus getStatus() {
        return status;
    }

    public void setStatus(PromotionStatus status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(getId());
        dest.writeString(name);
        dest.writeSerializable(amount);
        // Amount and status both use the Serializable path because Parcel has no direct writer for
        // BigDecimal or enums.
        dest.writeSerializable(status);
    }

    public static final Creator<SponsorLoadedFundsPromotion> CREATOR = new Creator<SponsorLoadedFundsPromotion>() {
        @Override
        public SponsorLoadedFundsPromotion createFromParcel(Parcel in) {
            return new SponsorLoadedFundsPromotion(in);
        }

        @Override
        public SponsorLoadedFundsPromotion[] newArray(int size) {
            return new SponsorLoadedFundsPromotion[size];
        }
    };
}
