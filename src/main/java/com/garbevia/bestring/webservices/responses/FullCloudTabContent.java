/*
 * Read-only snapshot of one cloud tab: Gson sets the private fields and callers read them through
 * getters, as there are no setters. Payments and items arrive nested as their own model types.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.enums.DiningPreference;
import com.garbevia.bestring.enums.TabStatus;
import com.garbevia.bestring.models.StoredCloudTabPayment;
import com.garbevia.bestring.models.cloudtabs.FullCloudTabItem;

import java.math.BigDecimal;
import java.util.List;

/**
 * A whole cloud tab as sent by the server, with its items and stored payments.
 */
public class FullCloudTabContent {

    private long id;
    private long orderId;
    /**
     * String id made on the tablet for the order, kept beside the numeric server orderId.
     */
    private String orderTabletGeneratedId;
    private String name;
    private String orderNote;
    private TabStatus tabStatus;
    private long openTimestamp;
    private int serviceFeeRate;
    private double serviceFeeTaxRate;
    private BigDecimal tip;
    /**
     * Null rather than empty when the reply omits payments; the same holds for items.
     */
    private List<StoredCloudTabPayment> payments;
    private DiningPreference diningPreference;
    /**
     * Update time of this tab; the payment and payment removal replies return a newer one for it.
     */
    private long updatedAt;
    private List<FullCloudTabItem> items;

    public long getId() {
        return id;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getOrderTabletGeneratedId() {
        return orderTabletGeneratedId;
    }

    public String getName() {
        return name;
    }

    public String getOrderNote() {
        return orderNote;
    }

    public TabStatus getTabStatus() {
        return tabStatus;
    }

    public long getOpenTimestamp() {
        return openTimestamp;
    }

    public int getServiceFeeRate() {
        return serviceFeeRate;
    }

    public double getServiceFeeTaxRate() {
        return serviceFeeTaxRate;
    }

    public BigDecimal getTip() {
        return tip;
    }

    public List<StoredCloudTabPayment> getPayments() {
        return payments;
    }

    public DiningPreference getDiningPreference() {
        return diningPreference;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public List<FullCloudTabItem> getItems() {
        return items;
    }
}
