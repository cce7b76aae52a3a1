/*
 * Groups what a tag holds on its closed-loop side: one patron-funded balance object, a list of
 * sponsor-funded entries and a list of item tokens. The single object is parcelled with
 * writeParcelable and both lists with writeList, and the Parcel constructor reads them back in
 * that order. Unlike its siblings it has no inherited id.
 */
package com.garbevia.bestring.models.cashlessapp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ClosedLoop implements Parcelable
{
    private PatronLoadedFunds patronLoadedFunds;

    private ArrayList<SponsorLoadedFunds> sponsorLoadedFunds;

    private ArrayList<ItemToken> itemTokens;

    public ClosedLoop()
    {
    }

    public ClosedLoop(Parcel in) {
        patronLoadedFunds = in.readParcelable(PatronLoadedFunds.class.getClassLoader());
        // readArrayList builds a new list, using the given class loader to find each element's
        // CREATOR; a list written as null reads back as null.
        sponsorLoadedFunds = in.readArrayList(SponsorLoadedFunds.class.getClassLoader());
        itemTokens = in.readArrayList(ItemToken.class.getClassLoader());
    }

    public static final Creator<ClosedLoop> CREATOR = new Creator<ClosedLoop>() {
        @Override
        public ClosedLoop createFromParcel(Parcel in) {
            return new ClosedLoop(in);
        }

        @Override
        public ClosedLoop[] newArray(int size) {
            return new ClosedLoop[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    public PatronLoadedFunds getPatronLoadedFunds()
    {
        return patronLoadedFunds;
    }

    public void setPatronLoadedFunds(PatronLoadedFunds patronLoadedFunds)
    {
        this.patronLoadedFunds = patronLoadedFunds;
    }

    public ArrayList<SponsorLoadedFunds> getSponsorLoadedFunds()
    {
        return sponsorLoadedFunds;
    }

    public void setSponsorLoadedFunds(ArrayList<SponsorLoadedFunds> sponsorLoadedFunds)
    {
        this.sponsorLoadedFunds = sponsorLoadedFunds;
    }

    public ArrayList<ItemToken> getItemTokens()
    {
        return itemTokens;
    }

    public void setItemTokens(ArrayList<ItemToken> itemTokens)
    {
        this.itemTokens = itemTokens;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(patronLoadedFunds, flags);
        // Each element goes through Parcel's generic value writer, which records its class so
        // readArrayList can rebuild it.
        dest.writeList(sponsorLoadedFunds);
        dest.writeList(itemTokens);
    }
}
