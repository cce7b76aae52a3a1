/*
 * Carries a cashless tag id and a patron payment profile id, plus a uid and a pin. Marking the uid
 * and pin transient keeps Gson from writing them to or reading them from JSON. The Parcel path
 * still carries all four fields, so they survive being passed between Android components.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OpenLoopInformation implements Parcelable {

    /**
     * JSON uses the key wristbandId for this value, so the annotation must keep that key if the
     * field is renamed.
     */
    @SerializedName("wristbandId")
    private long cashlessTagId;

    private transient String uid;

    private long patronCreditCardPaymentProfileId;

    private transient String pin;

    public OpenLoopInformation() {
    }

    /**
     * Reads the values back in the order writeToParcel writes them: long, string, long, string.
     * Any change to one method has to be made in the other.
     */
    public OpenLoopInformation(Parcel in) {
        this.cashlessTagId = in.readLong();
        this.uid = in.readString();
        this.patronCreditCardPaymentProfileId = in.readLong();
        this.pin = in.readString();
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

    public long getPatronCreditCardPaymentProfileId() {
        return patronCreditCardPaymentProfileId;
    }

    public void setPatronCreditCardPaymentProfileId(long patronCreditCardPaymentProfileId) {
        this.patronCreditCardPaymentProfileId = patronCreditCardPaymentProfileId;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.cashlessTagId);
        dest.writeString(this.uid);
        dest.writeLong(this.patronCreditCardPaymentProfileId);
        dest.writeString(this.pin);
    }

    public static final Parcelable.Creator<OpenLoopInformation> CREATOR = new Parcelable.Creator<OpenLoopInformation>() {
        public OpenLoopInformation createFromParcel(Parcel source) {
            return new OpenLoopInformation(source);
        }

        public OpenLoopInformation[] newArray(int size) {
            return new OpenLoopInformation[size];
        }
    };
}
