/*
 * Wraps the sponsor loaded funds list in one object. The setter stores the caller's list itself
 * and the getter returns that same list, so a change made through either is seen by both.
 */
package com.garbevia.bestring.models.cashlessapp;

import java.util.List;

/**
 * One row of the tag details list holding all of the tag's sponsor loaded funds.
 */
public class SponsorLoadedFundsDetails {

    private List<SponsorLoadedFunds> sponsorLoadedFundsList;

    public SponsorLoadedFundsDetails() {}

    public List<SponsorLoadedFunds> getSponsorLoadedFundsList() {
        return sponsorLoadedFundsList;
    }

    public void setSponsorLoadedFundsList(List<SponsorLoadedFunds> sponsorLoadedFundsList) {
        this.sponsorLoadedFundsList = sponsorLoadedFundsList;
    }
}
