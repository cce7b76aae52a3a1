/*
 * Read-only form of one line of a downloaded cloud tab: the product and its class, an optional
 * custom description, the unit price and tax rate, the quantity and extended final price, the
 * status, and three nested lists. Modifiers use CloudTabItemModifier and combo parts use
 * FullCloudTabSubItem, which carries its own modifiers, so a whole item tree arrives in one
 * object. It has no setters, so the fields are filled reflectively.
 */
package com.garbevia.bestring.models.cloudtabs;

import com.garbevia.bestring.enums.ProductClass;
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.models.OrderItemDiscount;

import java.math.BigDecimal;
import java.util.List;

/**
 * An item of a downloaded cloud tab, as sent by the server. Discounts, modifiers and sub items may
 * be absent.
 */
public class FullCloudTabItem {

    private long id;
    private long productId;
    private ProductClass productClass;
    private String customDescription;
    /**
     * The tax rate is a double while every amount is a BigDecimal.
     */
    private double taxRate;
    private BigDecimal price;
    private ProductStatus status;
    private List<OrderItemDiscount> discounts;
    private BigDecimal extendedFinalPrice;
    private int quantity;
    private List<CloudTabItemModifier> modifiers;
    private List<FullCloudTabSubItem> subItems;

    public long getId() {
        return id;
    }

    public long getProductId() {
        return productId;
    }

    public ProductClass getProductClass() {
        return productClass;
    }

    public String getCustomDescription() {
        return customDescription;
    }

    public double getTaxRate() {
        return taxRate;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public ProductStatus getStatus() {
        return status;
    }

    public List<OrderItemDiscount> getDiscounts() {
        return discounts;
    }

    public BigDecimal getExtendedFinalPrice() {
        return extendedFinalPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public List<CloudTabItemModifier> getModifiers() {
        return modifiers;
    }

    public List<FullCloudTabSubItem> getSubItems() {
        return subItems;
    }
}
