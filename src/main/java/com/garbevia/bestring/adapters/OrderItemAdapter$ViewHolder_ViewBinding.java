/*
 * Binds the four text views of an order item row (name, status, price and discounts) onto
 * OrderItemAdapter.ViewHolder and releases them on unbind under ButterKnife's Unbinder contract.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class OrderItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private OrderItemAdapter.ViewHolder target;

  public OrderItemAdapter$ViewHolder_ViewBinding(OrderItemAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws with the field name if the layout lacks the id or holds another view
    // type, so every layout passed to OrderItemAdapter needs all four ids.
    target.itemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'itemName'", TextView.class);
    target.itemStatus = Utils.findRequiredViewAsType(source, R.id.item_status, "field 'itemStatus'", TextView.class);
    target.itemPrice = Utils.findRequiredViewAsType(source, R.id.item_price, "field 'itemPrice'", TextView.class);
    target.itemDiscounts = Utils.findRequiredViewAsType(source, R.id.item_discounts, "field 'itemDiscounts'", TextView.class);
  }

  @Override
  public void unbind() {
    OrderItemAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first one nulls target before clearing the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemName = null;
    target.itemStatus = null;
    target.itemPrice = null;
    target.itemDiscounts = null;
  }
}
