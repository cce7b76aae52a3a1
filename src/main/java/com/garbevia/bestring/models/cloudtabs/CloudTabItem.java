/*
 * Turns a shopping cart item into an OrderItem that also carries the cart item's id and its final
 * price, stored as the extended final price.
 */
package com.garbevia.bestring.models.cloudtabs;

import com.garbevia.bestring.models.OrderItem;
import com.garbevia.bestring.models.ShoppingCartItem;

import java.math.BigDecimal;

public class CloudTabItem extends OrderItem {

    private long id;
    /**
     * Holds the cart item's final price as given, without any scaling.
     */
    private BigDecimal extendedFinalPrice;

    public CloudTabItem(ShoppingCartItem product) {
        super(product);
        setId(product.getId());
        setExtendedFinalPrice(product.getFinalPrice());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public BigDecimal getExtendedFinalPrice() {
        return extendedFinalPrice;
    }

    public void setExtendedFinalPrice(BigDecimal extendedFinalPrice) {
        this.extendedFinalPrice = extendedFinalPrice;
    }

}
