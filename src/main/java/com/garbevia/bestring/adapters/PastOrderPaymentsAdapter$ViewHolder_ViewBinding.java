/*
 * Connects the type and amount text views of a past-order payment row to
 * PastOrderPaymentsAdapter.ViewHolder, and nulls them on unbind under ButterKnife's Unbinder
 * contract.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class PastOrderPaymentsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PastOrderPaymentsAdapter.ViewHolder target;

  public PastOrderPaymentsAdapter$ViewHolder_ViewBinding(PastOrderPaymentsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // A missing id or a wrong view type raises an exception that names the field.
    target.mTypeView = Utils.findRequiredViewAsType(source, R.id.type, "field 'mTypeView'", TextView.class);
    target.mAmountView = Utils.findRequiredViewAsType(source, R.id.amount, "field 'mAmountView'", TextView.class);
  }

  @Override
  public void unbind() {
    PastOrderPaymentsAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, since target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTypeView = null;
    target.mAmountView = null;
  }
}
