/*
 * Wires a CashCalculatorButtonsDialog to its inflated layout. The constructor looks up each
 * required view under the given source, stores the typed ones into the dialog's fields, and
 * attaches a click listener that forwards to the matching dialog method. Each view that gets a
 * listener is also kept in a field of this class, because unbind needs it to detach that listener
 * later. The constructor runs once per view tree and unbind reverses it exactly once; a second
 * unbind throws. Between the two calls the dialog's fields hold live views and its click methods
 * can fire.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class CashCalculatorButtonsDialog_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared first thing in unbind; a null here is how unbind detects
   * that it already ran.
   */
  private CashCalculatorButtonsDialog target;

  /**
   * Each view field below holds one clicked view so unbind can remove its listener; outside unbind
   * these fields are only ever assigned, never read.
   */
  private View view7f0900b2;

  private View view7f0900b5;

  private View view7f0900b3;

  private View view7f0900b1;

  private View view7f0900b4;

  private View view7f0900b0;

  private View view7f0900d4;

  private View view7f0900b9;

  private View view7f0900d1;

  private View view7f0900b6;

  private View view7f0900d2;

  private View view7f0900b7;

  private View view7f0900d3;

  private View view7f0900b8;

  private View view7f0900dd;

  private View view7f0900e7;

  private View view7f0900c3;

  private View view7f0900df;

  private View view7f0900c6;

  private View view7f0900cd;

  private View view7f0900d0;

  private View view7f0900ce;

  private View view7f0900cc;

  private View view7f0900cf;

  private View view7f0900cb;

  private View view7f09009c;

  /**
   * A failed lookup throws out of the constructor, so fields bound by earlier lines stay set while
   * later ones stay unset; the order of the lookups decides which.
   */
  public CashCalculatorButtonsDialog_ViewBinding(final CashCalculatorButtonsDialog target,
      View source) {
    this.target = target;

    // The quoted text names the target field and only shows up in the exception raised when the
    // view is absent or is not a TextView.
    target.totalView = Utils.findRequiredViewAsType(source, R.id.total, "field 'totalView'", TextView.class);
    target.amountReceivedView = Utils.findRequiredViewAsType(source, R.id.amount_received, "field 'amountReceivedView'", TextView.class);
    target.changeDueView = Utils.findRequiredViewAsType(source, R.id.change_due, "field 'changeDueView'", TextView.class);
    // Reused for every clickable view, so each value must be copied into its own field before the
    // next lookup overwrites it, or unbind could not reach it.
    View view;
    // Plain lookup first, then castView, because the same view is needed untyped for the listener
    // field and typed for the dialog field.
    view = Utils.findRequiredView(source, R.id.btn_decrease_100, "field 'btnDecrease100' and method 'onDecrease100Click'");
    target.btnDecrease100 = Utils.castView(view, R.id.btn_decrease_100, "field 'btnDecrease100'", Button.class);
    view7f0900b2 = view;
    // The debouncing listener drops a click that arrives before its posted re-enable runs, and
    // that gate is shared by all such listeners, so two taps in the same frame fire only the first
    // handler. The anonymous class captures the constructor's final target parameter, not the
    // field of this class.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDecrease100Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_decrease_50, "field 'btnDecrease50' and method 'onDecrease50Click'");
    target.btnDecrease50 = Utils.castView(view, R.id.btn_decrease_50, "field 'btnDecrease50'", Button.class);
    view7f0900b5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDecrease50Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_decrease_20, "field 'btnDecrease20' and method 'onDecrease20Click'");
    target.btnDecrease20 = Utils.castView(view, R.id.btn_decrease_20, "field 'btnDecrease20'", Button.class);
    view7f0900b3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDecrease20Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_decrease_10, "field 'btnDecrease10' and method 'onDecrease10Click'");
    target.btnDecrease10 = Utils.castView(view, R.id.btn_decrease_10, "field 'btnDecrease10'", Button.class);
    view7f0900b1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDecrease10Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_decrease_5, "field 'btnDecrease5' and method 'onDecrease5Click'");
    target.btnDecrease5 = Utils.castView(view, R.id.btn_decrease_5, "field 'btnDecrease5'", Button.class);
    view7f0900b4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDecrease5Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_decrease_1, "field 'btnDecrease1' and method 'onDecrease1Click'");
    target.btnDecrease1 = Utils.castView(view, R.id.btn_decrease_1, "field 'btnDecrease1'", Button.class);
    view7f0900b0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDecrease1Click();
      }
    });
    // Unlike its decrease partner, this increase button is cast to TextView, as are the dime,
    // nickel and penny increase buttons; castView checks the view against the class passed here.
    view = Utils.findRequiredView(source, R.id.btn_increase_quarter, "field 'btnIncreaseQuarter' and method 'onIncreaseQuarterClick'");
    target.btnIncreaseQuarter = Utils.castView(view, R.id.btn_increase_quarter, "field 'btnIncreaseQuarter'", TextView.class);
    view7f0900d4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIncreaseQuarterClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_decrease_quarter, "field 'btnDecreaseQuarter' and method 'onDecreaseQuarterClick'");
    target.btnDecreaseQuarter = Utils.castView(view, R.id.btn_decrease_quarter, "field 'btnDecreaseQuarter'", Button.class);
    view7f0900b9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDecreaseQuarterClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_increase_dime, "field 'btnIncreaseDime' and method 'onIncreaseDimeClick'");
    target.btnIncreaseDime = Utils.castView(view, R.id.btn_increase_dime, "field 'btnIncreaseDime'", TextView.class);
    view7f0900d1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIncreaseDimeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_decrease_dime, "field 'btnDecreaseDime' and method 'onDecreaseDimeClick'");
    target.btnDecreaseDime = Utils.castView(view, R.id.btn_decrease_dime, "field 'btnDecreaseDime'", Button.class);
    view7f0900b6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDecreaseDimeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_increase_nickel, "field 'btnIncreaseNickel' and method 'onIncreaseNickelClick'");
    target.btnIncreaseNickel = Utils.castView(view, R.id.btn_increase_nickel, "field 'btnIncreaseNickel'", TextView.class);
    view7f0900d2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIncreaseNickelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_decrease_nickel, "field 'btnDecreaseNickel' and method 'onDecreaseNickelClick'");
    target.btnDecreaseNickel = Utils.castView(view, R.id.btn_decrease_nickel, "field 'btnDecreaseNickel'", Button.class);
    view7f0900b7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDecreaseNickelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_increase_penny, "field 'btnIncreasePenny' and method 'onIncreasePennyClick'");
    target.btnIncreasePenny = Utils.castView(view, R.id.btn_increase_penny, "field 'btnIncreasePenny'", TextView.class);
    view7f0900d3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIncreasePennyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_decrease_penny, "field 'btnDecreasePenny' and method 'onDecreasePennyClick'");
    target.btnDecreasePenny = Utils.castView(view, R.id.btn_decrease_penny, "field 'btnDecreasePenny'", Button.class);
    view7f0900b8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDecreasePennyClick();
      }
    });
    // The receipt options, OK and fast cash follow the same field-plus-listener pattern; only the
    // dialog method called differs.
    view = Utils.findRequiredView(source, R.id.btn_no_receipt, "field 'btnOptionNoReceipt' and method 'onNoReceiptClick'");
    target.btnOptionNoReceipt = Utils.castView(view, R.id.btn_no_receipt, "field 'btnOptionNoReceipt'", Button.class);
    view7f0900dd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoReceiptClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_print, "field 'btnOptionPrint' and method 'onPrintClick'");
    target.btnOptionPrint = Utils.castView(view, R.id.btn_print, "field 'btnOptionPrint'", Button.class);
    view7f0900e7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrintClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_email, "field 'btnOptionEmail' and method 'setEmailClick'");
    target.btnOptionEmail = Utils.castView(view, R.id.btn_email, "field 'btnOptionEmail'", Button.class);
    view7f0900c3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setEmailClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onOkClick'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", Button.class);
    view7f0900df = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_fast_cash, "field 'btnFastCash' and method 'onFastCashClick'");
    target.btnFastCash = Utils.castView(view, R.id.btn_fast_cash, "field 'btnFastCash'", Button.class);
    view7f0900c6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFastCashClick();
      }
    });
    // From here the views get a listener but no dialog field, so the description names only the
    // method, and unbind has nothing to null on the dialog for them.
    view = Utils.findRequiredView(source, R.id.btn_increase_100, "method 'onIncrease100Click'");
    view7f0900cd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIncrease100Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_increase_50, "method 'onIncrease50Click'");
    view7f0900d0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIncrease50Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_increase_20, "method 'onIncrease120Click'");
    view7f0900ce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIncrease120Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_increase_10, "method 'onIncrease10Click'");
    view7f0900cc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIncrease10Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_increase_5, "method 'onIncrease5Click'");
    view7f0900cf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIncrease5Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_increase_1, "method 'onIncrease1Click'");
    view7f0900cb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIncrease1Click();
      }
    });
    // Cancel, like the increase buttons, is reachable only through its stored view.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    view7f09009c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  /**
   * Nulling the dialog's fields lets the dialog drop its views. Detaching the listeners breaks the
   * link from each view back to the dialog, which the listeners still hold through the captured
   * constructor parameter even after the field here is null.
   */
  @Override
  public void unbind() {
    CashCalculatorButtonsDialog target = this.target;
    // Reached when unbind runs a second time on the same binding; each constructed binding
    // supports exactly one unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other work so that a repeated call fails at the guard instead of touching
    // the views again.
    this.target = null;

    // The 22 dialog fields nulled here are exactly those the constructor assigned; a field bound
    // in the constructor has to be cleared here as well.
    target.totalView = null;
    target.amountReceivedView = null;
    target.changeDueView = null;
    target.btnDecrease100 = null;
    target.btnDecrease50 = null;
    target.btnDecrease20 = null;
    target.btnDecrease10 = null;
    target.btnDecrease5 = null;
    target.btnDecrease1 = null;
    target.btnIncreaseQuarter = null;
    target.btnDecreaseQuarter = null;
    target.btnIncreaseDime = null;
    target.btnDecreaseDime = null;
    target.btnIncreaseNickel = null;
    target.btnDecreaseNickel = null;
    target.btnIncreasePenny = null;
    target.btnDecreasePenny = null;
    target.btnOptionNoReceipt = null;
    target.btnOptionPrint = null;
    target.btnOptionEmail = null;
    target.btnOk = null;
    target.btnFastCash = null;

    // All 26 stored views go through the same two steps: the listener is detached while the field
    // still holds the view, and only then is the reference dropped.
    view7f0900b2.setOnClickListener(null);
    view7f0900b2 = null;
    view7f0900b5.setOnClickListener(null);
    view7f0900b5 = null;
    view7f0900b3.setOnClickListener(null);
    view7f0900b3 = null;
    view7f0900b1.setOnClickListener(null);
    view7f0900b1 = null;
    view7f0900b4.setOnClickListener(null);
    view7f0900b4 = null;
    view7f0900b0.setOnClickListener(null);
    view7f0900b0 = null;
    view7f0900d4.setOnClickListener(null);
    view7f0900d4 = null;
    view7f0900b9.setOnClickListener(null);
    view7f0900b9 = null;
    view7f0900d1.setOnClickListener(null);
    view7f0900d1 = null;
    view7f0900b6.setOnClickListener(null);
    view7f0900b6 = null;
    view7f0900d2.setOnClickListener(null);
    view7f0900d2 = null;
    view7f0900b7.setOnClickListener(null);
    view7f0900b7 = null;
    view7f0900d3.setOnClickListener(null);
    view7f0900d3 = null;
    view7f0900b8.setOnClickListener(null);
    view7f0900b8 = null;
    view7f0900dd.setOnClickListener(null);
    view7f0900dd = null;
    view7f0900e7.setOnClickListener(null);
    view7f0900e7 = null;
    view7f0900c3.setOnClickListener(null);
    view7f0900c3 = null;
    view7f0900df.setOnClickListener(null);
    view7f0900df = null;
    view7f0900c6.setOnClickListener(null);
    view7f0900c6 = null;
    view7f0900cd.setOnClickListener(null);
    view7f0900cd = null;
    view7f0900d0.setOnClickListener(null);
    view7f0900d0 = null;
    view7f0900ce.setOnClickListener(null);
    view7f0900ce = null;
    view7f0900cc.setOnClickListener(null);
    view7f0900cc = null;
    view7f0900cf.setOnClickListener(null);
    view7f0900cf = null;
    view7f0900cb.setOnClickListener(null);
    view7f0900cb = null;
    view7f09009c.setOnClickListener(null);
    view7f09009c = null;
  }
}
