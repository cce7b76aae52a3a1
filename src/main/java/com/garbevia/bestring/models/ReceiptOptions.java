/*
 * Per-menu receipt configuration covers whether receipts print, the address lines, header and
 * footer text, a logo image, the default receipt kind, which tenders print and how many copies go
 * to the merchant and the customer. clone gives a shallow copy whose scalar and String fields can
 * be changed without touching the source.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.ReceiptType;
import com.garbevia.bestring.enums.TenderType;

import java.util.List;

/**
 * Receipt settings of a menu: texts, logo, default receipt, printable tenders and copies.
 */
public class ReceiptOptions extends BaseModel implements Cloneable {

    private long menuId;

    private boolean enabled;

    private String address1;

    private String address2;

    private String header;

    private String footer;

    /**
     * Base64 image.
     */
    private String logo;

    private ReceiptType defaultReceiptType;

    /**
     * This is the only mutable reference field, so a clone and its source hold the same list.
     * Adding or removing a tender in one shows in the other.
     */
    private List<TenderType> printableTenders;

    /**
     * Copy counts are plain ints with no range check, so zero or negative values are stored as
     * given.
     */
    private int merchantCopies;

    private int customerCopies;

    public long getMenuId() {
        return menuId;
    }

    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public ReceiptType getDefaultReceiptType() {
        return defaultReceiptType;
    }

    public void setDefaultReceiptType(ReceiptType defaultReceiptType) {
        this.defaultReceiptType = defaultReceiptType;
    }

    public List<TenderType> getPrintableTenders() {
        return printableTenders;
    }

    public void setPrintableTenders(List<TenderType> printableTenders) {
        this.printableTenders = printableTenders;
    }

    public int getMerchantCopies() {
        return merchantCopies;
    }

    public void setMerchantCopies(int merchantCopies) {
        this.merchantCopies = merchantCopies;
    }

    public int getCustomerCopies() {
        return customerCopies;
    }

    public void setCustomerCopies(int customerCopies) {
        this.customerCopies = customerCopies;
    }

    /**
     * A field copy; the list of printable tenders is shared.
     */
    @Override
    public ReceiptOptions clone() {
        // The cast narrows the return type to ReceiptOptions, and the catch turns the checked
        // exception into an AssertionError, so callers need no try block.
        try {
            return (ReceiptOptions) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
