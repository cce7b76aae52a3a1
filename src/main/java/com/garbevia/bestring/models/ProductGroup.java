/*
 * Holds a product group's menu data: names, button color, image, a Long array of products and its
 * linked attribute sets. equals identifies groups by id alone. copy carries over only names,
 * products and attribute sets, sharing the array and list with the source.
 */
package com.garbevia.bestring.models;

import java.util.List;

public class ProductGroup extends BaseModel {
	private long menuId;
	private String displayName;
	private String description;
	private String buttonColor;
	/**
	 * The entries are boxed Long values, not Product objects.
	 */
	private Long[] products;
	private List<ProductGroupAttributeSet> attributeSets;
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

	public Long[] getProducts() {
		return products;
	}

	public void setProducts(Long[] products) {
		this.products = products;
	}

	public List<ProductGroupAttributeSet> getAttributeSets() {
		return attributeSets;
	}

	public void setAttributeSets(List<ProductGroupAttributeSet> attributeSets) {
		this.attributeSets = attributeSets;
	}

	public String getButtonColor() {
		return buttonColor;
	}

	public void setButtonColor(String buttonColor) {
		this.buttonColor = buttonColor;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}


    /**
	 * Makes a shallow copy of the name, description, products and attribute sets of this ProductGroup
	 * @return A new ProductGroup sharing this one's products array and attribute set list
	 */
    public ProductGroup copy() {
    	// menuId, buttonColor, imageURL and the id keep a new ProductGroup's values. Set the id
    	// before relying on equals, which compares ids only.
    	ProductGroup clone = new ProductGroup();
    	clone.setDisplayName(this.getDisplayName());
    	clone.setDescription(this.getDescription());
    	clone.setProducts(this.getProducts());
        clone.setAttributeSets(this.getAttributeSets());
        return clone;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id counts here; names, products and attribute sets are ignored.
        return o instanceof ProductGroup && ((ProductGroup) o).getId() == getId();
    }
}
