/*
 * Wraps a Product or a ProductGroup shown on a page, together with a counter and the page product
 * type. copy produces a separate instance whose product and group come from their own copy
 * methods.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.PageProductType;

/*
 *  A POJO to represent the ProductGroups or Products that will be displayed on a Page. 
 */
public class DisplayProduct {
    
    private int counter;
    private Product product;
    private ProductGroup productGroup;
    private PageProductType pageProductType;
    
    public DisplayProduct() {
        
    }
    
    public int getCounter() {
        return counter;
    }

    public void setCounter(final int counter) {
        this.counter = counter;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(final Product product) {
        this.product = product;
    }

    public ProductGroup getProductGroup() {
        return productGroup;
    }

    public void setProductGroup(final ProductGroup productGroup) {
        this.productGroup = productGroup;
    }

    public PageProductType getPageProductType() {
        return pageProductType;
    }

    public void setPageProductType(final PageProductType pageProductType) {
        this.pageProductType = pageProductType;
    }
    
    /**
     * Product and group are copied only when present and stay null otherwise; the counter and page
     * product type are carried over as values.
     */
    public DisplayProduct copy() {
        DisplayProduct newProduct = new DisplayProduct();
        
        newProduct.setCounter(this.getCounter());
        
        if (product != null) {
            newProduct.setProduct(product.copy());
        }
        
        if (productGroup != null) {
            newProduct.setProductGroup(productGroup.copy());
        }
        
        newProduct.setPageProductType(pageProductType);
        
        return newProduct;
    }
}
