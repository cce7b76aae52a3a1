/*
 * Lightweight record of one cloud tab for lists and local storage: order id, name, status, item
 * count, grand total, lock flag and icon, plus the menu and location group ids. Unlike the
 * downloaded-tab classes, it has a setter for every field, so it can be built or changed on the
 * tablet before it is stored.
 */
package com.garbevia.bestring.models.cloudtabs;

import com.garbevia.bestring.enums.CloudTabIcon;
import com.garbevia.bestring.enums.TabStatus;
import com.garbevia.bestring.models.BaseModel;

/**
 * Summary of a cloud tab as listed by the server and kept in CLOUD_TAB. The menu and location
 * group ids are not sent by the server; they are set on the tablet.
 */
public class SummarizedCloudTab extends BaseModel {

    private long orderId;
    /**
     * Both ids hold 0 until their setters are called.
     */
    private long menuId;
    private long locationGroupId;
    private String name;
    private TabStatus status;
    private int totalItemsCount;
    /**
     * The total is held as a double, unlike the BigDecimal totals of the request bodies, so an
     * amount such as 0.1 is stored only approximately.
     */
    private double grandTotal;
    private boolean locked;
    private CloudTabIcon icon;

    public SummarizedCloudTab() {}

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getMenuId() {
        return menuId;
    }

    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    public long getLocationGroupId() {
        return locationGroupId;
    }

    public void setLocationGroupId(long locationGroupId) {
        this.locationGroupId = locationGroupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TabStatus getStatus() {
        return status;
    }

    public void setStatus(TabStatus status) {
        this.status = status;
    }

    public int getTotalItemsCount() {
        return totalItemsCount;
    }

    public void setTotalItemsCount(int totalItemsCount) {
        this.totalItemsCount = totalItemsCount;
    }

    public double getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(double grandTotal) {
        this.grandTotal = grandTotal;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public CloudTabIcon getIcon() {
        return icon;
    }

    public void setIcon(CloudTabIcon icon) {
        this.icon = icon;
    }
}
