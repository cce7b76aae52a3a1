package com.garbevia.bestring.models.cashless;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.models.BaseModel;

/**
 * Pojo that represents {@link com.garbevia.bestring.models.BaseModel base model} of an item token
 */
public class ItemToken extends BaseModel implements Parcelable {
    /**
     * Contains an identifier of the cashless tag associated with this ItemToken
     *
     * @see CashlessTag
     */
    private long cashlessTagId;
    /**
     * Contains an identifier of the promotion
     */
    private long promotionId;
    /**
     * Contains an item quantity
     */
    private int quantity;
    /**
     * Contains an email
     */
    private String email;

    public ItemToken() {
    }

    /**
     * Reads in the same order writeToParcel writes: id, cashless tag id, promotion id, quantity,
     * email. Any change must be made on both sides together.
     */
    public ItemToken(Parcel in) {
        setId(in.readLong());
        cashlessTagId = in.readLong();
        promotionId = in.readLong();
        // The quantity is an int on both sides. Changing it to long needs readLong and writeLong
        // together, or the email read that follows starts at the wrong position.
        quantity = in.readInt();
        email = in.readString();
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
     * @param cashlessTagId the cashless tag id value to be assigned to the associated {@link CashlessTag}
     */
    public void setCashlessTagId(long cashlessTagId) {
        this.cashlessTagId = cashlessTagId;
    }

    /**
     * Gets promotion id.
     *
     * @return value of promotion id
     */
    public long getPromotionId() {
        return promotionId;
    }

    /**
     * Sets promotion id.
     *
     * @param promotionId the promotion id value to be assigned
     */
    public void setPromotionId(long promotionId) {
        this.promotionId = promotionId;
    }

    /**
     * Gets quantity.
     *
     * @return value of ItemToken's quantity
     */
    public int getQuantity() {
        return quantity;
    }

    /**
     * Sets quantity.
     *
     * @param quantity the quantity value to be assigned
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Gets email.
     *
     * @return value of email assigned to current ItemToken
     */
    public String getEmail() {
        return email;
    }

    /**
     * Sets email.
     *
     * @param email the email value to be assigned
     */
    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id lives in the base model, so it goes out through getId and comes back through
        // setId. A null email is written and read back as null.
        dest.writeLong(getId());
        dest.writeLong(cashlessTagId);
        dest.writeLong(promotionId);
        dest.writeInt(quantity);
        dest.writeString(email);
    }

    public static final Parcelable.Creator<ItemToken> CREATOR = new Parcelable.Creator<ItemToken>() {
        @Override
        public ItemToken createFromParcel(Parcel in) {
            return new ItemToken(in);
        }

        @Override
        public ItemToken[] newArray(int size) {
            return new ItemToken[size];
        }
    };
}
