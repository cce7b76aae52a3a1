/*
 * Defines an item-token promotion: its name, quantity, status, redemption rule, the product
 * catalog ids it covers and its location group. It parcels the inherited id first, then the
 * scalars and two serialized enums, then the id list and finally the location group id. The Parcel
 * constructor reads them in that same order.
 */
package com.garbevia.bestring.models.cashlessapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.RedemptionRule;
import com.garbevia.bestring.enums.cashless.PromotionStatus;
import com.garbevia.bestring.models.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class ItemTokenPromotion extends BaseModel implements Parcelable
{
    private String name;

    private int quantity;

    private PromotionStatus status;

    private RedemptionRule redemptionRule;

    private List<Long> productCatalogIds;

    private long locationGroupId;

    public ItemTokenPromotion()
    {
    }

    public ItemTokenPromotion(Parcel in)
    {
        setId(in.readLong());
        name = in.readString();
        quantity = in.readInt();
        status = (PromotionStatus)in.readSerializable();
        redemptionRule = (RedemptionRule)in.readSerializable();
        // A fresh list is created because readList fills an existing list rather than returning
        // one, so productCatalogIds is never null after unparcelling.
        productCatalogIds = new ArrayList<>();
        // Each element was written as a boxed Long by Parcel's generic value writer, so Long's
        // class loader is enough to read it back.
        in.readList(productCatalogIds, Long.class.getClassLoader());
        locationGroupId = in.readLong();
    }

    public static final Creator<ItemTokenPromotion> CREATOR = new Creator<ItemTokenPromotion>() {
        @Override
        public ItemTokenPromotion createFromParcel(Parcel in) {
            return new ItemTokenPromotion(in);
        }

        @Override
        public ItemTokenPromotion[] newArray(int size) {
            return new ItemTokenPromotion[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getQuantity()
    {
        return quantity;
    }

    public void setQuantity(int quantity)
    {
        this.quantity = quantity;
    }

    public PromotionStatus getStatus()
    {
        return status;
    }

    public void setStatus(PromotionStatus status)
    {
        this.status = status;
    }

    public RedemptionRule getRedemptionRule()
    {
        return redemptionRule;
    }

    public void setRedemptionRule(RedemptionRule redemptionRule)
    {
        this.redemptionRule = redemptionRule;
    }

    public List<Long> getProductCatalogIds()
    {
        return productCatalogIds;
    }

    public void setProductCatalogIds(List<Long> productCatalogIds)
    {
        this.productCatalogIds = productCatalogIds;
    }

    public long getLocationGroupId()
    {
        return locationGroupId;
    }

    public void setLocationGroupId(long locationGroupId)
    {
        this.locationGroupId = locationGroupId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(name);
        dest.writeInt(quantity);
        dest.writeSerializable(status);
        dest.writeSerializable(redemptionRule);
        // writeList stores the element count and then each Long. The constructor's readList must
        // come at this same position, before locationGroupId.
        dest.writeList(productCatalogIds);
        dest.writeLong(locationGroupId);
    }
}
