/*
 * Binds the order id, timestamp, payment types and total text views of a past order row to
 * PastOrdersAdapter.ViewHolder, and nulls them again on unbind under ButterKnife's Unbinder
 * contract.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class PastOrdersAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PastOrdersAdapter.ViewHolder target;

  public PastOrdersAdapter$ViewHolder_ViewBinding(PastOrdersAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the layout lacks that id or the view is not a
    // TextView, so the layout given to PastOrdersAdapter must define all four.
    target.orderId = Utils.findRequiredViewAsType(source, R.id.order_id, "field 'orderId'", TextView.class);
    target.timestamp = Utils.findRequiredViewAsType(source, R.id.timestamp, "field 'timestamp'", TextView.class);
    target.paymentTypes = Utils.findRequiredViewAsType(source, R.id.payment_types, "field 'paymentTypes'", TextView.class);
    target.total = Utils.findRequiredViewAsType(source, R.id.total, "field 'total'", TextView.class);
  }

  @Override
  public void unbind() {
    PastOrdersAdapter.ViewHolder target = this.target;
    // Only one unbind is allowed; target is nulled here, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.orderId = null;
    target.timestamp = null;
    target.paymentTypes = null;
    target.total = null;
  }
}
