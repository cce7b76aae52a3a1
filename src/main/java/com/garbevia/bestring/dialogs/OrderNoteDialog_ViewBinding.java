/*
 * Connects an OrderNoteDialog to its inflated view for ButterKnife. The note field is looked up
 * and cast, and the OK and Cancel buttons get debouncing listeners that call onOKClick and
 * onCancelClick. The two button views are kept so unbind can remove those listeners, and unbind
 * may run only once.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;
import com.garbevia.bestring.widgets.CustomEditText;

public class OrderNoteDialog_ViewBinding implements Unbinder {
  private OrderNoteDialog target;

  private View btnOkView;
  private View btnCancelView;

  public OrderNoteDialog_ViewBinding(final OrderNoteDialog target, View source) {
    this.target = target;

    View view;
    // Throws at bind time if order_note is absent or is not a CustomEditText.
    target.orderNoteInput = Utils.findRequiredViewAsType(source, R.id.order_note, "field 'orderNoteInput'", CustomEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOKClick'");
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    OrderNoteDialog target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.orderNoteInput = null;

    // Removing the listeners releases the anonymous classes that capture the dialog.
    btnOkView.setOnClickListener(null);
    btnOkView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
