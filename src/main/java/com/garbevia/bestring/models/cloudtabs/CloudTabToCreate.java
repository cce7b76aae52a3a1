/*
 * Holds the fields for creating a tab in the cloud: identifiers, status, note, service fee and tax
 * figures, totals, tip, icon, items and payments. Callers fill it through setters. Nothing here
 * computes totals or counts from the items, so the caller must set them consistently. Money
 * amounts start at zero and dining preference at NOT_SPECIFIED, while the other reference fields
 * start null.
 */
package com.garbevia.bestring.models.cloudtabs;

import com.garbevia.bestring.enums.CloudTabIcon;
import com.garbevia.bestring.enums.DiningPreference;
import com.garbevia.bestring.enums.TabStatus;
import com.garbevia.bestring.models.OrderPayment;

import java.math.BigDecimal;
import java.util.List;

public class CloudTabToCreate {

    /**
     * No accessor or other code in this class touches appVersion, so every instance keeps this
     * initial string.
     */
    private String appVersion = "6.1.8";
    private String tabletGeneratedId;
    private String name;
    private long tabletId;
    private long menuId;
    private long locationId;
    private long locationGroupId;
    private long userId;
    private long openTimestamp;
    private TabStatus tabStatus;
    private String orderNote;
    /**
     * Service fee, its tax, the taxes total, subtotal, grand total and tip all default to
     * BigDecimal.ZERO. An unset amount therefore reads as zero rather than null, unless a setter
     * passes null.
     */
    private BigDecimal serviceFee = BigDecimal.ZERO;
    /**
     * The fee rate is an int while its tax rate is a double, so a fractional fee rate cannot be
     * stored here.
     */
    private int serviceFeeRate;
    private BigDecimal serviceFeeTax = BigDecimal.ZERO;
    private double serviceFeeTaxRate;
    private BigDecimal taxesTotal = BigDecimal.ZERO;
    private BigDecimal subtotal = BigDecimal.ZERO;
    private BigDecimal grandTotal = BigDecimal.ZERO;
    private BigDecimal tip = BigDecimal.ZERO;
    /**
     * The item count is kept apart from items and is not derived from the list; setting items does
     * not change it.
     */
    private int totalItemsCount;
    private CloudTabIcon icon;
    /**
     * Items are CloudTabItem wrappers that add an id and an extended final price to each order
     * item; the list is null until setItems is called.
     */
    private List<CloudTabItem> items;
    /**
     * Payments are typed as the base OrderPayment, so any subclass, such as CloudTabPayment, can
     * be stored here.
     */
    private List<OrderPayment> payments;
    private DiningPreference diningPreference;

    /**
     * Only the dining preference gets a default here; the other fields keep their initial values.
     */
    public CloudTabToCreate() {
        diningPreference = DiningPreference.NOT_SPECIFIED;
    }

    public String getTabletGeneratedId() {
        return tabletGeneratedId;
    }

    public void setTabletGeneratedId(String tabletGeneratedId) {
        this.tabletGeneratedId = tabletGeneratedId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTabletId() {
        return tabletId;
    }

    public void setTabletId(long tabletId) {
        this.tabletId = tabletId;
    }

    public long getMenuId() {
        return menuId;
    }

    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public long getLocationGroupId() {
        return locationGroupId;
    }

    public void setLocationGroupId(long locationGroupId) {
        this.locationGroupId = locationGroupId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getOpenTimestamp() {
        return openTimestamp;
    }

    public void setOpenTimestamp(long openTimestamp) {
        this.openTimestamp = openTimestamp;
    }

    public TabStatus getTabStatus() {
        return tabStatus;
    }

    public void setTabStatus(TabStatus tabStatus) {
        this.tabStatus = tabStatus;
    }

    public String getOrderNote() {
        return orderNote;
    }

    public void setOrderNote(String orderNote) {
        this.orderNote = orderNote;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public int getServiceFeeRate() {
        return serviceFeeRate;
    }

    public void setServiceFeeRate(int serviceFeeRate) {
        this.serviceFeeRate = serviceFeeRate;
    }

    public BigDecimal getServiceFeeTax() {
        return serviceFeeTax;
    }

    public void setServiceFeeTax(BigDecimal serviceFeeTax) {
        this.serviceFeeTax = serviceFeeTax;
    }

    public double getServiceFeeTaxRate() {
        return serviceFeeTaxRate;
    }

    public void setServiceFeeTaxRate(double serviceFeeTaxRate) {
        this.serviceFeeTaxRate = serviceFeeTaxRate;
    }

    public BigDecimal getTaxesTotal() {
        return taxesTotal;
    }

    public void setTaxesTotal(BigDecimal taxesTotal) {
        this.taxesTotal = taxesTotal;
    }

    public BigDecimal getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public BigDecimal getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(BigDecimal grandTotal) {
        this.grandTotal = grandTotal;
    }

    public BigDecimal getTip() {
        return tip;
    }

    public void setTip(BigDecimal tip) {
        this.tip = tip;
    }

    public int getTotalItemsCount() {
        return totalItemsCount;
    }

    public void setTotalItemsCount(int totalItemsCount) {
        this.totalItemsCount = totalItemsCount;
    }

    public CloudTabIcon getIcon() {
        return icon;
    }

    public void setIcon(CloudTabIcon icon) {
        this.icon = icon;
    }

    public List<CloudTabItem> getItems() {
        return items;
    }

    public void setItems(List<CloudTabItem> items) {
        this.items = items;
    }

    public List<OrderPayment> getPayments() {
        return payments;
    }

    /**
     * Despite the parameter name, any OrderPayment list is accepted and stored as is, without
     * copying.
     */
    public void setPayments(List<OrderPayment> cloudTabPayments) {
        this.payments = cloudTabPayments;
    }

    public DiningPreference getDiningPreference() {
        return diningPreference;
    }

    public void setDiningPreference(DiningPreference diningPreference) {
        this.diningPreference = diningPreference;
    }
}
