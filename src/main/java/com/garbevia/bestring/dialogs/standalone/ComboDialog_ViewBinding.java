/*
 * Binds ComboDialog to its layout. It stores the selections list and the OK button in the dialog's
 * fields and sends OK and Cancel clicks through debouncing listeners to onOKClick and
 * onCancelClick. Both button views are kept so that unbind can detach them. A missing or wrongly
 * typed view makes the lookups throw.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class ComboDialog_ViewBinding implements Unbinder {
  private ComboDialog target;

  private View btnOkView;
  private View btnCancelView;

  public ComboDialog_ViewBinding(final ComboDialog target, View source) {
    this.target = target;

    target.selectionsView = Utils.findRequiredViewAsType(source, R.id.selections_view, "field 'selectionsView'", RecyclerView.class);
    View viewbtnOk = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOK' and method 'onOKClick'");
    target.btnOK = Utils.castView(viewbtnOk, R.id.btn_ok, "field 'btnOK'", Button.class);
    this.btnOkView = viewbtnOk;
    viewbtnOk.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    // Cancel has no matching field in the dialog, so only its view is remembered here.
    View viewbtnCancel = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    this.btnCancelView = viewbtnCancel;
    viewbtnCancel.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    ComboDialog target = this.target;
    // Nulling target first turns a repeated unbind into an exception rather than a null
    // dereference on the cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectionsView = null;
    target.btnOK = null;

    this.btnOkView.setOnClickListener(null);
    this.btnOkView = null;
    this.btnCancelView.setOnClickListener(null);
    this.btnCancelView = null;
  }
}
