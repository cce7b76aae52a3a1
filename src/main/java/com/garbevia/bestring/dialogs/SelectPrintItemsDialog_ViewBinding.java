/*
 * Connects SelectPrintItemsDialog to its layout. The constructor finds the product ListView as a
 * typed required view and attaches click listeners that forward OK, Cancel, Select all and Select
 * none to the dialog's handlers. unbind() undoes this and may run only once.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class SelectPrintItemsDialog_ViewBinding implements Unbinder {
  private SelectPrintItemsDialog target;

  private View okView;

  private View cancelView;

  private View selectAllView;

  private View selectNoneView;

  public SelectPrintItemsDialog_ViewBinding(SelectPrintItemsDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType finds and casts in one step, and throws if the id is missing or the
    // view is not a ListView.
    target.productsView = Utils.findRequiredViewAsType(source, R.id.product_list, "field 'productsView'", ListView.class);
    // The four buttons are bound by method only, so no target fields are set; their views are kept
    // here only so unbind() can reach them.
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOKClick'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_select_all, "method 'onSelectAllClick'");
    selectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectAllClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_select_none, "method 'onSelectNoneClick'");
    selectNoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectNoneClick();
      }
    });
  }

  /**
   * A second call throws because target is cleared first. The listeners are then removed so that a
   * late click cannot reach the dialog after its productsView has been nulled.
   */
  @Override
  public void unbind() {
    SelectPrintItemsDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.productsView = null;

    okView.setOnClickListener(null);
    okView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    selectAllView.setOnClickListener(null);
    selectAllView = null;
    selectNoneView.setOnClickListener(null);
    selectNoneView = null;
  }
}
