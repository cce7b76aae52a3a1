/*
 * Connects an EnterAssetIdDialog to its inflated view. The constructor finds the prefix label, the
 * asset ID input and the OK button and stores them in the dialog's fields. It routes OK clicks to
 * onOKClick, and clicks on the back button to onCancelClick, through debouncing listeners. The two
 * button views are kept here so unbind can detach their listeners; a second unbind throws
 * IllegalStateException.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;
import com.garbevia.bestring.widgets.CustomEditText;

public class EnterAssetIdDialog_ViewBinding implements Unbinder {
  private EnterAssetIdDialog target;

  private View view2131296479;

  private View view2131296411;

  public EnterAssetIdDialog_ViewBinding(final EnterAssetIdDialog target, View source) {
    this.target = target;

    View view;
    target.assetIdPrefixView = Utils.findRequiredViewAsType(source, R.id.asset_id_prefix, "field 'assetIdPrefixView'", TextView.class);
    // The input must be a CustomEditText; a view of any other type makes the lookup fail.
    target.assetIdInput = Utils.findRequiredViewAsType(source, R.id.asset_id, "field 'assetIdInput'", CustomEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOK' and method 'onOKClick'");
    target.btnOK = Utils.castView(view, R.id.btn_ok, "field 'btnOK'", Button.class);
    view2131296479 = view;
    // The debouncing listener keeps rapid repeated taps from opening VerifyAssetIdDialog more than
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    // The back button is bound only to a method, so the dialog has no field for it.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onCancelClick'");
    view2131296411 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    EnterAssetIdDialog target = this.target;
    // Clearing target before the fields makes unbind usable exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.assetIdPrefixView = null;
    target.assetIdInput = null;
    target.btnOK = null;

    // Removing the listeners stops these buttons from calling back into a dialog whose view fields
    // are now null.
    view2131296479.setOnClickListener(null);
    view2131296479 = null;
    view2131296411.setOnClickListener(null);
    view2131296411 = null;
  }
}
