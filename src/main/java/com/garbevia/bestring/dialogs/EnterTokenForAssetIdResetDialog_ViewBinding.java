/*
 * Connects an EnterTokenForAssetIdResetDialog to its inflated view. The constructor finds the
 * instruction text, the token input and the OK button and stores them in the dialog's fields. It
 * routes OK and Cancel clicks through debouncing listeners to onOKClick and onCancelClick. The two
 * button views are kept here so unbind can remove their click listeners and drop the references;
 * after unbind the dialog's bound fields are null.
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

public class EnterTokenForAssetIdResetDialog_ViewBinding implements Unbinder {
  private EnterTokenForAssetIdResetDialog target;

  private View view2131296479;

  private View view2131296412;

  public EnterTokenForAssetIdResetDialog_ViewBinding(
      final EnterTokenForAssetIdResetDialog target, View source) {
    this.target = target;

    View view;
    target.enterTokenView = Utils.findRequiredViewAsType(source, R.id.enter_token, "field 'enterTokenView'", TextView.class);
    target.tokenInput = Utils.findRequiredViewAsType(source, R.id.token, "field 'tokenInput'", EditText.class);
    // One lookup serves both the btnOK field and the onOKClick binding, so the same view is cast
    // and then given the listener.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOK' and method 'onOKClick'");
    target.btnOK = Utils.castView(view, R.id.btn_ok, "field 'btnOK'", Button.class);
    view2131296479 = view;
    // The debouncing listener keeps a double tap from running the token check and opening two
    // result dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    // Cancel is bound only to a method, so the dialog has no field for it.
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
    EnterTokenForAssetIdResetDialog target = this.target;
    // A second unbind throws here, because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.enterTokenView = null;
    target.tokenInput = null;
    target.btnOK = null;

    // Removing the listeners stops later clicks from reaching a dialog whose bound fields are
    // null.
    view2131296479.setOnClickListener(null);
    view2131296479 = null;
    view2131296412.setOnClickListener(null);
    view2131296412 = null;
  }
}
