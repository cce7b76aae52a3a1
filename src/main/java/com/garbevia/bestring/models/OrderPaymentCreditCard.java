/*
 * Adds card details to a payment. Its CREATOR builds a base OrderPayment from the parcel, and it
 * declares no writeToParcel of its own, so only the inherited fields go through a Parcel.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderPaymentCreditCard extends OrderPayment {
    private CreditCardInfo creditCardInfo;

    public static final Parcelable.Creator<OrderPayment> CREATOR = new Parcelable.Creator<OrderPayment>() {
        public OrderPayment createFromParcel(Parcel in) {
            return new OrderPayment(in);
        }

        public OrderPayment[] newArray(int size) {
            return new OrderPayment[size];
        }
    };

    public CreditCardInfo getCreditCardInfo() {
        return creditCardInfo;
    }

    public void setCreditCardInfo(CreditCardInfo creditCardInfo) {
        this.creditCardInfo = creditCardInfo;
    }
}
