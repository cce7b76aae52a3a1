/*
 * Connects a cash calculator dialog to its inflated layout. The constructor looks up each required
 * view by id in the source view, casts it to the type its field expects and stores it on the
 * target. It also routes clicks on six buttons to the target's handler methods. Those button views
 * are kept in this object's own fields too, since unbind needs them to detach the listeners after
 * the target's fields are cleared. unbind can run once per instance; a second call throws.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class CashCalculatorInputDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeat call is detected.
   */
  private CashCalculatorInputDialog target;

  /**
   * Each of these six views is held only so unbind can remove its click listener.
   */
  private View noReceiptView;

  private View printView;

  private View emailView;

  private View okView;

  private View fastCashView;

  private View cancelView;

  public CashCalculatorInputDialog_ViewBinding(final CashCalculatorInputDialog target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong type throws at once, and the quoted description names
    // the field in the message.
    target.totalView = Utils.findRequiredViewAsType(source, R.id.total, "field 'totalView'", TextView.class);
    target.changeDueView = Utils.findRequiredViewAsType(source, R.id.change_due, "field 'changeDueView'", TextView.class);
    target.cashAmountInput = Utils.findRequiredViewAsType(source, R.id.amount_entry, "field 'cashAmountInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_no_receipt, "field 'btnOptionNoReceipt' and method 'onNoReceiptClick'");
    target.btnOptionNoReceipt = Utils.castView(view, R.id.btn_no_receipt, "field 'btnOptionNoReceipt'", Button.class);
    noReceiptView = view;
    // The debouncing listener drops a click that arrives before the previous click's reset has
    // run, so a rapid double tap does not call the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoReceiptClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_print, "field 'btnOptionPrint' and method 'onPrintClick'");
    target.btnOptionPrint = Utils.castView(view, R.id.btn_print, "field 'btnOptionPrint'", Button.class);
    printView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrintClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_email, "field 'btnOptionEmail' and method 'setEmailClick'");
    target.btnOptionEmail = Utils.castView(view, R.id.btn_email, "field 'btnOptionEmail'", Button.class);
    emailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setEmailClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onOkClick'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", Button.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_fast_cash, "field 'btnFastCash' and method 'onFastCashClick'");
    target.btnFastCash = Utils.castView(view, R.id.btn_fast_cash, "field 'btnFastCash'", Button.class);
    fastCashView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFastCashClick();
      }
    });
    // The cancel button has no field on the target, so cancelView is the only reference kept for
    // unbinding it.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    CashCalculatorInputDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the rest makes any later call fail the null check above.
    this.target = null;

    target.totalView = null;
    target.changeDueView = null;
    target.cashAmountInput = null;
    target.btnOptionNoReceipt = null;
    target.btnOptionPrint = null;
    target.btnOptionEmail = null;
    target.btnOk = null;
    target.btnFastCash = null;

    // Removing each listener drops the anonymous classes that hold the dialog, so the views no
    // longer reference it.
    noReceiptView.setOnClickListener(null);
    noReceiptView = null;
    printView.setOnClickListener(null);
    printView = null;
    emailView.setOnClickListener(null);
    emailView = null;
    okView.setOnClickListener(null);
    okView = null;
    fastCashView.setOnClickListener(null);
    fastCashView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
