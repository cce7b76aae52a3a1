/*
 * Holds an open tab: its products, tip, service-fee settings, status and payment data. The totals
 * build on each other. The items total is the product totals summed and then rounded to two
 * places. The service fee is a whole-number percent of that, and its own tax is added to the
 * product taxes. Items plus taxes make the order total; the service fee is added next, and then
 * the tip. Custom fees come from the ShoppingCart singleton's enabled fee list. The merge methods
 * fold incoming items into matching products by equality. The status method spreads the tab's
 * status down to products, sub-items and modifiers. tabProducts starts unset and must be assigned
 * before any total, counter or merge is used.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.CustomFeeType;
import com.garbevia.bestring.enums.DiningPreference;
import com.garbevia.bestring.enums.DiscountType;
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.enums.TabStatus;
import com.garbevia.bestring.utils.Constants;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Tab extends BaseModel {

    private String name;
    private BigDecimal tips = BigDecimal.ZERO;

    /**
     * Whole-number percent, applied to the items total in getServiceFee.
     */
    private int serviceFeeRate;
    /**
     * Percent rate, applied to the service fee in getServiceFeeTax.
     */
    private double serviceFeeTaxRate;

    private long menuId;
    private long locationId;

    private long openTimestamp;
    private long closeTimestamp;

    private List<TabProduct> tabProducts;

    private TabStatus status = TabStatus.REGULAR_PRICE;
    private CreditCardInfo creditCardInfo;
    private EmvSwipeData emvPayment;

    /**
     * Passed negated as the flag to the products' recalculation and discount calls. It also
     * decides whether old discounts are kept and marked not current, or removed.
     */
    private boolean local;

    private DiningPreference diningPreference = DiningPreference.NOT_SPECIFIED;
    private String orderNote;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getTips() {
        return tips;
    }

    public void setTips(BigDecimal tips) {
        this.tips = tips;
    }

    public int getServiceFeeRate() {
        return serviceFeeRate;
    }

    public void setServiceFeeRate(int serviceFeeRate) {
        this.serviceFeeRate = serviceFeeRate;
    }

    public double getServiceFeeTaxRate() {
        return serviceFeeTaxRate;
    }

    public void setServiceFeeTaxRate(double serviceFeeTaxRate) {
        this.serviceFeeTaxRate = serviceFeeTaxRate;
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

    public long getOpenTimestamp() {
        return openTimestamp;
    }

    public void setOpenTimestamp(long openTimestamp) {
        this.openTimestamp = openTimestamp;
    }

    public long getCloseTimestamp() {
        return closeTimestamp;
    }

    public void setCloseTimestamp(long closeTimestamp) {
        this.closeTimestamp = closeTimestamp;
    }

    public List<TabProduct> getTabProducts() {
        return tabProducts;
    }

    public void setTabProducts(List<TabProduct> tabProducts) {
        this.tabProducts = tabProducts;
    }

    public TabStatus getStatus() {
        return status;
    }

    public void setStatus(TabStatus status) {
        this.status = status;
    }

    public CreditCardInfo getCreditCardInfo() {
        return creditCardInfo;
    }

    public void setCreditCardInfo(CreditCardInfo creditCardInfo) {
        this.creditCardInfo = creditCardInfo;
    }

    public EmvSwipeData getEmvPayment() {
        return emvPayment;
    }

    public void setEmvPayment(EmvSwipeData emvPayment) {
        this.emvPayment = emvPayment;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public DiningPreference getDiningPreference() {
        return diningPreference;
    }

    public void setDiningPreference(DiningPreference diningPreference) {
        this.diningPreference = diningPreference;
    }

    public String getOrderNote() {
        return orderNote;
    }

    public void setOrderNote(String orderNote) {
        this.orderNote = orderNote;
    }


    /**
     * Counts units, not entries: two products with quantities 3 and 1 give 4.
     */
    public int getProductsCounter(){
        int counter = 0;
        for(TabProduct product : this.tabProducts){
            counter+=product.getQuantity();
        }
        return counter;
    }

    /**
     * Rounded half-up to two places: an items total of 45.67 at rate 18 gives 822.06 / 100 =
     * 8.2206, which becomes 8.22.
     */
    public BigDecimal getServiceFee() {
        return this.getItemsTotal().multiply(BigDecimal.valueOf(this.serviceFeeRate))
                .divide(Constants.BIG_DECIMAL_HUNDRED, 2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Applied to the already rounded fee. 8.22 at rate 8.0 gives 0.6576, which becomes 0.66.
     */
    public BigDecimal getServiceFeeTax() {
        return this.getServiceFee().multiply(BigDecimal.valueOf(this.serviceFeeTaxRate))
                .divide(Constants.BIG_DECIMAL_HUNDRED, 2, BigDecimal.ROUND_HALF_UP);
    }

    public BigDecimal getItemsTotal() {
        BigDecimal total = BigDecimal.ZERO;

        // Unrounded product totals are summed and then rounded once, so per-line rounding does not
        // pile up.
        for(TabProduct product : this.tabProducts){
            total = total.add(product.getTotalPrice());
        }
        total = total.setScale(2, BigDecimal.ROUND_HALF_UP);

        return total;
    }

    public BigDecimal getTaxesTotal() {
        BigDecimal total = BigDecimal.ZERO;

        // Per-product taxes are summed unrounded, and the service-fee tax is added before the
        // single rounding to two places.
        for(TabProduct product : this.tabProducts){
            total = total.add(product.getTotalTax());
        }

        total = total.add(this.getServiceFeeTax());

        total = total.setScale(2, BigDecimal.ROUND_HALF_UP);
        return total;
    }

    public BigDecimal getGrandTotal() {
        // The tip is added last, so the service fee and taxes never include it.
        return this.getTotalWithoutTip().add(this.tips).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    public BigDecimal getTotalWithoutTip() {
        return this.getOrderTotal().add(this.getServiceFee()).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Items plus all taxes, including the service-fee tax, before the service fee itself is added
     * in getTotalWithoutTip.
     */
    public BigDecimal getOrderTotal() {
        BigDecimal orderTotal = this.getItemsTotal();
        orderTotal = orderTotal.add(this.getTaxesTotal());

        orderTotal = orderTotal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return orderTotal;
    }

    /**
     * Custom fees are added only to a positive grand total. The breakdown list passed in is thrown
     * away, so only the sum is kept.
     */
    public BigDecimal getGrandTotalWithCustomFees(){
        BigDecimal grandTotal = this.getGrandTotal();
        if (grandTotal.compareTo(BigDecimal.ZERO) > 0) {
            grandTotal = grandTotal.add(this.getCustomFeesAmount(new ArrayList<AppliedCustomFee>()));
        }
        return grandTotal;
    }

    /**
     * appliedCustomFees is an output parameter: it is cleared and then refilled with one entry per
     * fee charged. A fee is charged only when it is enabled, not deleted and has a positive value.
     * Each fee uses the tab's totals, never other custom fees, so the order of the fee list does
     * not change the sum.
     */
    public BigDecimal getCustomFeesAmount(List<AppliedCustomFee> appliedCustomFees) {
        BigDecimal totalCustomFees = BigDecimal.ZERO;
        BigDecimal customFeeAmount;

        appliedCustomFees.clear();

        if (ShoppingCart.getInstance().getEnabledCustomFees() != null) {
            for (CustomFee customFee : ShoppingCart.getInstance().getEnabledCustomFees()) {
                if (customFee.getEnabled() && !customFee.getDeleted() && customFee.getValue().compareTo(BigDecimal.ZERO) > 0) {
                    if (customFee.getType() == CustomFeeType.PERCENTAGE) {
                        BigDecimal amountToUse = null;
                        // Any appliesTo value not listed leaves the base null, so that percentage
                        // fee is skipped.
                        switch (customFee.getAppliesTo()) {
                            case SUBTOTAL:
                                amountToUse = this.getItemsTotal();
                                break;
                            case SUBTOTAL_WITH_TAX:
                                amountToUse = this.getOrderTotal();
                                break;
                            case SUBTOTAL_WITH_TAX_AND_TIP:
                                amountToUse = this.getOrderTotal().add(this.tips);
                                break;
                        }



                        if (amountToUse != null) {
                            // Rounded half-down to two places: a base of 10.50 at 5 percent gives
                            // 0.525, which becomes 0.52.
                            customFeeAmount = amountToUse.multiply(customFee.getValue()).divide(Constants.BIG_DECIMAL_HUNDRED, 2, BigDecimal.ROUND_HALF_DOWN);


                            totalCustomFees = totalCustomFees.add(customFeeAmount);
                            appliedCustomFees.add(new AppliedCustomFee(customFee, customFeeAmount));
                        }
                    } else if (customFee.getType() == CustomFeeType.FIXED_AMOUNT) {
                        // Fixed fees are added at their configured value with no rounding.
                        totalCustomFees = totalCustomFees.add(customFee.getValue());
                        appliedCustomFees.add(new AppliedCustomFee(customFee, customFee.getValue()));
                    }
                }
            }
        }

        return totalCustomFees;
    }

    /**
     * The match uses the cart item's equals against each tab product. A match adds the quantity to
     * the existing product and appends its timestamps. Anything else becomes a new TabProduct
     * built from the cart item and tagged with this tab's id.
     */
    public void addCurrentShoppingCartItemsToTab(List<ShoppingCartItem> shoppingCartItems){

        for(ShoppingCartItem shoppingCartItem : shoppingCartItems){

            int index = tabProducts.indexOf(shoppingCartItem);

            if(index>-1){
                TabProduct product = tabProducts.get(index);
                product.setQuantity(product.getQuantity() + shoppingCartItem.getQuantity());
                product.getAddingTimestamps().addAll(shoppingCartItem.getAddingTimestamps());
                tabProducts.set(index, product);
            }
            else{
                TabProduct product = new TabProduct(shoppingCartItem);
                product.setTabId(getId());
                tabProducts.add(product);
            }
        }
    }

    /**
     * Works like addCurrentShoppingCartItemsToTab, but a merged product also has its sub-item,
     * modifier and discount prices recalculated for its new quantity.
     */
    public void addTabItemsToTab(List<TabProduct> tabProductsToAdd){

        for(TabProduct tabProduct : tabProductsToAdd){

            int index = tabProducts.indexOf(tabProduct);

            if(index>-1){
                TabProduct product = tabProducts.get(index);
                product.setQuantity(product.getQuantity() + tabProduct.getQuantity());
                product.getAddingTimestamps().addAll(tabProduct.getAddingTimestamps());
                product.recalculateSubItemsPriceAndModifiersPriceAndDiscounts(!local);
                tabProducts.set(index, product);
            }
            else{
                TabProduct product = new TabProduct(tabProduct);
                product.setTabId(getId());
                tabProducts.add(product);
            }
        }
    }

    public void changeTabProductsStatus(){
        this.changeTabProductsStatus(status);
    }

    /**
     * DELETED only relabels products and sub-items, leaving their prices as they are. WALKED voids
     * them and zeroes the prices on products, sub-items and all their modifiers.
     */
    public void changeTabProductsStatus(TabStatus tabStatus){
        if(tabStatus == TabStatus.DELETED){
            for (TabProduct product : this.getTabProducts()){
                product.setStatus(ProductStatus.DELETED);
                if (product.getSubShoppingCartItems() != null) {
                    for (SubShoppingCartItem item : product.getSubShoppingCartItems()) {
                        item.setStatus(ProductStatus.DELETED);
                    }
                }
            }
        }else if(tabStatus == TabStatus.WALKED){
            for (TabProduct product : this.getTabProducts()){
                product.setStatus(ProductStatus.VOIDED);
                product.setFinalPrice(BigDecimal.ZERO);

                if (product.getSubShoppingCartItems() != null) {
                    for (SubShoppingCartItem item : product.getSubShoppingCartItems()) {
                        item.setStatus(ProductStatus.VOIDED);
                        item.setFinalPrice(BigDecimal.ZERO);
                        item.setFinalPriceChange(BigDecimal.ZERO);

                        if (item.getModifiers() != null) {
                            for (ShoppingCartItemModifier modifier : item.getModifiers()) {
                                modifier.setFinalPrice(BigDecimal.ZERO);
                            }
                        }
                    }
                }

                if (product.getModifiers() != null) {
                    for (ShoppingCartItemModifier modifier : product.getModifiers()) {
                        modifier.setFinalPrice(BigDecimal.ZERO);
                    }
                }
            }
        }else {

            // COMPLEMENTARY and SPILLED map to matching discount types. Any other status passes a
            // null type to addDiscount.
            DiscountType discountType = null;
            if (tabStatus == TabStatus.COMPLEMENTARY) {
                discountType = DiscountType.COMPLIMENTARY;
            } else if (tabStatus == TabStatus.SPILLED) {
                discountType = DiscountType.SPILLED;
            }

            for (TabProduct currentProduct : this.getTabProducts()) {

                // Discounts already on a product are retired before the new one goes on. Non-local
                // tabs keep them but flag them not current; local tabs drop them. The price is
                // then restored to regular and recalculated.
                if (currentProduct.getStatus() == ProductStatus.DISCOUNTED) {
                    if (!local) {
                        for (OrderItemDiscount discount : currentProduct.getDiscounts()) {
                            discount.setCurrent(false);
                        }
                    } else {
                        currentProduct.getDiscounts().clear();
                    }

                    currentProduct.setStatus(ProductStatus.REGULAR_PRICE);
                    currentProduct.recalculateFinalPrice(!local);
                    currentProduct.recalculateSubItemsPriceAndModifiersPriceAndDiscounts(!local);
                }

                // Every product gets a 100 percent discount of the chosen type, whether or not it
                // was discounted before.
                currentProduct.addDiscount(discountType, Constants.BIG_DECIMAL_HUNDRED, !local);
            }
        }
    }
}
