package com.garbevia.bestring.models;

import android.content.Context;

import com.garbevia.bestring.enums.DiscountType;
import com.garbevia.bestring.enums.PrinterType;
import com.garbevia.bestring.enums.ProductClass;
import com.garbevia.bestring.enums.ProductStatus;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents an item of an order.
 */
public class OrderItem {

    //region Fields
    private String customDescription;
    private List<com.garbevia.bestring.models.OrderItemDiscount> discounts = new ArrayList<>();
    private BigDecimal price = BigDecimal.ZERO;
    private ProductClass productClass;
    private long productId;
    private int quantity;
    private ProductStatus status;
    private BigDecimal tax = BigDecimal.ZERO;
    private BigDecimal finalPrice = BigDecimal.ZERO;
    private BigDecimal totalPrice = BigDecimal.ZERO;


    private double taxRate;
    /**
     * printerType and addingTimestamps are transient, so Java serialization and Gson's default
     * settings skip them and they exist only in memory.
     */
    private transient PrinterType printerType;
    /**
     * modifiers and subItems stay null unless the source cart item has at least one entry, so
     * callers must check for null, not only for empty.
     */
    private List<OrderItemModifier> modifiers;
    private List<SubOrderItem> subItems;
    private transient ArrayList<Long> addingTimestamps = new ArrayList<>();
    //endregion

    //region Methods

    //region Public Getters

    /**
     * Gets custom description of the product.
     *
     * @return the custom description
     */
    public String getCustomDescription() {
        return customDescription;
    }

    /**
     * Gets discounts applied to the product.
     *
     * @return the discounts
     */
    public List<OrderItemDiscount> getDiscounts() {
        return discounts;
    }

    /**
     * Gets price of the product.
     *
     * @return the price
     */
    public BigDecimal getPrice() {
        return price;
    }

    /**
     * Gets product class.
     *
     * @return the product class
     */
    public ProductClass getProductClass() {
        return productClass;
    }

    /**
     * Gets product ID.
     *
     * @return the product ID
     */
    public long getProductId() {
        return productId;
    }

    /**
     * Gets quantity of the product in the order.
     *
     * @return the quantity
     */
    public int getQuantity() {
        return quantity;
    }

    /**
     * Gets status of the product.
     *
     * @return the status
     */
    public ProductStatus getStatus() {
        return status;
    }

    /**
     * Gets tax applied to the product.
     *
     * @return the tax
     */
    public BigDecimal getTax() {
        return tax;
    }

    /**
     * Gets price of product plus product modifiers and discounts.
     *
     * @return the final price
     */
    public BigDecimal getFinalPrice() {
        return finalPrice;
    }

    /**
     * Gets total price of the product count in this item.
     *
     * @return the total price
     */
    public BigDecimal getTotalPrice() {
        return totalPrice;
    }


    /**
     * Gets tax rate.
     *
     * @return the tax rate
     */
    public double getTaxRate() {
        return taxRate;
    }

    /**
     * Gets printer type of this product
     *
     * @return the printerType
     */
    public PrinterType getPrinterType() {
        return printerType;
    }

    /**
     * Gets modifiers applied to this product
     *
     * @return the list of modifiers
     */
    public List<OrderItemModifier> getModifiers() {
        return modifiers;
    }

    public List<SubOrderItem> getSubItems() {
        return subItems;
    }

    //endregion

    //region Public Setters

    /**
     * Sets custom description of the product.
     *
     * @param customDescription the custom description
     */
    public void setCustomDescription(String customDescription) {
        this.customDescription = customDescription;
    }

    /**
     * Sets discounts that are applied to the product.
     *
     * @param discounts the discounts
     */
    public void setDiscounts(List<OrderItemDiscount> discounts) {
        this.discounts = discounts;
    }

    /**
     * Sets price of the product.
     *
     * @param price the price
     */
    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    /**
     * Sets product class.
     *
     * @param productClass the product class
     */
    public void setProductClass(ProductClass productClass) {
        this.productClass = productClass;
    }

    /**
     * Sets product ID.
     *
     * @param productId the product ID
     */
    public void setProductId(long productId) {
        this.productId = productId;
    }

    /**
     * Sets quantity of the product.
     *
     * @param quantity the quantity
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Sets status of the product.
     *
     * @param status the status
     */
    public void setStatus(ProductStatus status) {
        this.status = status;
    }

    /**
     * Sets tax applied to the product.
     *
     * @param tax the tax
     */
    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    /**
     * Sets final price of the product in the order.
     *
     * @param finalPrice the final price
     */
    public void setFinalPrice(BigDecimal finalPrice) {
        this.finalPrice = finalPrice;
    }

    /**
     * Sets total of price of products in this order item.
     *
     * @param totalPrice the total price
     */
    public void setTotalPrice(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }

    /**
     * Sets tax rate.
     *
     * @param taxRate the tax rate
     */
    public void setTaxRate(double taxRate) {
        this.taxRate = taxRate;
    }

    /**
     * Sets printer type of this product.
     *
     * @param printerType the printer type
     */
    public void setPrinterType(PrinterType printerType) {
        this.printerType = printerType;
    }

    /**
     * Sets list of modifiers applied to this product
     *
     * @param modifiers list of modifiers
     */
    public void setModifiers(List<OrderItemModifier> modifiers) {
        this.modifiers = modifiers;
    }

    /**
     * Sets the list of sub items of this combo product to this OrderItem.
     *
     * @param subItems the list of sub items
     */
    public void setSubItems(List<SubOrderItem> subItems) {
        this.subItems = subItems;
    }
    //endregion

