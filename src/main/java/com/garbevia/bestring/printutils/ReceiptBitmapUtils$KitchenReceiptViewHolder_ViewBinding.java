/*
 * Connects a KitchenReceiptViewHolder to its layout. The constructor looks up each of the holder's
 * ten views by resource ID under the source view and stores it in the matching field. unbind later
 * sets those same fields back to null. ButterKnife.bind, called in the holder's constructor,
 * creates this object.
 */
package com.garbevia.bestring.printutils;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class ReceiptBitmapUtils$KitchenReceiptViewHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind call is detected.
   */
  private ReceiptBitmapUtils.KitchenReceiptViewHolder target;

  public ReceiptBitmapUtils$KitchenReceiptViewHolder_ViewBinding(
      ReceiptBitmapUtils.KitchenReceiptViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException if the ID is absent under source or the
    // view has another type, so a layout missing any of these views fails here.
    target.companyName = Utils.findRequiredViewAsType(source, R.id.company_name, "field 'companyName'", TextView.class);
    target.clerkId = Utils.findRequiredViewAsType(source, R.id.clerk_id, "field 'clerkId'", TextView.class);
    target.diningPreference = Utils.findRequiredViewAsType(source, R.id.dining_preference, "field 'diningPreference'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.productsTable = Utils.findRequiredViewAsType(source, R.id.products_table, "field 'productsTable'", LinearLayout.class);
    target.orderId = Utils.findRequiredViewAsType(source, R.id.order_id, "field 'orderId'", TextView.class);
    target.uniqueServingNumber = Utils.findRequiredViewAsType(source, R.id.unique_serving_number, "field 'uniqueServingNumber'", TextView.class);
    target.orderNote = Utils.findRequiredViewAsType(source, R.id.order_note, "field 'orderNote'", TextView.class);
    target.copyType = Utils.findRequiredViewAsType(source, R.id.copy_type, "field 'copyType'", TextView.class);
  }

  @Override
  public void unbind() {
    ReceiptBitmapUtils.KitchenReceiptViewHolder target = this.target;
    // unbind may run only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.companyName = null;
    target.clerkId = null;
    target.diningPreference = null;
    target.date = null;
    target.time = null;
    target.productsTable = null;
    target.orderId = null;
    target.uniqueServingNumber = null;
    target.orderNote = null;
    target.copyType = null;
  }
}
