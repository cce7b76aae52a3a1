/*
 * Connects each view field of a shopping-cart row holder to the matching child view, found by id
 * in the row's root view, and clears those fields again on unbind. The constructor needs a source
 * view whose layout contains all eight ids, because every lookup is required. unbind can then be
 * called once.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class ShoppingCartItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder that receives the views; set to null once unbind has run.
   */
  private ShoppingCartItemAdapter.ViewHolder target;

  /**
   * Each lookup searches source for the id and casts the view to the widget type given.
   * Utils.findRequiredViewAsType fails with the quoted field description when the view is missing
   * or has a different type, so a layout without one of these ids cannot be bound.
   */
  public ShoppingCartItemAdapter$ViewHolder_ViewBinding(ShoppingCartItemAdapter.ViewHolder target, View source) {
    this.target = target;

    target.btnQuantity = Utils.findRequiredViewAsType(source, R.id.btn_quantity, "field 'btnQuantity'", Button.class);
    target.textContentLayout = Utils.findRequiredViewAsType(source, R.id.text_content_layout, "field 'textContentLayout'", LinearLayout.class);
    target.itemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'itemName'", TextView.class);
    target.itemStatus = Utils.findRequiredViewAsType(source, R.id.item_status, "field 'itemStatus'", TextView.class);
    target.itemPrice = Utils.findRequiredViewAsType(source, R.id.item_price, "field 'itemPrice'", TextView.class);
    target.itemAttributes = Utils.findRequiredViewAsType(source, R.id.item_attribute_list, "field 'itemAttributes'", TextView.class);
    target.subItemList = Utils.findRequiredViewAsType(source, R.id.sub_item_list, "field 'subItemList'", TextView.class);
    target.itemDiscounts = Utils.findRequiredViewAsType(source, R.id.item_discounts, "field 'itemDiscounts'", TextView.class);
  }

  @Override
  public void unbind() {
    ShoppingCartItemAdapter.ViewHolder target = this.target;
    // The first unbind sets the stored target to null, so a second call throws here instead of
    // clearing an already cleared holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null means the holder no longer keeps the row's views reachable.
    target.btnQuantity = null;
    target.textContentLayout = null;
    target.itemName = null;
    target.itemStatus = null;
    target.itemPrice = null;
    target.itemAttributes = null;
    target.subItemList = null;
    target.itemDiscounts = null;
  }
}
