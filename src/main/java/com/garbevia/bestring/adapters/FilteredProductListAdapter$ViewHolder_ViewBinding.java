/*
 * Fills a FilteredProductListAdapter.ViewHolder's name and price text views from a row and clears
 * them on unbind. Each view is fetched by id and cast to TextView, and the quoted field name is
 * reported if it is missing. unbind drops the target before clearing the fields, so calling it
 * twice throws.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class FilteredProductListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FilteredProductListAdapter.ViewHolder target;

  public FilteredProductListAdapter$ViewHolder_ViewBinding(FilteredProductListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.filteredItemName = Utils.findRequiredViewAsType(source, R.id.filtered_item_name, "field 'filteredItemName'", TextView.class);
    target.filteredItemPrice = Utils.findRequiredViewAsType(source, R.id.filtered_item_price, "field 'filteredItemPrice'", TextView.class);
  }

  @Override
  public void unbind() {
    FilteredProductListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.filteredItemName = null;
    target.filteredItemPrice = null;
  }
}
