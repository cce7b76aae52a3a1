/*
 * Models one sub-item of a cart or tab entry: product, quantity, status, modifiers and discounts,
 * priced with the tax rate handed down from its parent. setProduct derives finalPrice and
 * finalPriceChange from the product at parentTaxRate, so the rate must already be set when it
 * runs. The public constructor does this. Line and tax totals are rounded to six decimals, and the
 * cash price reads the discount percentage from the ShoppingCart singleton's menu. Items sort by
 * status ordinal and then display name. Equality needs the same product identity, status, display
 * price and name, plus the same set of modifiers.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.utils.Constants;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SubShoppingCartItem extends BaseModel implements Comparable<SubShoppingCartItem> {

    /**
     * Multiplies finalPrice in getTotalPrice and getCashDiscountedTotalPrice.
     */
    private int quantity;
    private ProductStatus status = ProductStatus.REGULAR_PRICE;
    private Product product;
    private BigDecimal finalPrice;
    private BigDecimal finalPriceChange;
    private List<ShoppingCartItemModifier> modifiers;
    /**
     * Percent rate, for example 8.25, used to derive prices in setProduct and
     * getOriginalComboPrice and to compute getTotalTax.
     */
    private double parentTaxRate;
    private List<OrderItemDiscount> discounts;
    private List<OrderItemDiscount> backupDiscounts;

    // needed to clone
    private SubShoppingCartItem() {
    }

    /**
     * Starts with empty lists and zero prices, so totals give zero until setProduct and
     * setQuantity are called.
     */
    public SubShoppingCartItem(double parentTaxRate) {
        this.parentTaxRate = parentTaxRate;
        discounts = new ArrayList<>();
        modifiers = new ArrayList<>();
        finalPrice = BigDecimal.ZERO;
        finalPriceChange = BigDecimal.ZERO;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public ProductStatus getStatus() {
        return status;
    }

    public void setStatus(ProductStatus status) {
        this.status = status;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
        // Overwrites any price set earlier. Call setFinalPrice after this if a custom price must
        // survive.
        this.finalPrice = product.getAdjustedSuggestedPrice(parentTaxRate);
        this.finalPriceChange =  product.getAdjustedPriceChange(parentTaxRate);
    }

    public BigDecimal getFinalPrice() {
        return finalPrice;
    }

    public void setFinalPrice(BigDecimal finalPrice) {
        this.finalPrice = finalPrice;
    }

    public BigDecimal getFinalPriceChange() {
        return finalPriceChange;
    }

    public void setFinalPriceChange(BigDecimal finalPriceChange) {
        this.finalPriceChange = finalPriceChange;
    }

    /**
     * The base is the product's own price plus each modifier's adjusted price, recomputed at the
     * current parentTaxRate instead of using the stored modifier prices. For example, 5.00 plus
     * modifiers of 0.50 and 1.00 gives 6.50.
     */
    public BigDecimal getOriginalComboPrice(){
        BigDecimal originalComboPrice = this.product.getPrice();

        if(this.modifiers != null){
            for(ShoppingCartItemModifier item : this.modifiers){
                originalComboPrice = originalComboPrice.add(item.getModifier().getAdjustedPrice(parentTaxRate));
            }
        }
        return originalComboPrice;
    }

    /**
     * The factor is (100 − percent) / 100 rounded to six places. A 3.5 percent cash discount gives
     * 0.965000, so a 10.00 price becomes 9.65000000.
     */
    public BigDecimal getCashDiscountedUnitPrice() {
        BigDecimal cashDiscountPercent = BigDecimal.valueOf(ShoppingCart.getInstance().getMenu().getTenderTypes().getCash().getCashDiscountPercentage());
        BigDecimal modifier = Constants.BIG_DECIMAL_HUNDRED
                .subtract(cashDiscountPercent)
                .divide(Constants.BIG_DECIMAL_HUNDRED, 6, BigDecimal.ROUND_HALF_UP);

        return this.getFinalPrice().multiply(modifier);
    }

    public List<OrderItemDiscount> getDiscounts() {
        return discounts;
    }

    public void setDiscounts(List<OrderItemDiscount> discounts) {
        this.discounts = discounts;
    }

    public List<OrderItemDiscount> getBackupDiscounts() {
        return backupDiscounts;
    }

    public void setBackupDiscounts(List<OrderItemDiscount> backupDiscounts) {
        this.backupDiscounts = backupDiscounts;
    }

    public List<ShoppingCartItemModifier> getModifiers() {
        return modifiers;
    }

    public void setModifiers(List<ShoppingCartItemModifier> modifiers) {
        this.modifiers = modifiers;
    }

    /**
     * Builds a new list each call, and the Modifier objects in it are the ones held by the
     * wrappers.
     */
    public ArrayList<Modifier> getModifiersList(){
        ArrayList<Modifier> modifierList = new ArrayList<>();

        for (ShoppingCartItemModifier item : modifiers){
            modifierList.add(item.getModifier());
        }

        return modifierList;
    }

    public double getParentTaxRate() {
        return parentTaxRate;
    }

    public void setParentTaxRate(double parentTaxRate) {
        this.parentTaxRate = parentTaxRate;
    }

    /**
     * Rounded half-up to six places: 2.3333333 × 3 = 6.9999999 becomes 7.000000.
     */
    public BigDecimal getTotalPrice() {
        return this.getFinalPrice().multiply(new BigDecimal(quantity)).setScale(6, BigDecimal.ROUND_HALF_UP);
    }

    public BigDecimal getCashDiscountedTotalPrice() {
        return this.getCashDiscountedUnitPrice().multiply(new BigDecimal(quantity)).setScale(6, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * The division with only a rounding mode keeps the scale of the product. A 10.000000 total at
     * rate 8.25 gives 82.50000000, then 0.82500000 after dividing by 100, then 0.825000 after
     * setScale.
     */
    public BigDecimal getTotalTax() {
        return this.getTotalPrice()
                .multiply(BigDecimal.valueOf(this.parentTaxRate))
                .divide(Constants.BIG_DECIMAL_HUNDRED, BigDecimal.ROUND_HALF_UP)
                .setScale(6, BigDecimal.ROUND_HALF_UP);
    }

    @Override
    public int compareTo(SubShoppingCartItem o) {

        // Items with the same status sort alphabetically by product display name.
        if (this.status == o.getStatus()) {
            return this.product.getDisplayName().compareTo(o.getProduct().getDisplayName());
        }

        if (this.status.equals(o.getStatus())) {
            return 0;
        } else {
            // Otherwise the status with the lower enum ordinal sorts first.
            return this.status.ordinal() < o.getStatus().ordinal() ? -1 : 1;
        }
    }

    @Override
    public boolean equals(Object shoppingCartItem) {

        SubShoppingCartItem othersubShoppingCartItem = (SubShoppingCartItem) shoppingCartItem;

        // Product ids are compared with ==, and the display price with compareTo, so 5.0 and 5.00
        // count as equal.
        boolean isSame = this.getProduct().getId() == othersubShoppingCartItem.getProduct().getId() &&
                this.getStatus() == othersubShoppingCartItem.getStatus() &&
                this.getProduct().getDisplayPrice().compareTo(othersubShoppingCartItem.getProduct().getDisplayPrice()) == 0 &&
                this.getProduct().getDisplayName().equals(othersubShoppingCartItem.getProduct().getDisplayName());


        if (!isSame) {
            return false;
        } else {
            // Both lists must be non-empty and the same size. Each of this item's modifiers must
            // then appear in the other list, matched through ShoppingCartItemModifier.equals,
            // which looks only at the Modifier.
            if (othersubShoppingCartItem.getModifiers() != null && othersubShoppingCartItem.getModifiers().size() > 0 &&
                    modifiers != null && modifiers.size() > 0 && othersubShoppingCartItem.getModifiers().size() == modifiers.size()) {
                for (ShoppingCartItemModifier currentModifier : modifiers) {
                    if (!othersubShoppingCartItem.getModifiers().contains(currentModifier)) {
                        return false;
                    }
                }
                return true;
            } else {
                // A null modifier list and an empty one count as the same. Only when both sides
                // have none are the items equal.
                if ((modifiers == null || modifiers.size() == 0)
                        && (othersubShoppingCartItem.getModifiers() == null
                        || othersubShoppingCartItem.getModifiers().size() == 0)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }


    public String getModifiersAsString() {
        StringBuilder modifierString = new StringBuilder("");
        
        // Each line is indented two spaces. The "+price" suffix appears only for modifiers with a
        // positive price.
        for (ShoppingCartItemModifier currentModifier : getModifiers()) {
            modifierString.append("  ");
            modifierString.append(currentModifier.getModifier().toDescriptionString());

            if (currentModifier.getFinalPrice().compareTo(BigDecimal.ZERO) > 0) {
                modifierString.append(" +");
                modifierString.append(DisplayPriceFormatter.format(currentModifier.getFinalPrice(), ShoppingCart.getInstance().getShoppingCartCurrency()));
            }

            modifierString.append("\n");
        }

        // Drops the final newline. With no modifiers the result is an empty string.
        return modifierString.length() == 0 ? "" : modifierString.substring(0, modifierString.length() - 1);
    }

    /**
     * Order matters here. setProduct runs while the private constructor leaves parentTaxRate at 0,
     * and the explicit price setters right after it overwrite the prices that call derived.
     */
    @Override
    public SubShoppingCartItem clone() {
        SubShoppingCartItem clone = new SubShoppingCartItem();
        clone.setProduct(product);
        clone.setFinalPriceChange(finalPriceChange);
        clone.setFinalPrice(finalPrice);
        clone.setParentTaxRate(parentTaxRate);
        clone.setQuantity(quantity);
        clone.setStatus(status);
        // Modifiers and discounts are cloned element by element into fresh lists, so changing the
        // clone's lists leaves this item alone.
        clone.setModifiers(new ArrayList<>());
        if(this.modifiers != null && this.modifiers.size() > 0){
            for(ShoppingCartItemModifier modifier : this.modifiers){
                clone.getModifiers().add(modifier.clone());
            }
        }
        clone.discounts = new ArrayList<>();
        if(this.discounts != null && this.discounts.size() > 0){
            for(OrderItemDiscount discount : this.discounts){
                clone.getDiscounts().add(discount.clone());
            }
        }
        return clone;
    }
}
