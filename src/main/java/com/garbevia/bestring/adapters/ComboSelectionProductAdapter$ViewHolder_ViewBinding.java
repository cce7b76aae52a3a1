/*
 * Fills the three view fields of a ComboSelectionProductAdapter.ViewHolder from a product row and
 * clears them on unbind. Each lookup fetches the view by id and casts it, failing with the quoted
 * field name when the view is missing or has another type.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class ComboSelectionProductAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ComboSelectionProductAdapter.ViewHolder target;

  public ComboSelectionProductAdapter$ViewHolder_ViewBinding(ComboSelectionProductAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.productLayout = Utils.findRequiredViewAsType(source, R.id.product_layout, "field 'productLayout'", LinearLayout.class);
    target.productName = Utils.findRequiredViewAsType(source, R.id.product_name, "field 'productName'", TextView.class);
    target.productPrice = Utils.findRequiredViewAsType(source, R.id.product_price, "field 'productPrice'", TextView.class);
  }

  @Override
  public void unbind() {
    ComboSelectionProductAdapter.ViewHolder target = this.target;
    // target is cleared first, which is what makes a repeated unbind throw here instead of
    // clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.productLayout = null;
    target.productName = null;
    target.productPrice = null;
  }
}
