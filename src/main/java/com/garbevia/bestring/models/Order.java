package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.DiningPreference;
import com.garbevia.bestring.enums.DiscountType;
import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.enums.OrderSource;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents an order.
 */
public class Order implements Parcelable {

    //region Fields
    private String appVersion = "6.1.8";
    private OrderCoupon coupon;
    private com.garbevia.bestring.enums.MenuCurrency currency;
    private ArrayList<com.garbevia.bestring.models.AppliedCustomFee> customFees = new ArrayList<>();
    private BigDecimal customFeeTotal = BigDecimal.ZERO;
    private DiningPreference diningPreference = DiningPreference.NOT_SPECIFIED;
    /**
     * grandTotal has no default, unlike the other totals, so it stays null until setGrandTotal is
     * called. Both remaining-balance methods dereference it and throw on an order where it was
     * never set.
     */
    private BigDecimal grandTotal;
    private BigDecimal grandTotalBeforeVariableCharges = BigDecimal.ZERO;
    /**
     * items stays null until one of the setItemsFrom... methods runs. Each of those methods
     * replaces the list rather than appending to it.
     */
    private ArrayList<com.garbevia.bestring.models.OrderItem> items;
    private int itemsCounter;
    private long locationGroupId;
    private long locationId;
    private long menuId;
    private String orderNote;
    /**
     * Being transient, orderTotal is skipped by Java serialization and by Gson's default settings,
     * so it is absent from JSON. The Parcel path writes it explicitly and keeps it.
     */
    private transient BigDecimal orderTotal = BigDecimal.ZERO;
    private ArrayList<com.garbevia.bestring.models.OrderPayment> payments = new ArrayList<>();
    private SendType sendType;
    private OrderSource source = OrderSource.NORMAL;
    /**
     * Neither serviceFee nor serviceFeeTax is written to the Parcel, so after a Parcel round trip
     * both are null rather than zero.
     */
    private BigDecimal serviceFee;
    private int serviceFeeRate;
    private BigDecimal serviceFeeTax;
    private double serviceFeeTaxRate;
    private BigDecimal subtotal = BigDecimal.ZERO;
    private BigDecimal surchargeTotal = BigDecimal.ZERO;
    private BigDecimal taxesTotal = BigDecimal.ZERO;
    private OrderTab tab;
    private BigDecimal tip = BigDecimal.ZERO;
    private long tabletId;
    private long timestamp;
    private String uniqueServingNumber;
    private long userId;
    private String username;

    /**
     * isTab is stored separately from tab, and neither setter updates the other.
     */
    private boolean isTab;

    private String orderId;
    //endregion

    //region Methods

    //region Public Getters

    /**
     * Gets order coupon.
     *
     * @return the order coupon
     */
    public OrderCoupon getCoupon() {
        return coupon;
    }

    /**
     * Gets currency of the order (USD, EUR, etc).
     *
     * @return the currency
     */
    public MenuCurrency getCurrency() {
        return currency;
    }

    /**
     * Gets custom fees applied to the order.
     *
     * @return the applied custom fees
     */
    public ArrayList<AppliedCustomFee> getCustomFees() {
        // The list getters return the live list, so changes made through the returned list change
        // this order.
        return customFees;
    }

    /**
     * Gets total of the custom fees applied to the order In currency amount.
     *
     * @return the custom fee total
     */
    public BigDecimal getCustomFeeTotal() {
        return customFeeTotal;
    }

    /**
     * Gets the preference of the customer about the destination of the order (eat in, to go, etc.).
     *
     * @return the customer's dining preference
     */
    public DiningPreference getDiningPreference() {
        return diningPreference;
    }

    /**
     * Gets total amount after all taxes and fees are applied to the order.
     *
     * @return the total order amount
     */
    public BigDecimal getGrandTotal() {
        return grandTotal;
    }

