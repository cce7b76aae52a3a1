/*
 * One slot of a combo: the label shown, its position among the slots and the product ids that may
 * fill it. Two transient fields carry screen state, the resolved products and the current pick;
 * Gson skips transient fields, so neither is read from or written to JSON. Sorting a list of slots
 * uses compareTo, so slots appear by position.
 */
package com.garbevia.bestring.models;

import java.util.List;

/**
 * One choice slot of a combo product; products holds the ids that may fill it.
 */
public class ComboSelection extends BaseModel implements Comparable<ComboSelection> {

    private long productId;

    private String displayText;

    private int position;

    private List<Long> products;

    // transient: filled on first display from the menu's products
    private transient List<Product> loadedProducts;

    // transient: the cashier's current choice, null while none
    private transient Product selectedProduct;

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<Long> getProducts() {
        return products;
    }

    public void setProducts(List<Long> products) {
        this.products = products;
    }

    public List<Product> getLoadedProducts() {
        return loadedProducts;
    }

    public void setLoadedProducts(List<Product> loadedProducts) {
        this.loadedProducts = loadedProducts;
    }

    public Product getSelectedProduct() {
        return selectedProduct;
    }

    public void setSelectedProduct(Product selectedProduct) {
        this.selectedProduct = selectedProduct;
    }

    /**
     * Orders selections by position.
     */
    @Override
    public int compareTo(ComboSelection comboSelection) {
        // Integer.compare avoids the overflow of subtracting positions; equal positions compare as
        // 0, so their order is left to the sort, which for Collections.sort is stable.
        return Integer.compare(position, comboSelection.position);
    }
}
