/*
 * Binds CustomProductDialog's name field, price field and OK button to the inflated layout, and
 * routes the OK and Cancel clicks to the fragment through debouncing listeners. The name field is
 * looked up as a CustomEditText and the price as a plain EditText, so the layout must use those
 * types or binding fails. unbind nulls the three fields, removes both listeners and throws if
 * called a second time.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;
import com.garbevia.bestring.widgets.CustomEditText;

public class CustomProductDialog_ViewBinding implements Unbinder {
  private CustomProductDialog target;

  private View view7f0900df;

  private View view7f09009c;

  public CustomProductDialog_ViewBinding(CustomProductDialog target, View source) {
    this.target = target;

    target.customProductName = Utils.findRequiredViewAsType(source, R.id.dialog_custom_product_name_value, "field 'customProductName'", CustomEditText.class);
    target.customProductPrice = Utils.findRequiredViewAsType(source, R.id.dialog_custom_product_price_value, "field 'customProductPrice'", EditText.class);
    View view;
    // One lookup covers both the positiveButton field and the onOKClick listener.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'positiveButton' and method 'onOKClick'");
    target.positiveButton = Utils.castView(view, R.id.btn_ok, "field 'positiveButton'", Button.class);
    view7f0900df = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    // Cancel has no field of its own; it is looked up only to attach the onCancelClick listener.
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
    CustomProductDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customProductName = null;
    target.customProductPrice = null;
    target.positiveButton = null;

    // Removing the listeners stops the buttons from holding the anonymous classes, which reference
    // the fragment.
    view7f0900df.setOnClickListener(null);
    view7f0900df = null;
    view7f09009c.setOnClickListener(null);
    view7f09009c = null;
  }
}
