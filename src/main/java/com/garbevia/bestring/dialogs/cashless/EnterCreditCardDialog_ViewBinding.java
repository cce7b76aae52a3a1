/*
 * Connects EnterCreditCardDialog to its layout. The constructor looks up each required view by id,
 * assigns it to the dialog's fields, and wires the OK and Cancel buttons to onContinueClick and
 * onCancelClick. Both handlers use DebouncingOnClickListener, which drops a click that arrives
 * right after another. unbind reverses the constructor, clearing the fields and detaching the
 * listeners.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class EnterCreditCardDialog_ViewBinding implements Unbinder {
  private EnterCreditCardDialog target;

  /**
   * Kept only so unbind can remove the click listeners; the cancel button has no field on the
   * target.
   */
  private View btnContinueView;
  private View btnCancelView;

  public EnterCreditCardDialog_ViewBinding(final EnterCreditCardDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different type, naming the field in the message.
    target.inputCCNumber = Utils.findRequiredViewAsType(source, R.id.cc_number, "field 'inputCCNumber'", EditText.class);
    target.inputFirstName = Utils.findRequiredViewAsType(source, R.id.cc_first_name, "field 'inputFirstName'", EditText.class);
    target.inputLastName = Utils.findRequiredViewAsType(source, R.id.cc_last_name, "field 'inputLastName'", EditText.class);
    target.inputExpMonth = Utils.findRequiredViewAsType(source, R.id.cc_exp_month, "field 'inputExpMonth'", EditText.class);
    target.inputExpYear = Utils.findRequiredViewAsType(source, R.id.cc_exp_year, "field 'inputExpYear'", EditText.class);
    target.inputCVV = Utils.findRequiredViewAsType(source, R.id.cc_cvv, "field 'inputCVV'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnContinue' and method 'onContinueClick'");
    target.btnContinue = Utils.castView(view, R.id.btn_ok, "field 'btnContinue'", Button.class);
    btnContinueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueClick();
      }
    });
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
    target.ccIcon = Utils.findRequiredViewAsType(source, R.id.cc_icon, "field 'ccIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    EnterCreditCardDialog target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputCCNumber = null;
    target.inputFirstName = null;
    target.inputLastName = null;
    target.inputExpMonth = null;
    target.inputExpYear = null;
    target.inputCVV = null;
    target.btnContinue = null;
    target.radioGroup = null;
    target.ccIcon = null;

    // Detaching the listeners stops clicks from reaching the dialog after unbinding.
    btnContinueView.setOnClickListener(null);
    btnContinueView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