    /**
     * Get items counter.
     * @return The items counter.
     */
    public int getItemsCounter(){return itemsCounter;}

    /**
     * Get location group ID.
     * @return The location group ID.
     */
    public long getLocationGroupId(){return locationGroupId;}

    /**
     * Gets the order items.
     *
     * @return the items
     */
    public ArrayList<com.garbevia.bestring.models.OrderItem> getItems() {
        return items;
    }

    /**
     * Gets ID of the location where the order was placed.
     *
     * @return the location ID
     */
    public long getLocationId() {
        return locationId;
    }

    /**
     * Gets menu ID.
     *
     * @return the menu ID
     */
    public long getMenuId() {
        return menuId;
    }

    /**
     * Gets order note.
     *
     * @return the order note
     */
    public String getOrderNote() {
        return orderNote;
    }

    /**
     * Gets order ID.
     *
     * @return the order ID
     */
    @SuppressWarnings("unused")
    public String getOrderId() {
        return orderId;
    }

    /**
     * Gets total amount of order without tip total.
     *
     * @return the order total
     */
    public BigDecimal getOrderTotal() {
        return orderTotal;
    }

    /**
     * Gets order source.
     *
     * @return the order source
     */
    public OrderSource getSource() {
        return source;
    }

    /**
     * Gets payments made for the order.
     *
     * @return the order payments
     */
    public ArrayList<OrderPayment> getPayments() {
        return payments;
    }

    /**
     * Gets the grand total before variable charges.
     *
     * @return the grand total before variable charges
     */
    public BigDecimal getGrandTotalBeforeVariableCharges() {
        return grandTotalBeforeVariableCharges;
    }

    /**
     * Gets the order tab.
     *
     * @return the tab
     */
    public OrderTab getTab() {
        return tab;
    }

    /**
     * Gets serving number.
     *
     * @return the unique serving number
     */
    public String getUniqueServingNumber() {
        return uniqueServingNumber;
    }

    /**
     * Gets tip.
     *
     * @return the tip
     */
    public BigDecimal getTip() {
        return tip;
    }

    /**
     * Gets subtotal.
     *
     * @return the subtotal
     */
    public BigDecimal getSubtotal() {
        return subtotal;
    }

    /**
     * Gets taxes total added to the order.
     *
     * @return the taxes total
     */
    public BigDecimal getTaxesTotal() {
        return taxesTotal;
    }

    /**
     * Gets surcharge total applied to the order.
     *
     * @return the surcharge total
     */
    public BigDecimal getSurchargeTotal() {
        return surchargeTotal;
    }

    /**
     * Gets timestamp.
     *
     * @return the timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Gets tablet ID that placed the order.
     *
     * @return the tablet ID
     */
    public long getTabletId() {
        return tabletId;
    }

    /**
     * Gets user ID.
     *
     * @return the user ID
     */
    public long getUserId() {
        return userId;
    }

    /**
     * Gets username.
     *
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    /**
     * Checks whether the order is a tab.
     *
     * @return true if the order is a tab
     */
    public boolean isTab() {
        return isTab;
    }
    //endregion

    /**
     * Sets order ID.
     *
     * @param orderId the order ID
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Sets order note.
     *
     * @param orderNote the order note
     */
    public void setOrderNote(String orderNote) {
        this.orderNote = orderNote;
    }

    /**
     * Sets menu ID.
     *
     * @param menuId the menu ID
     */
    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    /**
     * Sets currency of the order.
     *
     * @param currency the currency
     */
    public void setCurrency(MenuCurrency currency) {
        this.currency = currency;
    }

    /**
     * Sets user ID.
     *
     * @param userId the user ID
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Sets username.
     *
     * @param username the username
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Sets whether the order is a tab.
     *
     * @param isTab true if the order is a tab
     */
    public void setIsTab(boolean isTab) {
        this.isTab = isTab;
    }

