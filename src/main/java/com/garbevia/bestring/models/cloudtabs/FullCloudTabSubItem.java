/*
 * Read-only form of one part of a combo item in a downloaded tab: the product, its price and final
 * price, the price change and final price change, a quantity, and optional discounts and
 * modifiers. The modifiers use the same CloudTabItemModifier type as the item level. It has only
 * getters, so its fields are filled reflectively.
 */
package com.garbevia.bestring.models.cloudtabs;

import com.garbevia.bestring.models.OrderItemDiscount;

import java.math.BigDecimal;
import java.util.List;

/**
 * A sub item of a combo in a downloaded cloud tab, as sent by the server. The price change covers
 * all units of the parent item.
 */
public class FullCloudTabSubItem {

    private long id;
    private long productId;
    private String productDescription;
    private BigDecimal price;
    private BigDecimal priceChange;
    private BigDecimal finalPrice;
    /**
     * The sub item keeps its own quantity, separate from the parent item's.
     */
    private int quantity;
    private List<OrderItemDiscount> discounts;
    private BigDecimal finalPriceChange;
    private List<CloudTabItemModifier> modifiers;

    public long getId() {
        return id;
    }

    public long getProductId() {
        return productId;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getPriceChange() {
        return priceChange;
    }

    public BigDecimal getFinalPrice() {
        return finalPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public List<OrderItemDiscount> getDiscounts() {
        return discounts;
    }

    public BigDecimal getFinalPriceChange() {
        return finalPriceChange;
    }

    public List<CloudTabItemModifier> getModifiers() {
        return modifiers;
    }
}
