/*
 * Pairs a shopping cart item with a price so that a list of them can be sorted by that price.
 */
package com.garbevia.bestring.models;

import java.math.BigDecimal;

public class RegularPricedOrderedShoppingCartItem implements Comparable<RegularPricedOrderedShoppingCartItem> {

    private ShoppingCartItem shoppingCartItem;
    private BigDecimal displayPrice;

    public ShoppingCartItem getShoppingCartItem() {
        return shoppingCartItem;
    }

    public void setShoppingCartItem(ShoppingCartItem shoppingCartItem) {
        this.shoppingCartItem = shoppingCartItem;
    }

    public BigDecimal getDisplayPrice() {
        return displayPrice;
    }

    public void setDisplayPrice(BigDecimal displayPrice) {
        this.displayPrice = displayPrice;
    }

    @Override
    public int compareTo(RegularPricedOrderedShoppingCartItem another) {
        // Sorting is ascending by displayPrice. BigDecimal.compareTo ignores scale, so 2.0 and
        // 2.00 tie. Both displayPrice values must be set.
        return displayPrice.compareTo(another.getDisplayPrice());
    }
}
