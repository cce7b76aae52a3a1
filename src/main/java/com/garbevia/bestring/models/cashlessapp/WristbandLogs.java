/*
 * Groups three per-wristband log lists (patron-funds logs, sponsor-funds logs and item-token logs)
 * into one object that can be passed through Android Parcels. The no-argument constructor starts
 * with three empty lists, so the getters return non-null lists until a setter replaces one.
 * writeToParcel writes the lists in a fixed order, and the Parcel constructor reads them back in
 * that order, each with its element class's loader.
 */
package com.garbevia.bestring.models.cashlessapp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class WristbandLogs implements Parcelable {

    private List<PatronLoadedFundsLog> patronLoadedFundsLogs;
    private List<SponsorLoadedFundsLog> sponsorLoadedFundsLogs;
    private List<ItemTokenLog> itemTokenLogs;


    /**
     * Starting with empty lists means callers can add entries straight away without a null check.
     */
    public WristbandLogs() {
        patronLoadedFundsLogs = new ArrayList<>();
        sponsorLoadedFundsLogs = new ArrayList<>();
        itemTokenLogs = new ArrayList<>();
    }


    /**
     * Each list is read with the class loader of its element type so Parcel can find that type's
     * CREATOR when it rebuilds the elements; the read order matches writeToParcel.
     */
    public WristbandLogs(Parcel in) {
        // If a null list was written, readArrayList returns null here, so a parcelled instance may
        // carry null lists that the no-argument constructor never produces.
        patronLoadedFundsLogs = in.readArrayList(PatronLoadedFundsLog.class.getClassLoader());
        sponsorLoadedFundsLogs = in.readArrayList(SponsorLoadedFundsLog.class.getClassLoader());
        itemTokenLogs = in.readArrayList(ItemTokenLog.class.getClassLoader());
    }

    public List<PatronLoadedFundsLog> getPatronLoadedFundsLogs() {
        return patronLoadedFundsLogs;
    }

    /**
     * Setters store the given list itself, so later changes the caller makes to that list show
     * through this object.
     */
    public void setPatronLoadedFundsLogs(List<PatronLoadedFundsLog> patronLoadedFundsLogs) {
        this.patronLoadedFundsLogs = patronLoadedFundsLogs;
    }

    public List<SponsorLoadedFundsLog> getSponsorLoadedFundsLogs() {
        return sponsorLoadedFundsLogs;
    }

    public void setSponsorLoadedFundsLogs(List<SponsorLoadedFundsLog> sponsorLoadedFundsLogs) {
        this.sponsorLoadedFundsLogs = sponsorLoadedFundsLogs;
    }

    public List<ItemTokenLog> getItemTokenLogs() { return itemTokenLogs; }

    public void setItemTokenLogs(List<ItemTokenLog> itemTokenLogs) { this.itemTokenLogs = itemTokenLogs; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList records each element's type with its value, which is why each element must be
        // something Parcel can write, such as a Parcelable.
        dest.writeList(patronLoadedFundsLogs);
        dest.writeList(sponsorLoadedFundsLogs);
        dest.writeList(itemTokenLogs);
    }

    public static final Creator<WristbandLogs> CREATOR = new Creator<WristbandLogs>() {
        @Override
        public WristbandLogs createFromParcel(Parcel in) {
            return new WristbandLogs(in);
        }

        @Override
        public WristbandLogs[] newArray(int size) {
            return new WristbandLogs[size];
        }
    };
}
