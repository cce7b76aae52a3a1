/*
 * Item token tender settings: the inherited enabled flag plus the allowed promotion ids, held
 * twice.
 */
package com.garbevia.bestring.models;

import java.util.List;

/**
 * The allowed item token promotion ids, both as the comma-separated text stored in SQLite ("12,40") and as the
 * list rebuilt from it on load.
 */
public class ItemTokenTenderType extends GenericTenderAttributes {

    private String allowedPromotions;
    /**
     * Not kept in step with allowedPromotions here; a change to one needs the other updated too.
     */
    private List<Long> promotionIds;

    public String getAllowedPromotions() {
        return allowedPromotions;
    }

    public void setAllowedPromotions(String allowedPromotions) {
        this.allowedPromotions = allowedPromotions;
    }

    public List<Long> getPromotionIds() {
        return promotionIds;
    }

    public void setPromotionIds(List<Long> promotionIds) {
        this.promotionIds = promotionIds;
    }
}
