/*
 * Holds one menu as the app receives it through Gson: flags, tax and fee settings, access codes,
 * and the catalogue of categories, products, groups, traits, attributes and modifiers, along with
 * lookup maps keyed by long id. Most members are plain accessors that store and return the same
 * object, so any list or map handed out is shared with the menu, not copied. Only two getters
 * compute anything: getLocalOrderSendingType lets a value saved in the app's SharedPreferences
 * override the server's sending type, and isProductImageEnabled also requires Android 5.0 (API 21)
 * or later.
 */
package com.garbevia.bestring.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.enums.OrderSendingType;
import com.garbevia.bestring.enums.TaxType;
import com.garbevia.bestring.enums.TenderType;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class Menu extends BaseModel{

    private String name;

    private boolean archived;

    private long locationId;

    private boolean tabEnabled;

    private boolean cloudTabEnabled;

    private boolean serviceFeeEnabled;

    private double serviceFeeTaxRate;

    private double employeeDiscountPercentage;

    private TaxType menuTaxType;

    private OrderSendingType orderSendingType;

    private TipSettings tipSettings;

    private String adminCode;

    private String cashlessAdminCode;

    /**
     * Gson reads and writes this field under the JSON key voidAdminCode, so the Java name can
     * change freely, but the annotation value must keep matching the server's key.
     */
    @SerializedName("voidAdminCode")
    private String managerCode;

    private boolean pastOrdersManagerCodeRequired;

    // transient, so tender types are not read from the server's JSON
    private transient TenderTypeOptions tenderTypes;

    // transient, so the update checkpoint is not read from the server's JSON either
    private transient int updateCheckpoint;

    private ReceiptOptions receiptOptions;

    private List<TenderType> openCashDrawerTenders;

    /**
     * Category and product data arrive as flat lists; the getters return them as stored, which is
     * null if the JSON had no such entry.
     */
    private List<Category> categories;

    private List<Product> products;

    private MenuCurrency currency;

    private Map<Long, DisplayProduct> productMap;

    private List<ProductGroup> productGroups;

    private Map<Long, DisplayProduct> productGroupMap;

    private List<Trait> traits;

    private List<AttributeSet> attributeSets;
    private List<Attribute> attributes;

    /**
     * These two maps index the attribute lists above by long id; nothing in this class keeps a
     * list and its map in step, so setting one does not update the other.
     */
    private Map<Long, AttributeSet> attributeSetMap;
    private Map<Long, Attribute> attributeMap;

    private List<Modifier> modifiers;

    private boolean diningPreferenceSelectionEnabled;

    private boolean orderNoteEnabled;

    private boolean buttonColorEnabled;

    private boolean productImageEnabled;

    private boolean standaloneEnabled;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public TipSettings getTipSettings() {
        return tipSettings;
    }

    public void setTipSettings(TipSettings tipSettings) {
        this.tipSettings = tipSettings;
    }

    public boolean isTabEnabled() {
        return tabEnabled;
    }

    public void setTabEnabled(boolean tabEnabled) {
        this.tabEnabled = tabEnabled;
    }

    public boolean isCloudTabEnabled() {
        return cloudTabEnabled;
    }

    public void setCloudTabEnabled(boolean cloudTabEnabled) {
        this.cloudTabEnabled = cloudTabEnabled;
    }

    public boolean isServiceFeeEnabled() {
        return serviceFeeEnabled;
    }

    public void setServiceFeeEnabled(boolean serviceFeeEnabled) {
        this.serviceFeeEnabled = serviceFeeEnabled;
    }

    public double getServiceFeeTaxRate() {
        return serviceFeeTaxRate;
    }

    public void setServiceFeeTaxRate(double serviceFeeTaxRate) {
        this.serviceFeeTaxRate = serviceFeeTaxRate;
    }

    public double getEmployeeDiscountPercentage() {
        return employeeDiscountPercentage;
    }

    public void setEmployeeDiscountPercentage(double employeeDiscountPercentage) {
        this.employeeDiscountPercentage = employeeDiscountPercentage;
    }

    public TaxType getMenuTaxType() {
        return menuTaxType;
    }

    public void setMenuTaxType(TaxType menuTaxType) {
        this.menuTaxType = menuTaxType;
    }

    public OrderSendingType getOrderSendingType() {
        return orderSendingType;
    }

    /**
     * Returns the sending type to use on this device. The int stored under the ORDER_SENDING_SETUP
     * key picks a fixed type; otherwise the server's value from getOrderSendingType is used. For
     * example, a stored 3 gives BATCH, while a stored 0, a missing key (read as 0) or an
     * out-of-range value such as 5 all give the server's value. The context is used only to open
     * the preference file.
     */
    public OrderSendingType getLocalOrderSendingType(Context context)
    {
        // The file name and key must match the code that writes this setting; if they differ, the
        // override is never found and the server value always wins.
        SharedPreferences preferences = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY",
                Context.MODE_PRIVATE);

        // local override of the sending type; 0 defers to the server's setting
        int orderSendingSetup = preferences.getInt("com.garbevia.bestring.pref.ORDER_SENDING_SETUP", 0);

        // The numbers 1 to 3 form a saved format, so reordering these cases changes the meaning of
        // settings already stored on devices.
        switch (orderSendingSetup){
            case 0: return getOrderSendingType();
            case 1: return OrderSendingType.REAL_TIME;
            case 2: return OrderSendingType.AUTO;
            case 3: return OrderSendingType.BATCH;
            // An unexpected saved number falls back to the server's value instead of throwing, so
            // this method always yields the server's type or a fixed one.
            default: return getOrderSendingType();
        }
    }

    public void setOrderSendingType(OrderSendingType orderSendingType) {
        this.orderSendingType = orderSendingType;
    }

    public String getAdminCode() {
        return adminCode;
    }

    public void setAdminCode(String adminCode) {
        this.adminCode = adminCode;
    }

    public String getCashlessAdminCode() {
        return cashlessAdminCode;
    }

    public void setCashlessAdminCode(String cashlessAdminCode) {
        this.cashlessAdminCode = cashlessAdminCode;
    }

    public String getManagerCode() {
        return managerCode;
    }

    public void setManagerCode(String managerCode) {
        this.managerCode = managerCode;
    }

    public boolean isPastOrdersManagerCodeRequired() {
        return pastOrdersManagerCodeRequired;
    }

    public void setPastOrdersManagerCodeRequired(boolean pastOrdersManagerCodeRequired) {
        this.pastOrdersManagerCodeRequired = pastOrdersManagerCodeRequired;
    }

    /**
     * Gson skips this transient field, so it stays null after parsing until setTenderTypes is
     * called.
     */
    public TenderTypeOptions getTenderTypes() {
        return tenderTypes;
    }

    public void setTenderTypes(TenderTypeOptions tenderTypes) {
        this.tenderTypes = tenderTypes;
    }

    /**
     * Because the field is transient, this is 0 after parsing unless it is set explicitly.
     * MenuLocationUpdate carries an int of the same name.
     */
    public int getUpdateCheckpoint() {
        return updateCheckpoint;
    }

    public void setUpdateCheckpoint(int updateCheckpoint) {
        this.updateCheckpoint = updateCheckpoint;
    }

    public ReceiptOptions getReceiptOptions() {
        return receiptOptions;
    }

    public void setReceiptOptions(ReceiptOptions receiptOptions) {
        this.receiptOptions = receiptOptions;
    }

    public List<TenderType> getOpenCashDrawerTenders() {
        return openCashDrawerTenders;
    }

    public void setOpenCashDrawerTenders(List<TenderType> openCashDrawerTenders) {
        this.openCashDrawerTenders = openCashDrawerTenders;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public MenuCurrency getCurrency() {
        return currency;
    }

    public void setCurrency(MenuCurrency currency) {
        this.currency = currency;
    }

    public Map<Long, DisplayProduct> getProductMap() {
        return productMap;
    }

    public void setProductMap(Map<Long, DisplayProduct> productMap) {
        this.productMap = productMap;
    }

    public List<ProductGroup> getProductGroups() {
        return productGroups;
    }

    public void setProductGroups(List<ProductGroup> productGroups) {
        this.productGroups = productGroups;
    }

    public Map<Long, DisplayProduct> getProductGroupMap() {
        return productGroupMap;
    }

    public void setProductGroupMap(Map<Long, DisplayProduct> productGroupMap) {
        this.productGroupMap = productGroupMap;
    }

    public List<AttributeSet> getAttributeSets() {
        return attributeSets;
    }

    public void setAttributeSets(List<AttributeSet> attributeSets) {
        this.attributeSets = attributeSets;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<Attribute> attributes) {
        this.attributes = attributes;
    }

    public Map<Long, AttributeSet> getAttributeSetMap() {
        return attributeSetMap;
    }

    public void setAttributeSetMap(Map<Long, AttributeSet> attributeSetMap) {
        this.attributeSetMap = attributeSetMap;
    }

    public Map<Long, Attribute> getAttributeMap() {
        return attributeMap;
    }

    public void setAttributeMap(Map<Long, Attribute> attributeMap) {
        this.attributeMap = attributeMap;
    }

    public boolean isStandaloneEnabled() {
        return standaloneEnabled;
    }

    public void setStandaloneEnabled(boolean standaloneEnabled) {
        this.standaloneEnabled = standaloneEnabled;
    }

    public List<Trait> getTraits() {
        return traits;
    }

    public void setTraits(List<Trait> traits) {
        this.traits = traits;
    }

    public List<Modifier> getModifiers() {
        return modifiers;
    }

    public void setModifiers(List<Modifier> modifiers) {
        this.modifiers = modifiers;
    }

    public boolean isDiningPreferenceSelectionEnabled() {
        return diningPreferenceSelectionEnabled;
    }

    public void setDiningPreferenceSelectionEnabled(boolean diningPreferenceSelectionEnabled) {
        this.diningPreferenceSelectionEnabled = diningPreferenceSelectionEnabled;
    }

    public boolean isOrderNoteEnabled() {
        return orderNoteEnabled;
    }

    public void setOrderNoteEnabled(boolean orderNoteEnabled) {
        this.orderNoteEnabled = orderNoteEnabled;
    }

    public boolean isButtonColorEnabled() {
        return buttonColorEnabled;
    }

    public void setButtonColorEnabled(boolean buttonColorEnabled) {
        this.buttonColorEnabled = buttonColorEnabled;
    }

    /**
     * The stored flag is ANDed with the platform check. On devices below Lollipop (API 21) this
     * returns false even after setProductImageEnabled(true), and the raw flag itself is left
     * unchanged.
     */
    public boolean isProductImageEnabled() {
        return productImageEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public void setProductImageEnabled(boolean productImageEnabled) {
        this.productImageEnabled = productImageEnabled;
    }

    @Override
    public String toString() {
        // Returns the bare name, which is null if none was set.
        return this.name;
    }
}
