/*
 * Describes one logged action on item tokens and parcels itself between Android components. Each
 * log holds the action type, quantity, promotion, two timestamps, and the menu, order item, user
 * and reason strings attached to it. It keeps its own id field and accessors rather than extending
 * the shared base model used by the other classes here. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, which here matches declaration order: longs, a
 * serialized enum, an int, then a run of longs and strings.
 */
package com.garbevia.bestring.models.cashlessapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.cashless.ItemTokenLogAction;

public class ItemTokenLog implements Parcelable
{
    private long id;

    /**
     * Stored and parcelled as a raw long alongside occurrenceTimestamp; nothing here relates or
     * converts the two.
     */
    private long processedTimestamp;

    private ItemTokenLogAction action;

    private int quantity;

    private long promotionId;

    private String promotionName;

    private long occurrenceTimestamp;

    private String tabletGeneratedId;

    private String menuName;

    private String orderItemName;

    private String username;

    private String reason;

    public ItemTokenLog()
    {
    }

    public ItemTokenLog(Parcel in)
    {
        // The strings from promotionName to reason sit after and between longs. Adding a field
        // without updating both this constructor and writeToParcel shifts every later read and
        // corrupts the values.
        this.id = in.readLong();
        this.processedTimestamp = in.readLong();
        // The action enum arrives through Java serialization, so a null action survives the round
        // trip.
        this.action = (ItemTokenLogAction)in.readSerializable();
        this.quantity = in.readInt();
        this.promotionId = in.readLong();
        this.promotionName = in.readString();
        this.occurrenceTimestamp = in.readLong();
        this.tabletGeneratedId = in.readString();
        this.menuName = in.readString();
        this.orderItemName = in.readString();
        this.username = in.readString();
        this.reason = in.readString();
    }

    /**
     * Android looks up this exact public static field to rebuild logs from a Parcel and to
     * allocate arrays of them.
     */
    public static final Creator<ItemTokenLog> CREATOR = new Creator<ItemTokenLog>() {
        @Override
        public ItemTokenLog createFromParcel(Parcel in) {
            return new ItemTokenLog(in);
        }

        @Override
        public ItemTokenLog[] newArray(int size) {
            return new ItemTokenLog[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public long getProcessedTimestamp()
    {
        return processedTimestamp;
    }

    public void setProcessedTimestamp(long processedTimestamp)
    {
        this.processedTimestamp = processedTimestamp;
    }

    public ItemTokenLogAction getAction()
    {
        return action;
    }

    public void setAction(ItemTokenLogAction action)
    {
        this.action = action;
    }

    public int getQuantity()
    {
        return quantity;
    }

    public void setQuantity(int quantity)
    {
        this.quantity = quantity;
    }

    public long getPromotionId()
    {
        return promotionId;
    }

    public void setPromotionId(long promotionId)
    {
        this.promotionId = promotionId;
    }

    public String getPromotionName()
    {
        return promotionName;
    }

    public void setPromotionName(String promotionName)
    {
        this.promotionName = promotionName;
    }

    public long getOccurrenceTimestamp()
    {
        return occurrenceTimestamp;
    }

    public void setOccurrenceTimestamp(long occurrenceTimestamp)
    {
        this.occurrenceTimestamp = occurrenceTimestamp;
    }

    public String getTabletGeneratedId()
    {
        return tabletGeneratedId;
    }

    public void setTabletGeneratedId(String tabletGeneratedId)
    {
        this.tabletGeneratedId = tabletGeneratedId;
    }

    public String getMenuName()
    {
        return menuName;
    }

    public void setMenuName(String menuName)
    {
        this.menuName = menuName;
    }

    public String getOrderItemName()
    {
        return orderItemName;
    }

    public void setOrderItemName(String orderItemName)
    {
        this.orderItemName = orderItemName;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getReason()
    {
        return reason;
    }

    public void setReason(String reason)
    {
        this.reason = reason;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the class's own id field, not an inherited one, as the first long the constructor
        // reads.
        dest.writeLong(this.id);
        dest.writeLong(this.processedTimestamp);
        dest.writeSerializable(this.action);
        dest.writeInt(this.quantity);
        dest.writeLong(this.promotionId);
        dest.writeString(this.promotionName);
        dest.writeLong(this.occurrenceTimestamp);
        dest.writeString(this.tabletGeneratedId);
        dest.writeString(this.menuName);
        dest.writeString(this.orderItemName);
        dest.writeString(this.username);
        dest.writeString(this.reason);
    }
}
