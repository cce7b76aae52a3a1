/*
 * Wraps a Modifier chosen for a cart item and fixes its price when it is built, using the tax rate
 * of the item it belongs to. Totals multiply that stored price by a quantity. Sorting goes by
 * modifier id. Equality and hashing use the modifier alone, so list lookups in the cart match on
 * the modifier whatever price was stored. Cart text shows the price suffix only for positive
 * prices, in the ShoppingCart singleton's currency.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.math.BigDecimal;
import java.util.Objects;

public class ShoppingCartItemModifier implements Comparable<ShoppingCartItemModifier> {

    private Modifier modifier;
    private BigDecimal finalPrice;

    public ShoppingCartItemModifier(){

    }

    /**
     * The price is computed once here, so a later change to the parent's tax rate does not update
     * it.
     */
    public ShoppingCartItemModifier(Modifier modifier, double parentTaxRate) {
        this.modifier = modifier;
        this.finalPrice = modifier.getAdjustedPrice(parentTaxRate);
    }

    public Modifier getModifier() {
        return modifier;
    }

    public void setModifier(Modifier modifier) {
        this.modifier = modifier;
    }

    public BigDecimal getFinalPrice() {
        return finalPrice;
    }

    public void setFinalPrice(BigDecimal finalPrice) {
        this.finalPrice = finalPrice;
    }

    /**
     * No rescaling is done, so the result keeps the scale of finalPrice: 1.50 with quantity 3
     * gives 4.50.
     */
    public BigDecimal getTotalPrice(int quantity){
        return this.finalPrice.multiply(new BigDecimal(quantity));
    }

    @Override
    public int compareTo(ShoppingCartItemModifier other) {
        // Ascending by modifier id.
        return Long.compare(this.modifier.getId(), other.getModifier().getId());
    }

    @Override
    public boolean equals(Object other){
        // finalPrice plays no part, which keeps this consistent with hashCode.
        ShoppingCartItemModifier otherModifier = (ShoppingCartItemModifier)other;
        if(this.modifier.equals(otherModifier.getModifier())){
            return true;
        }
        else return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(modifier);
    }


    /**
     * A zero or negative price shows only the description, with no "+price" suffix.
     */
    public String toStringForCart() {
        String str = "";
        if (finalPrice.compareTo(BigDecimal.ZERO) > 0) {
            str = " +" + DisplayPriceFormatter.format(finalPrice, ShoppingCart.getInstance().getShoppingCartCurrency());
        }
        return modifier.toDescriptionString() + str;
    }

    @Override
    public ShoppingCartItemModifier clone(){
        ShoppingCartItemModifier clone = new ShoppingCartItemModifier();
        clone.setModifier(modifier);
        clone.setFinalPrice(finalPrice);
        return clone;
    }
}
