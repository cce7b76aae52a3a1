/*
 * Carries the identifiers that link a payment to a patron's loaded funds. They are parceled as
 * long, string, long, string, and the Parcel constructor and writeToParcel must share that order.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PatronLoadedFundsInformation implements Parcelable {

    /**
     * Both ids are primitive longs, so an unset id reads as 0 rather than null.
     */
    private long cashlessTagId;

    private String uid;

    private long patronLoadedFundsId;
    /**
     * Transient keeps the pin out of Gson and Java serialization, but writeToParcel still writes
     * it, so it travels only inside parcels.
     */
    private transient String pin;

    /**
     * Leaves both ids at 0 and both strings null.
     */
    public PatronLoadedFundsInformation() {

    }

    public PatronLoadedFundsInformation(Parcel in) {
        cashlessTagId = in.readLong();
        uid = in.readString();
        patronLoadedFundsId = in.readLong();
        pin = in.readString();
    }

    public long getCashlessTagId() {
        return cashlessTagId;
    }

    public void setCashlessTagId(long cashlessTagId) {
        this.cashlessTagId = cashlessTagId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getPatronLoadedFundsId() {
        return patronLoadedFundsId;
    }

    public void setPatronLoadedFundsId(long patronLoadedFundsId) {
        this.patronLoadedFundsId = patronLoadedFundsId;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(cashlessTagId);
        dest.writeString(uid);
        dest.writeLong(patronLoadedFundsId);
        dest.writeString(pin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PatronLoadedFundsInformation> CREATOR = new Creator<PatronLoadedFundsInformation>() {
        public PatronLoadedFundsInformation createFromParcel(Parcel in) {
            return new PatronLoadedFundsInformation(in);
        }

        public PatronLoadedFundsInformation[] newArray(int size) {
            return new PatronLoadedFundsInformation[size];
        }
    };
}
