/*
 * Carries a flattened, display-oriented view of a tag as plain strings: its identifiers, the
 * patron name and email, and the card-holder name with the last four card digits. It travels
 * between Android components as a Parcel. writeToParcel writes the inherited id and then eight
 * strings, and the Parcel constructor reads them back in the same order. Every field besides the
 * id is a String, so nulls pass through unchanged.
 */
package com.garbevia.bestring.models.cashlessapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.models.BaseModel;

public class CashlessTagSummary extends BaseModel implements Parcelable
{
    //region Fields
    private String uid;

    private String patronFirstName;

    private String patronLastName;

    private String email;

    private String ccFirstName;

    private String ccLastName;

    private String ccLastFour;

    private String humanReadableNumber;

    //endregion

    //region Constructors
    public CashlessTagSummary()
    {
    }
    //endregion

    //region Parcelable implementation

    public CashlessTagSummary(Parcel in)
    {
        // The read order is id, uid and humanReadableNumber, then the patron, email and card
        // strings, matching writeToParcel rather than the field order. Every read after the id is
        // readString, so a misordered read would not fail but would put one string into another
        // field.
        setId(in.readLong());
        uid = in.readString();
        humanReadableNumber = in.readString();
        patronFirstName = in.readString();
        patronLastName = in.readString();
        email = in.readString();
        ccFirstName = in.readString();
        ccLastName = in.readString();
        ccLastFour = in.readString();
    }

    /**
     * Android requires this exact name to rebuild summaries from a Parcel and to create arrays of
     * them.
     */
    public static final Creator<CashlessTagSummary> CREATOR = new Creator<CashlessTagSummary>() {
        @Override
        public CashlessTagSummary createFromParcel(Parcel in) {
            return new CashlessTagSummary(in);
        }

        @Override
        public CashlessTagSummary[] newArray(int size) {
            return new CashlessTagSummary[size];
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

    public String getHumanReadableNumber()
    {
        return humanReadableNumber;
    }

    public void setHumanReadableNumber(String humanReadableNumber)
    {
        this.humanReadableNumber = humanReadableNumber;
    }

    public String getPatronFirstName()
    {
        return patronFirstName;
    }

    public void setPatronFirstName(String patronFirstName)
    {
        this.patronFirstName = patronFirstName;
    }

    public String getPatronLastName()
    {
        return patronLastName;
    }

    public void setPatronLastName(String patronLastName)
    {
        this.patronLastName = patronLastName;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getCcFirstName()
    {
        return ccFirstName;
    }

    public void setCcFirstName(String ccFirstName)
    {
        this.ccFirstName = ccFirstName;
    }

    public String getCcLastName()
    {
        return ccLastName;
    }

    public void setCcLastName(String ccLastName)
    {
        this.ccLastName = ccLastName;
    }

    public String getCcLastFour()
    {
        return ccLastFour;
    }

    public void setCcLastFour(String ccLastFour)
    {
        this.ccLastFour = ccLastFour;
    }

    //endregion


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field means adding one write here and one read at the same position in the
        // Parcel constructor.
        dest.writeLong(getId());
        dest.writeString(uid);
        dest.writeString(humanReadableNumber);
        dest.writeString(patronFirstName);
        dest.writeString(patronLastName);
        dest.writeString(email);
        dest.writeString(ccFirstName);
        dest.writeString(ccLastName);
        dest.writeString(ccLastFour);
    }
}
