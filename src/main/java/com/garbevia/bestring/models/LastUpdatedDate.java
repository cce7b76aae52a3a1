/*
 * Keeps, for one company and location group, the server's last update stamp for three downloaded
 * lists: users, credit cards and cashless tags. The stamps stay as the server's strings and are
 * never parsed here, so their format is whatever the server sent.
 */
package com.garbevia.bestring.models;

/**
 * The server's last update stamps of the lists downloaded for one company and location group.
 */
public class LastUpdatedDate extends BaseModel {

    private long companyId;

    private long locationGroupId;

    /**
     * Null until set; each list keeps its own stamp, so one can change without the others.
     */
    private String usersDate;

    private String creditCardListDate;

    private String cashlessTagListDate;

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public long getLocationGroupId() {
        return locationGroupId;
    }

    public void setLocationGroupId(long locationGroupId) {
        this.locationGroupId = locationGroupId;
    }

    public String getUsersDate() {
        return usersDate;
    }

    public void setUsersDate(String usersDate) {
        this.usersDate = usersDate;
    }

    public String getCreditCardListDate() {
        return creditCardListDate;
    }

    public void setCreditCardListDate(String creditCardListDate) {
        this.creditCardListDate = creditCardListDate;
    }

    public String getCashlessTagListDate() {
        return cashlessTagListDate;
    }

    public void setCashlessTagListDate(String cashlessTagListDate) {
        this.cashlessTagListDate = cashlessTagListDate;
    }
}
