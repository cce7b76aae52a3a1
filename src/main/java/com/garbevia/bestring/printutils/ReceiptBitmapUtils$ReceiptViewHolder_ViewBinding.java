/*
 * Connects a ReceiptViewHolder to the inflated receipt layout. The constructor finds each required
 * view by resource ID under source and assigns it to the holder field of the same role. unbind
 * nulls every one of those fields, so the holder stops referencing the view tree. Both methods
 * touch the same set of fields, so a field added to one must also be added to the other.
 * ButterKnife.bind, called in the holder's constructor, creates this object.
 */
package com.garbevia.bestring.printutils;

import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class ReceiptBitmapUtils$ReceiptViewHolder_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value marks the binding as already
   * released.
   */
  private ReceiptBitmapUtils.ReceiptViewHolder target;

  public ReceiptBitmapUtils$ReceiptViewHolder_ViewBinding(ReceiptBitmapUtils.ReceiptViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws IllegalStateException when the ID is not found under source or the found
    // view cannot be cast to the requested class, so the layout must contain all of these views
    // with matching types.
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", TextView.class);
    target.companyName = Utils.findRequiredViewAsType(source, R.id.company_name, "field 'companyName'", TextView.class);
    target.address1 = Utils.findRequiredViewAsType(source, R.id.address1, "field 'address1'", TextView.class);
    target.address2 = Utils.findRequiredViewAsType(source, R.id.address2, "field 'address2'", TextView.class);
    target.clerkId = Utils.findRequiredViewAsType(source, R.id.clerk_id, "field 'clerkId'", TextView.class);
    target.diningPreference = Utils.findRequiredViewAsType(source, R.id.dining_preference, "field 'diningPreference'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    // The products table is fetched as a TableLayout here, while the kitchen binding fetches the
    // same ID as a LinearLayout. TableLayout extends LinearLayout, so each layout file decides
    // which class the view really is.
    target.productsTable = Utils.findRequiredViewAsType(source, R.id.products_table, "field 'productsTable'", TableLayout.class);
    target.subtotal = Utils.findRequiredViewAsType(source, R.id.subtotal, "field 'subtotal'", TextView.class);
    target.tax = Utils.findRequiredViewAsType(source, R.id.tax, "field 'tax'", TextView.class);
    target.labelTotal = Utils.findRequiredViewAsType(source, R.id.label_total, "field 'labelTotal'", TextView.class);
    target.total = Utils.findRequiredViewAsType(source, R.id.total, "field 'total'", TextView.class);
    // The field name and the resource ID differ here (tabTipView and tab_tip_layout); the error
    // text names the field, not the ID.
    target.tabTipView = Utils.findRequiredViewAsType(source, R.id.tab_tip_layout, "field 'tabTipView'", GridLayout.class);
    target.itemsCount = Utils.findRequiredViewAsType(source, R.id.items_count, "field 'itemsCount'", TextView.class);
    target.orderId = Utils.findRequiredViewAsType(source, R.id.order_id, "field 'orderId'", TextView.class);
    target.uniqueServingNumber = Utils.findRequiredViewAsType(source, R.id.unique_serving_number, "field 'uniqueServingNumber'", TextView.class);
    target.orderNote = Utils.findRequiredViewAsType(source, R.id.order_note, "field 'orderNote'", TextView.class);
    target.footer = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", TextView.class);
    target.copyType = Utils.findRequiredViewAsType(source, R.id.copy_type, "field 'copyType'", TextView.class);
    // The tips, service fee and surcharge rows are bound as whole TableRows so the receipt code
    // can show each row, label and amount together, with one visibility call.
    target.tipsRow = Utils.findRequiredViewAsType(source, R.id.tips_row, "field 'tipsRow'", TableRow.class);
    target.tips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'tips'", TextView.class);
    target.serviceFeeRow = Utils.findRequiredViewAsType(source, R.id.service_fee_row, "field 'serviceFeeRow'", TableRow.class);
    target.serviceFeeLabel = Utils.findRequiredViewAsType(source, R.id.service_fee_label, "field 'serviceFeeLabel'", TextView.class);
    target.serviceFee = Utils.findRequiredViewAsType(source, R.id.service_fee, "field 'serviceFee'", TextView.class);
    target.surchargeTotalRow = Utils.findRequiredViewAsType(source, R.id.surcharge_total_row, "field 'surchargeTotalRow'", TableRow.class);
    // Another name mismatch: surchargeTotalLabel is read from the surcharge_label ID.
    target.surchargeTotalLabel = Utils.findRequiredViewAsType(source, R.id.surcharge_label, "field 'surchargeTotalLabel'", TextView.class);
    target.surchargeTotal = Utils.findRequiredViewAsType(source, R.id.surcharge_total, "field 'surchargeTotal'", TextView.class);
    target.payments = Utils.findRequiredViewAsType(source, R.id.payments, "field 'payments'", LinearLayout.class);
    target.amountsLayout = Utils.findRequiredViewAsType(source, R.id.amounts_layout, "field 'amountsLayout'", TableLayout.class);
    target.totalLayout = Utils.findRequiredViewAsType(source, R.id.total_layout, "field 'totalLayout'", LinearLayout.class);
    // Uses findRequiredView without a type because the field is a plain View, so any view class
    // with this ID is accepted.
    target.totalBottomDivider = Utils.findRequiredView(source, R.id.total_bottom_divider, "field 'totalBottomDivider'");
    target.priceTitleView = Utils.findRequiredViewAsType(source, R.id.title_price, "field 'priceTitleView'", TextView.class);
  }

  @Override
  public void unbind() {
    ReceiptBitmapUtils.ReceiptViewHolder target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its own reference before clearing the holder, so afterwards the holder's
    // fields are all null and this object refers to nothing.
    this.target = null;

    target.logo = null;
    target.header = null;
    target.companyName = null;
    target.address1 = null;
    target.address2 = null;
    target.clerkId = null;
    target.diningPreference = null;
    target.date = null;
    target.time = null;
    target.productsTable = null;
    target.subtotal = null;
    target.tax = null;
    target.labelTotal = null;
    target.total = null;
    target.tabTipView = null;
    target.itemsCount = null;
    target.orderId = null;
    target.uniqueServingNumber = null;
    target.orderNote = null;
    target.footer = null;
    target.copyType = null;
    target.tipsRow = null;
    target.tips = null;
    target.serviceFeeRow = null;
    target.serviceFeeLabel = null;
    target.serviceFee = null;
    target.surchargeTotalRow = null;
    target.surchargeTotalLabel = null;
    target.surchargeTotal = null;
    target.payments = null;
    target.amountsLayout = null;
    target.totalLayout = null;
    target.totalBottomDivider = null;
    target.priceTitleView = null;
  }
}
