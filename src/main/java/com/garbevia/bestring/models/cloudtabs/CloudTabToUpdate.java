/*
 * Builds the body that pushes a tablet's changes to a cloud tab. The three-argument constructor
 * copies the totals, fees, status, dining preference, note and update time from a downloaded
 * CloudTab. Callers then set the time, adjust values through the setters and append items to the
 * two lists. Because the getters hand out the lists themselves, whatever is added to them becomes
 * part of this object.
 */
package com.garbevia.bestring.models.cloudtabs;

import com.garbevia.bestring.enums.DiningPreference;
import com.garbevia.bestring.enums.TabStatus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Request body for updating a cloud tab: its totals and status, plus the items to update and the
 * items to create. Both item lists start empty so callers can add to them.
 */
public class CloudTabToUpdate {

    private long tabletId;
    private long userId;
    private BigDecimal grandTotal;
    private int totalItemsCount;
    private BigDecimal taxesTotal;
    private BigDecimal subTotal;
    private TabStatus status;
    private BigDecimal tip;
    private BigDecimal serviceFee;
    private int serviceFeeRate;
    private BigDecimal serviceFeeTax;
    private double serviceFeeTaxRate;
    private long timestamp;
    private long updatedAt;
    private DiningPreference diningPreference;
    private String orderNote;
    /**
     * There is no setter for either list, so getItemsToUpdate and getItemsToCreate always return
     * these same lists, which are never null.
     */
    private List<CloudTabItem> itemsToUpdate = new ArrayList<>();
    private List<CloudTabItem> itemsToCreate = new ArrayList<>();

    public CloudTabToUpdate() {}

    /**
     * Copies the totals and state of a downloaded tab, including a status changed on the tablet.
     */
    public CloudTabToUpdate(CloudTab tab, long tabletId, long userId) {
        // The tablet and user ids come from the arguments rather than from the tab.
        this.tabletId = tabletId;
        this.userId = userId;
        grandTotal = tab.getGrandTotal();
        // Several fields take differently named values: the item count is the tab's products
        // counter, the sub total is its items total and the tip is its tips.
        totalItemsCount = tab.getProductsCounter();
        taxesTotal = tab.getTaxesTotal();
        subTotal = tab.getItemsTotal();
        status = tab.getStatus();
        tip = tab.getTips();
        serviceFee = tab.getServiceFee();
        // The fee rate is held as an int and the fee tax rate as a double.
        serviceFeeRate = tab.getServiceFeeRate();
        serviceFeeTax = tab.getServiceFeeTax();
        serviceFeeTaxRate = tab.getServiceFeeTaxRate();
        diningPreference = tab.getDiningPreference();
        orderNote = tab.getOrderNote();
        // The timestamp is not copied: it stays 0 until setTimestamp is called, and both item
        // lists stay empty until the caller fills them.
        updatedAt = tab.getUpdatedAt();
    }

    public void setTabletId(long tabletId) {
        this.tabletId = tabletId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setGrandTotal(BigDecimal grandTotal) {
        this.grandTotal = grandTotal;
    }

    public void setTotalItemsCount(int totalItemsCount) {
        this.totalItemsCount = totalItemsCount;
    }

    public void setTaxesTotal(BigDecimal taxesTotal) {
        this.taxesTotal = taxesTotal;
    }

    public void setSubTotal(BigDecimal subTotal) {
        this.subTotal = subTotal;
    }

    public void setStatus(TabStatus status) {
        this.status = status;
    }

    public void setTip(BigDecimal tip) {
        this.tip = tip;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public void setServiceFeeRate(int serviceFeeRate) {
        this.serviceFeeRate = serviceFeeRate;
    }

    public void setServiceFeeTax(BigDecimal serviceFeeTax) {
        this.serviceFeeTax = serviceFeeTax;
    }

    public void setServiceFeeTaxRate(double serviceFeeTaxRate) {
        this.serviceFeeTaxRate = serviceFeeTaxRate;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setDiningPreference(DiningPreference diningPreference) {
        this.diningPreference = diningPreference;
    }

    public void setOrderNote(String orderNote) {
        this.orderNote = orderNote;
    }

    public List<CloudTabItem> getItemsToUpdate() {
        return itemsToUpdate;
    }

    public List<CloudTabItem> getItemsToCreate() {
        return itemsToCreate;
    }
}
