/*
 * Connects CreditCardEntryDialog's four input fields, its OK button and its Cancel button to the
 * inflated layout, and disconnects them on unbind. Every lookup is required, so a layout missing
 * any of these ids, or holding a view of another type, fails at bind time rather than later.
 * Clicks go through debouncing listeners to onOKClick and onCancelClick.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class CreditCardEntryDialog_ViewBinding implements Unbinder {
  private CreditCardEntryDialog target;

  /**
   * Kept only so unbind can remove the OK button's listener.
   */
  private View view7f0900df;

  /**
   * Kept only so unbind can remove the Cancel button's listener.
   */
  private View view7f09009c;

  public CreditCardEntryDialog_ViewBinding(CreditCardEntryDialog target, View source) {
    this.target = target;

    target.cardNumberInput = Utils.findRequiredViewAsType(source, R.id.card_number, "field 'cardNumberInput'", EditText.class);
    target.cardholderNameInput = Utils.findRequiredViewAsType(source, R.id.cardholder_name, "field 'cardholderNameInput'", EditText.class);
    target.expirationMonthInput = Utils.findRequiredViewAsType(source, R.id.expiration_month, "field 'expirationMonthInput'", EditText.class);
    target.expirationYearInput = Utils.findRequiredViewAsType(source, R.id.expiration_year, "field 'expirationYearInput'", EditText.class);
    View view;
    // The OK button both fills positiveButton and receives the onOKClick listener, so a single
    // lookup serves both.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'positiveButton' and method 'onOKClick'");
    target.positiveButton = Utils.castView(view, R.id.btn_ok, "field 'positiveButton'", Button.class);
    view7f0900df = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    view7f09009c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    CreditCardEntryDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared before the fields are, so any repeated unbind reaches the
    // exception.
    this.target = null;

    target.cardNumberInput = null;
    target.cardholderNameInput = null;
    target.expirationMonthInput = null;
    target.expirationYearInput = null;
    target.positiveButton = null;

    // Clearing the listeners drops the anonymous classes, which capture the dialog fragment.
    view7f0900df.setOnClickListener(null);
    view7f0900df = null;
    view7f09009c.setOnClickListener(null);
    view7f09009c = null;
  }
}
