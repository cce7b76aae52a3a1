/*
 * Keeps one process-wide cart: its items, tip settings, coupon, service-fee rate, open tab and
 * dining preference, and derives every money figure from them on demand. Totals build in layers:
 * items total, then taxes (item taxes plus service-fee tax), then order total, then service fee,
 * then tip, then custom fees; the cash-discounted methods follow the same path using each item's
 * cash-discounted prices and leave out the tip. initialize must supply a menu before any
 * service-fee tax or order generation, because those read the menu directly. Coupon and discount
 * methods change the cart items in place, and the generate methods copy the current state into an
 * Order. clear resets per-order state but keeps the menu, the custom fees and the fixed-tip
 * settings.
 */
package com.garbevia.bestring.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbevia.bestring.enums.CustomFeeType;
import com.garbevia.bestring.enums.DiningPreference;
import com.garbevia.bestring.enums.DiscountType;
import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.exceptions.DataIntegrityException;
import com.garbevia.bestring.utils.Constants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Singleton: the constructor is private, so the methods that write through instance and those that
 * write through this change the same object.
 */
public class ShoppingCart {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final ShoppingCart instance = new ShoppingCart();
    private Menu menu;
    /**
     * Stays null until initialize is called; getCustomFeesAmount checks for null and then counts
     * no fees.
     */
    private List<CustomFee> enabledCustomFees;
    /**
     * Re-sorted by the items' natural order when a new line is added and when a tab is loaded;
     * raising the quantity of an existing line does not re-sort.
     */
    private List<ShoppingCartItem> shoppingCartItems = new ArrayList<>();
    private String orderNote;

    /**
     * Tip the user entered. With fixed tip active it acts as a floor under the calculated tip, and
     * it is the only tip otherwise.
     */
    private BigDecimal gratuity = BigDecimal.ZERO;
    private boolean fixedTipEnabled;
    /**
     * A percent value, e.g. 18 means 18%, which getTip divides by 100.
     */
    private double fixedTipPercentage;
    private boolean fixedTipDisabledByManager;

    private Coupon coupon;

    /**
     * Whole-number percent applied to the pre-tax items total by getServiceFee.
     */
    private int serviceFeeRate;

    private boolean currentlyTab;
    private Tab tab;

    private DiningPreference diningPreference;

    private ShoppingCart() {
    }

    public static ShoppingCart getInstance() {
        return instance;
    }

    public Menu getMenu() {
        return instance.menu;
    }

    public List<CustomFee> getEnabledCustomFees() {
        return enabledCustomFees;
    }

    /**
     * Only replaces the menu and fee list; items, tip and coupon already in the cart are kept.
     */
    public void initialize(Menu menu, List<CustomFee> enabledCustomFees) {
        instance.menu = menu;
        instance.enabledCustomFees = enabledCustomFees;
    }

    public String getOrderNote() {
        return orderNote;
    }

    /**
     * Stores the value as orderNote, which getOrderNote returns and generateCommonOrderInfo copies
     * onto the order.
     */
    public void setOrderName(String orderName) {
        this.orderNote = orderName;
    }

    public BigDecimal getTip() {
        // If fixed tip is enabled: calculate the suggested tip but it cannot decrease the initial tip the user provided!
        if (fixedTipEnabled && !fixedTipDisabledByManager) {
            // The base is the order total plus service fee, so custom fees are not tipped.
            // Example: 40.00 base at 18 gives 40.00*18/100 = 7.20; with gratuity 10.00 the result
            // is 10.00, with gratuity 5.00 it is 7.20.
            BigDecimal calculatedTip = getTotalWithoutTip().multiply(BigDecimal.valueOf(fixedTipPercentage))
                    .divide(Constants.BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);
            return calculatedTip.compareTo(gratuity) > 0 ? calculatedTip : gratuity;

        } else {
            return gratuity;
        }
    }

    public BigDecimal getGratuity() {
        return gratuity;
    }

    public void setGratuity(BigDecimal gratuity) {
        this.gratuity = gratuity;
    }

    public boolean isFixedTipEnabled() {
        return fixedTipEnabled;
    }

