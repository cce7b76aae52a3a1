/*
 * Row model of a locally stored card, tied to a location group and matched on partial card digits
 * and expiry. Since unset strings drop out of a search by example, a probe can match loosely.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.CreditCardStatus;

/**
 * A card on the location group's local list (CREDIT_CARD), found by first six, last four and the
 * two-character expiry month and year. The strings stay null until set, because a null field is
 * left out of a search by example.
 */
public class CreditCard extends BaseModel {

    private long locationGroupId;
    /**
     * For example, a probe with firstSix "123456" and lastFour "7890" but no expiry set matches
     * those digits with any expiry.
     */
    private String firstSix;
    private String lastFour;
    /**
     * Two characters each, the same form as the expiry fields of EMVData and EmvSwipeData, e.g.
     * month "07", year "26".
     */
    private String expiryMonth;
    private String expiryYear;
    private String email;
    /**
     * An object field too, so it stays null until set.
     */
    private CreditCardStatus status;

    public long getLocationGroupId() {
        return locationGroupId;
    }

    public void setLocationGroupId(long locationGroupId) {
        this.locationGroupId = locationGroupId;
    }

    public String getFirstSix() {
        return firstSix;
    }

    public void setFirstSix(String firstSix) {
        this.firstSix = firstSix;
    }

    public String getLastFour() {
        return lastFour;
    }

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public void setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public void setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public CreditCardStatus getStatus() {
        return status;
    }

    public void setStatus(CreditCardStatus status) {
        this.status = status;
    }
}
