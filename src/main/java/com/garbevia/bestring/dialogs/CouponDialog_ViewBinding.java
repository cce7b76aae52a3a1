/*
 * Links CouponDialog's fields and click handlers to its inflated layout. The constructor finds the
 * coupon list and OK button, throws if either is missing or of the wrong type, and sends clicks on
 * OK and Cancel to onOKClick and onCancelClick. unbind reverses all of this once.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class CouponDialog_ViewBinding implements Unbinder {
  private CouponDialog target;

  /**
   * Kept only so unbind can remove the click listeners.
   */
  private View view2131296412;

  private View view2131296479;

  public CouponDialog_ViewBinding(CouponDialog target, View source) {
    this.target = target;

    View view;
    target.couponsView = Utils.findRequiredViewAsType(source, R.id.coupons, "field 'couponsView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'positiveButton' and method 'onOKClick'");
    target.positiveButton = Utils.castView(view, R.id.btn_ok, "field 'positiveButton'", Button.class);
    view2131296479 = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession, so the host
    // isn't notified twice.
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
    CouponDialog target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.couponsView = null;
    target.positiveButton = null;

    view2131296479.setOnClickListener(null);
    view2131296479 = null;
    view2131296412.setOnClickListener(null);
    view2131296412 = null;
  }
}
