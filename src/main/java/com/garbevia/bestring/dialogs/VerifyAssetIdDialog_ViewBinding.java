/*
 * Connects VerifyAssetIdDialog to its inflated layout. The constructor stores the asset_id
 * TextView in assetIdView and routes the Cancel and OK buttons to onCancelClick and onOKClick, and
 * unbind undoes each of these steps. The two button views are kept in fields only so unbind can
 * remove their listeners.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class VerifyAssetIdDialog_ViewBinding implements Unbinder {
  private VerifyAssetIdDialog target;

  private View view2131296412;

  private View view2131296479;

  public VerifyAssetIdDialog_ViewBinding(final VerifyAssetIdDialog target, View source) {
    this.target = target;

    // Throws if the layout has no asset_id view or it is not a TextView, naming the field in the
    // message.
    target.assetIdView = Utils.findRequiredViewAsType(source, R.id.asset_id, "field 'assetIdView'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    view2131296412 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOKClick'");
    view2131296479 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
  }

  @Override
  public void unbind() {
    VerifyAssetIdDialog target = this.target;
    // Works only once: the first call nulls target, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.assetIdView = null;

    view2131296412.setOnClickListener(null);
    view2131296412 = null;
    view2131296479.setOnClickListener(null);
    view2131296479 = null;
  }
}
