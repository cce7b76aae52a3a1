/*
 * Binds CustomTabletIdDialog to its layout. The text field goes into customTabletIdInput. The OK
 * and Cancel buttons, which have no fields in the dialog, get debouncing click listeners that call
 * onOKClick and onCancelClick. The button views are kept only so that unbind can remove those
 * listeners.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class CustomTabletIdDialog_ViewBinding implements Unbinder {
  private CustomTabletIdDialog target;

  private View btnOkView;
  private View btnCancelView;

  public CustomTabletIdDialog_ViewBinding(final CustomTabletIdDialog target, View source) {
    this.target = target;

    target.customTabletIdInput = Utils.findRequiredViewAsType(source, R.id.custom_tablet_id, "field 'customTabletIdInput'", EditText.class);
    // One local view variable is reused for both buttons; each button is saved to its own field
    // before the variable is reassigned.
    View view;
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOKClick'");
    this.btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    this.btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    CustomTabletIdDialog target = this.target;
    // Clearing target first makes any later unbind throw before it touches the nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customTabletIdInput = null;

    this.btnOkView.setOnClickListener(null);
    this.btnOkView = null;
    this.btnCancelView.setOnClickListener(null);
    this.btnCancelView = null;
  }
}
