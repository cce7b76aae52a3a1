package com.garbevia.bestring.models.cashless;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Pojo that represents information about {@link ClosedLoop} details
 */
public class ClosedLoop implements Parcelable {
    /**
     * {@link PatronLoadedFunds model}
     */
    private PatronLoadedFunds patronLoadedFunds;
    /**
     * List of {@link SponsorLoadedFunds models}
     */
    private List<SponsorLoadedFunds> sponsorLoadedFunds;
    /**
     * List of {@link ItemToken models}
     */
    private List<ItemToken> itemTokens;

    public ClosedLoop() {
    }

    /**
     * Reads fields in the order writeToParcel writes them: patron loaded funds, then the sponsor
     * funds list, then the item tokens list.
     */
    public ClosedLoop(Parcel in) {
        patronLoadedFunds = in.readParcelable(PatronLoadedFunds.class.getClassLoader());
        // readList fills an existing list, so the lists must exist first
        sponsorLoadedFunds = new ArrayList<>();
        // A null list written by writeList reads back as an empty list, so after unparcelling
        // these lists are never null, even when the sender's were.
        in.readList(sponsorLoadedFunds, SponsorLoadedFunds.class.getClassLoader());
        itemTokens = new ArrayList<>();
        in.readList(itemTokens, ItemToken.class.getClassLoader());
    }

    /**
     * Gets patron loaded funds.
     *
     * @return value of patron loaded funds
     */
    public PatronLoadedFunds getPatronLoadedFunds() {
        return patronLoadedFunds;
    }

    /**
     * Sets patron loaded funds.
     *
     * @param patronLoadedFunds the patron loaded funds value to be assigned to {@link ClosedLoop ClosedLoop} loadable entity
     */
    public void setPatronLoadedFunds(PatronLoadedFunds patronLoadedFunds) {
        this.patronLoadedFunds = patronLoadedFunds;
    }

    /**
     * Gets sponsor loaded funds.
     *
     * @return value of sponsor loaded funds
     */
    public List<SponsorLoadedFunds> getSponsorLoadedFunds() {
        return sponsorLoadedFunds;
    }

    /**
     * Sets sponsor loaded funds.
     *
     * @param sponsorLoadedFunds the sponsor loaded funds value to be assigned to {@link ClosedLoop ClosedLoop} loadable entity
     */
    public void setSponsorLoadedFunds(List<SponsorLoadedFunds> sponsorLoadedFunds) {
        this.sponsorLoadedFunds = sponsorLoadedFunds;
    }

    /**
     * Gets item tokens.
     *
     * @return value of item tokens
     */
    public List<ItemToken> getItemTokens() {
        return itemTokens;
    }

    /**
     * Sets item tokens.
     *
     * @param itemTokens the item tokens value to be assigned to {@link ClosedLoop ClosedLoop} loadable entity
     */
    public void setItemTokens(List<ItemToken> itemTokens) {
        this.itemTokens = itemTokens;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(patronLoadedFunds, flags);
        // writeList writes each element together with its class name. Every element must therefore
        // be a type Parcel can write generically, and here the elements are Parcelable models read
        // back with their matching class loaders.
        dest.writeList(sponsorLoadedFunds);
        dest.writeList(itemTokens);
    }

    public static final Parcelable.Creator<ClosedLoop> CREATOR = new Parcelable.Creator<ClosedLoop>() {
        @Override
        public ClosedLoop createFromParcel(Parcel in) {
            return new ClosedLoop(in);
        }

        @Override
        public ClosedLoop[] newArray(int size) {
            return new ClosedLoop[size];
        }
    };
}
