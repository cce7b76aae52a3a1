/*
 * Write-only part of a wristband registration, filled through setters. A typed card goes in
 * creditCardInfo and a swiped card in emvSwipeData, alongside the CVV, billing address and zip
 * code. Each card source stays null unless its setter is called, so a registration built from a
 * swipe leaves creditCardInfo null.
 */
package com.garbevia.bestring.models.cashlessapp;

import com.garbevia.bestring.models.EmvSwipeData;

/**
 * Open loop part of a wristband registration: either a typed card or the swipe data, with the
 * encrypted CVV and the billing address.
 */
public class OpenLoopRegistration {

    private String cvv;
    private String billingAddress;
    private String billingZipCode;
    private CreditCardInfo creditCardInfo;
    private EmvSwipeData emvSwipeData;

    public OpenLoopRegistration() {}

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    public void setBillingZipCode(String billingZipCode) {
        this.billingZipCode = billingZipCode;
    }

    public void setCreditCardInfo(CreditCardInfo creditCardInfo) {
        this.creditCardInfo = creditCardInfo;
    }

    public void setEmvSwipeData(EmvSwipeData emvSwipeData) {
        this.emvSwipeData = emvSwipeData;
    }
}
