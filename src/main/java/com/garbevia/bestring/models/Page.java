/*
 * A category page holds its stored product slots and, separately, the display list derived from
 * them. The two lists are set independently, so a caller that replaces products must rebuild
 * displayProducts itself.
 */
package com.garbevia.bestring.models;

import java.util.List;

/**
 * A page of a category: its product slots and the grid built from them.
 */
public class Page extends BaseModel {

    private String name;

    private long categoryId;

    private List<PageProduct> products;

    // transient: built from products when loaded from the database
    private transient List<DisplayProduct> displayProducts;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public List<PageProduct> getProducts() {
        return products;
    }

    public void setProducts(List<PageProduct> products) {
        this.products = products;
    }

    public List<DisplayProduct> getDisplayProducts() {
        return displayProducts;
    }

    /**
     * The field is transient, so a value set here is not carried by Java serialization, and
     * serializers that honour that modifier leave it out as well.
     */
    public void setDisplayProducts(List<DisplayProduct> displayProducts) {
        this.displayProducts = displayProducts;
    }
}
