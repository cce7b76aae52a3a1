/*
 * Read-only view of a payment the server stores on a cloud tab. orderPaymentTabletGeneratedId
 * links it back to the tablet's payment. Only partial card details are kept: the first six and
 * last four digits, expiry, cardholder name and card brand.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.CreditCardType;
import com.garbevia.bestring.enums.StoredCloudTabPaymentStatus;

/**
 * A payment the server holds on a cloud tab, as returned with the full tab. expirationDate reads
 * "MM/YY".
 */
public class StoredCloudTabPayment extends BaseModel {

    private String orderPaymentTabletGeneratedId;
    private StoredCloudTabPaymentStatus status;
    private CreditCardType creditCardType;
    private String lastFourDigits;
    private String firstSixDigits;
    private String expirationDate;
    private String nameOnCard;

    public String getOrderPaymentTabletGeneratedId() {
        return orderPaymentTabletGeneratedId;
    }

    public StoredCloudTabPaymentStatus getStatus() {
        return status;
    }

    public CreditCardType getCreditCardType() {
        return creditCardType;
    }

    public String getLastFourDigits() {
        return lastFourDigits;
    }

    public String getFirstSixDigits() {
        return firstSixDigits;
    }

    /**
     * The expiry is kept as text and never parsed, so any check of the month or year is left to
     * whoever reads the string.
     */
    public String getExpirationDate() {
        return expirationDate;
    }

    public String getNameOnCard() {
        return nameOnCard;
    }
}
