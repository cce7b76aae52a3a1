/*
 * Connects an EmailDialog to its inflated view. The constructor finds the email field and the OK
 * button, stores them in the dialog, and routes OK and Cancel clicks through debouncing listeners
 * to onOKClick and onCancelClick. The button views are kept here so unbind can detach their click
 * listeners. unbind works once; afterwards the dialog's view fields are null.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class EmailDialog_ViewBinding implements Unbinder {
  private EmailDialog target;

  private View view2131296479;

  private View view2131296412;

  public EmailDialog_ViewBinding(final EmailDialog target, View source) {
    this.target = target;

    View view;
    // The findRequired lookups fail when the id is absent from the inflated layout, and the quoted
    // text names the field or method in the error.
    target.inputEmail = Utils.findRequiredViewAsType(source, R.id.email_address_text, "field 'inputEmail'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'positiveButton' and method 'onOKClick'");
    target.positiveButton = Utils.castView(view, R.id.btn_ok, "field 'positiveButton'", Button.class);
    view2131296479 = view;
    // The debouncing listener ignores taps that arrive before the previous click has been handled,
    // so quick double taps do not run onOKClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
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
    EmailDialog target = this.target;
    // Clearing target first makes a second unbind throw instead of dereferencing nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputEmail = null;
    target.positiveButton = null;

    // Removing the listeners stops these buttons from calling back into the dialog after unbind.
    view2131296479.setOnClickListener(null);
    view2131296479 = null;
    view2131296412.setOnClickListener(null);
    view2131296412 = null;
  }
}
