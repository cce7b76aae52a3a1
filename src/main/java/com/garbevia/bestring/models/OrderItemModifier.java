/*
 * Turns a cart modifier into the order's own copy. It takes the menu modifier's id, trait, action,
 * placement, price and description, and fixes the cart's unit and total prices at six decimals.
 * getDescriptionToPrint then builds the receipt line from the stored description and unit price
 * alone, without going back to the menu or the cart.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.ModifierAction;
import com.garbevia.bestring.enums.ModifierPlacement;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A modifier of an order item. Everything a receipt prints is kept in fields, because reprints
 * read the order back from its JSON.
 */
public class OrderItemModifier {

    private long modifierId;
    private long traitId;
    private String traitName;
    private ModifierAction action;
    private ModifierPlacement placement;
    private BigDecimal price;
    private BigDecimal finalPrice;
    private int quantity;
    private BigDecimal totalPrice;
    private String description;

    /**
     * Leaves every field null or zero. Whatever fills the fields must set finalPrice before
     * getDescriptionToPrint is called, because that method dereferences it.
     */
    public OrderItemModifier() {
    }

    /**
     * price is the menu price; finalPrice is the cart's unit price (tax-adjusted and discounted)
     * and totalPrice that times the item quantity, both at six decimals rounded half up.
     */
    public OrderItemModifier(ShoppingCartItemModifier modifier, int quantity) {
        Modifier menuModifier = modifier.getModifier();
        this.modifierId = menuModifier.getId();
        this.traitId = menuModifier.getTrait().getId();
        this.traitName = menuModifier.getTrait().getName();
        this.action = menuModifier.getAction();
        this.placement = menuModifier.getPlacement();
        this.price = menuModifier.getPrice();
        // For example, 1.2345675 becomes 1.234568, and 1.5 becomes 1.500000, which only pads the
        // scale.
        this.finalPrice = modifier.getFinalPrice().setScale(6, RoundingMode.HALF_UP);
        this.quantity = quantity;
        // The item quantity is passed to the cart modifier for its total and is also kept in
        // quantity, so the stored total and the stored count match.
        this.totalPrice = modifier.getTotalPrice(quantity).setScale(6, RoundingMode.HALF_UP);
        this.description = menuModifier.toDescriptionString();
    }

    public String getDescription() {
        return description;
    }

    /**
     * As the cart shows it: the description, plus " +" and the unit price when that is positive.
     */
    public String getDescriptionToPrint() {
        // Uses compareTo and not equals, so 0.000000 counts as zero whatever its scale. A zero or
        // negative unit price prints only the description.
        if (finalPrice.compareTo(BigDecimal.ZERO) > 0) {
            return description + " +" + DisplayPriceFormatter.formatNoCurrency(finalPrice);
        }
        return description;
    }
}
