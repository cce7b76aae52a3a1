/*
 * Binds the payment-complete dialog's views to fields of a PaymentCompleteDialog, wires its
 * dismiss button, and later releases them. The constructor looks up each view by id inside the
 * given source view and throws if any is absent or of the wrong type. It keeps the dismiss button
 * so that unbind can detach the click listener. unbind may run only once after the constructor; a
 * second call throws IllegalStateException because target is already null.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class PaymentCompleteDialog_ViewBinding implements Unbinder {
  /**
   * Held until unbind runs; null afterwards marks the bindings as cleared and makes a repeated
   * unbind throw.
   */
  private PaymentCompleteDialog target;

  /**
   * Kept apart from target.btnDismiss because unbind nulls that field, yet still needs this view
   * to remove its click listener.
   */
  private View btnDismissView;

  /**
   * source is the inflated dialog layout. Every lookup goes through findRequired..., so a missing
   * id or mismatched type throws here instead of leaving a field null.
   */
  public PaymentCompleteDialog_ViewBinding(final PaymentCompleteDialog target, View source) {
    this.target = target;

    target.itemsListView = Utils.findRequiredViewAsType(source, R.id.items_list, "field 'itemsListView'", ListView.class);
    target.grandTotalLabelView = Utils.findRequiredViewAsType(source, R.id.label_grand_total, "field 'grandTotalLabelView'", TextView.class);
    target.grandTotalView = Utils.findRequiredViewAsType(source, R.id.grand_total, "field 'grandTotalView'", TextView.class);
    target.subtotalView = Utils.findRequiredViewAsType(source, R.id.subtotal, "field 'subtotalView'", TextView.class);
    target.taxesView = Utils.findRequiredViewAsType(source, R.id.taxes, "field 'taxesView'", TextView.class);
    target.rowTip = Utils.findRequiredViewAsType(source, R.id.row_tip, "field 'rowTip'", TableRow.class);
    target.tipView = Utils.findRequiredViewAsType(source, R.id.tip, "field 'tipView'", TextView.class);
    target.rowCoupon = Utils.findRequiredViewAsType(source, R.id.row_coupon, "field 'rowCoupon'", TableRow.class);
    target.couponView = Utils.findRequiredViewAsType(source, R.id.coupon, "field 'couponView'", TextView.class);
    target.rowServiceFee = Utils.findRequiredViewAsType(source, R.id.row_service_fee, "field 'rowServiceFee'", TableRow.class);
    target.serviceFeeView = Utils.findRequiredViewAsType(source, R.id.service_fee, "field 'serviceFeeView'", TextView.class);
    target.labelServiceFee = Utils.findRequiredViewAsType(source, R.id.label_service_fee, "field 'labelServiceFee'", TextView.class);
    target.customFeesListView = Utils.findRequiredViewAsType(source, R.id.custom_fee_list, "field 'customFeesListView'", ListView.class);
    target.imgLeftBranding = Utils.findRequiredViewAsType(source, R.id.left_branding, "field 'imgLeftBranding'", ImageView.class);
    target.imgRightBranding = Utils.findRequiredViewAsType(source, R.id.right_branding, "field 'imgRightBranding'", ImageView.class);
    target.imgBannerBranding = Utils.findRequiredViewAsType(source, R.id.banner_branding, "field 'imgBannerBranding'", ImageView.class);
    target.paymentsListView = Utils.findRequiredViewAsType(source, R.id.payments_list, "field 'paymentsListView'", ListView.class);
    target.surchargeTotalRow = Utils.findRequiredViewAsType(source, R.id.row_surcharge_total, "field 'surchargeTotalRow'", TableRow.class);
    target.labelSurcharge = Utils.findRequiredViewAsType(source, R.id.surcharge_label, "field 'labelSurcharge'", TextView.class);
    target.surchargeTotalView = Utils.findRequiredViewAsType(source, R.id.surcharge_total, "field 'surchargeTotalView'", TextView.class);
    // One lookup serves both the field and the click handler, and the description names both so an
    // error says which binding needed the view.
    View view = Utils.findRequiredView(source, R.id.btn_dismiss, "field 'btnDismiss' and method 'onDismissClick'");
    target.btnDismiss = Utils.castView(view, R.id.btn_dismiss, "field 'btnDismiss'", Button.class);
    btnDismissView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap calls onDismissClick only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDismissClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Copies target to a local so the field can be cleared first while the views are still reached
    // through the local.
    PaymentCompleteDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemsListView = null;
    target.grandTotalLabelView = null;
    target.grandTotalView = null;
    target.subtotalView = null;
    target.taxesView = null;
    target.rowTip = null;
    target.tipView = null;
    target.rowCoupon = null;
    target.couponView = null;
    target.rowServiceFee = null;
    target.serviceFeeView = null;
    target.labelServiceFee = null;
    target.customFeesListView = null;
    target.imgLeftBranding = null;
    target.imgRightBranding = null;
    target.imgBannerBranding = null;
    target.paymentsListView = null;
    target.surchargeTotalRow = null;
    target.labelSurcharge = null;
    target.surchargeTotalView = null;
    target.btnDismiss = null;

    // Removing the listener drops the anonymous handler's reference to target, so the dialog is no
    // longer reachable through the button.
    btnDismissView.setOnClickListener(null);
    btnDismissView = null;
  }
}
