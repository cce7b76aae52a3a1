/*
 * Binds PinVerificationDialog's amount, fee, PIN and OK-button views to its fields and routes OK
 * and cancel clicks to onOKClick and onCancelClick; unbind undoes all of this. Each lookup throws
 * if the id is missing or the view has the wrong type. unbind works once, and a second call throws
 * IllegalStateException.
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

public class PinVerificationDialog_ViewBinding implements Unbinder {
  private PinVerificationDialog target;

  /**
   * Click targets are kept here so unbind can remove their listeners. The cancel button has no
   * field on the dialog, so this is its only reference.
   */
  private View okButtonView;

  private View cancelButtonView;

  public PinVerificationDialog_ViewBinding(final PinVerificationDialog target, View source) {
    this.target = target;

    target.grandTotalView = Utils.findRequiredViewAsType(source, R.id.grand_total, "field 'grandTotalView'", TextView.class);
    target.tipView = Utils.findRequiredViewAsType(source, R.id.tip, "field 'tipView'", TextView.class);
    target.labelServiceFee = Utils.findRequiredViewAsType(source, R.id.label_service_fee, "field 'labelServiceFee'", TextView.class);
    target.serviceFeeView = Utils.findRequiredViewAsType(source, R.id.service_fee, "field 'serviceFeeView'", TextView.class);
    target.pinInput = Utils.findRequiredViewAsType(source, R.id.pin, "field 'pinInput'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'positiveButton' and method 'onOKClick'");
    target.positiveButton = Utils.castView(view, R.id.btn_ok, "field 'positiveButton'", Button.class);
    okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOKClick();
      }
    });
    // The cancel view is looked up only for its click handler, so the description names just the
    // method.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    PinVerificationDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the fields lets a repeated unbind fail fast instead of
    // touching the views again.
    this.target = null;

    target.grandTotalView = null;
    target.tipView = null;
    target.labelServiceFee = null;
    target.serviceFeeView = null;
    target.pinInput = null;
    target.positiveButton = null;

    // Clearing both listeners drops the references the anonymous handlers hold to target.
    okButtonView.setOnClickListener(null);
    okButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
