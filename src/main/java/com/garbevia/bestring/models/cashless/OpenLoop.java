package com.garbevia.bestring.models.cashless;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.CreditCardType;
import com.garbevia.bestring.enums.OpenLoopStatus;
import com.garbevia.bestring.models.BaseModel;

/**
 * Pojo that represents {@link com.garbevia.bestring.models.BaseModel base model} of an open loop
 */
public class OpenLoop extends BaseModel implements Parcelable {
    /**
     * Contains the identifier of the {@link CashlessTag}
     */
    private long cashlessTagId;
    /**
     * Contains the status of the {@link OpenLoop}
     */
    private OpenLoopStatus status;
    /**
     * Contains the identifier of the patron payment profile
     */
    private long patronPaymentProfileId;
    /**
     * Contains the Credit Card Type of this {@link OpenLoop}
     */
    private CreditCardType creditCardType;

    public OpenLoop() {
    }

    /**
     * Field order matches writeToParcel: id, cashless tag id, status, payment profile id, card
     * type. Keep both sides in step when adding or moving a field.
     */
    public OpenLoop(Parcel in) {
        setId(in.readLong());
        cashlessTagId = in.readLong();
        // Both enums travel as Serializable, so each reads back as the same constant or as null.
        // The casts must match the enum types written.
        status = (OpenLoopStatus) in.readSerializable();
        patronPaymentProfileId = in.readLong();
        creditCardType = (CreditCardType) in.readSerializable();
    }

    /**
     * Gets cashless tag id.
     *
     * @return value of {@link CashlessTag} id
     */
    public long getCashlessTagId() {
        return cashlessTagId;
    }

    /**
     * Sets cashless tag id.
     *
     * @param cashlessTagId the cashless tag id value to be assigned to the corresponding {@link CashlessTag}
     */
    public void setCashlessTagId(long cashlessTagId) {
        this.cashlessTagId = cashlessTagId;
    }

    /**
     * Gets open loop status.
     *
     * @return value of {@link OpenLoop} status
     */
    public OpenLoopStatus getStatus() {
        return status;
    }

    /**
     * Sets open loop status.
     *
     * @param status the status value to be assigned
     */
    public void setStatus(OpenLoopStatus status) {
        this.status = status;
    }

    /**
     * Gets patron payment profile id.
     *
     * @return value of patron payment profile id
     */
    public long getPatronPaymentProfileId() {
        return patronPaymentProfileId;
    }

    /**
     * Sets patron payment profile id.
     *
     * @param patronPaymentProfileId the patron payment profile id value to be assigned
     */
    public void setPatronPaymentProfileId(long patronPaymentProfileId) {
        this.patronPaymentProfileId = patronPaymentProfileId;
    }

    /**
     * Gets credit card type.
     *
     * @return value of {@link CreditCardType}
     */
    public CreditCardType getCreditCardType() {
        return creditCardType;
    }

    /**
     * Sets credit card type.
     *
     * @param creditCardType the creditCardType value to be assigned
     */
    public void setCreditCardType(CreditCardType creditCardType) {
        this.creditCardType = creditCardType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeLong(cashlessTagId);
        // Written with writeSerializable rather than as an ordinal, so a null status or card type
        // is kept as null instead of failing. A long written between the two enums keeps its fixed
        // position in the layout.
        dest.writeSerializable(status);
        dest.writeLong(patronPaymentProfileId);
        dest.writeSerializable(creditCardType);
    }

    public static final Parcelable.Creator<OpenLoop> CREATOR = new Parcelable.Creator<OpenLoop>() {
        @Override
        public OpenLoop createFromParcel(Parcel in) {
            return new OpenLoop(in);
        }

        @Override
        public OpenLoop[] newArray(int size) {
            return new OpenLoop[size];
        }
    };
}
