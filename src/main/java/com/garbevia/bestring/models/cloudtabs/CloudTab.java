/*
 * Rebuilds a tab fetched from the cloud as a local Tab, and lets cart items be merged into it
 * later. The constructor copies header fields from a FullCloudTabContent and builds card details
 * from the first usable stored payment. It then converts each FullCloudTabItem, with its modifiers
 * and sub items, into a TabProduct. Each product's display price gets inclusive tax added and is
 * reduced by modifier and sub item amounts. The menu tax type is read from the ShoppingCart
 * singleton, so that singleton must already hold a menu before a CloudTab is built.
 * addCurrentShoppingCartItemsToCloudTab appends or merges cart items into the same product list
 * and rescales discounts on merged items.
 */
package com.garbevia.bestring.models.cloudtabs;

import android.content.Context;
import android.util.Log;

import com.garbevia.bestring.enums.ProductClass;
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.enums.StoredCloudTabPaymentStatus;
import com.garbevia.bestring.enums.TaxType;
import com.garbevia.bestring.models.CreditCardInfo;
import com.garbevia.bestring.models.Modifier;
import com.garbevia.bestring.models.OrderItemDiscount;
import com.garbevia.bestring.models.Product;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.ShoppingCartItem;
import com.garbevia.bestring.models.ShoppingCartItemModifier;
import com.garbevia.bestring.models.StoredCloudTabPayment;
import com.garbevia.bestring.models.SubShoppingCartItem;
import com.garbevia.bestring.models.Tab;
import com.garbevia.bestring.models.TabProduct;
import com.garbevia.bestring.models.Trait;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.Constants;
import com.garbevia.bestring.webservices.responses.FullCloudTabContent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

public class CloudTab extends Tab {

    /**
     * Server order id copied from the cloud content, kept apart from the tab id that setId stores.
     */
    private long orderId;
    /**
     * Transient, so serialization that honours the modifier skips it; in this class only its
     * accessors read or write it.
     */
    private transient double coupon;
    /**
     * Payments as received from the cloud; the constructor scans them for card details, and the
     * field stays null if the content had none.
     */
    private List<StoredCloudTabPayment> payments;
    private long updatedAt;
    private String orderTabletGeneratedId;
    /**
     * Backs the overridden card accessors below, which read and write only this field.
     */
    private CreditCardInfo creditCardInfo;

