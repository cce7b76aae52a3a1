/*
 * Groups the three closed-loop tenders: patron-loaded funds with signed attributes, sponsor-loaded
 * funds and item tokens. It does not extend GenericTenderAttributes, so it has no enabled flag of
 * its own; each part is checked on its own.
 */
package com.garbevia.bestring.models;

/**
 * Closed-loop (wristband) settings of a menu location. When present, all three parts are set.
 */
public class ClosedLoopTenderType {

    private SignedTenderAttributes patronLoadedFunds;
    private SponsorLoadedFundsTenderType sponsorLoadedFunds;
    /**
     * Item tokens, holding the allowed promotion ids.
     */
    private ItemTokenTenderType allItemTokens;

    public SignedTenderAttributes getPatronLoadedFunds() {
        return patronLoadedFunds;
    }

    public void setPatronLoadedFunds(SignedTenderAttributes patronLoadedFunds) {
        this.patronLoadedFunds = patronLoadedFunds;
    }

    public SponsorLoadedFundsTenderType getSponsorLoadedFunds() {
        return sponsorLoadedFunds;
    }

    public void setSponsorLoadedFunds(SponsorLoadedFundsTenderType sponsorLoadedFunds) {
        this.sponsorLoadedFunds = sponsorLoadedFunds;
    }

    public ItemTokenTenderType getAllItemTokens() {
        return allItemTokens;
    }

    public void setAllItemTokens(ItemTokenTenderType allItemTokens) {
        this.allItemTokens = allItemTokens;
    }
}
