/*
 * Wires the item-token sponsor dialog's six views and its continue and cancel buttons, and unwires
 * them in unbind. Each view is found by id in the inflated layout and cast to its field's type.
 * The two buttons get debouncing click listeners that call onContinueClick and onCancelClick, and
 * only their views are kept for later clearing.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class SponsorItemTokensDialog_ViewBinding implements Unbinder {
  private SponsorItemTokensDialog target;

  private View btnContinueView;

  private View btnCancelView;

  public SponsorItemTokensDialog_ViewBinding(SponsorItemTokensDialog target, View source) {
    this.target = target;

    View view;
    // Every lookup is required: a missing id or a wrong view type throws IllegalStateException
    // before any button listener is set.
    target.reasonInput = Utils.findRequiredViewAsType(source, R.id.reason, "field 'reasonInput'", EditText.class);
    target.currentAmountView = Utils.findRequiredViewAsType(source, R.id.current_amount, "field 'currentAmountView'", TextView.class);
    target.newAmountView = Utils.findRequiredViewAsType(source, R.id.new_amount, "field 'newAmountView'", TextView.class);
    target.arrowView = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'arrowView'", ImageView.class);
    target.uidView = Utils.findRequiredViewAsType(source, R.id.uid, "field 'uidView'", TextView.class);
    target.promotionNameView = Utils.findRequiredViewAsType(source, R.id.promotion_name, "field 'promotionNameView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onContinueClick'");
    btnContinueView = view;
    // Debouncing drops repeat clicks that land before its main-thread reset, so a fast double tap
    // calls onContinueClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContinueClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    SponsorItemTokensDialog target = this.target;
    // A second unbind throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.reasonInput = null;
    target.currentAmountView = null;
    target.newAmountView = null;
    target.arrowView = null;
    target.uidView = null;
    target.promotionNameView = null;

    // Clearing the listeners drops the buttons' references back to the dialog so both can be
    // released.
    btnContinueView.setOnClickListener(null);
    btnContinueView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
