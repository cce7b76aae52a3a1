/*
 * Connects ChangeQuantityDialog to its inflated layout. The constructor finds each view by id and
 * stores the input field and the OK and Cancel buttons in the dialog's package-private fields. It
 * also routes the four buttons' clicks to the dialog's handler methods. The clicked views are kept
 * so that unbind can later detach the listeners and clear the fields, releasing the dialog from
 * its views.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class ChangeQuantityDialog_ViewBinding implements Unbinder {
  private ChangeQuantityDialog target;

  private View btnOkView;
  private View btnCancelView;
  private View btnDecreaseView;
  private View btnIncreaseView;

  /**
   * Each lookup throws if the id is missing from the layout or the view has the wrong type; the
   * quoted text names the field and method in that error. Clicks go through debouncing listeners,
   * which drop rapid repeat taps before they reach the dialog.
   */
  public ChangeQuantityDialog_ViewBinding(final ChangeQuantityDialog target, View source) {
    this.target = target;

    target.quantityInput = Utils.findRequiredViewAsType(source, R.id.quantity, "field 'quantityInput'", EditText.class);
    View viewbtnOk = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onOKClick'");
    target.btnOk = Utils.castView(viewbtnOk, R.id.btn_ok, "field 'btnOk'", Button.class);
    this.btnOkView = viewbtnOk;
    viewbtnOk.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    View viewbtnCancel = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onCancelClick'");
    target.btnCancel = Utils.castView(viewbtnCancel, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    this.btnCancelView = viewbtnCancel;
    viewbtnCancel.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    // Decrease and increase have no field in the dialog, so only their view references are kept
    // here, for unbind.
    View viewbtnDecre = Utils.findRequiredView(source, R.id.btn_decrease, "method 'onDecreaseClick'");
    this.btnDecreaseView = viewbtnDecre;
    viewbtnDecre.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDecreaseClick();
      }
    });
    View viewbtnIncre = Utils.findRequiredView(source, R.id.btn_increase, "method 'onIncreaseClick'");
    this.btnIncreaseView = viewbtnIncre;
    viewbtnIncre.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIncreaseClick();
      }
    });
  }

  @Override
  public void unbind() {
    ChangeQuantityDialog target = this.target;
    // Clearing target first makes a second unbind throw instead of dereferencing the view fields
    // that were nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.quantityInput = null;
    target.btnOk = null;
    target.btnCancel = null;

    // Removing each listener stops the views from calling into the dialog after unbinding.
    this.btnOkView.setOnClickListener(null);
    this.btnOkView = null;
    this.btnCancelView.setOnClickListener(null);
    this.btnCancelView = null;
    this.btnDecreaseView.setOnClickListener(null);
    this.btnDecreaseView = null;
    this.btnIncreaseView.setOnClickListener(null);
    this.btnIncreaseView = null;
  }
}
