package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.CustomFeeApplicationType;
import com.garbevia.bestring.enums.CustomFeeType;

import java.math.BigDecimal;

/**
 * Represents a Custom Fee that can be applied to an Order depending on certain criteria.
 */
public class CustomFee extends BaseModel implements Parcelable {

    /** The fee name. */
    private String name;
    /** The type of fee. */
    private CustomFeeType type;
    /** Criteria the fee is applicable to. */
    private CustomFeeApplicationType appliesTo;
    /**
     * The fee value. Depending on the fee type, this will represent either a percentage
     * or a dollar amount.
     */
    private BigDecimal value;
    /** Flag indicating whether this fee is taxable. */
    private boolean taxable;
    /** Flag indicating whether this fee is enabled and can be used. */
    private Boolean enabled;
    /** Flag indicating whether this fee is deleted. */
    private Boolean deleted;
    /** The ID of the location group this fee belongs to. */
    private long locationGroupId;

    /**
     * Creates a new fee with default values.
     */
    public CustomFee() { }

    /**
     * Creates a new fee from the parameters.
     * @param id The fee ID.
     * @param name The fee name.
     * @param type The fee type.
     * @param appliesTo The fee application criteria.
     * @param value The fee value (percentage or dollar amount).
     * @param taxable Flag indicating if the fee will be taxed.
     * @param enabled Flag indicating if the fee is enabled or not.
     * @param deleted Flag indicating if the fee is deleted or not.
     * @param locationGroupId The ID of the location group this fee belongs to.
     */
    public CustomFee(final long id, final String name, final CustomFeeType type,
            final CustomFeeApplicationType appliesTo, final BigDecimal value, boolean taxable, boolean enabled,
            boolean deleted, long locationGroupId) {
        setId(id);
        this.name = name;
        this.type = type;
        this.appliesTo = appliesTo;
        this.value = value;
        this.taxable = taxable;
        // enabled and deleted are set from primitives, so a fee built this way is never left with
        // null flags.
        this.enabled = enabled;
        this.deleted = deleted;
        this.locationGroupId = locationGroupId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
     * other corrupts every field after the change.
     */
    public CustomFee(Parcel p) {
        setId(p.readLong());
        this.name = p.readString();
        this.type = (CustomFeeType)p.readSerializable();
        this.appliesTo = (CustomFeeApplicationType)p.readSerializable();
        this.value = (BigDecimal)p.readSerializable();
        // Booleans travel as ints, and any non-zero value reads as true.
        this.taxable = (p.readInt() == 0) ? false : true;
        this.enabled = (p.readInt() == 0) ? false : true;
        this.deleted = (p.readInt() == 0) ? false : true;
        this.locationGroupId = p.readLong();
    }

    /**
     * The fee name.
     * @return The fee name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the fee name.
     * @param name The fee name.
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * The fee type determines how it gets applied to the order.
     * @return The fee type.
     */
    public CustomFeeType getType() {
        return type;
    }

    /**
     * Sets the fee type.
     * @param type The fee type.
     */
    public void setType(final CustomFeeType type) {
        this.type = type;
    }

    /**
     * Specifies the criteria a this fee is applied to.
     * @return The application criteria for this fee.
     */
    public CustomFeeApplicationType getAppliesTo() {
        return appliesTo;
    }

    /**
     * Sets the criteria this fee applies to.
     * @param appliesTo The application criteria.
     */
    public void setAppliesTo(final CustomFeeApplicationType appliesTo) {
        this.appliesTo = appliesTo;
    }

    /**
     * Fee value. Depending on the fee type, this value will represent a percentage or
     * a dollar amount.
     * @return The fee value.
     */
    public BigDecimal getValue() {
        return value;
    }

    /**
     * Sets the fee value.
     * @param value The fee value.
     */
    public void setValue(final BigDecimal value) {
        this.value = value;
    }

    /**
     * Flag indicating whether this fee is taxable when applied to the order.
     * @return The taxable flag.
     */
    public boolean isTaxable() {
        return taxable;
    }

    /**
     * Sets the taxable flag. True indicates that this fee is taxable. False indicates this fee
     * is not taxable.
     * @param taxable The taxable flag.
     */
    public void setTaxable(final boolean taxable) {
        this.taxable = taxable;
    }

    /**
     * Flag indicating whether this fee is enabled and available for use or not.
     * @return True if the fee is enabled. False if the fee has been disabled.
     */
    public Boolean getEnabled() {
        // Unlike isTaxable, this returns a Boolean that stays null on a fee made with the default
        // constructor until set.
        return enabled;
    }

    /**
     * Sets whether this fee is enabled.
     * @param enabled True if the fee is enabled. False if the fee is disabled.
     */
    public void setEnabled(final Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Flag indicating whether this fee has been marked as deleted.
     * @return True if the fee has been marked as deleted. False if the fee should be kept.
     */
    public Boolean getDeleted() {
        return deleted;
    }

    /**
     * Sets whether this fee has been marked as deleted.
     * @param deleted True if the fee has been marked as deleted. False if the fee should be kept.
     */
    public void setDeleted(final Boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * The ID of the location group this fee belongs to.
     * @return The location group ID.
     */
    public long getLocationGroupId() {
        return this.locationGroupId;
    }

    /**
     * Sets the location group ID this fee belongs to.
     * @param locationGroupId The location group ID.
     */
    public void setLocationGroupId(long locationGroupId) {
        this.locationGroupId = locationGroupId;
    }

    /**
     * This creator always builds a plain CustomFee, so a subclass that adds fields needs its own.
     */
    public static final Parcelable.Creator<CustomFee> CREATOR = new Parcelable.Creator<CustomFee>() {
        @Override
        public CustomFee createFromParcel(Parcel parcel) {
            return new CustomFee(parcel);
        }

        @Override
        public CustomFee[] newArray(int size) {
            return new CustomFee[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This field order is the parcel format shared with the Parcel constructor, and
        // AppliedCustomFee appends feeAmount after it.
        parcel.writeLong(this.getId());
        parcel.writeString(this.name);
        parcel.writeSerializable(this.type);
        parcel.writeSerializable(this.appliesTo);
        // value is written as a serialized BigDecimal, so its exact scale survives the parcel.
        parcel.writeSerializable(this.value);
        parcel.writeInt(taxable ? 1 : 0);
        // enabled and deleted are unboxed here. Writing throws NullPointerException if either is
        // null, as on a default-constructed fee whose flags were never set.
        parcel.writeInt(enabled ? 1 : 0);
        parcel.writeInt(deleted ? 1 : 0);
        parcel.writeLong(this.locationGroupId);
    }
}
