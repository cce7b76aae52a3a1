/*
 * Plain model pairing a set name and menu with the ids of the attributes it groups.
 */
package com.garbevia.bestring.models;

/**
 * A named set of attributes, from the menu's "attributeSets"; holds the ids of its attributes.
 */
public class AttributeSet extends BaseModel {

    private long menuId;

    private String name;

    /**
     * Boxed Long ids, not Attribute objects; each must be looked up among the attributes. Null
     * until set.
     */
    private Long[] attributes;

    public long getMenuId() {
        return menuId;
    }

    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long[] getAttributes() {
        return attributes;
    }

    public void setAttributes(Long[] attributes) {
        this.attributes = attributes;
    }
}
