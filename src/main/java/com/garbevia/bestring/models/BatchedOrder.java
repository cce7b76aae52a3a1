/*
 * Queued order row: the order JSON text plus the order id and the menu and location it belongs to,
 * keyed by the BaseModel id.
 */
package com.garbevia.bestring.models;

/**
 * A row of BATCHED_ORDER: an order kept as its Gson JSON until it is uploaded. orderJson is sent
 * as it is, so it stays a String.
 */
public class BatchedOrder extends BaseModel {

    /**
     * The order's own id as text, separate from the row id in BaseModel.
     */
    private String orderId;
    private String orderJson;
    /**
     * Kept outside the JSON, so they can be read without parsing orderJson.
     */
    private long menuId;
    private long locationId;

    public BatchedOrder() {
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderJson() {
        return orderJson;
    }

    public void setOrderJson(String orderJson) {
        this.orderJson = orderJson;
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
}
