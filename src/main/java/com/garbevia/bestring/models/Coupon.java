/*
 * Coupon model that can travel between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must keep the same field order, id, name, amount, location group id, because
 * a Parcel is read back by position. The amount travels as a Serializable BigDecimal.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.math.BigDecimal;

/**
 * A fixed-amount coupon of a location group, from the group's "coupons".
 */
public class Coupon extends BaseModel implements Parcelable {

    private String name;

    private BigDecimal amount;

    private long locationGroupId;

    public Coupon() {
        super();
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public Coupon(Parcel in) {
        setId(in.readLong());
        name = in.readString();
        // readSerializable returns an Object, hence the cast; an amount written as null comes back
        // null.
        amount = (BigDecimal) in.readSerializable();
        locationGroupId = in.readLong();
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

    public long getLocationGroupId() {
        return locationGroupId;
    }

    public void setLocationGroupId(long locationGroupId) {
        this.locationGroupId = locationGroupId;
    }

    /**
     * The row text in the coupon lists: the name and the amount.
     */
    @Override
    public String toString() {
        // A null name prints as the text "null", since string concatenation converts it.
        return name + " - " + DisplayPriceFormatter.formatNoCurrency(amount);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Id first, because the Parcel constructor reads it first through setId.
        dest.writeLong(getId());
        dest.writeString(name);
        dest.writeSerializable(amount);
        dest.writeLong(locationGroupId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this public static CREATOR field; Android uses it to rebuild single
     * coupons and coupon arrays.
     */
    public static final Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };
}
