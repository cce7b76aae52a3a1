/*
 * Wires EnterBillingAddressDialog's address, ZIP and OK fields to their views by id. OK and cancel
 * clicks go to onOKClick and onCancelClick through debouncing listeners. unbind reverses this
 * once: it clears the fields, removes the listeners from the two stored button views and nulls
 * target.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class EnterBillingAddressDialog_ViewBinding implements Unbinder
{
  /**
   * A null value marks the binding as already cleared.
   */
  private EnterBillingAddressDialog target;

  private View view2131296479;

  private View view2131296412;

  public EnterBillingAddressDialog_ViewBinding(final EnterBillingAddressDialog target,
      View source) {
    this.target = target;

    View view;
    target.inputAddress = Utils.findRequiredViewAsType(source, R.id.cc_address, "field 'inputAddress'", EditText.class);
    target.inputZipCode = Utils.findRequiredViewAsType(source, R.id.cc_zip_code, "field 'inputZipCode'", EditText.class);
    // The OK view is found once, cast for btnOK and kept in view2131296479 so unbind can detach
    // its listener.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOK' and method 'onOKClick'");
    target.btnOK = Utils.castView(view, R.id.btn_ok, "field 'btnOK'", Button.class);
    view2131296479 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    // The cancel view is kept only so its listener can be removed in unbind.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    view2131296412 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    EnterBillingAddressDialog target = this.target;
    // A second unbind throws rather than acting on fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputAddress = null;
    target.inputZipCode = null;
    target.btnOK = null;

    // Removing the listeners stops clicks from reaching the dialog after unbind.
    view2131296479.setOnClickListener(null);
    view2131296479 = null;
    view2131296412.setOnClickListener(null);
    view2131296412 = null;
  }
}
