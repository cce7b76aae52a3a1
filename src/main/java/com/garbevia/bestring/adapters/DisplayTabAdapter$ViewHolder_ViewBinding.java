/*
 * Fills a DisplayTabAdapter.ViewHolder's name and description text views and its payment-type and
 * cloud-tab image views from a tab row, and clears them on unbind. Each lookup fetches the view by
 * id and casts it, naming the field when that fails. unbind drops the target first, so a second
 * call throws instead of clearing twice.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class DisplayTabAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DisplayTabAdapter.ViewHolder target;

  public DisplayTabAdapter$ViewHolder_ViewBinding(DisplayTabAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.tab_name, "field 'name'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.tab_description, "field 'description'", TextView.class);
    target.paymentType = Utils.findRequiredViewAsType(source, R.id.payment_type, "field 'paymentType'", ImageView.class);
    target.cloudTabIcon = Utils.findRequiredViewAsType(source, R.id.cloud_tab_icon, "field 'cloudTabIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    DisplayTabAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.description = null;
    target.paymentType = null;
    target.cloudTabIcon = null;
  }
}
