/*
 * Copies one component of a combo from the cart into the order's form. It takes the product id and
 * display name, quantity, status, prices, tax, the parent's tax rate and discounts, and converts
 * the modifiers. getDescriptionToPrint then builds the receipt line from the stored name and price
 * change, using a flag the caller passes about the parent item.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.PrinterType;
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * A component of a combo order item, built from the cart's sub-item. Prices are kept at six
 * decimals, rounded half up.
 */
public class SubOrderItem {

    private long productId;
    private String customDescription;
    private int quantity;
    private ProductStatus status;
    private BigDecimal price;
    private BigDecimal finalPrice;
    private BigDecimal finalPriceChange;
    private BigDecimal totalPrice;
    private BigDecimal tax;
    private double taxRate;
    private List<OrderItemDiscount> discounts;
    /**
     * Null unless the sub-item has modifiers, as in OrderItem.
     */
    private List<OrderItemModifier> modifiers;
    /**
     * Transient like OrderItem.printerType: only used to route a fresh order to kitchen and bar.
     */
    private transient PrinterType printerType;

    public SubOrderItem() {
    }

    public SubOrderItem(SubShoppingCartItem subItem) {
        this.productId = subItem.getProduct().getId();
        this.customDescription = subItem.getProduct().getDisplayName();
        this.quantity = subItem.getQuantity();
        this.status = subItem.getStatus();
        // Only the three unit prices are rescaled; totalPrice and tax keep whatever scale the cart
        // returns.
        this.price = subItem.getOriginalComboPrice().setScale(6, RoundingMode.HALF_UP);
        this.finalPrice = subItem.getFinalPrice().setScale(6, RoundingMode.HALF_UP);
        this.finalPriceChange = subItem.getFinalPriceChange().setScale(6, RoundingMode.HALF_UP);
        this.totalPrice = subItem.getTotalPrice();
        this.tax = subItem.getTotalTax();
        // The tax rate comes from the parent combo item, not from the component's own product.
        this.taxRate = subItem.getParentTaxRate();
        this.discounts = subItem.getDiscounts();
        this.printerType = subItem.getProduct().getPrinterType();

        // Each modifier's total is computed with this sub-item's quantity. For example, a quantity
        // of 2 is passed to every OrderItemModifier built in the loop.
        if (subItem.getModifiers() != null && subItem.getModifiers().size() > 0) {
            modifiers = new ArrayList<>();
            for (ShoppingCartItemModifier modifier : subItem.getModifiers()) {
                modifiers.add(new OrderItemModifier(modifier, quantity));
            }
        }
    }

    public String getCustomDescription() {
        return customDescription;
    }

    public List<OrderItemModifier> getModifiers() {
        return modifiers;
    }

    public PrinterType getPrinterType() {
        return printerType;
    }

    /**
     * As the cart shows it: the description, plus " +" and the unit price change when that is
     * positive and the parent item is not free.
     */
    public String getDescriptionToPrint(boolean parentHasPositivePrice) {
        // compareTo ignores scale, so 0.000000 counts as zero. A free parent, or a change of zero
        // or less, prints only the name. A 0.50 change under a priced parent prints " +" followed
        // by the formatted 0.50.
        if (parentHasPositivePrice && finalPriceChange.compareTo(BigDecimal.ZERO) > 0) {
            return customDescription + " +" + DisplayPriceFormatter.formatNoCurrency(finalPriceChange);
        }
        return customDescription;
    }
}
