/*
 * Extends OrderPayment with one mutable slot for the chip or tap data, set through setEmvData and
 * read back through getEmvData.
 */
package com.garbevia.bestring.models;

/**
 * A chip or tap payment. Like the card payment, it comes back from a Parcel as a plain
 * OrderPayment, without the chip data.
 */
public class OrderPaymentEMV extends OrderPayment {

    private EMVData emvData;

    public EMVData getEmvData() {
        return emvData;
    }

    public void setEmvData(EMVData emvData) {
        this.emvData = emvData;
    }
}
