/*
 * Adds sponsor-funds details to a payment. It declares no Parcel code of its own, so these details
 * are not written by the inherited writeToParcel.
 */
package com.garbevia.bestring.models;

public class OrderPaymentSponsorLoadedFunds extends OrderPayment {
    private SponsorLoadedFundsInformation sponsorLoadedFundsInformation;

    public SponsorLoadedFundsInformation getSponsorLoadedFundsInformation() {
        return sponsorLoadedFundsInformation;
    }

    public void setSponsorLoadedFundsInformation(SponsorLoadedFundsInformation sponsorLoadedFundsInformation) {
        this.sponsorLoadedFundsInformation = sponsorLoadedFundsInformation;
    }
}
