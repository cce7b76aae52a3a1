/*
 * Names a trait within a menu and carries its BaseModel id, menu id and name across Android
 * components as a Parcelable. The three values are written and read in the same order.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Trait extends BaseModel implements Parcelable {

    private long menuId;

    private String name;

    public Trait() {
        super();
    }

    /**
     * Reads id, menuId, then name, mirroring writeToParcel; the id goes through setId inherited
     * from BaseModel.
     */
    public Trait(Parcel src) {
        setId(src.readLong());
        setMenuId(src.readLong());
        setName(src.readString());
    }

    public long getMenuId() {
        return menuId;
    }

    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeLong(getMenuId());
        // A null name is written and read back as null.
        dest.writeString(getName());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Trait> CREATOR = new Creator<Trait>() {
        @Override
        public Trait createFromParcel(Parcel in) {
            return new Trait(in);
        }

        @Override
        public Trait[] newArray(int size) {
            return new Trait[size];
        }
    };
}
