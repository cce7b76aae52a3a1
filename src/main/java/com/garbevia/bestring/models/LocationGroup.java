/*
 * Holds the settings of a location group, read with Gson as the SerializedName annotation shows:
 * name, logo, promotions, coupons, custom fees, and flags for surcharge and cash-discount labels,
 * fixed tips, signatures and QR codes. Both ordering and string form come from the name alone, so
 * sorting groups sorts them by name, and toString returns that name.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.LocationGroupType;
import com.garbevia.bestring.models.cashlessapp.ItemTokenPromotion;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Represents a location group.
 */
public class LocationGroup extends BaseModel implements Comparable<LocationGroup> {

    /**
     * Serves as the sort key and the string form, and must be non-null for compareTo to work.
     */
    private String name;
    private LocationGroupType type;
    private String logo;
    private boolean reverseUIDEnabled;
    /**
     * When read with Gson, a list missing from the data stays null because no field has an
     * initializer, so callers must check for null before iterating.
     */
    private List<Promotion> promotions;
    private List<ItemTokenPromotion> sponsorItemTokenPromotions;
    private List<Coupon> coupons;
    private List<CustomFee> customFees;
    /**
     * The JSON key userCreationFromTabletEnabled maps to this field. The Java field can be renamed
     * freely, but changing the annotation value breaks the mapping.
     */
    @SerializedName(value="userCreationFromTabletEnabled")
    private boolean userCreationEnabled;
    private boolean active;
    /**
     * Each display name is paired with an enabled flag, but they are stored independently, and
     * nothing here checks that a name is present when its flag is true.
     */
    private String surchargeDisplayName;
    private boolean surchargeDisplayNameEnabled;
    private String cashDiscountDisplayName;
    private boolean cashDiscountDisplayNameEnabled;
    private boolean fixedTipEnabled;
    /**
     * Read alongside fixedTipEnabled; no range is enforced here.
     */
    private double fixedTipPercentage;
    private boolean forceDisableSignature;
    private boolean generateQRCEnabled;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LocationGroupType getType() {
        return type;
    }

    public void setType(LocationGroupType type) {
        this.type = type;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public boolean isReverseUIDEnabled() {
        return reverseUIDEnabled;
    }

    public void setReverseUIDEnabled(boolean reverseUIDEnabled) {
        this.reverseUIDEnabled = reverseUIDEnabled;
    }

    public List<Promotion> getPromotions() {
        return promotions;
    }

    public void setPromotions(List<Promotion> promotions) {
        this.promotions = promotions;
    }

    public List<ItemTokenPromotion> getSponsorItemTokenPromotions() {
        return sponsorItemTokenPromotions;
    }

    public void setSponsorItemTokenPromotions(List<ItemTokenPromotion> sponsorItemTokenPromotions) {
        this.sponsorItemTokenPromotions = sponsorItemTokenPromotions;
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
    }

    public List<CustomFee> getCustomFees() {
        return customFees;
    }

    public void setCustomFees(List<CustomFee> customFees) {
        this.customFees = customFees;
    }

    public boolean isUserCreationEnabled() {
        return userCreationEnabled;
    }

    public void setUserCreationEnabled(boolean userCreationEnabled) {
        this.userCreationEnabled = userCreationEnabled;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getSurchargeDisplayName() {
        return surchargeDisplayName;
    }

    public void setSurchargeDisplayName(String surchargeDisplayName) {
        this.surchargeDisplayName = surchargeDisplayName;
    }

    public boolean isSurchargeDisplayNameEnabled() {
        return surchargeDisplayNameEnabled;
    }

    public void setSurchargeDisplayNameEnabled(boolean surchargeDisplayNameEnabled) {
        this.surchargeDisplayNameEnabled = surchargeDisplayNameEnabled;
    }

    public boolean isCashDiscountDisplayNameEnabled() {
        return cashDiscountDisplayNameEnabled;
    }

    public void setCashDiscountDisplayNameEnabled(boolean cashDiscountDisplayNameEnabled) {
        this.cashDiscountDisplayNameEnabled = cashDiscountDisplayNameEnabled;
    }

    public String getCashDiscountDisplayName() {
        return cashDiscountDisplayName;
    }

    public void setCashDiscountDisplayName(String cashDiscountDisplayName) {
        this.cashDiscountDisplayName = cashDiscountDisplayName;
    }

    public boolean isFixedTipEnabled() {
        return fixedTipEnabled;
    }

    public void setFixedTipEnabled(boolean fixedTipEnabled) {
        this.fixedTipEnabled = fixedTipEnabled;
    }

    public double getFixedTipPercentage() {
        return fixedTipPercentage;
    }

    public void setFixedTipPercentage(double fixedTipPercentage) {
        this.fixedTipPercentage = fixedTipPercentage;
    }

    public boolean isForceDisableSignature() {
        return forceDisableSignature;
    }

    public void setForceDisableSignature(boolean forceDisableSignature) {
        this.forceDisableSignature = forceDisableSignature;
    }

    public boolean isGenerateQRCEnabled() {
        return generateQRCEnabled;
    }

    public void setGenerateQRCEnabled(boolean generateQRCEnabled) {
        this.generateQRCEnabled = generateQRCEnabled;
    }

    /**
     * Compares names with String.compareTo, which is case-sensitive by UTF-16 code unit, so "Zeta"
     * sorts before "alpha". A null name on either side throws NullPointerException, and two
     * different groups with equal names compare as 0.
     */
    @Override
    public int compareTo(LocationGroup locationGroup) {
        return this.name.compareTo(locationGroup.name);
    }

    /**
     * Returns the name itself, which is null if it was never set.
     */
    @Override
    public String toString() {
        return this.name;
    }
}
