/*
 * Holds a patron's names, email, phone, emergency contact, allergies and last-updated time, and
 * moves between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle the fields in exactly the same order and types. CREATOR is what Android uses to rebuild
 * instances, and the cashlessapp subclass reuses the Parcel constructor.
 */
package com.garbevia.bestring.models.cashless;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.models.BaseModel;

/**
 * Pojo that represents the patron a {@link CashlessTag} is registered to
 */
public class Patron extends BaseModel implements Parcelable {
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String emergencyContactName;
    private String emergencyContactPhone;
    private String allergies;
    private long lastUpdated;

    /**
     * Empty constructor for code that fills the fields through the setters.
     */
    public Patron() {
    }

    /**
     * Read order matches writeToParcel: id, first name, last name, email, phone, emergency contact
     * name and phone, allergies, last updated.
     */
    public Patron(Parcel in) {
        // The inherited id is read first, through setId. Any field added later must be read here
        // at the same position where writeToParcel writes it.
        setId(in.readLong());
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        phone = in.readString();
        emergencyContactName = in.readString();
        emergencyContactPhone = in.readString();
        allergies = in.readString();
        lastUpdated = in.readLong();
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmergencyContactName() {
        return emergencyContactName;
    }

    public void setEmergencyContactName(String emergencyContactName) {
        this.emergencyContactName = emergencyContactName;
    }

    public String getEmergencyContactPhone() {
        return emergencyContactPhone;
    }

    public void setEmergencyContactPhone(String emergencyContactPhone) {
        this.emergencyContactPhone = emergencyContactPhone;
    }

    public String getAllergies() {
        return allergies;
    }

    public void setAllergies(String allergies) {
        this.allergies = allergies;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written to the parcel is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString also carries null, so a field that was never set comes back as null after
        // unparcelling.
        dest.writeLong(getId());
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(emergencyContactName);
        dest.writeString(emergencyContactPhone);
        dest.writeString(allergies);
        dest.writeLong(lastUpdated);
    }

    /**
     * Builds instances through the constructor above, so it always makes a base Patron. A subclass
     * needs its own CREATOR to get its own type back.
     */
    public static final Creator<Patron> CREATOR = new Creator<Patron>() {
        @Override
        public Patron createFromParcel(Parcel in) {
            return new Patron(in);
        }

        @Override
        public Patron[] newArray(int size) {
            return new Patron[size];
        }
    };
}
