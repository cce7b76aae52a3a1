/*
 * Connects the label and amount text views of a payment row holder to the views found by id in the
 * row, and sets them back to null on unbind.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class ShoppingCartPaymentAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ShoppingCartPaymentAdapter.ViewHolder target;

  public ShoppingCartPaymentAdapter$ViewHolder_ViewBinding(ShoppingCartPaymentAdapter.ViewHolder target, View source) {
    this.target = target;

    // Both ids are required; the lookup fails if either view is missing or is not a TextView.
    target.label = Utils.findRequiredViewAsType(source, R.id.label, "field 'label'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
  }

  @Override
  public void unbind() {
    ShoppingCartPaymentAdapter.ViewHolder target = this.target;
    // The first unbind sets the target to null, so a repeated call throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.label = null;
    target.amount = null;
  }
}
