/*
 * Holds a menu product's data as Gson reads it, with the JSON key "price" going into displayPrice,
 * and works out prices that depend on the menu's tax type. getPrice, getAdjustedPriceChange and
 * getAdjustedSuggestedPrice read the tax type from the ShoppingCart singleton's current menu each
 * time they are called, so that menu must be set first. For an INCLUSIVE menu they divide the tax
 * out of the stored amount; otherwise they return the stored amount unchanged. equals and toString
 * also depend on the cart, through getPrice and the cart currency. copy makes a shallow copy that
 * shares its collections with the source.
 */
package com.garbevia.bestring.models;

import android.util.Pair;

import com.garbevia.bestring.enums.PrinterType;
import com.garbevia.bestring.enums.ProductClass;
import com.garbevia.bestring.enums.TaxType;
import com.garbevia.bestring.utils.Constants;
import com.garbevia.bestring.utils.DisplayPriceFormatter;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;
import java.util.Stack;

public class Product extends BaseModel {
	private long menuId;
	private String displayName;
	private String description;
	
	/**
	 * For INCLUSIVE menus this holds a gross amount, and getPrice reduces it before returning it.
	 */
	@SerializedName("price")
	private BigDecimal displayPrice;
	private BigDecimal priceChange;
	private BigDecimal productCatalogSuggestedPrice;
	/**
	 * The tax rate is a percentage: the price methods divide by 100 plus this value, so 10 means
	 * ten percent.
	 */
	private double taxRate;
	private Long[] attributes;
	private Stack<Pair<String, String>> attributesSelected;
	private List<ComboSelection> selections;
	private ProductClass productClass;
	private PrinterType printerType;
	private List<Long> modifierIds;
	private List<Modifier> modifiers;
	private List<Modifier> selectedModifiers;
	private String buttonColor;
	private long productCatalogId;
	private String imageURL;

	public long getMenuId() {
		return menuId;
	}

