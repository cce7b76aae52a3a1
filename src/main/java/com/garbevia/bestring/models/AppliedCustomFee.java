package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * Represents a Custom Fee applied to an Order Cart.
 */
public class AppliedCustomFee extends CustomFee implements Parcelable {

    /** The total amount of this fee for the current order. */
    private BigDecimal feeAmount;

    /**
     * Creates a new {@link AppliedCustomFee} instance.
     */
    public AppliedCustomFee() { }

    /**
     * Creates a new {@link AppliedCustomFee} from a base definition fee and the feeAmount amount.
     * @param fee The base definition fee.
     * @param feeAmount The total amount of this fee for the current order.
     */
    public AppliedCustomFee(final CustomFee fee, final BigDecimal feeAmount) {
        // getEnabled and getDeleted return Boolean and are unboxed here, so both must be non-null
        // on the source fee.
        super(fee.getId(), fee.getName(), fee.getType(), fee.getAppliesTo(), fee.getValue(), fee.isTaxable(),
                fee.getEnabled(), fee.getDeleted(), fee.getLocationGroupId());
        this.feeAmount = feeAmount;
    }

    /**
     * Reads the base fee fields first and then feeAmount, matching writeToParcel.
     */
    public AppliedCustomFee(Parcel parcel) {
        super(parcel);
        this.feeAmount = (BigDecimal)parcel.readSerializable();
    }

    /**
     * The amount of this fee charged for the current order.
     * @return The fee amount.
     */
    public BigDecimal getFeeAmount() {
        return feeAmount;
    }

    /**
     * Sets the amount of this fee charged for the current order.
     * @param feeAmount The fee amount.
     */
    public void setFeeAmount(final BigDecimal feeAmount) {
        this.feeAmount = feeAmount;
    }

    /**
     * This creator hides the one in CustomFee, so parcels written by this class come back as
     * AppliedCustomFee with feeAmount.
     */
    public static final Parcelable.Creator<AppliedCustomFee> CREATOR = new Parcelable.Creator<AppliedCustomFee>() {
        @Override
        public AppliedCustomFee createFromParcel(Parcel parcel) {
            return new AppliedCustomFee(parcel);
        }

        @Override
        public AppliedCustomFee[] newArray(int size) {
            return new AppliedCustomFee[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Superclass fields go first. The order must match the Parcel constructor.
        super.writeToParcel(parcel, i);
        parcel.writeSerializable(this.feeAmount);
    }
}
