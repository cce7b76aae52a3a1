/*
 * Write-only holder for an item token load: apart from the wristband, every field has a setter and
 * no getter, so values set here cannot be read back through this class.
 */
package com.garbevia.bestring.webservices.cashless.pojos;

/**
 * Loads a sponsor promotion's item tokens on a wristband. The id is the wristband's token entry
 * for that promotion, 0 when it has none yet.
 */
public class SponsorItemTokensLoad {

    /**
     * Stays 0, the no-entry-yet case, unless setId is called.
     */
    private long id;
    private int quantity;
    private long promotionId;
    private String reason;
    private Wristband wristband;

    public SponsorItemTokensLoad() {}

    public void setId(long id) {
        this.id = id;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setPromotionId(long promotionId) {
        this.promotionId = promotionId;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public Wristband getWristband() {
        return wristband;
    }

    public void setWristband(Wristband wristband) {
        this.wristband = wristband;
    }
}