    /**
     * setPayments must run before the payment scan, because the scan reads getPayments(). Card
     * details are built next, then every cloud item becomes a TabProduct; content with no items
     * leaves an empty product list.
     */
    public CloudTab(Context applicationContext, FullCloudTabContent fullCloudTabContent) {
        setOrderTabletGeneratedId(fullCloudTabContent.getOrderTabletGeneratedId());
        setOrderId(fullCloudTabContent.getOrderId());
        setId(fullCloudTabContent.getId());
        setName(fullCloudTabContent.getName());
        setOrderNote(fullCloudTabContent.getOrderNote());
        setStatus(fullCloudTabContent.getTabStatus());
        setOpenTimestamp(fullCloudTabContent.getOpenTimestamp());
        setServiceFeeRate(fullCloudTabContent.getServiceFeeRate());
        setServiceFeeTaxRate(fullCloudTabContent.getServiceFeeTaxRate());
        setTips(fullCloudTabContent.getTip());
        // Cloud tabs are marked not local whatever the content says.
        setLocal(false);
        setPayments(fullCloudTabContent.getPayments());
        setDiningPreference(fullCloudTabContent.getDiningPreference());

        // Only the first payment that has a card type and status CREATED is used. The break after
        // it ends the scan, so later matching payments are ignored, and creditCardInfo stays unset
        // when none match.
        if (getPayments() != null && getPayments().size() > 0) {
            for (StoredCloudTabPayment payment : getPayments()) {
                if (payment.getCreditCardType() != null && payment.getStatus() == StoredCloudTabPaymentStatus.CREATED) {
                    CreditCardInfo creditCardInfo = new CreditCardInfo();
                    creditCardInfo.setType(payment.getCreditCardType());
                    creditCardInfo.setLastFour(payment.getLastFourDigits());
                    creditCardInfo.setFirstSix(payment.getFirstSixDigits());

                    try {
                        // The Crypter loads its key set through AndroidKeyczarReader from the app
                        // resources; each value below is encrypted separately.
                        Crypter crypter = new Crypter(new AndroidKeyczarReader(applicationContext.getResources(), "keys"));
                        creditCardInfo.setNumber(crypter.encrypt(payment.getLastFourDigits()));
                        // The expiration string is split by position: characters 0–1 become the
                        // month and 3–4 the year, skipping the separator at index 2. A string
                        // shorter than five characters throws StringIndexOutOfBoundsException,
                        // which the catch below does not handle.
                        creditCardInfo.setEncryptedExpirationMonth(crypter.encrypt(payment.getExpirationDate().substring(0, 2)));
                        creditCardInfo.setEncryptedExpirationYear(crypter.encrypt(payment.getExpirationDate().substring(3, 5)));
                        creditCardInfo.setCardholderName(crypter.encrypt(payment.getNameOnCard()));

                    } catch (KeyczarException ex) {
                        // On a key failure the card info is still stored below. It keeps its type,
                        // first six and last four, plus any encrypted fields set before the
                        // exception.
                        Log.wtf("CloudTab", "Unable to encrypt exp date");
                    }

                    setCreditCardInfo(creditCardInfo);
                    break;
                }
            }
        }

        setUpdatedAt(fullCloudTabContent.getUpdatedAt());

        // Starts a fresh product list, replacing any set earlier; each cloud item then becomes one
        // TabProduct.
        setTabProducts(new ArrayList<>());
        for (FullCloudTabItem weirdoTabItem : fullCloudTabContent.getItems()) {
            TabProduct tabProduct = new TabProduct();

            Product product = new Product();
            product.setId(weirdoTabItem.getProductId());
            product.setProductClass(weirdoTabItem.getProductClass());
            product.setDescription(weirdoTabItem.getCustomDescription());
            product.setDisplayName(weirdoTabItem.getCustomDescription());
            product.setTaxRate(weirdoTabItem.getTaxRate());

            // With inclusive menu tax and a positive price, tax is added to the displayed price.
            // The two-argument divide keeps the dividend's scale, and the result is rounded half
            // up to cents. If the hundred constant is 100, 10.00 at rate 8.0 gives 80.000, then
            // 0.800, then 10.80. Zero or negative prices, and exclusive menus, keep the raw price.
            if (ShoppingCart.getInstance().getMenu().getMenuTaxType() == TaxType.INCLUSIVE && weirdoTabItem.getPrice().compareTo(BigDecimal.ZERO) > 0) {
                BigDecimal displayPrice = weirdoTabItem.getPrice();
                displayPrice = displayPrice.add(displayPrice.multiply(BigDecimal.valueOf(weirdoTabItem.getTaxRate())).divide(Constants.BIG_DECIMAL_HUNDRED,BigDecimal.ROUND_HALF_UP));
                product.setDisplayPrice(displayPrice.setScale(2,BigDecimal.ROUND_HALF_UP));
            }
            else {
                product.setDisplayPrice(weirdoTabItem.getPrice());
            }

            tabProduct.setId(weirdoTabItem.getId());
            tabProduct.setStatus(weirdoTabItem.getStatus());
            tabProduct.setProduct(product);
            // Discounts are copied and sorted by their natural ordering; a null discount list
            // leaves whatever list the new TabProduct starts with.
            if (weirdoTabItem.getDiscounts() != null) {
                tabProduct.getDiscounts().addAll(weirdoTabItem.getDiscounts());
                Collections.sort(tabProduct.getDiscounts());
            }
            // The extended final price becomes the tab product's final price as is, with no tax
            // adjustment.
            tabProduct.setFinalPrice(weirdoTabItem.getExtendedFinalPrice());
            tabProduct.setStatus(weirdoTabItem.getStatus());
            tabProduct.setQuantity(weirdoTabItem.getQuantity());
            // Adds one timestamp per unit, all taken now rather than from the cloud content, so
            // quantity 3 gives three current times.
            for (int i = 0; i < tabProduct.getQuantity(); i++) {
                tabProduct.getAddingTimestamps().add(Calendar.getInstance().getTimeInMillis());
            }
            // The modifier list is replaced only when the item has modifiers; otherwise the
            // TabProduct keeps its default list.
            if (weirdoTabItem.getModifiers() != null) {
                tabProduct.setModifiers(new ArrayList<>());
                for (CloudTabItemModifier weirdoModifier : weirdoTabItem.getModifiers()) {
                    ShoppingCartItemModifier realModifier = new ShoppingCartItemModifier();
                    Modifier modifier = new Modifier();
                    modifier.setId(weirdoModifier.getModifierId());
                    modifier.setPlacement(weirdoModifier.getPlacement());
                    modifier.setAction(weirdoModifier.getAction());
                    modifier.setPrice(weirdoModifier.getPrice().setScale(2,BigDecimal.ROUND_HALF_UP));
                    // Each modifier's price, rounded to cents, is taken off the product's display
                    // price; for example, a 12.00 display price with a 1.50 modifier drops to
                    // 10.50.
                    product.setDisplayPrice(product.getDisplayPrice().subtract(modifier.getPrice()));
                    modifier.setTrait(new Trait());
                    modifier.getTrait().setId(weirdoModifier.getTraitId());
                    modifier.getTrait().setName(weirdoModifier.getTraitName());
                    realModifier.setModifier(modifier);
                    realModifier.setFinalPrice(weirdoModifier.getFinalPrice());
                    tabProduct.getModifiers().add(realModifier);
                }
            }
            // The sub item list is always reset, even when the item has no sub items.
            tabProduct.setSubShoppingCartItems(new ArrayList<>());
            if (weirdoTabItem.getSubItems() != null) {
                for (FullCloudTabSubItem weirdoSubItem : weirdoTabItem.getSubItems()) {
                    Product subItemProduct = new Product();
                    subItemProduct.setId(weirdoSubItem.getProductId());
                    subItemProduct.setDescription(weirdoSubItem.getProductDescription());
                    subItemProduct.setDisplayName(weirdoSubItem.getProductDescription());

                    BigDecimal price = weirdoSubItem.getPrice();
                    // The sub item's price change is spread per unit of the parent at six
                    // decimals: 3.00 over quantity 2 gives 1.500000. A parent quantity of zero
                    // makes this divide throw ArithmeticException.
                    BigDecimal priceChange = weirdoSubItem.getPriceChange().divide(new BigDecimal(weirdoTabItem.getQuantity()), 6, BigDecimal.ROUND_HALF_UP);
                    // Under inclusive tax, the per-unit change and the sub item price each get the
                    // parent's tax rate added, then round to cents. This happens only when the
                    // amount is positive; zero or negative amounts stay untaxed.
                    if (ShoppingCart.getInstance().getMenu().getMenuTaxType() == TaxType.INCLUSIVE) {
                        if (priceChange.compareTo(BigDecimal.ZERO) > 0) {
                            priceChange = priceChange.add(priceChange.multiply(BigDecimal.valueOf(weirdoTabItem.getTaxRate())).divide(Constants.BIG_DECIMAL_HUNDRED,BigDecimal.ROUND_HALF_UP)).setScale(2,BigDecimal.ROUND_HALF_UP);
                        }
                        if (price.compareTo(BigDecimal.ZERO) > 0) {
                            price = price.add(price.multiply(BigDecimal.valueOf(weirdoTabItem.getTaxRate())).divide(Constants.BIG_DECIMAL_HUNDRED,BigDecimal.ROUND_HALF_UP)).setScale(2,BigDecimal.ROUND_HALF_UP);
                        }
                    }
                    // The per-unit change is subtracted from the parent display price after any
                    // tax was added, continuing the running reduction started by the parent's
                    // modifiers.
                    product.setDisplayPrice(product.getDisplayPrice().subtract(priceChange));

                    // The price change has been taken off the parent's price, so the sub item's own price is 0.
                    subItemProduct.setDisplayPrice(BigDecimal.ZERO);
                    // The catalog price is kept separately on the sub item product.
                    subItemProduct.setProductCatalogSuggestedPrice(price);
                    subItemProduct.setPriceChange(priceChange);
                    // Sub items take the parent's tax rate, not a rate of their own. The same rate
                    // is passed to the SubShoppingCartItem constructor and set as the parent tax
                    // rate.
                    subItemProduct.setTaxRate(weirdoTabItem.getTaxRate());

                    SubShoppingCartItem subShoppingCartItem = new SubShoppingCartItem(weirdoTabItem.getTaxRate());
                    subShoppingCartItem.setProduct(subItemProduct);
                    subShoppingCartItem.setId(weirdoSubItem.getId());
                    // Every sub item is marked DISCOUNTED whatever its cloud status.
                    subShoppingCartItem.setStatus(ProductStatus.DISCOUNTED);
                    subShoppingCartItem.setFinalPrice(weirdoSubItem.getFinalPrice());
                    subShoppingCartItem.setQuantity(weirdoSubItem.getQuantity());
                    subShoppingCartItem.setParentTaxRate(weirdoTabItem.getTaxRate());
                    subShoppingCartItem.setDiscounts(new ArrayList<>());
                    subShoppingCartItem.getDiscounts().addAll(weirdoSubItem.getDiscounts());
                    subShoppingCartItem.setFinalPriceChange(weirdoSubItem.getFinalPriceChange());

                    if (weirdoSubItem.getModifiers() != null) {
                        subShoppingCartItem.setModifiers(new ArrayList<>());
                        for (CloudTabItemModifier weirdoModifier : weirdoSubItem.getModifiers()) {
                            Modifier realModifier = new Modifier();
                            realModifier.setId(weirdoModifier.getModifierId());
                            realModifier.setPlacement(weirdoModifier.getPlacement());
                            realModifier.setAction(weirdoModifier.getAction());
                            realModifier.setPrice(weirdoModifier.getPrice().setScale(2,BigDecimal.ROUND_HALF_UP));
                            // Sub item modifier prices also come off the parent product's display
                            // price, not the sub item's, which stays zero.
                            product.setDisplayPrice(product.getDisplayPrice().subtract(realModifier.getPrice()));
                            realModifier.setTrait(new Trait());
                            realModifier.getTrait().setId(weirdoModifier.getTraitId());
                            realModifier.getTrait().setName(weirdoModifier.getTraitName());
                            ShoppingCartItemModifier modifier = new ShoppingCartItemModifier();
                            modifier.setModifier(realModifier);
                            modifier.setFinalPrice(weirdoModifier.getFinalPrice());
                            subShoppingCartItem.getModifiers().add(modifier);
                        }
                    }

                    tabProduct.getSubShoppingCartItems().add(subShoppingCartItem);
                }
            }

            getTabProducts().add(tabProduct);
        }
    }