	public void setMenuId(long menuId) {
		this.menuId = menuId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public BigDecimal getDisplayPrice() {
		return displayPrice;
	}

    /**
     * The result depends on the cart's current menu, not on this product, so the same product can
     * return different prices under different menus.
     */
    public BigDecimal getPrice(){
        if (ShoppingCart.getInstance().getMenu().getMenuTaxType() == TaxType.INCLUSIVE){
            return getTaxInclusivePrice();
        }
        return displayPrice;
    }

    /**
     * With displayPrice 11.00 and taxRate 10 this returns 1100 / 110 = 10.000000. The result
     * always has six decimal places, rounded half up.
     */
    public BigDecimal getTaxInclusivePrice() {
        // Takes the tax share out of a display price that already includes tax
        BigDecimal denominator = Constants.BIG_DECIMAL_HUNDRED.add(BigDecimal.valueOf(taxRate));
        return (displayPrice.multiply(Constants.BIG_DECIMAL_HUNDRED).divide(denominator, 6, BigDecimal.ROUND_HALF_UP));
    }

	public void setDisplayPrice(BigDecimal displayPrice) {
		this.displayPrice = displayPrice;
	}

    /**
     * This applies the same reduction as getTaxInclusivePrice to priceChange, but it uses the
     * taxRate argument, which hides this product's field. For example, priceChange 2.20 at rate 10
     * gives 220 / 110 = 2.000000. On other menu tax types the stored priceChange is returned as
     * is.
     */
    public BigDecimal getAdjustedPriceChange(double taxRate) {
        if (ShoppingCart.getInstance().getMenu().getMenuTaxType() == TaxType.INCLUSIVE){
            BigDecimal denominator = Constants.BIG_DECIMAL_HUNDRED.add(BigDecimal.valueOf(taxRate));
            return (priceChange.multiply(Constants.BIG_DECIMAL_HUNDRED).divide(denominator, 6, BigDecimal.ROUND_HALF_UP));
        }
        return priceChange;
    }

	public BigDecimal getPriceChange() {
		return priceChange;
	}

	public void setPriceChange(BigDecimal priceChange) {
		this.priceChange = priceChange;
	}

	public BigDecimal getProductCatalogSuggestedPrice() {
		return productCatalogSuggestedPrice;
	}

    /**
     * This reduces productCatalogSuggestedPrice in the same way, using the argument rate. A
     * suggested price of 5.50 at rate 10 gives 5.000000.
     */
    public BigDecimal getAdjustedSuggestedPrice(double taxRate) {
        if (ShoppingCart.getInstance().getMenu().getMenuTaxType() == TaxType.INCLUSIVE){
            BigDecimal denominator = Constants.BIG_DECIMAL_HUNDRED.add(BigDecimal.valueOf(taxRate));
            return (productCatalogSuggestedPrice.multiply(Constants.BIG_DECIMAL_HUNDRED).divide(denominator, 6, BigDecimal.ROUND_HALF_UP));
        }
        return productCatalogSuggestedPrice;
    }

	public void setProductCatalogSuggestedPrice(BigDecimal productCatalogSuggestedPrice) {
		this.productCatalogSuggestedPrice = productCatalogSuggestedPrice;
	}

	public double getTaxRate() {
		return taxRate;
	}
	
	public ProductClass getProductClass(){
		return productClass;
	}
	
	public void setProductClass(ProductClass productClass){
		this.productClass = productClass;
	}

	public void setTaxRate(double taxRate) {
		this.taxRate = taxRate;
	}

	public PrinterType getPrinterType() {
		return printerType;
	}

	public void setPrinterType(PrinterType printerType) {
		this.printerType = printerType;
	}

	public Long[] getAttributes() {
		return attributes;
	}

	public void setAttributes(Long[] attributes) {
		this.attributes = attributes;
	}
	
	public Stack<Pair<String, String>> getAttributesSelected() {
		return attributesSelected;
	}

	public void setAttributesSelected(Stack<Pair<String, String>> attributesSelected) {
		this.attributesSelected = attributesSelected;
	}

	public List<ComboSelection> getSelections() {
		return selections;
	}

	public void setSelections(List<ComboSelection> selections) {
		this.selections = selections;
	}
	
	public List<Long> getModifierIds() {
		return modifierIds;
	}

	public void setModifierIds(List<Long> modifierIds) {
		this.modifierIds = modifierIds;
	}

	public List<Modifier> getModifiers() {
		return modifiers;
	}

	public void setModifiers(List<Modifier> modifiers) {
		this.modifiers = modifiers;
	}
	
	public List<Modifier> getSelectedModifiers() {
		return selectedModifiers;
	}

	public void setSelectedModifiers(List<Modifier> selectedModifiers) {
		this.selectedModifiers = selectedModifiers;
	}

	public String getButtonColor() {
		return buttonColor;
	}

	public void setButtonColor(String buttonColor) {
		this.buttonColor = buttonColor;
	}

	public long getProductCatalogId() {
		return productCatalogId;
	}

	public void setProductCatalogId(long productCatalogId) {
		this.productCatalogId = productCatalogId;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

    /**
     * Only the fields set below are carried over; id, modifierIds, modifiers, selectedModifiers,
     * buttonColor, productCatalogId and imageURL keep a new Product's values. The array, stack and
     * selection list are handed over by reference, so changing them through the copy also changes
     * this product.
     */
    public Product copy(){
        Product clone = new Product();
        clone.setDescription(this.getDescription());
        clone.setDisplayName(this.getDisplayName());
        clone.setDisplayPrice(this.getDisplayPrice());
        clone.setPriceChange(this.getPriceChange());
        clone.setProductCatalogSuggestedPrice(this.getProductCatalogSuggestedPrice());
        clone.setMenuId(this.getMenuId());
        clone.setTaxRate(this.getTaxRate());
        clone.setPrinterType(this.getPrinterType());
        clone.setAttributes(this.getAttributes());
        clone.setAttributesSelected(this.getAttributesSelected());
        clone.setProductClass(this.getProductClass());
        clone.setSelections(this.getSelections());
        return clone;
    }

    @Override
    public boolean equals(Object o) {
        // Two products match when id, displayName and getPrice agree. Because getPrice reads the
        // cart's menu, the result can change when the menu tax type changes. BigDecimal.equals
        // also compares scale, so 10.0 and 10.00 do not match.
        return o instanceof Product && ((Product) o).getId() == getId() &&
                ((Product)o).getDisplayName().equals(getDisplayName()) &&
                ((Product)o).getPrice().equals(getPrice());
    }

    @Override
    public String toString(){
        String separator = "";
        // Only a positive priceChange is appended, as " +" followed by the amount formatted in the
        // cart currency. A zero or negative change leaves just displayName. priceChange must be
        // non-null here.
        if (priceChange.compareTo(BigDecimal.ZERO) > 0) {
            separator = " +" + DisplayPriceFormatter.format(priceChange, ShoppingCart.getInstance().getShoppingCartCurrency());
        }
        return displayName + separator;
    }
}
