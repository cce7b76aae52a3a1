/*
 * Holds one cashless tag's patron funds (a balance and the amounts loaded and spent, all as
 * doubles) plus an auto-draft flag, and lets Android pass it between components as a Parcelable.
 * writeToParcel flattens the inherited id and then each field in a fixed order. The Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two methods
 * must change together.
 */
package com.garbevia.bestring.models.cashlessapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.models.BaseModel;

public class PatronLoadedFunds extends BaseModel implements Parcelable {

    /**
     * Id of the cashless tag these funds belong to; the class keeps it only as a plain number.
     */
    private long cashlessTagId;
    private double balance;
    private double amountLoaded;
    private double amountSpent;
    private boolean autoDraftEnabled;


    public PatronLoadedFunds() {}

    /**
     * Reads values in the exact order writeToParcel wrote them (id, tag id, balance, loaded,
     * spent, flag); swapping two reads of the same type would silently mix fields up rather than
     * fail.
     */
    public PatronLoadedFunds(Parcel in) {
        // The id is stored through the inherited setter, because the field lives in BaseModel.
        setId(in.readLong());
        cashlessTagId = in.readLong();
        balance = in.readDouble();
        amountLoaded = in.readDouble();
        amountSpent = in.readDouble();
        // The flag travels as one byte, so any non-zero byte reads back as true, matching the 1
        // written for true.
        autoDraftEnabled = in.readByte() != 0;
    }

    public long getCashlessTagId() {
        return cashlessTagId;
    }

    public void setCashlessTagId(long cashlessTagId) {
        this.cashlessTagId = cashlessTagId;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getAmountLoaded() {
        return amountLoaded;
    }

    public void setAmountLoaded(double amountLoaded) {
        this.amountLoaded = amountLoaded;
    }

    public double getAmountSpent() {
        return amountSpent;
    }

    public void setAmountSpent(double amountSpent) {
        this.amountSpent = amountSpent;
    }

    public boolean isAutoDraftEnabled() {
        return autoDraftEnabled;
    }

    public void setAutoDraftEnabled(boolean autoDraftEnabled) {
        this.autoDraftEnabled = autoDraftEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeLong(this.cashlessTagId);
        dest.writeDouble(this.balance);
        dest.writeDouble(this.amountLoaded);
        dest.writeDouble(this.amountSpent);
        // Parcel is given no boolean here; true becomes byte 1 and false byte 0, which the
        // constructor turns back into a boolean.
        dest.writeByte((byte) (autoDraftEnabled ? 1 : 0));
    }

    /**
     * Android uses this field by name to rebuild instances and typed arrays from a Parcel; it
     * simply delegates to the Parcel constructor.
     */
    public static final Creator<PatronLoadedFunds> CREATOR = new Creator<PatronLoadedFunds>() {
        @Override
        public PatronLoadedFunds createFromParcel(Parcel in) {
            return new PatronLoadedFunds(in);
        }

        @Override
        public PatronLoadedFunds[] newArray(int size) {
            return new PatronLoadedFunds[size];
        }
    };
}
