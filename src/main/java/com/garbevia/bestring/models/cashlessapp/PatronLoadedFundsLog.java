/*
 * Records one entry in a tag's patron-funds history: an action type, a BigDecimal amount, two long
 * timestamps and several strings that name where the entry came from. Unlike the other funds
 * models it keeps its own id rather than inheriting one. Both the enum action and the amount go
 * through Parcel's Serializable path, while the longs and strings use Parcel's typed calls. The
 * Parcel constructor must read values in the same order writeToParcel writes them, and CREATOR
 * hands parcels to that constructor.
 */
package com.garbevia.bestring.models.cashlessapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.cashless.PatronLoadedFundsLogAction;

import java.math.BigDecimal;

public class PatronLoadedFundsLog implements Parcelable {

    /**
     * Own id field, since this class does not extend BaseModel; it is written first and read
     * first.
     */
    private long id;
    /**
     * Kept separate from occurrenceTimestamp so the moment an entry was processed can differ from
     * when it happened.
     */
    private long processedTimestamp;
    private PatronLoadedFundsLogAction action;
    /**
     * BigDecimal keeps the amount exact, unlike the double fields in PatronLoadedFunds.
     */
    private BigDecimal amount;
    private String reference;
    private long occurrenceTimestamp;
    private String tabletGeneratedId;
    private String menuName;
    private String username;


    public PatronLoadedFundsLog() {}


    /**
     * Each read mirrors a write in writeToParcel at the same position, including the interleaving
     * of the occurrence timestamp between the string fields.
     */
    public PatronLoadedFundsLog(Parcel in) {
        id = in.readLong();
        processedTimestamp = in.readLong();
        // The enum is read back as a Serializable and cast; the cast holds only because
        // writeToParcel wrote a PatronLoadedFundsLogAction at this spot.
        action = (PatronLoadedFundsLogAction) in.readSerializable();
        // BigDecimal is Serializable, so it needs no custom encoding; the cast relies on the
        // matching write of amount.
        amount = (BigDecimal) in.readSerializable();
        // writeString and readString carry null, so a missing reference, tablet id, menu name or
        // username comes back null rather than empty.
        reference = in.readString();
        occurrenceTimestamp = in.readLong();
        tabletGeneratedId = in.readString();
        menuName = in.readString();
        username = in.readString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getProcessedTimestamp() {
        return processedTimestamp;
    }

    public void setProcessedTimestamp(long processedTimestamp) {
        this.processedTimestamp = processedTimestamp;
    }

    public PatronLoadedFundsLogAction getAction() {
        return action;
    }

    public void setAction(PatronLoadedFundsLogAction action) {
        this.action = action;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public long getOccurrenceTimestamp() {
        return occurrenceTimestamp;
    }

    public void setOccurrenceTimestamp(long occurrenceTimestamp) {
        this.occurrenceTimestamp = occurrenceTimestamp;
    }

    public String getTabletGeneratedId() {
        return tabletGeneratedId;
    }

    public void setTabletGeneratedId(String tabletGeneratedId) {
        this.tabletGeneratedId = tabletGeneratedId;
    }

    public String getMenuName() { return menuName; }

    public void setMenuName(String menuName) { this.menuName = menuName; }

    public String getUsername() { return username; }

    public void setUsername(String username) { this.username = username; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(processedTimestamp);
        // Serializable is used for both the enum and the BigDecimal because Parcel has no typed
        // method for either.
        dest.writeSerializable(action);
        dest.writeSerializable(amount);
        dest.writeString(reference);
        dest.writeLong(occurrenceTimestamp);
        dest.writeString(tabletGeneratedId);
        dest.writeString(menuName);
        dest.writeString(username);
    }

    /**
     * Android uses this to rebuild entries, including when a WristbandLogs instance reads its list
     * of logs.
     */
    public static final Creator<PatronLoadedFundsLog> CREATOR = new Creator<PatronLoadedFundsLog>() {
        @Override
        public PatronLoadedFundsLog createFromParcel(Parcel in) {
            return new PatronLoadedFundsLog(in);
        }

        @Override
        public PatronLoadedFundsLog[] newArray(int size) {
            return new PatronLoadedFundsLog[size];
        }
    };


}
