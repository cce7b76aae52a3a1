/*
 * Adds to the generic tender attributes the sponsor ids a tender accepts, kept in two forms: as
 * text and as a list. Neither setter updates the other, so whoever changes one form must bring the
 * other into line.
 */
package com.garbevia.bestring.models;

import java.util.List;

/**
 * The allowed sponsor ids, both as the comma-separated text stored in SQLite ("12,40") and as the
 * list rebuilt from it on load.
 */
public class SponsorLoadedFundsTenderType extends GenericTenderAttributes {

    private String allowedSponsors;
    private List<Long> sponsorIds;

    public String getAllowedSponsors() {
        return allowedSponsors;
    }

    public void setAllowedSponsors(String allowedSponsors) {
        this.allowedSponsors = allowedSponsors;
    }

    public List<Long> getSponsorIds() {
        return sponsorIds;
    }

    public void setSponsorIds(List<Long> sponsorIds) {
        this.sponsorIds = sponsorIds;
    }
}
