/*
 * Extends a payment with a cashless tag and patron-funds details. Both are appended to the parcel
 * after the base block, tag first and details second, in the same order on write and read. The tag
 * is transient, which keeps it out of Gson and Java serialization but not out of the Parcel. It
 * therefore survives being passed between components but not a round trip through JSON.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.models.cashless.CashlessTag;

public class OrderPaymentPatronLoadedFunds extends OrderPayment implements Parcelable {

    private transient CashlessTag cashlessTag;

    private PatronLoadedFundsInformation patronLoadedFundsInformation;

    /**
     * Only the details object is created here. The tag stays null until setCashlessTag is called,
     * and writeParcelable and readParcelable carry that null through unchanged.
     */
    public OrderPaymentPatronLoadedFunds() {
        this.patronLoadedFundsInformation = new PatronLoadedFundsInformation();
    }

    public OrderPaymentPatronLoadedFunds(Parcel in) {
        super(in);
        this.cashlessTag = in.readParcelable(CashlessTag.class.getClassLoader());
        this.patronLoadedFundsInformation = in.readParcelable(PatronLoadedFundsInformation.class.getClassLoader());
    }

    public CashlessTag getCashlessTag() {
        return cashlessTag;
    }

    public void setCashlessTag(CashlessTag cashlessTag) {
        this.cashlessTag = cashlessTag;
    }

    public PatronLoadedFundsInformation getPatronLoadedFundsInformation() {
        return patronLoadedFundsInformation;
    }

    public void setPatronLoadedFundsInformation(PatronLoadedFundsInformation patronLoadedFundsInformation) {
        this.patronLoadedFundsInformation = patronLoadedFundsInformation;
    }

    /**
     * The append order, tag then details, is the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(cashlessTag, flags);
        dest.writeParcelable(patronLoadedFundsInformation, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderPaymentPatronLoadedFunds> CREATOR = new Creator<OrderPaymentPatronLoadedFunds>() {
        public OrderPaymentPatronLoadedFunds createFromParcel(Parcel in) {
            return new OrderPaymentPatronLoadedFunds(in);
        }

        public OrderPaymentPatronLoadedFunds[] newArray(int size) {
            return new OrderPaymentPatronLoadedFunds[size];
        }
    };
}
