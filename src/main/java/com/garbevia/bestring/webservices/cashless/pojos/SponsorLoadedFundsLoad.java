/*
 * Write-only holder for a funds load: apart from the wristband, every field has a setter and no
 * getter, so values set here cannot be read back through this class.
 */
package com.garbevia.bestring.webservices.cashless.pojos;

import java.math.BigDecimal;

/**
 * Loads a sponsor promotion's funds on a wristband. The id is the wristband's funds entry for that
 * promotion, 0 when it has none yet.
 */
public class SponsorLoadedFundsLoad {

    private long id;
    /**
     * Null until setAmount is called; BigDecimal keeps the amount exact where a double would round
     * it.
     */
    private BigDecimal amount;
    private long promotionId;
    private String reason;
    private Wristband wristband;

    public SponsorLoadedFundsLoad() {}

    public void setId(long id) {
        this.id = id;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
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