    public String getOrderTabletGeneratedId() {
        return orderTabletGeneratedId;
    }

    public void setOrderTabletGeneratedId(String orderTabletGeneratedId) {
        this.orderTabletGeneratedId = orderTabletGeneratedId;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public double getCoupon() {
        return coupon;
    }

    public void setCoupon(double coupon) {
        this.coupon = coupon;
    }

    public List<StoredCloudTabPayment> getPayments() {
        return payments;
    }

    public void setPayments(List<StoredCloudTabPayment> payments) {
        this.payments = payments;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Adds the given shopping cart items to this tab, merging them into existing tab products where possible.
     *
     * @return the tab products that were added or updated
     */
    public List<TabProduct> addCurrentShoppingCartItemsToCloudTab(List<ShoppingCartItem> currentShoppingCartItems) {
        // Collects each product touched, in input order; an existing tab product appears once for
        // every cart item merged into it.
        List<TabProduct> currentShoppingCartAddedTabProducts = new ArrayList<>();

        for (ShoppingCartItem newProduct : currentShoppingCartItems) {
            // Matching relies on indexOf, so a cart item counts as present when the list's equals
            // check finds it among the tab products; -1 means no match.
            int tabProductIndex = getTabProducts().indexOf(newProduct);
            TabProduct tabProduct;
            if (tabProductIndex > -1) {
                tabProduct = getTabProducts().get(tabProductIndex);
                int tabProductOldQuantity = tabProduct.getQuantity();
                // Quantities add up and the cart item's timestamps are appended, so the count of
                // timestamps grows with the quantity.
                tabProduct.setQuantity(tabProduct.getQuantity() + newProduct.getQuantity());
                tabProduct.getAddingTimestamps().addAll(newProduct.getAddingTimestamps());

                // For a discounted product, the first discount is rewritten as the full-price
                // total minus the current total. An original combo price of 5.00 at new quantity 3
                // rounds to 15.00, and a total price of 12.00 leaves 3.00 redeemed. The discount
                // list must hold at least one entry, or get(0) throws.
                if (tabProduct.getStatus() == ProductStatus.DISCOUNTED) {
                    BigDecimal amountRedeemed = tabProduct.getOriginalComboPrice().multiply(new BigDecimal(tabProduct.getQuantity())).setScale(2, BigDecimal.ROUND_HALF_UP).subtract(tabProduct.getTotalPrice());
                    OrderItemDiscount orderItemDiscount = tabProduct.getDiscounts().get(0);
                    orderItemDiscount.setAmount(amountRedeemed);
                    orderItemDiscount.setAmountRedeemed(amountRedeemed);
                }

                // Combo sub item discounts are rescaled from the old quantity to the new one.
                if (tabProduct.getProduct().getProductClass() == ProductClass.COMBO && tabProduct.getSubShoppingCartItems() != null) {
                    for (SubShoppingCartItem subShoppingCartItem : tabProduct.getSubShoppingCartItems()) {
                        for (OrderItemDiscount discount : subShoppingCartItem.getDiscounts()) {
                            BigDecimal discountAmountRedeemed;

                            // With an old quantity above 1, the redeemed amount is first reduced
                            // to a per-unit amount at ten decimals; at 1 or less it is taken as
                            // already per unit. Redeemed 4.00 at old quantity 2 gives
                            // 2.0000000000, and new quantity 5 makes it 10.0000000000.
                            if (tabProductOldQuantity > 1) {
                                discountAmountRedeemed = discount.getAmountRedeemed().divide(new BigDecimal(tabProductOldQuantity), 10, BigDecimal.ROUND_HALF_UP);
                            }
                            else {
                                discountAmountRedeemed = discount.getAmountRedeemed();
                            }
                            discountAmountRedeemed = discountAmountRedeemed.multiply(new BigDecimal(tabProduct.getQuantity()));
                            discount.setAmount(discountAmountRedeemed);
                            discount.setAmountRedeemed(discountAmountRedeemed);
                        }
                    }
                }

                currentShoppingCartAddedTabProducts.add(tabProduct);
            } else {
                // With no match, a new TabProduct is built from the cart item and its sub item,
                // modifier and discount prices are recalculated. It is then tagged with this tab's
                // id and appended.
                tabProduct = new TabProduct(newProduct);
                tabProduct.recalculateSubItemsPriceAndModifiersPriceAndDiscounts();
                tabProduct.setTabId(this.getId());
                getTabProducts().add(tabProduct);
                currentShoppingCartAddedTabProducts.add(tabProduct);
            }
        }

        return currentShoppingCartAddedTabProducts;
    }

    /**
     * Overrides Tab's card accessors so they use this class's own creditCardInfo field, which the
     * constructor fills from payments.
     */
    @Override
    public CreditCardInfo getCreditCardInfo() {
        return creditCardInfo;
    }

    @Override
    public void setCreditCardInfo(CreditCardInfo creditCardInfo) {
        this.creditCardInfo = creditCardInfo;
    }
}
