/*
 * Binds the refund dialog's views and click handlers to its fields and methods, and undoes that in
 * unbind. The constructor looks up each view by id in the inflated layout and casts it to the
 * field's type. It also wires the OK and cancel buttons to onRefundClick and onCancelClick through
 * debouncing listeners. unbind must come after construction and can run only once.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;
import com.garbevia.bestring.widgets.CustomEditText;

public class RefundPatronLoadedFundsDialog_ViewBinding implements Unbinder {
  private RefundPatronLoadedFundsDialog target;

  private View btnRefundView;

  private View btnCancelView;

  public RefundPatronLoadedFundsDialog_ViewBinding(RefundPatronLoadedFundsDialog target,
      View source) {
    this.target = target;

    View view;
    // A missing view makes findRequiredView throw IllegalStateException, with the field and method
    // named in the message.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnRefund' and method 'onRefundClick'");
    target.btnRefund = Utils.castView(view, R.id.btn_ok, "field 'btnRefund'", Button.class);
    btnRefundView = view;
    // DebouncingOnClickListener drops clicks that arrive before its reset, posted to the main
    // thread, has run, so a fast double tap reaches onRefundClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRefundClick();
      }
    });
    target.txtUid = Utils.findRequiredViewAsType(source, R.id.uid, "field 'txtUid'", TextView.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'txtEmail'", TextView.class);
    target.balanceView = Utils.findRequiredViewAsType(source, R.id.balance, "field 'balanceView'", TextView.class);
    target.refundAmountInput = Utils.findRequiredViewAsType(source, R.id.refund_amount, "field 'refundAmountInput'", CustomEditText.class);
    target.referenceInput = Utils.findRequiredViewAsType(source, R.id.reference, "field 'referenceInput'", EditText.class);
    // The cancel button has no field; only its view is kept here so that unbind can clear its
    // listener.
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
    RefundPatronLoadedFundsDialog target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnRefund = null;
    target.txtUid = null;
    target.txtEmail = null;
    target.balanceView = null;
    target.refundAmountInput = null;
    target.referenceInput = null;

    // Removing the listeners drops the buttons' references back to the dialog.
    btnRefundView.setOnClickListener(null);
    btnRefundView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
