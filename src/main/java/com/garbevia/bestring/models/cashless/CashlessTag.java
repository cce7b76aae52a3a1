package com.garbevia.bestring.models.cashless;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.CashlessTagStatus;
import com.garbevia.bestring.models.BaseModel;

/**
 * Pojo that represents {@link com.garbevia.bestring.models.BaseModel base model} of a cashless tag
 */
public class CashlessTag extends BaseModel implements Parcelable {

    /**
     * Contains an unique identifier for this cashless tag (RFID)
     */
    private String uid;
    /**
     * Contains an id of the corresponding location group
     */
    private long locationGroupId;
    /**
     * Contains information about the current status of this cashless tag
     */
    private CashlessTagStatus status;
    /**
     * Contains humanReadableNumber
     */
    private String humanReadableNumber;
    /**
     * Contains a PIN associated with this tag
     */
    private String pin;
    /**
     * {@link Patron} that is related to this tag
     */
    private Patron patron;
    /**
     * {@link OpenLoop} that is related to this tag
     */
    private OpenLoop openLoop;
    /**
     * {@link ClosedLoop} that is related to this tag
     */
    private ClosedLoop closedLoop;

    public CashlessTag() {
    }

    /**
     * Rebuilds a tag from a parcel made by writeToParcel. Fields are read in exactly the order
     * they were written, id first. Reordering either side shifts every later read and misreads the
     * data.
     */
    public CashlessTag(Parcel in) {
        setId(in.readLong());
        uid = in.readString();
        locationGroupId = in.readLong();
        // The status enum travels as a Serializable, so a null status reads back as null. The cast
        // must match the type writeToParcel wrote.
        status = (CashlessTagStatus) in.readSerializable();
        humanReadableNumber = in.readString();
        pin = in.readString();
        // Each nested object is read with its own class's loader so its CREATOR can be found. A
        // null patron, open loop or closed loop written by writeParcelable comes back as null.
        patron = in.readParcelable(Patron.class.getClassLoader());
        openLoop = in.readParcelable(OpenLoop.class.getClassLoader());
        closedLoop = in.readParcelable(ClosedLoop.class.getClassLoader());
    }

    /**
     * Gets uid.
     *
     * @return value of uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * Sets uid.
     *
     * @param uid the uid value to be assigned
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Gets location group id.
     *
     * @return value of location group id
     */
    public long getLocationGroupId() {
        return locationGroupId;
    }

    /**
     * Sets location group id.
     *
     * @param locationGroupId the location group id value to be assigned
     */
    public void setLocationGroupId(long locationGroupId) {
        this.locationGroupId = locationGroupId;
    }

    /**
     * Gets status.
     *
     * @return value of status
     */
    public CashlessTagStatus getStatus() {
        return status;
    }

    /**
     * Sets status.
     *
     * @param status the status value to be assigned
     */
    public void setStatus(CashlessTagStatus status) {
        this.status = status;
    }

    /**
     * Gets human readable number.
     *
     * @return value of human readable number
     */
    public String getHumanReadableNumber() {
        return humanReadableNumber;
    }

    /**
     * Sets human readable number.
     *
     * @param humanReadableNumber the human readable number value to be assigned
     */
    public void setHumanReadableNumber(String humanReadableNumber) {
        this.humanReadableNumber = humanReadableNumber;
    }

    /**
     * Gets pin.
     *
     * @return value of PIN
     */
    public String getPin() {
        return pin;
    }

    /**
     * Sets pin.
     *
     * @param pin the pin value to be assigned
     */
    public void setPin(String pin) {
        this.pin = pin;
    }

    /**
     * Gets patron.
     *
     * @return value of patron
     */
    public Patron getPatron() {
        return patron;
    }

    /**
     * Sets patron.
     *
     * @param patron the patron value to be assigned to associated {@link Patron model}
     */
    public void setPatron(Patron patron) {
        this.patron = patron;
    }

    /**
     * Gets open loop.
     *
     * @return value of open loop
     */
    public OpenLoop getOpenLoop() {
        return openLoop;
    }

    /**
     * Sets open loop.
     *
     * @param openLoop the open loop value to be assigned to associated {@link OpenLoop model}
     */
    public void setOpenLoop(OpenLoop openLoop) {
        this.openLoop = openLoop;
    }

    /**
     * Gets closed loop.
     *
     * @return value of closed loop
     */
    public ClosedLoop getClosedLoop() {
        return closedLoop;
    }

    /**
     * Sets closed loop.
     *
     * @param closedLoop the closed loop value to be assigned to associated {@link ClosedLoop model}
     */
    public void setClosedLoop(ClosedLoop closedLoop) {
        this.closedLoop = closedLoop;
    }

    /**
     * 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel layout and must mirror the Parcel constructor field by
        // field. The id belongs to the base model, so it is written through getId and restored
        // through setId.
        dest.writeLong(getId());
        dest.writeString(uid);
        dest.writeLong(locationGroupId);
        dest.writeSerializable(status);
        dest.writeString(humanReadableNumber);
        dest.writeString(pin);
        // The flags are passed on so nested objects are written in the same context as this tag.
        dest.writeParcelable(patron, flags);
        dest.writeParcelable(openLoop, flags);
        dest.writeParcelable(closedLoop, flags);
    }

    /**
     * Parcelable requires this public static field; it is used to recreate tags and tag arrays
     * from a parcel.
     */
    public static final Parcelable.Creator<CashlessTag> CREATOR = new Parcelable.Creator<CashlessTag>() {
        @Override
        public CashlessTag createFromParcel(Parcel in) {
            return new CashlessTag(in);
        }

        @Override
        public CashlessTag[] newArray(int size) {
            return new CashlessTag[size];
        }
    };
}
