/*
 * Connects a product cell holder's layout, name and price views to the views found by id in the
 * cell, and sets them back to null on unbind.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class StandaloneProductAdapter$ViewHolder_ViewBinding implements Unbinder {
  private StandaloneProductAdapter.ViewHolder target;

  public StandaloneProductAdapter$ViewHolder_ViewBinding(StandaloneProductAdapter.ViewHolder target, View source) {
    this.target = target;

    // All three ids are required; a missing view or a wrong widget type makes binding fail.
    target.productLayout = Utils.findRequiredViewAsType(source, R.id.product_layout, "field 'productLayout'", LinearLayout.class);
    target.productName = Utils.findRequiredViewAsType(source, R.id.product_name, "field 'productName'", TextView.class);
    target.productPrice = Utils.findRequiredViewAsType(source, R.id.product_price, "field 'productPrice'", TextView.class);
  }

  @Override
  public void unbind() {
    StandaloneProductAdapter.ViewHolder target = this.target;
    // The first unbind sets the target to null, so a later call throws instead of repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.productLayout = null;
    target.productName = null;
    target.productPrice = null;
  }
}
