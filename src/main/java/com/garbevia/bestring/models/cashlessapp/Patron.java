/*
 * A subclass with no fields of its own, so it reads and writes parcels exactly as the base patron
 * does. Its own CREATOR makes unparcelling return this type and not the base class.
 */
package com.garbevia.bestring.models.cashlessapp;

import android.os.Parcel;

/**
 * Patron a {@link CashlessTag} from the cashless server is registered to: the same fields as the
 * POS side's patron, under the cashless screens' own type.
 */
public class Patron extends com.garbevia.bestring.models.cashless.Patron {

    public Patron() {
    }

    public Patron(Parcel in) {
        super(in);
    }

    public static final Creator<Patron> CREATOR = new Creator<Patron>() {
        @Override
        public Patron createFromParcel(Parcel in) {
            return new Patron(in);
        }

        @Override
        public Patron[] newArray(int size) {
            return new Patron[size];
        }
    };
}