    public void setFixedTipEnabled(boolean fixedTipEnabled) {
        this.fixedTipEnabled = fixedTipEnabled;
    }

    public double getFixedTipPercentage() {
        return fixedTipPercentage;
    }

    public void setFixedTipPercentage(double fixedTipPercentage) {
        this.fixedTipPercentage = fixedTipPercentage;
    }

    public boolean isFixedTipDisabledByManager() {
        return fixedTipDisabledByManager;
    }

    public void setFixedTipDisabledByManager(boolean fixedTipDisabledByManager) {
        this.fixedTipDisabledByManager = fixedTipDisabledByManager;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public int getServiceFeeRate() {
        return serviceFeeRate;
    }

    public void setServiceFeeRate(int serviceFeeRate) {
        this.serviceFeeRate = serviceFeeRate;
    }

    /**
     * Items total times the rate over 100, rounded half up to cents; e.g. 25.00 at rate 10 gives
     * 2.50. Taxes are not part of the base.
     */
    public BigDecimal getServiceFee() {
        return getItemsTotal().multiply(BigDecimal.valueOf(serviceFeeRate))
                .divide(Constants.BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);
    }

    /**
     * Same formula as getServiceFee but on the cash-discounted items total.
     */
    public BigDecimal getCashDiscountedServiceFee() {
        return getCashDiscountedItemsTotal().multiply(BigDecimal.valueOf(serviceFeeRate))
                .divide(Constants.BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);
    }

    /**
     * Reads the menu's tax rate, so initialize must have run. Example: fee 2.50 at tax rate 8
     * gives 0.20.
     */
    public BigDecimal getServiceFeeTax() {
        return getServiceFee().multiply(BigDecimal.valueOf(menu.getServiceFeeTaxRate())).divide(Constants.BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);
    }

    public BigDecimal getCashDiscountedServiceFeeTax() {
        return getCashDiscountedServiceFee().multiply(BigDecimal.valueOf(menu.getServiceFeeTaxRate())).divide(Constants.BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);
    }

    /**
     * Counts units, not lines: two lines with quantities 2 and 3 give 5.
     */
    public int getItemsCounter() {
        int sum = 0;
        for (ShoppingCartItem orderItem : shoppingCartItems) {
            sum += orderItem.getQuantity();
        }
        return sum;
    }

    public List<ShoppingCartItem> getShoppingCartItems() {
        return shoppingCartItems;
    }


    public void addProductItem(DisplayProduct displayProduct) {
        addProductItem(displayProduct, 1);
    }

    /**
     * Whether the product is already present is decided by ShoppingCartItem equality, via contains
     * and indexOf. A match gets its quantity raised and a single timestamp per call, even when
     * quantity is more than 1. Otherwise the new line starts with one timestamp and the list is
     * re-sorted.
     */
    public void addProductItem(DisplayProduct displayProduct, int quantity) {
        ShoppingCartItem soi = new ShoppingCartItem();
        soi.setProduct(displayProduct.getProduct());
        soi.setQuantity(quantity);
        if (instance.shoppingCartItems.contains(soi)) {
            int soiIndex = instance.shoppingCartItems.indexOf(soi);
            instance.shoppingCartItems.get(soiIndex).setQuantity(instance.shoppingCartItems.get(soiIndex).getQuantity() + quantity);

            Long timeStamp = Calendar.getInstance().getTimeInMillis();
            instance.shoppingCartItems.get(soiIndex).getAddingTimestamps().add(timeStamp);

        } else {
            Long timeStamp = Calendar.getInstance().getTimeInMillis();
            soi.getAddingTimestamps().add(timeStamp);
            instance.shoppingCartItems.add(soi);
            Collections.sort(instance.shoppingCartItems);
        }
    }

    /**
     * Takes one unit of the product out of the cart. A regular-price line for the product is
     * preferred: the first one found is reduced by one or dropped, and the search stops there.
     * Only when no regular-price line matches is the first discounted or otherwise non-regular
     * line reduced. The caller must pass a product that has a line in the cart; with no match,
     * get(0) on the empty list throws IndexOutOfBoundsException.
     */
    public void removeItem(DisplayProduct displayProduct) {
        boolean productRemoved = false;
        List<ShoppingCartItem> productsToDecrement = new ArrayList<>();
        ShoppingCartItem productToRemove = null;
        for (ShoppingCartItem orderItem : instance.shoppingCartItems) {
            // Lines are matched by product id, so one product can sit on several lines with
            // different statuses.
            if (orderItem.getProduct().getId() == displayProduct.getProduct().getId()) {
                if (orderItem.getStatus() != ProductStatus.REGULAR_PRICE) {
                    productsToDecrement.add(orderItem);
                } else {
                    if (orderItem.getQuantity() > 1) {
                        orderItem.setQuantity(orderItem.getQuantity() - 1);
                        // Drops the newest timestamp so the list shrinks together with the
                        // quantity, newest first.
                        int lastIndex = orderItem.getAddingTimestamps().size() - 1;
                        orderItem.getAddingTimestamps().remove(lastIndex);
                    } else {
                        // The line whose last unit is taken is remembered here and removed from
                        // the list after the loop.
                        productToRemove = orderItem;
                    }
                    productRemoved = true;
                    break;
                }
            }
        }

        if (productRemoved) {
            if (productToRemove != null) {
                instance.shoppingCartItems.remove(productToRemove);
            }
        } else {
            ShoppingCartItem orderItem = productsToDecrement.get(0);
            if (orderItem.getQuantity() > 1) {
                orderItem.setQuantity(orderItem.getQuantity() - 1);
                int lastIndex = orderItem.getAddingTimestamps().size() - 1;
                orderItem.getAddingTimestamps().remove(lastIndex);

                // For a discounted line the first discount is resized to the new quantity. A fresh
                // line with the same product and quantity and no discounts gives the reference
                // price. Its total minus the discounted line's total becomes both amount and
                // amountRedeemed; any other discounts on the line are left as they are.
                if (orderItem.getStatus() == ProductStatus.DISCOUNTED) {
                    OrderItemDiscount discount = orderItem.getDiscounts().get(0);
                    ShoppingCartItem orderItemTemp = new ShoppingCartItem();
                    orderItemTemp.setProduct(orderItem.getProduct());
                    orderItemTemp.setQuantity(orderItem.getQuantity());

                    BigDecimal newAmount = orderItemTemp.getTotalPrice().subtract(orderItem.getTotalPrice());

                    discount.setAmount(newAmount);
                    discount.setAmountRedeemed(newAmount);
                }

            } else {
                instance.shoppingCartItems.remove(orderItem);
            }
        }
    }


    /**
     * Resets everything tied to one order, including each menu product's display counter. Menu,
     * custom fees, fixedTipEnabled and fixedTipPercentage survive. The dining preference goes back
     * to DINE_IN when the menu offers the choice and to null otherwise.
     */
    public void clear() {
        instance.orderNote = null;
        instance.shoppingCartItems.clear();
        instance.gratuity = BigDecimal.ZERO;
        instance.coupon = null;
        instance.serviceFeeRate = 0;
        instance.currentlyTab = false;
        instance.tab = null;
        instance.fixedTipDisabledByManager = false;

        if (instance.menu != null && instance.menu.getProductMap() != null) {
            for (DisplayProduct displayProduct : instance.menu.getProductMap().values()) {
                displayProduct.setCounter(0);
            }
        }

        if (instance.menu != null && instance.menu.isDiningPreferenceSelectionEnabled()) {
            instance.diningPreference = DiningPreference.DINE_IN;

        } else {
            instance.diningPreference = null;
        }
    }

    public BigDecimal getGrandTotalWithCustomFees() {
        BigDecimal grandTotal = getGrandTotal();
        // Custom fees are added only when the grand total is positive, so an empty cart stays at
        // zero even with fixed-amount fees enabled.
        if (grandTotal.compareTo(BigDecimal.ZERO) > 0) {
            BigDecimal customFeesAmount = getCustomFeesAmount(new ArrayList<>());
            grandTotal = grandTotal.add(customFeesAmount);
        }
        return grandTotal;
    }

    /**
     * appliedFees is an output list: it is cleared and then filled with one entry per counted fee,
     * beside the returned sum. Fees are skipped when disabled, deleted or not above zero. A fee of
     * any other type adds nothing, and so does a percentage fee whose appliesTo is none of the
     * three bases.
     */
    public BigDecimal getCustomFeesAmount(List<AppliedCustomFee> appliedFees) {
        BigDecimal customFeesTotal = BigDecimal.ZERO;
        appliedFees.clear();

        if (enabledCustomFees != null) {
            for (CustomFee customFee : enabledCustomFees) {
                // We should not count fees with 0 value
                if (customFee.getEnabled() && !customFee.getDeleted() && customFee.getValue().compareTo(BigDecimal.ZERO) > 0) {
                    if (customFee.getType() == CustomFeeType.PERCENTAGE) {
                        BigDecimal basePrice = null;
                        switch (customFee.getAppliesTo()) {
                            case SUBTOTAL:
                                basePrice = getItemsTotal();
                                break;
                            case SUBTOTAL_WITH_TAX:
                                // getOrderTotal includes the service-fee tax but not the service
                                // fee itself.
                                basePrice = getOrderTotal();
                                break;
                            case SUBTOTAL_WITH_TAX_AND_TIP:
                                basePrice = getOrderTotal().add(getTip());
                                break;
                            default:
                        }
                        if (basePrice != null) {
                            // Rounds half down, unlike the half-up rounding elsewhere. Example: 5%
                            // of 33.30 is 1.665, which becomes 1.66 here and would be 1.67 with
                            // half up.
                            BigDecimal customFeeAmount = basePrice.multiply(customFee.getValue()).divide(Constants.BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_DOWN);
                            customFeesTotal = customFeesTotal.add(customFeeAmount);
                            appliedFees.add(new AppliedCustomFee(customFee, customFeeAmount));
                        }
                    } else if (customFee.getType() == CustomFeeType.FIXED_AMOUNT) {
                        customFeesTotal = customFeesTotal.add(customFee.getValue());
                        appliedFees.add(new AppliedCustomFee(customFee, customFee.getValue()));
                    }
                }
            }
        }
        return customFeesTotal;
    }

    public BigDecimal getGrandTotal() {
        // Includes service fee and tip but not custom fees; getGrandTotalWithCustomFees adds
        // those.
        return getTotalWithoutTip().add(getTip()).setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal getCashDiscountedGrandTotal() {
        // The cash-discounted path adds no tip.
        return getCashDiscountedOrderTotal().add(getCashDiscountedServiceFee()).setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal getCashDiscountedGrandTotalWithCustomFees() {
        BigDecimal cashDiscountedGrandTotalWithCustomFees = getCashDiscountedOrderTotal().add(getCashDiscountedServiceFee());
        if (cashDiscountedGrandTotalWithCustomFees.compareTo(BigDecimal.ZERO) > 0) {
            // Custom fees are still computed on the regular totals, not the cash-discounted ones,
            // so percentage fees match the non-cash figure.
            BigDecimal customFeesAmount = getCustomFeesAmount(new ArrayList<>());
            cashDiscountedGrandTotalWithCustomFees = cashDiscountedGrandTotalWithCustomFees.add(customFeesAmount);
        }
        return cashDiscountedGrandTotalWithCustomFees.setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal getRemainingBalance() {
        // Same computation as getGrandTotal, since getBalanceWithoutTip matches
        // getTotalWithoutTip.
        return getBalanceWithoutTip().add(getTip()).setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal getTotalWithoutTip() {
        return getOrderTotal().add(getServiceFee()).setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal getTotalWithoutTipWithCustomFees() {
        return getOrderTotal().add(getServiceFee()).add(getCustomFeesAmount(new ArrayList<>())).setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal getBalanceWithoutTip() {
        return getOrderTotal().add(getServiceFee()).setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal getBalanceWithoutTipWithCustomFees() {
        return getOrderTotal().add(getServiceFee()).add(getCustomFeesAmount(new ArrayList<>())).setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal getOrderTotal() {
        // Item totals plus all taxes, service-fee tax included, without the service fee.
        return getItemsTotal().add(getTaxesTotal().setScale(2, RoundingMode.HALF_UP));
    }

    private BigDecimal getCashDiscountedOrderTotal() {
        return getCashDiscountedItemsTotal().add(getCashDiscountedTaxesTotal());
    }


    public BigDecimal getItemsTotal() {
        BigDecimal total = BigDecimal.ZERO;
        for (ShoppingCartItem orderItem : shoppingCartItems) {
            total = total.add(orderItem.getTotalPrice());
        }
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal getCashDiscountedItemsTotal() {
        BigDecimal cashDiscountedItemsTotal = BigDecimal.ZERO;
        for (ShoppingCartItem item : shoppingCartItems) {
            cashDiscountedItemsTotal = cashDiscountedItemsTotal.add(item.getCashDiscountedTotalPrice());
        }
        return cashDiscountedItemsTotal.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Only REGULAR_PRICE lines count; applyCoupon uses this as the base for splitting a coupon.
     */
    public BigDecimal getRegularPriceItemsTotal() {
        BigDecimal total = BigDecimal.ZERO;
        for (ShoppingCartItem orderItem : shoppingCartItems) {
            if (orderItem.getStatus() == ProductStatus.REGULAR_PRICE) {
                total = total.add(orderItem.getTotalPrice());
            }
        }
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Because the service-fee tax is added here, changing serviceFeeRate changes the taxes total
     * too.
     */
    public BigDecimal getTaxesTotal() {
        BigDecimal total = BigDecimal.ZERO;
        for (ShoppingCartItem orderItem : shoppingCartItems) {
            total = total.add(orderItem.getTotalTax());
        }
        return total.add(getServiceFeeTax()).setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal getCashDiscountedTaxesTotal() {
        BigDecimal cashDiscountedTaxesTotal = BigDecimal.ZERO;
        for (ShoppingCartItem item : shoppingCartItems) {
            cashDiscountedTaxesTotal = cashDiscountedTaxesTotal.add(item.getCashDiscountedTotalTax());
        }
        return cashDiscountedTaxesTotal.add(getCashDiscountedServiceFeeTax()).setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal getOriginalItemsTotal() {
        BigDecimal total = BigDecimal.ZERO;
        for (ShoppingCartItem orderItem : shoppingCartItems) {
            // Uses each line's original combo price times quantity, ignoring discounts applied to
            // the line.
            total = total.add(orderItem.getOriginalComboPrice().multiply(new BigDecimal(orderItem.getQuantity())));
        }
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    public MenuCurrency getShoppingCartCurrency() {
        // Null until initialize provides a menu.
        return menu != null ? menu.getCurrency() : null;
    }

    public boolean isCurrentlyTab() {
        return currentlyTab;
    }


// Tabs ===============================================================================================================

    public void addTab(Tab tab) {
        // Clears first so nothing from the previous order mixes with the tab. The coupon stays
        // null after that, since the tab restores only its items, tips, service-fee rate, dining
        // preference and note. Its tips become gratuity, so a fixed tip can still raise the
        // effective tip above them.
        clear();

        this.tab = tab;
        this.currentlyTab = true;
        this.shoppingCartItems.addAll(tab.getTabProducts());
        Collections.sort(shoppingCartItems);

        this.gratuity = tab.getTips();
        this.serviceFeeRate = tab.getServiceFeeRate();
        this.diningPreference = tab.getDiningPreference();
        orderNote = tab.getOrderNote();
    }

    public Tab getTab() {
        return tab;
    }

    public DiningPreference getDiningPreference() {
        return diningPreference;
    }

    public void setDiningPreference(DiningPreference diningPreference) {
        this.diningPreference = diningPreference;
    }


// Generate order =====================================================================================================

    public Order generateOrder(Context context) throws DataIntegrityException {
        // Every call advances the stored order counter, so each generated order gets a new id
        // whether or not it is later used.
        Order order = generateCommonOrderInfo(context);

        //Financial details
        order.setGrandTotal(getGrandTotalWithCustomFees());
        // Holds the order total plus service fee, with no tip and no custom fees.
        order.setGrandTotalBeforeVariableCharges(getTotalWithoutTip());
        order.setTaxesTotal(getTaxesTotal());
        order.setSubtotal(getItemsTotal());
        // Filled by getCustomFeesAmount as its output list and then copied onto the order.
        List<AppliedCustomFee> customFees = new ArrayList<>();
        order.setCustomFeeTotal(getCustomFeesAmount(customFees));
        order.setCustomFees(new ArrayList<>(customFees));
        order.setOrderTotal(getOrderTotal());

        order.setItemsFromShoppingCart(getShoppingCartItems());
        order.setTip(getTip());

        return order;
    }

    public Order generateCashDiscountedOrder(Context context) throws DataIntegrityException {

        // No tip is set on this order, and the custom-fee total is computed from the regular,
        // non-cash totals.
        Order order = generateCommonOrderInfo(context);

        //Financial details
        order.setGrandTotal(getCashDiscountedGrandTotalWithCustomFees());
        List<AppliedCustomFee> customFees = new ArrayList<>();
        order.setCustomFeeTotal(getCustomFeesAmount(customFees));
        order.setCustomFees(new ArrayList<>(customFees));
        // Here the figure before variable charges equals the grand total with custom fees, unlike
        // generateOrder.
        order.setGrandTotalBeforeVariableCharges(order.getGrandTotal());
        order.setTaxesTotal(getCashDiscountedTaxesTotal());
        order.setSubtotal(getCashDiscountedItemsTotal());
        order.setOrderTotal(getCashDiscountedOrderTotal());

        order.setCashDiscountedItemsFromShoppingCart(getShoppingCartItems());

        return order;
    }

    private Order generateCommonOrderInfo(Context context) throws DataIntegrityException {
        SharedPreferences sharedPref = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

        Order order = new Order();
        long tabletId = sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);

        long orderCounter = sharedPref.getLong("com.garbevia.bestring.pref.ORDER_COUNTER", 0);
        String tabletInitTimestamp = sharedPref.getString("com.garbevia.bestring.pref.TIMESTAMP", "0");
        // Builds tablet id, init timestamp and counter joined by hyphens; e.g. tablet 7, stored
        // timestamp T and counter 42 give "7-T-42". Missing preferences give 0 and "0".
        String orderId = tabletId + "-" + tabletInitTimestamp + "-" + orderCounter;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("com.garbevia.bestring.pref.ORDER_COUNTER", orderCounter + 1);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the next call reads counter + 1.
        editor.apply();

        order.setOrderId(orderId);
        order.setOrderNote(getOrderNote());
        if (getDiningPreference() != null) {
            order.setDiningPreference(getDiningPreference());
        }
        order.setMenuId(menu.getId());
        order.setCurrency(getShoppingCartCurrency());
        order.setLocationId(menu.getLocationId());

        order.setLocationGroupId(sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
        // The counter has already been advanced when this throws, so that id number is skipped.
        if (order.getLocationGroupId() == 0) {
            throw new DataIntegrityException("Location group ID can not be null");
        }

        //Other details
        order.setTabletId(tabletId);
        order.setIsTab(isCurrentlyTab());

        // Service fee
        if (order.isTab()) {
            order.setIsTab(true);
            order.setTab(new OrderTab(tab.getName(), tab.getStatus(),
                    tab.getOpenTimestamp(), tab.getCloseTimestamp(), tab.isLocal()));
            order.setServiceFeeRate(getServiceFeeRate());
            order.setServiceFee(getServiceFee());
            order.setServiceFeeTaxRate(menu.getServiceFeeTaxRate());
            order.setServiceFeeTax(getServiceFeeTax());
        }

        order.setPayments(new ArrayList<>());
        order.setItemsCounter(getItemsCounter());

        order.setUserId(sharedPref.getLong("com.garbevia.bestring.pref.USER_ID", 0));
        order.setUsername(sharedPref.getString("com.garbevia.bestring.pref.USER_NAME", ""));
        // Only the coupon id and total amount go on the order; per-item redemptions travel with
        // the items' discounts.
        if (coupon != null) {
            order.setCoupon(new OrderCoupon());
            order.getCoupon().setId(coupon.getId());
            order.getCoupon().setAmount(coupon.getAmount());
        }
        return order;
    }

// Coupons ============================================================================================================

    public void applyCoupon(Coupon coupon) {
        this.coupon = coupon;

        // A fraction of the regular-price total. It stays 1 when the coupon covers that total or
        // more, which also avoids dividing by a zero total. Example: coupon 5.00 on 20.00 gives
        // 0.25, at scale 20.
        BigDecimal discountPercentage = BigDecimal.ONE;
        BigDecimal discountAmount = coupon.getAmount();

        if (coupon.getAmount().compareTo(getRegularPriceItemsTotal()) < 0) {
            discountPercentage = discountAmount.divide(getRegularPriceItemsTotal(), 20, RoundingMode.HALF_UP);
        }

        // 100% discount
        if (discountPercentage.compareTo(BigDecimal.ONE) == 0) {
            for (ShoppingCartItem orderItem : shoppingCartItems) {
                if (orderItem.getStatus() == ProductStatus.REGULAR_PRICE) {
                    OrderItemDiscount orderItemDiscount = new OrderItemDiscount();
                    orderItemDiscount.setType(DiscountType.COUPON_DISCOUNTED);
                    orderItemDiscount.setAmountRedeemed(orderItem.getTotalPrice());
                    orderItemDiscount.setAmount(coupon.getAmount());
                    orderItemDiscount.setPercentage(Constants.BIG_DECIMAL_HUNDRED);
                    orderItemDiscount.setAppliedPromotionId(coupon.getId());
                    orderItemDiscount.setSequence(orderItem.getDiscounts().size() + 1);
                    orderItem.getDiscounts().add(orderItemDiscount);
                    orderItem.setStatus(ProductStatus.DISCOUNTED);
                    orderItem.setFinalPrice(BigDecimal.ZERO);
                    orderItem.recalculateSubItemsPriceAndModifiersPriceAndDiscounts();
                }
            }

            // Partial discount spread proportionally over the regular-price items
        } else {
            // Each regular-price line redeems its total times the fraction, rounded to cents. Its
            // unit final price becomes the remaining total divided by quantity, at 6 decimals. The
            // per-line rounding is summed in totalVerification so it can be checked against the
            // coupon amount.
            BigDecimal totalVerification = BigDecimal.ZERO;
            ShoppingCartItem greatestItem = null;
            OrderItemDiscount discountOnBiggestItem = null;

            for (ShoppingCartItem orderItem : shoppingCartItems) {
                if (orderItem.getStatus() == ProductStatus.REGULAR_PRICE) {
                    orderItem.setStatus(ProductStatus.DISCOUNTED);

                    OrderItemDiscount orderItemDiscount = new OrderItemDiscount();
                    orderItemDiscount.setType(DiscountType.COUPON_DISCOUNTED);
                    orderItemDiscount.setAmount(coupon.getAmount());
                    orderItemDiscount.setSequence(orderItem.getDiscounts().size() + 1);
                    orderItemDiscount.setAppliedPromotionId(coupon.getId());
                    orderItemDiscount.setPercentage(discountPercentage.multiply(Constants.BIG_DECIMAL_HUNDRED).setScale(6, RoundingMode.HALF_UP));

                    BigDecimal discountedPrice = orderItem.getTotalPrice().multiply(discountPercentage).setScale(2, RoundingMode.HALF_UP);
                    orderItemDiscount.setAmountRedeemed(discountedPrice);

                    orderItem.getDiscounts().add(orderItemDiscount);
                    orderItem.setFinalPrice(orderItem.getTotalPrice().subtract(discountedPrice).divide(new BigDecimal(orderItem.getQuantity()), 6, RoundingMode.HALF_UP));
                    orderItem.recalculateSubItemsPriceAndModifiersPriceAndDiscounts();
                    totalVerification = totalVerification.add(discountedPrice);

                    // Tracks the line with the highest unit final price; on a tie the earlier line
                    // is kept because the comparison is strict.
                    if (greatestItem == null || greatestItem.getFinalPrice().compareTo(orderItem.getFinalPrice()) < 0) {
                        greatestItem = orderItem;
                        discountOnBiggestItem = orderItemDiscount;
                    }
                }
            }

            // Put the rounding difference on the item with the greatest final price
            if (totalVerification.compareTo(discountAmount) != 0) {
                if (greatestItem != null) {
                    // Example: three 1.00 lines with a 1.00 coupon redeem 0.33 each, summing 0.99.
                    // totalDiff is -0.01, so the chosen line's redeemed amount becomes 0.34 and
                    // its unit price drops by 0.01/quantity.
                    BigDecimal totalDiff = totalVerification.subtract(discountAmount);
                    BigDecimal amountDiff = totalDiff.divide(new BigDecimal(greatestItem.getQuantity()), 6, RoundingMode.HALF_UP);
                    greatestItem.setFinalPrice(greatestItem.getFinalPrice().add(amountDiff));
                    discountOnBiggestItem.setAmountRedeemed(discountOnBiggestItem.getAmountRedeemed().subtract(totalDiff));

                    // If the item's getCouponDiscount for this coupon id returns a different
                    // discount object than the one just added, that object is shifted by the same
                    // difference as well.
                    OrderItemDiscount couponDiscount = greatestItem.getCouponDiscount(coupon.getId());
                    if (couponDiscount != discountOnBiggestItem) {
                        couponDiscount.setAmountRedeemed(couponDiscount.getAmountRedeemed().subtract(totalDiff));
                    }
                }
            }
        }
    }

    /**
     * Strips every COUPON_DISCOUNTED entry from discounted lines. A line left with no discounts
     * returns to regular price and recomputes its price. A line with other discounts left rebuilds
     * them from their type and percentage.
     */
    public void removeCoupon() {
        coupon = null;

        for (ShoppingCartItem orderItem : shoppingCartItems) {
            if (orderItem.getStatus() == ProductStatus.DISCOUNTED) {
                List<OrderItemDiscount> couponDiscountsToRemove = new ArrayList<>();
                for (OrderItemDiscount orderItemDiscount : orderItem.getDiscounts()) {
                    if (orderItemDiscount.getType() == DiscountType.COUPON_DISCOUNTED) {
                        couponDiscountsToRemove.add(orderItemDiscount);
                    }
                }
                if (couponDiscountsToRemove.size() > 0) {
                    orderItem.getDiscounts().removeAll(couponDiscountsToRemove);
                    if (orderItem.getDiscounts().size() == 0) {
                        orderItem.setStatus(ProductStatus.REGULAR_PRICE);
                        orderItem.recalculateFinalPrice();
                        orderItem.recalculateSubItemsPriceAndModifiersPriceAndDiscounts();
                    } else {
                        // Re-apply the remaining discounts so they are recalculated without the coupon
                        List<OrderItemDiscount> orderItemDiscounts = orderItem.getDiscounts();
                        // The loop walks the saved old list, so the line's discounts are rebuilt
                        // starting from an empty list.
                        orderItem.setDiscounts(new ArrayList<OrderItemDiscount>());
                        for (OrderItemDiscount orderItemDiscount : orderItemDiscounts) {
                            orderItem.addDiscount(orderItemDiscount.getType(), orderItemDiscount.getPercentage());
                        }
                    }
                }
            }
        }
    }


    public void applyCashDiscountToItems() {
        for (ShoppingCartItem item : shoppingCartItems) {
            // Lines whose total is zero or less get no cash discount.
            if (item.getTotalPrice().compareTo(BigDecimal.ZERO) > 0) {
                // Adds the cash discount only when it is not already the last discount, so calling
                // this twice in a row does not stack it. The percentage comes from the menu's cash
                // tender settings.
                if (item.getDiscounts().size() == 0 || item.getDiscounts().get(item.getDiscounts().size() - 1).getType() != DiscountType.CASH_DISCOUNTED) {
                    item.addDiscount(DiscountType.CASH_DISCOUNTED, BigDecimal.valueOf(ShoppingCart.getInstance().getMenu().getTenderTypes().getCash().getCashDiscountPercentage()));
                }
            }
        }
    }

    /**
     * Adds a 100% SFT discount to every line with no guard, so each call adds another entry.
     */
    public void applySFTDiscountToItems() {
        for (ShoppingCartItem item : shoppingCartItems) {
            item.addDiscount(DiscountType.SFT_DISCOUNTED, Constants.BIG_DECIMAL_HUNDRED);
        }
    }
}
