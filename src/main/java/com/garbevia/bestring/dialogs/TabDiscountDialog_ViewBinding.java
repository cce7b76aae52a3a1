/*
 * Connects TabDiscountDialog's fields and click handlers to the views of an inflated layout, and
 * undoes this in unbind. The constructor finds each view by id, assigns it to the dialog's field
 * and routes the OK and cancel buttons to onOKClick and onCancelClick. unbind clears those fields
 * and listeners and may run only once.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class TabDiscountDialog_ViewBinding implements Unbinder {
  private TabDiscountDialog target;

  private View view2131296479;

  private View view2131296412;

  public TabDiscountDialog_ViewBinding(TabDiscountDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not of the given class; the
    // quoted text names the field in that error.
    target.adminCodeInput = Utils.findRequiredViewAsType(source, R.id.admin_code_entry, "field 'adminCodeInput'", EditText.class);
    target.discountPercentage = Utils.findRequiredViewAsType(source, R.id.discount_percentage, "field 'discountPercentage'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'positiveButton' and method 'onOKClick'");
    target.positiveButton = Utils.castView(view, R.id.btn_ok, "field 'positiveButton'", Button.class);
    view2131296479 = view;
    // The debouncing listener drops clicks that arrive before the main thread has re-enabled it
    // after the previous click.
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
    TabDiscountDialog target = this.target;
    // target is cleared first, so a second unbind fails here instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adminCodeInput = null;
    target.discountPercentage = null;
    target.positiveButton = null;

    view2131296479.setOnClickListener(null);
    view2131296479 = null;
    view2131296412.setOnClickListener(null);
    view2131296412 = null;
  }
}
