/*
 * Holds one cashless tag's record and lets Android pass it between components as a Parcel. The
 * Parcel constructor and writeToParcel form a pair that must stay in step. writeToParcel writes
 * the inherited id, the scalar fields and the enum status, then the three nested Parcelable
 * objects. The constructor reads them back in that exact order, which is not the field declaration
 * order. Patron, OpenLoop and ClosedLoop each parcel themselves through their own CREATOR.
 */
package com.garbevia.bestring.models.cashlessapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.CashlessTagStatus;
import com.garbevia.bestring.models.BaseModel;

public class CashlessTag extends BaseModel implements Parcelable
{
    //region Fields
    private String uid;

    private String pin;

    private Patron patron;

    private long locationGroupId;

    private OpenLoop openLoop;

    private ClosedLoop closedLoop;

    private CashlessTagStatus status;

    private String humanReadableNumber;

    private long updatedAt;

    //endregion

    //region Contructors
    public CashlessTag()
    {
    }
    //endregion

    //region Parcelable implementation
    public CashlessTag(Parcel in)
    {
        // Reads must mirror writeToParcel one for one. Swapping two reads of the same type, such
        // as pin and humanReadableNumber, would not fail; it would silently swap their values.
        setId(in.readLong());
        uid = in.readString();
        locationGroupId = in.readLong();
        // The enum arrives through Java serialization, so a null status survives the round trip as
        // null.
        status = (CashlessTagStatus)in.readSerializable();
        humanReadableNumber = in.readString();
        pin = in.readString();
        updatedAt = in.readLong();
        // Each nested object is read with its own class loader so the Parcel can find its CREATOR,
        // and a null written by writeToParcel comes back as null.
        patron = in.readParcelable(Patron.class.getClassLoader());
        openLoop = in.readParcelable(OpenLoop.class.getClassLoader());
        closedLoop = in.readParcelable(ClosedLoop.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild tags from a Parcel and to allocate typed arrays of them, so it
     * must stay public static final and named CREATOR.
     */
    public static final Creator<CashlessTag> CREATOR = new Creator<CashlessTag>() {
        @Override
        public CashlessTag createFromParcel(Parcel in) {
            return new CashlessTag(in);
        }

        @Override
        public CashlessTag[] newArray(int size) {
            return new CashlessTag[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }
    //endregion

    //region Getters & Setters
    public String getUid()
    {
        return uid;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public long getLocationGroupId()
    {
        return locationGroupId;
    }

    public void setLocationGroupId(long locationGroupId)
    {
        this.locationGroupId = locationGroupId;
    }

    public CashlessTagStatus getStatus()
    {
        return status;
    }

    public void setStatus(CashlessTagStatus status)
    {
        this.status = status;
    }

    public String getPin()
    {
        return pin;
    }

    public void setPin(String pin)
    {
        this.pin = pin;
    }

    public Patron getPatron()
    {
        return patron;
    }

    public void setPatron(Patron patron)
    {
        this.patron = patron;
    }

    public OpenLoop getOpenLoop()
    {
        return openLoop;
    }

    public void setOpenLoop(OpenLoop openLoop)
    {
        this.openLoop = openLoop;
    }

    public ClosedLoop getClosedLoop()
    {
        return closedLoop;
    }

    public void setClosedLoop(ClosedLoop closedLoop)
    {
        this.closedLoop = closedLoop;
    }

    public String getHumanReadableNumber()
    {
        return humanReadableNumber;
    }

    public void setHumanReadableNumber(String humanReadableNumber)
    {
        this.humanReadableNumber = humanReadableNumber;
    }

    public long getUpdatedAt()
    {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt)
    {
        this.updatedAt = updatedAt;
    }

    //endregion

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(uid);
        dest.writeLong(locationGroupId);
        dest.writeSerializable(status);
        dest.writeString(humanReadableNumber);
        dest.writeString(pin);
        dest.writeLong(updatedAt);
        // The flags are passed through so nested objects get the same write context as this tag.
        dest.writeParcelable(patron, flags);
        dest.writeParcelable(openLoop, flags);
        dest.writeParcelable(closedLoop, flags);
    }
}
