/*
 * A named tax category that belongs to a menu group. The rate is a plain double, and every field
 * has a matching setter for the store that fills it.
 */
package com.garbevia.bestring.models;

/**
 * A product type with its tax rate, as ProductTypeDao stores it.
 */
public class ProductType extends BaseModel {

    private String name;

    private double taxRate;

    private long menuGroupId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(double taxRate) {
        this.taxRate = taxRate;
    }

    public long getMenuGroupId() {
        return menuGroupId;
    }

    public void setMenuGroupId(long menuGroupId) {
        this.menuGroupId = menuGroupId;
    }
}
