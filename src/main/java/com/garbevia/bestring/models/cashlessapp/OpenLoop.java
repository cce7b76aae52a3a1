/*
 * Tracks the open-loop state linked to one cashless tag: its status, credit card type and last
 * update time, tied back to the tag by cashlessTagId. It parcels the inherited id, the tag id,
 * both enums through Java serialization, and the timestamp. The Parcel constructor reads them in
 * the same order.
 */
package com.garbevia.bestring.models.cashlessapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.CreditCardType;
import com.garbevia.bestring.enums.OpenLoopStatus;
import com.garbevia.bestring.models.BaseModel;

public class OpenLoop extends BaseModel implements Parcelable
{
    private long cashlessTagId;

    private OpenLoopStatus status;

    private CreditCardType creditCardType;

    private long lastUpdated;

    public OpenLoop()
    {
    }

    public OpenLoop(Parcel in) {
        setId(in.readLong());
        cashlessTagId = in.readLong();
        // Both enums are read through readSerializable and cast, so each keeps null as null. They
        // must be read in the order written: status, then card type.
        status = (OpenLoopStatus)in.readSerializable();
        creditCardType = (CreditCardType)in.readSerializable();
        lastUpdated = in.readLong();
    }

    /**
     * Android uses this public static CREATOR to rebuild OpenLoop objects, including when
     * CashlessTag reads its nested openLoop.
     */
    public static final Creator<OpenLoop> CREATOR = new Creator<OpenLoop>() {
        @Override
        public OpenLoop createFromParcel(Parcel in) {
            return new OpenLoop(in);
        }

        @Override
        public OpenLoop[] newArray(int size) {
            return new OpenLoop[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    public long getCashlessTagId()
    {
        return cashlessTagId;
    }

    public void setCashlessTagId(long cashlessTagId)
    {
        this.cashlessTagId = cashlessTagId;
    }

    public OpenLoopStatus getStatus()
    {
        return status;
    }

    public void setStatus(OpenLoopStatus status)
    {
        this.status = status;
    }

    public CreditCardType getCreditCardType()
    {
        return creditCardType;
    }

    public void setCreditCardType(CreditCardType creditCardType)
    {
        this.creditCardType = creditCardType;
    }

    public long getLastUpdated()
    {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated)
    {
        this.lastUpdated = lastUpdated;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeLong(cashlessTagId);
        dest.writeSerializable(status);
        dest.writeSerializable(creditCardType);
        dest.writeLong(lastUpdated);
    }
}
