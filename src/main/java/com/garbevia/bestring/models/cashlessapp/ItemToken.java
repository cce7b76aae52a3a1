/*
 * Records how many units of one promotion's item token a cashless tag currently holds, and parcels
 * itself for passing between Android components. Equality, hashing and sorting rest on promotionId
 * alone. Tokens from different tags, or with different ids, still count as the same when they
 * share a promotion.
 */
package com.garbevia.bestring.models.cashlessapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.models.BaseModel;

import java.util.Objects;

public class ItemToken extends BaseModel implements Parcelable, Comparable<ItemToken>
{
    private long cashlessTagId;

    private long promotionId;

    private int currentQuantity;

    private long updatedAt;

    public ItemToken()
    {
    }

    public ItemToken(Parcel in)
    {
        // Reads the inherited id, tag id, promotion id, quantity and timestamp in the same order
        // writeToParcel writes them.
        setId(in.readLong());
        cashlessTagId = in.readLong();
        promotionId = in.readLong();
        currentQuantity = in.readInt();
        updatedAt = in.readLong();
    }

    public static final Creator<ItemToken> CREATOR = new Creator<ItemToken>() {
        @Override
        public ItemToken createFromParcel(Parcel in) {
            return new ItemToken(in);
        }

        @Override
        public ItemToken[] newArray(int size) {
            return new ItemToken[size];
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

    public long getPromotionId()
    {
        return promotionId;
    }

    public void setPromotionId(long promotionId)
    {
        this.promotionId = promotionId;
    }

    public int getCurrentQuantity()
    {
        return currentQuantity;
    }

    public void setCurrentQuantity(int currentQuantity)
    {
        this.currentQuantity = currentQuantity;
    }

    public long getUpdatedAt()
    {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt)
    {
        this.updatedAt = updatedAt;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeLong(cashlessTagId);
        dest.writeLong(promotionId);
        dest.writeInt(currentQuantity);
        dest.writeLong(updatedAt);
    }

    @Override
    public int compareTo(ItemToken o)
    {
        // Sorts ascending by promotionId and returns 0 exactly when equals is true for two
        // ItemTokens, so sorted sets and hash sets treat tokens alike.
        return Long.compare(this.promotionId, o.getPromotionId());
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ItemToken itemToken = (ItemToken) o;
        // Only promotionId is compared. Tokens {id 1, promotion 7, quantity 2} and {id 5,
        // promotion 7, quantity 9} are equal, so a HashSet keeps only the first one added.
        return promotionId == itemToken.promotionId;
    }

    @Override
    public int hashCode()
    {
        // Must use the same fields as equals
        return Objects.hash(promotionId);
    }
}
