/*
 * Coupon tender settings: the enabled flag from GenericTenderAttributes plus the allowed coupon
 * ids in two forms that must be kept in step.
 */
package com.garbevia.bestring.models;

import java.util.List;

/**
 * The allowed coupon ids, both as the comma-separated text stored in SQLite ("12,40") and as the
 * list rebuilt from it on load.
 */
public class CouponTenderType extends GenericTenderAttributes {

    private String allowedCoupons;
    /**
     * Nothing here syncs it with allowedCoupons; set both when changing either.
     */
    private List<Long> couponIds;

    public String getAllowedCoupons() {
        return allowedCoupons;
    }

    public void setAllowedCoupons(String allowedCoupons) {
        this.allowedCoupons = allowedCoupons;
    }

    public List<Long> getCouponIds() {
        return couponIds;
    }

    public void setCouponIds(List<Long> couponIds) {
        this.couponIds = couponIds;
    }
}
