/*
 * Models a named location group with a type, a reverse-UID flag and two lists of sponsor
 * promotions, one for loaded funds and one for item tokens. Groups sort by name and print as their
 * name. Parcelling writes the inherited id, the name, the serialized type, the flag as one byte,
 * then both lists. The Parcel constructor reads them back in that order, creating each list before
 * filling it.
 */
package com.garbevia.bestring.models.cashlessapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.LocationGroupType;
import com.garbevia.bestring.models.BaseModel;

import java.util.ArrayList;

public class LocationGroup extends BaseModel implements Comparable<LocationGroup>, Parcelable {

    //region Fields
    private String name;

    private LocationGroupType type;

    private boolean reverseUIDEnabled;

    private ArrayList<SponsorLoadedFundsPromotion> sponsorLoadedFundsPromotions;

    private ArrayList<ItemTokenPromotion> sponsorItemTokenPromotions;
    //endregion

    //region Contructors
    public LocationGroup() {
    }
    //endregion

    //region Parcelable implementation
    public LocationGroup(Parcel in){
        setId(in.readLong());
        this.name = in.readString();
        this.type = (LocationGroupType)in.readSerializable();
        // The flag travels as a single byte: writeToParcel writes 1 for true and 0 for false, and
        // any non-zero byte reads back as true.
        this.reverseUIDEnabled = in.readByte() != 0;
        // Each list is created first because readList fills a given list. The lists must be read
        // in the order they were written: funds promotions before item token promotions.
        sponsorLoadedFundsPromotions = new ArrayList<>();
        in.readList(sponsorLoadedFundsPromotions, SponsorLoadedFundsPromotion.class.getClassLoader());
        sponsorItemTokenPromotions = new ArrayList<>();
        in.readList(sponsorItemTokenPromotions, ItemTokenPromotion.class.getClassLoader());
    }

    public static final Creator<LocationGroup> CREATOR = new Creator<LocationGroup>() {
        @Override
        public LocationGroup createFromParcel(Parcel in) {
            return new LocationGroup(in);
        }

        @Override
        public LocationGroup[] newArray(int size) {
            return new LocationGroup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
    //endregion

    //region Getters & Setters
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LocationGroupType getType() {
        return type;
    }

    public void setType(LocationGroupType type) {
        this.type = type;
    }

    public boolean isReverseUIDEnabled() {
        return reverseUIDEnabled;
    }

    public void setReverseUIDEnabled(boolean reverseUIDEnabled) {
        this.reverseUIDEnabled = reverseUIDEnabled;
    }

    public ArrayList<SponsorLoadedFundsPromotion> getSponsorLoadedFundsPromotions() {
        return sponsorLoadedFundsPromotions;
    }

    public void setSponsorLoadedFundsPromotions(ArrayList<SponsorLoadedFundsPromotion> sponsorLoadedFundsPromotions) {
        this.sponsorLoadedFundsPromotions = sponsorLoadedFundsPromotions;
    }

    public ArrayList<ItemTokenPromotion> getSponsorItemTokenPromotions() {
        return sponsorItemTokenPromotions;
    }

    public void setSponsorItemTokenPromotions(ArrayList<ItemTokenPromotion> sponsorItemTokenPromotions) {
        this.sponsorItemTokenPromotions = sponsorItemTokenPromotions;
    }
    //endregion

    @Override
    public int compareTo(LocationGroup o) {
        // Orders by String.compareTo on name, which is case-sensitive: "Zone" sorts before "arena"
        // because uppercase letters have lower char values. Both groups need a name set, since a
        // null name cannot be compared.
        return name.compareTo(o.name);
    }

    @Override
    public String toString() {
        // Returns only the name, so turning a group into text shows its name.
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(this.name);
        dest.writeSerializable(this.type);
        dest.writeByte((byte) (this.reverseUIDEnabled ? 1 : 0));
        dest.writeList(sponsorLoadedFundsPromotions);
        dest.writeList(sponsorItemTokenPromotions);
    }
}
