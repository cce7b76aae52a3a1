/*
 * Extends a cart item with the id of the tab it belongs to and a checked flag. The copy
 * constructor takes its fields from a clone of the given item instead of the item itself, and
 * leaves tabId for callers to set, as Tab's merge methods do. clone copies modifiers, sub-items
 * and discounts element by element into fresh lists, and copies the timestamps into the clone's
 * own list instead of sharing it.
 */
package com.garbevia.bestring.models;

import java.util.ArrayList;

public class TabProduct extends ShoppingCartItem{

    private long tabId;
    private boolean checked;

    public TabProduct(){
    }

    public TabProduct(ShoppingCartItem shoppingCartItem){
        // Reassigning the parameter means every later getter reads from the clone, not from the
        // caller's object.
        shoppingCartItem = shoppingCartItem.clone();
        this.setProduct(shoppingCartItem.getProduct());
        this.setStatus(shoppingCartItem.getStatus());
        this.setFinalPrice(shoppingCartItem.getFinalPrice());
        this.setQuantity(shoppingCartItem.getQuantity());
        this.setDiscounts(shoppingCartItem.getDiscounts());
        this.setSubShoppingCartItems(shoppingCartItem.getSubShoppingCartItems());
        this.setModifiers(shoppingCartItem.getModifiers());
        this.setAddingTimestamps(shoppingCartItem.getAddingTimestamps());
    }

    public long getTabId() {
        return tabId;
    }

    public void setTabId(long tabId) {
        this.tabId = tabId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        // Formats as the quantity in brackets followed by the display name, for example "(2)
        // Latte".
        return "(" + this.getQuantity() + ") " + this.getProduct().getDisplayName();
    }

    @Override
    public TabProduct clone() {
        TabProduct clone = new TabProduct();
        // The field is set directly, unlike the copy constructor, which leaves tabId unset.
        clone.tabId = this.tabId;
        clone.setProduct(this.getProduct());
        clone.setStatus(this.getStatus());
        clone.setQuantity(this.getQuantity());
        clone.setFinalPrice(this.getFinalPrice());
        clone.setModifiers(new ArrayList<ShoppingCartItemModifier>());
        if (this.getModifiers() != null && this.getModifiers().size() > 0) {
            for (ShoppingCartItemModifier modifier : this.getModifiers()) {
                clone.getModifiers().add(modifier.clone());
            }
        }
        clone.setSubShoppingCartItems(new ArrayList<SubShoppingCartItem>());
        if (this.getSubShoppingCartItems() != null && this.getSubShoppingCartItems().size() > 0) {
            for (SubShoppingCartItem current : this.getSubShoppingCartItems()) {
                clone.getSubShoppingCartItems().add(current.clone());
            }
        }
        clone.setDiscounts(new ArrayList<OrderItemDiscount>());
        if (this.getDiscounts() != null && this.getDiscounts().size() > 0) {
            for (OrderItemDiscount discount : this.getDiscounts()) {
                clone.getDiscounts().add(discount.clone());
            }
        }
        // The timestamps are added to the list the new clone already holds, so the two objects do
        // not share a timestamp list.
        clone.getAddingTimestamps().addAll(this.getAddingTimestamps());
        return clone;
    }
}
