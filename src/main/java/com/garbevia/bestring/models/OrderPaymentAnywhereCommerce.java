/*
 * Extends OrderPayment with one mutable slot for the reader's swipe data, which is set after the
 * swipe and read back through its getter.
 */
package com.garbevia.bestring.models;

/**
 * A card swiped through the reader. emvSwipeData is null until a swipe. Like the card payment, it
 * comes back from a Parcel as a plain OrderPayment, without the swipe data.
 */
public class OrderPaymentAnywhereCommerce extends OrderPayment {

    private EmvSwipeData emvSwipeData;

    public EmvSwipeData getEmvSwipeData() {
        return emvSwipeData;
    }

    public void setEmvSwipeData(EmvSwipeData emvSwipeData) {
        this.emvSwipeData = emvSwipeData;
    }
}
