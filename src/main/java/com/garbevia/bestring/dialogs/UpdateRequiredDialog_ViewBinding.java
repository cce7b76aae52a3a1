/*
 * Assigns UpdateRequiredDialog's message and btnOk fields from the inflated layout and routes OK
 * clicks to onOKClick. unbind clears both fields and the listener, and throws if it runs twice.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class UpdateRequiredDialog_ViewBinding implements Unbinder {
  private UpdateRequiredDialog target;

  /**
   * Holds the OK button so unbind can still remove its listener after the dialog's btnOk field has
   * been nulled.
   */
  private View view2131296479;

  public UpdateRequiredDialog_ViewBinding(UpdateRequiredDialog target, View source) {
    this.target = target;

    View view;
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onOKClick'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", Button.class);
    view2131296479 = view;
    // The debouncing listener drops clicks that arrive before the main thread has re-enabled it,
    // so a fast double tap calls onOKClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
  }

  @Override
  public void unbind() {
    UpdateRequiredDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.message = null;
    target.btnOk = null;

    view2131296479.setOnClickListener(null);
    view2131296479 = null;
  }
}
