/*
 * Connects the two view fields of ItemAttributesAdapter.ViewHolder to the views of one inflated
 * row, and clears them again on unbind, under ButterKnife's Unbinder contract.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class ItemAttributesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ItemAttributesAdapter.ViewHolder target;

  public ItemAttributesAdapter$ViewHolder_ViewBinding(ItemAttributesAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // quoted field name appears in that error.
    target.productLayout = Utils.findRequiredViewAsType(source, R.id.product_layout, "field 'productLayout'", LinearLayout.class);
    target.productName = Utils.findRequiredViewAsType(source, R.id.product_name, "field 'productName'", TextView.class);
  }

  @Override
  public void unbind() {
    ItemAttributesAdapter.ViewHolder target = this.target;
    // unbind works only once, because the first call nulls target and any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.productLayout = null;
    target.productName = null;
  }
}