    /**
     * Sets ID of the location where the order was placed.
     *
     * @param locationId the location ID
     */
    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    /**
     * Sets location group ID.
     *
     * @param locationGroupId the location group ID
     */
    public void setLocationGroupId(long locationGroupId) {
        this.locationGroupId = locationGroupId;
    }

    /**
     * Sets timestamp.
     *
     * @param timestamp the timestamp
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Sets tablet ID that place the order.
     *
     * @param tabletId the tablet ID
     */
    public void setTabletId(long tabletId) {
        this.tabletId = tabletId;
    }

    public SendType getSendType() {
        return sendType;
    }

    public void setSendType(SendType sendType) {
        this.sendType = sendType;
    }

    /**
     * Sets the order tab.
     *
     * @param tab the tab
     */
    public void setTab(OrderTab tab) {
        this.tab = tab;
    }

    /**
     * Sets subtotal.
     *
     * @param subtotal the subtotal
     */
    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    /**
     * Sets total of the order minus tips (小费).
     *
     * @param orderTotal the order total
     */
    public void setOrderTotal(BigDecimal orderTotal) {
        this.orderTotal = orderTotal;
    }

    /**
     * Sets taxes total added to the order.
     *
     * @param taxesTotal the taxes total
     */
    public void setTaxesTotal(BigDecimal taxesTotal) {
        this.taxesTotal = taxesTotal;
    }

    /**
     * Sets total of the custom fees added to the order.
     *
     * @param customFeeTotal the custom fee total
     */
    public void setCustomFeeTotal(BigDecimal customFeeTotal) {
        this.customFeeTotal = customFeeTotal;
    }

    /**
     * Sets tip. (小费)
     *
     * @param tip the tip
     */
    public void setTip(BigDecimal tip) {
        this.tip = tip;
    }

    public int getServiceFeeRate() {
        return serviceFeeRate;
    }