    /**
     * Gets the adding timestamps of the item.
     *
     * @return the adding timestamps
     */
    public ArrayList<Long> getAddingTimestamps() {
        return addingTimestamps;
    }

    /**
     * Sets the list of adding timestamps to the item.
     *
     * @param addingTimestamps the adding timestamps
     */
    public void setAddingTimestamps(ArrayList<Long> addingTimestamps) {
        this.addingTimestamps = addingTimestamps;
    }

    /**
     * Gets the discounts of the item as text, one per line.
     *
     * @param context the context
     * @param cashDiscount the text used for cash discounts
     * @return the discounts as string
     */
    public String getDiscountsAsString(Context context, String cashDiscount) {
        StringBuilder discountsListGenerator = new StringBuilder();
        // Entries are separated by a newline, with none after the last. An empty discount list
        // gives an empty string. Example: two discounts give "first\nsecond".
        for (int i = 0; i < getDiscounts().size(); i++) {
            OrderItemDiscount discount = getDiscounts().get(i);
            // Cash discounts use the caller's text, and every other type uses its string resource.
            if (discount.getType() == DiscountType.CASH_DISCOUNTED) {
                discountsListGenerator.append(cashDiscount);
            } else {
                discountsListGenerator.append(context.getString(discount.getType().getStringResourceId()));
            }
            if (i + 1 < getDiscounts().size()) {
                discountsListGenerator.append("\n");
            }
        }
        return discountsListGenerator.toString();
    }

    /**
     * Instantiates a new OrderItem.
     */
    public OrderItem() {
    }

    /**
     * Instantiates a new OrderItem from a ShoppingCartItem.
     *
     * @param shoppingCartItem the ShoppingCartItem
     */
    public OrderItem(ShoppingCartItem shoppingCartItem) {
        this.productId = shoppingCartItem.getProduct().getId();
        this.quantity = shoppingCartItem.getQuantity();
        this.productClass = shoppingCartItem.getProduct().getProductClass();
        this.customDescription = shoppingCartItem.getProduct().getDisplayName();
        this.status = shoppingCartItem.getStatus();
        discounts = new ArrayList<>();
        // Cart discounts are kept only for DISCOUNTED items, so any other status leaves the list
        // empty. The discount objects are shared with the cart item, not copied.
        if (status == ProductStatus.DISCOUNTED) {
            this.discounts.addAll(shoppingCartItem.getDiscounts());
        }
        // Prices are held at six decimals, rounded half up, so 2.3333335 becomes 2.333334.
        // totalPrice and tax keep the cart item's scale.
        BigDecimal priceWithModifiers = shoppingCartItem.getOriginalComboPrice().setScale(6, RoundingMode.HALF_UP);
        this.price = priceWithModifiers;
        this.finalPrice = shoppingCartItem.getFinalPrice().setScale(6, RoundingMode.HALF_UP);
        this.totalPrice = shoppingCartItem.getTotalPrice();
        this.tax = shoppingCartItem.getTotalTax();
        this.taxRate = shoppingCartItem.getDefaultAndCashTaxRate();
        this.printerType = shoppingCartItem.getProduct().getPrinterType();
        // The timestamps are copied into a new list, so later changes on the cart item do not
        // reach this item.
        addingTimestamps = new ArrayList<>(shoppingCartItem.getAddingTimestamps());

        if (shoppingCartItem.getModifiers() != null && shoppingCartItem.getModifiers().size() > 0) {
            modifiers = new ArrayList<>();

            for (ShoppingCartItemModifier shoppingCartItemModifier : shoppingCartItem.getModifiers()) {
                priceWithModifiers = priceWithModifiers.add(shoppingCartItemModifier.getFinalPrice());
                // Each modifier receives this item's quantity.
                OrderItemModifier orderItemModifier = new OrderItemModifier(shoppingCartItemModifier, quantity);
                modifiers.add(orderItemModifier);
            }
        }

        if (shoppingCartItem.getSubShoppingCartItems() != null && shoppingCartItem.getSubShoppingCartItems().size() > 0) {
            subItems = new ArrayList<>();

            for (SubShoppingCartItem subShoppingCartItem : shoppingCartItem.getSubShoppingCartItems()) {
                SubOrderItem subOrderItem = new SubOrderItem(subShoppingCartItem);
                subItems.add(subOrderItem);
            }
        }
    }

    /**
     * Creates a new OrderItem from this.
     *
     * @return a new OrderItem from this
     */
    public OrderItem clone() {
        // The clone copies the scalar and price fields and the timestamps. Its discounts are a
        // fresh empty list, and its modifiers and subItems are null. BigDecimal values are
        // immutable, so both items can share them.
        OrderItem clonedOrderItem = new OrderItem();
        clonedOrderItem.productId = this.productId;
        clonedOrderItem.status = this.status;
        clonedOrderItem.quantity = this.quantity;
        clonedOrderItem.price = this.price;
        clonedOrderItem.taxRate = this.taxRate;
        clonedOrderItem.tax = this.tax;
        clonedOrderItem.finalPrice = this.finalPrice;
        clonedOrderItem.totalPrice = this.totalPrice;
        clonedOrderItem.productClass = this.productClass;
        clonedOrderItem.customDescription = this.customDescription;
        clonedOrderItem.printerType = this.printerType;
        clonedOrderItem.getAddingTimestamps().addAll(this.addingTimestamps);
        return clonedOrderItem;
    }
    //endregion
}
