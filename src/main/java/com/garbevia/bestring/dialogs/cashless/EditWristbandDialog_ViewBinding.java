/*
 * Binds EditWristbandDialog's annotated views by id and routes clicks on the change-PIN, OK and
 * cancel buttons to onChangePinClick, onSaveClick and onCancelClick through debouncing listeners.
 * The three button views are kept in view2131296418, view2131296479 and view2131296412 so that
 * unbind can remove their listeners. unbind then nulls every bound field on the dialog. Every
 * lookup uses the required variants of Utils, which throw when a view is absent.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class EditWristbandDialog_ViewBinding implements Unbinder
{
  /**
   * Non-null while the bindings are live; unbind sets it to null.
   */
  private EditWristbandDialog target;

  private View view2131296418;

  private View view2131296479;

  private View view2131296412;

  public EditWristbandDialog_ViewBinding(EditWristbandDialog target, View source) {
    this.target = target;

    View view;
    target.uidView = Utils.findRequiredViewAsType(source, R.id.uid, "field 'uidView'", TextView.class);
    target.statusSpinner = Utils.findRequiredViewAsType(source, R.id.status, "field 'statusSpinner'", Spinner.class);
    // The change-PIN button is both a field and a click target, so it is found once, cast for the
    // field and kept for unbinding.
    view = Utils.findRequiredView(source, R.id.btn_change_pin, "field 'changePinButton' and method 'onChangePinClick'");
    target.changePinButton = Utils.castView(view, R.id.btn_change_pin, "field 'changePinButton'", Button.class);
    view2131296418 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangePinClick();
      }
    });
    // The PIN fields are bound only as fields; the dialog attaches their text watchers itself.
    target.inputPin = Utils.findRequiredViewAsType(source, R.id.pin, "field 'inputPin'", EditText.class);
    target.inputConfirmPin = Utils.findRequiredViewAsType(source, R.id.confirm_pin, "field 'inputConfirmPin'", EditText.class);
    // The OK view backs both saveButton and onSaveClick, following the same find, cast and store
    // pattern as the change-PIN button.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'saveButton' and method 'onSaveClick'");
    target.saveButton = Utils.castView(view, R.id.btn_ok, "field 'saveButton'", Button.class);
    view2131296479 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
    // Cancel has only a handler, so its view needs no cast.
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
    EditWristbandDialog target = this.target;
    // A second unbind throws instead of touching views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.uidView = null;
    target.statusSpinner = null;
    target.changePinButton = null;
    target.inputPin = null;
    target.inputConfirmPin = null;
    target.saveButton = null;

    // Removing each listener drops its anonymous class's reference to the dialog.
    view2131296418.setOnClickListener(null);
    view2131296418 = null;
    view2131296479.setOnClickListener(null);
    view2131296479 = null;
    view2131296412.setOnClickListener(null);
    view2131296412 = null;
  }
}