    public void setServiceFeeRate(int serviceFeeRate) {
        this.serviceFeeRate = serviceFeeRate;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public double getServiceFeeTaxRate() {
        return serviceFeeTaxRate;
    }

    public void setServiceFeeTaxRate(double serviceFeeTaxRate) {
        this.serviceFeeTaxRate = serviceFeeTaxRate;
    }

    public BigDecimal getServiceFeeTax() {
        return serviceFeeTax;
    }

    public void setServiceFeeTax(BigDecimal serviceFeeTax) {
        this.serviceFeeTax = serviceFeeTax;
    }

    /**
     * Sets surcharge total applied to the order.
     *
     * @param surchargeTotal the surcharge total
     */
    public void setSurchargeTotal(BigDecimal surchargeTotal) {
        this.surchargeTotal = surchargeTotal;
    }

    /**
     * Sets total amount after all taxes and fees are applied to the order.
     *
     * @param grandTotal the order grand total
     */
    public void setGrandTotal(BigDecimal grandTotal) {
        this.grandTotal = grandTotal;
    }

    /**
     * Sets items counter.
     * @param itemsCounter The new value.
     */
    public void setItemsCounter(int itemsCounter) {
        this.itemsCounter = itemsCounter;
    }

    /**
     * Sets source where the order was placed.
     *
     * @param source the source
     */
    public void setSource(OrderSource source) {
        this.source = source;
    }

    /**
     * Sets the grand total before variable charges.
     *
     * @param grandTotalBeforeVariableCharges the grand total before variable charges
     */
    public void setGrandTotalBeforeVariableCharges(BigDecimal grandTotalBeforeVariableCharges) {
        this.grandTotalBeforeVariableCharges = grandTotalBeforeVariableCharges;
    }

    /**
     * Sets serving number.
     *
     * @param uniqueServingNumber the unique serving number
     */
    public void setUniqueServingNumber(String uniqueServingNumber) {
        this.uniqueServingNumber = uniqueServingNumber;
    }

    /**
     * Sets the preference of the customer about the destination of the order (eat in, to go, etc.).
     *
     * @param diningPreference the dining preference
     */
    public void setDiningPreference(DiningPreference diningPreference) {
        this.diningPreference = diningPreference;
    }

    /**
     * Sets a list of order items from ShoppingCart items and calculates its prices.
     *
     * @param shoppingCartItems the ShoppingCart items
     */
    public void setItemsFromShoppingCart(List<ShoppingCartItem> shoppingCartItems) {
        items = new ArrayList<>();
        for (ShoppingCartItem cartItem : shoppingCartItems) {
            // Recalculation must run before the OrderItem is built, because the constructor copies
            // the cart item's prices, taxes and discounts at that moment. This mutates the
            // caller's cart items in place.
            cartItem.recalculateSubItemsPriceAndModifiersPriceAndDiscounts();
            OrderItem orderItem = new OrderItem(cartItem);
            items.add(orderItem);
        }
    }

    /**
     * Sets a list of order items from ShoppingCart (cash-discounted) items and calculates its prices.
     *
     * @param shoppingCartItems the ShoppingCart items
     */
    void setCashDiscountedItemsFromShoppingCart(List<ShoppingCartItem> shoppingCartItems) {
        items = new ArrayList<>();
        for (ShoppingCartItem shoppingCartItem : shoppingCartItems) {
            // Working on a clone keeps the cash discount out of the caller's cart item. Items
            // whose total price is zero or negative get no discount.
            ShoppingCartItem clonedShoppingCartItem = shoppingCartItem.clone();
            if (clonedShoppingCartItem.getTotalPrice().compareTo(BigDecimal.ZERO) > 0) {
                // The percentage is read from the ShoppingCart singleton for each such item, so
                // its menu, tender types and cash settings must be present whenever an item total
                // is positive.
                clonedShoppingCartItem.addDiscount(DiscountType.CASH_DISCOUNTED, BigDecimal.valueOf(ShoppingCart.getInstance().getMenu().getTenderTypes().getCash().getCashDiscountPercentage()));
            }
            OrderItem orderItem = new OrderItem(clonedShoppingCartItem);
            items.add(orderItem);
        }
    }

    /**
     * Sets a list of order items from tab items
     *
     * @param tabProducts the tab items
     */
    public void setItemsFromTab(List<TabProduct> tabProducts) {
        // Tab items are converted as they are, without the recalculation done for cart items.
        items = new ArrayList<>();
        for (TabProduct tabProduct : tabProducts) {
            OrderItem orderItem = new OrderItem(tabProduct);
            items.add(orderItem);
        }
    }

    /**
     * Sets payments made for the order.
     *
     * @param payments the order payments
     */
    public void setPayments(ArrayList<OrderPayment> payments) {
        // The list is stored, not copied. Passing null makes both remaining-balance methods throw.
        this.payments = payments;
    }

    /**
     * Sets custom fees added to the order.
     *
     * @param customFees the custom fees
     */
    public void setCustomFees(ArrayList<com.garbevia.bestring.models.AppliedCustomFee> customFees) {
        this.customFees = customFees;
    }

    /**
     * Sets order coupon.
     *
     * @param coupon the coupon
     */
    public void setCoupon(OrderCoupon coupon) {
        this.coupon = coupon;
    }

    /**
     * Gets remaining amount of order balance.
     *
     * @return the remaining balance
     */
    public BigDecimal getRemainingBalance() {
        // Starts from the grand total and subtracts every payment, so the result is negative when
        // payments exceed the total. With no payments it is just the grand total, rounded.
        // Example: 25.00 minus payments of 10.00 and 5.00 gives 10.00.
        BigDecimal remainingBalance = getGrandTotal();
        for (OrderPayment payment : payments) {
            remainingBalance = remainingBalance.subtract(payment.getAmount());
        }
        // Rounding happens once, after all subtractions. Example: 10.005 minus 5.00 gives 5.005,
        // which rounds half up to 5.01.
        return remainingBalance.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Gets remaining amount of order balance without tip.
     *
     * @return the remaining balance without tip
     */
    public BigDecimal getRemainingBalanceWithoutTip() {
        BigDecimal total = getGrandTotal();
        for (OrderPayment payment : payments) {
            total = total.subtract(payment.getAmount());
        }
        // The tip is taken off after the payments. Example: grand total 20.00, tip 3.00 and 10.00
        // paid leaves 7.00.
        BigDecimal remainingBalance = total.subtract(tip);
        return remainingBalance.setScale(2, RoundingMode.HALF_UP);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these fields travel through a Parcel. IDs, items, coupon, tab, currency, note,
        // service fee values and the remaining fields come back at their field initial values,
        // null or zero. The write order here must match the read order in Order(Parcel) exactly,
        // because the Parcel carries no field names.
        dest.writeSerializable(this.subtotal);
        dest.writeSerializable(this.taxesTotal);
        dest.writeSerializable(this.tip);
        dest.writeSerializable(this.customFeeTotal);
        dest.writeSerializable(this.surchargeTotal);
        dest.writeSerializable(this.grandTotal);
        dest.writeSerializable(this.grandTotalBeforeVariableCharges);
        dest.writeSerializable(this.orderTotal);
        dest.writeInt(this.itemsCounter);
        // writeList writes each element through writeValue, so payment and custom fee elements
        // must be of a type a Parcel can hold, or the write throws.
        dest.writeList(this.payments);
        dest.writeList(this.customFees);
        dest.writeString(this.appVersion);
        // Enums are Serializable, which lets the source travel this way.
        dest.writeSerializable(this.source);
    }
    //endregion

    //region Enums
    public enum SendType {

        /**
         * Gson writes and reads these constants as the strings "0", "1" and "2", not by name.
         * Renaming a constant keeps the JSON unchanged, while changing a value changes it.
         */
        @SerializedName("0")
        REAL_TIME,

        @SerializedName("1")
        BATCHED,

        @SerializedName("2")
        STORE_ONLY


    }
    //endregion

    /**
     * Parcelable class.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        public Order createFromParcel(Parcel source) {
            // Parcelable requires this public static CREATOR field to rebuild the object from a
            // Parcel.
            return new Order(source);
        }

        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    //region Constructors

    /**
     * Instantiates a new Order.
     */
    public Order() {
        // Left unset when the order is restored from a Parcel
        serviceFee = BigDecimal.ZERO;
        serviceFeeTax = BigDecimal.ZERO;
    }

    /**
     * Instantiates a new Order from the Parcel passed as the argument.
     *
     * @param in the Parcel
     */
    protected Order(Parcel in) {
        // Reads must follow the write order in writeToParcel one for one. A reordered or missing
        // read shifts every value after it.
        this.subtotal = (BigDecimal) in.readSerializable();
        this.taxesTotal = (BigDecimal) in.readSerializable();
        this.tip = (BigDecimal) in.readSerializable();
        this.customFeeTotal = (BigDecimal) in.readSerializable();
        this.surchargeTotal = (BigDecimal) in.readSerializable();
        this.grandTotal = (BigDecimal) in.readSerializable();
        this.grandTotalBeforeVariableCharges = (BigDecimal) in.readSerializable();
        this.orderTotal = (BigDecimal) in.readSerializable();
        this.itemsCounter = in.readInt();
        // The class loader lets readArrayList resolve the element classes. The result is an
        // unchecked raw list.
        this.payments = in.readArrayList(com.garbevia.bestring.models.OrderPayment.class.getClassLoader());
        this.customFees = in.readArrayList(com.garbevia.bestring.models.AppliedCustomFee.class.getClassLoader());
        // appVersion comes back as the sender's value, replacing the field's initial value.
        this.appVersion = in.readString();
        this.source = (OrderSource) in.readSerializable();
    }

    //endregion
}
