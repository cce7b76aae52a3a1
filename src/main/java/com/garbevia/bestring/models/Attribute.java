/*
 * Plain model of a menu attribute: its menu, label and optional sort position, with the id from
 * BaseModel.
 */
package com.garbevia.bestring.models;

/**
 * One choice of a product group's attribute sets (e.g. a size), from the menu's "attributes".
 */
public class Attribute extends BaseModel {

    /**
     * Id of the menu this attribute was read from.
     */
    private long menuId;

    private String name;

    /**
     * A wrapper, so menus sent before positions existed leave it null.
     */
    private Integer position;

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

    /**
     * May return null, so callers sorting by position must handle a missing value.
     */
    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }
}
