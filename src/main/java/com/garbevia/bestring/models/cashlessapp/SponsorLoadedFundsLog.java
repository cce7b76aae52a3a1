/*
 * One logged action on sponsor funds: when it was processed and when it happened, the action,
 * amount, promotion name, reason, tablet-generated id, menu and user. It moves between Android
 * components as a Parcelable, with writeToParcel and the Parcel constructor handling the same nine
 * fields in the same order, and CREATOR rebuilds it on the receiving side. With no setters, its
 * values cannot change once it is built.
 */
package com.garbevia.bestring.models.cashlessapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.cashless.PatronLoadedFundsLogAction;

import java.math.BigDecimal;

/**
 * One action on a sponsor's loaded funds on a wristband, laid out like {@link PatronLoadedFundsLog}
 * plus the promotion name, with a reason instead of a reference.
 */
public class SponsorLoadedFundsLog implements Parcelable {

    private long processedTimestamp;
    private PatronLoadedFundsLogAction action;
    private BigDecimal amount;
    private String promotionName;
    private String reason;
    private long occurrenceTimestamp;
    private String tabletGeneratedId;
    private String menuName;
    private String username;

    /**
     * Leaves every field null or zero. With no setters, only the Parcel constructor or code that
     * reads the fields directly can fill it.
     */
    public SponsorLoadedFundsLog() {}

    /**
     * Read order mirrors writeToParcel.
     */
    public SponsorLoadedFundsLog(Parcel in) {
        processedTimestamp = in.readLong();
        // The enum and the BigDecimal go through readSerializable, which returns Object and so
        // needs these casts. A null written on the other side comes back as null.
        action = (PatronLoadedFundsLogAction) in.readSerializable();
        amount = (BigDecimal) in.readSerializable();
        promotionName = in.readString();
        reason = in.readString();
        occurrenceTimestamp = in.readLong();
        tabletGeneratedId = in.readString();
        menuName = in.readString();
        username = in.readString();
    }

    public long getProcessedTimestamp() {
        return processedTimestamp;
    }

    public PatronLoadedFundsLogAction getAction() {
        return action;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public String getReason() {
        return reason;
    }

    public long getOccurrenceTimestamp() {
        return occurrenceTimestamp;
    }

    public String getTabletGeneratedId() {
        return tabletGeneratedId;
    }

    public String getMenuName() { return menuName; }

    public String getUsername() { return username; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(processedTimestamp);
        dest.writeSerializable(action);
        // BigDecimal is Serializable, so both its unscaled value and its scale survive: 12.50
        // comes back as 12.50, not 12.5.
        dest.writeSerializable(amount);
        dest.writeString(promotionName);
        dest.writeString(reason);
        dest.writeLong(occurrenceTimestamp);
        dest.writeString(tabletGeneratedId);
        dest.writeString(menuName);
        dest.writeString(username);
    }

    public static final Creator<SponsorLoadedFundsLog> CREATOR = new Creator<SponsorLoadedFundsLog>() {
        @Override
        public SponsorLoadedFundsLog createFromParcel(Parcel in) {
            return new SponsorLoadedFundsLog(in);
        }

        @Override
        public SponsorLoadedFundsLog[] newArray(int size) {
            return new SponsorLoadedFundsLog[size];
        }
    };
}
