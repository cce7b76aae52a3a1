/*
 * Binds a custom-fee row's label and amount text views by id from the row view, and nulls both
 * fields in unbind.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class ShoppingCartCustomFeeAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run.
   */
  private ShoppingCartCustomFeeAdapter.ViewHolder target;

  public ShoppingCartCustomFeeAdapter$ViewHolder_ViewBinding(
      ShoppingCartCustomFeeAdapter.ViewHolder target, View source) {
    this.target = target;

    target.label = Utils.findRequiredViewAsType(source, R.id.label, "field 'label'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
  }

  @Override
  public void unbind() {
    ShoppingCartCustomFeeAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call throw.
    this.target = null;

    target.label = null;
    target.amount = null;
  }
}
