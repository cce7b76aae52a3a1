/*
 * Mutable record of the wristband uid and the sponsor's id and name for one payment. All three
 * start as null or 0 and are set one by one through the setters.
 */
package com.garbevia.bestring.models;

/**
 * The wristband and sponsor behind a sponsor-funds payment.
 */
public class SponsorLoadedFundsInformation {

    private String uid;
    private long sponsorId;
    private String sponsorName;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getSponsorId() {
        return sponsorId;
    }

    public void setSponsorId(long sponsorId) {
        this.sponsorId = sponsorId;
    }

    public String getSponsorName() {
        return sponsorName;
    }

    public void setSponsorName(String sponsorName) {
        this.sponsorName = sponsorName;
    }
}
