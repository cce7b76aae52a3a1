/*
 * Connects EditPatronDialog's annotated fields and click handlers to views found by id in the
 * inflated layout, and undoes that in unbind. The constructor looks up each view with the required
 * variants of Utils, casts it to the field's type, and attaches debouncing click listeners that
 * call onOKClick and onCancelClick. The two button views are kept in view2131296479 and
 * view2131296412 so unbind can detach their listeners. unbind may run only once per binding.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class EditPatronDialog_ViewBinding implements Unbinder
{
  /**
   * Set to null by unbind, which also marks the binding as already cleared.
   */
  private EditPatronDialog target;

  private View view2131296479;

  private View view2131296412;

  public EditPatronDialog_ViewBinding(EditPatronDialog target, View source) {
    this.target = target;

    View view;
    target.inputFirstName = Utils.findRequiredViewAsType(source, R.id.first_name, "field 'inputFirstName'", EditText.class);
    target.inputLastName = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'inputLastName'", EditText.class);
    target.inputEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'inputEmail'", EditText.class);
    target.inputPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'inputPhone'", EditText.class);
    target.inputEmergencyContactName = Utils.findRequiredViewAsType(source, R.id.emergency_contact_name, "field 'inputEmergencyContactName'", EditText.class);
    target.inputEmergencyContactPhone = Utils.findRequiredViewAsType(source, R.id.emergency_contact_phone, "field 'inputEmergencyContactPhone'", EditText.class);
    target.inputAllergies = Utils.findRequiredViewAsType(source, R.id.allergies, "field 'inputAllergies'", EditText.class);
    // The OK view serves both the btnSave field and the onOKClick handler, so it is found once and
    // then cast.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnSave' and method 'onOKClick'");
    target.btnSave = Utils.castView(view, R.id.btn_ok, "field 'btnSave'", Button.class);
    view2131296479 = view;
    // The debouncing listener suppresses rapid repeat clicks, so a quick double tap does not run
    // onOKClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    // Cancel has a handler but no field, so it is found without a cast.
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
    EditPatronDialog target = this.target;
    // A second unbind throws instead of touching fields already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputFirstName = null;
    target.inputLastName = null;
    target.inputEmail = null;
    target.inputPhone = null;
    target.inputEmergencyContactName = null;
    target.inputEmergencyContactPhone = null;
    target.inputAllergies = null;
    target.btnSave = null;

    // Removing the listeners drops the anonymous classes' references to the dialog.
    view2131296479.setOnClickListener(null);
    view2131296479 = null;
    view2131296412.setOnClickListener(null);
    view2131296412 = null;
  }
}
