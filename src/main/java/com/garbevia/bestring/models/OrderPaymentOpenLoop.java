/*
 * Extends a payment with open-loop details, which are appended to the parcel after the base block.
 * writeToParcel calls super first and the Parcel constructor calls super(in) before reading the
 * details, so both methods must keep this order.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderPaymentOpenLoop extends OrderPayment implements Parcelable {

    private OpenLoopInformation openLoopInformation;

    /**
     * Starts with an empty information object, so getOpenLoopInformation returns non-null on a new
     * payment.
     */
    public OrderPaymentOpenLoop() {
        this.openLoopInformation = new OpenLoopInformation();
    }

    public OrderPaymentOpenLoop(Parcel in) {
        super(in);
        this.openLoopInformation = in.readParcelable(OpenLoopInformation.class.getClassLoader());
    }

    public OpenLoopInformation getOpenLoopInformation() {
        return openLoopInformation;
    }

    public void setOpenLoopInformation(OpenLoopInformation openLoopInformation) {
        this.openLoopInformation = openLoopInformation;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(openLoopInformation, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderPaymentOpenLoop> CREATOR = new Creator<OrderPaymentOpenLoop>() {
        public OrderPaymentOpenLoop createFromParcel(Parcel in) {
            return new OrderPaymentOpenLoop(in);
        }

        public OrderPaymentOpenLoop[] newArray(int size) {
            return new OrderPaymentOpenLoop[size];
        }
    };
}
