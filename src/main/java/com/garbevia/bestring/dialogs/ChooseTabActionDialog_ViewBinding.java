/*
 * Connects the tab action dialog to its inflated layout, filling its button, radio group and two
 * option fields and sending OK and cancel clicks to its handlers. unbind undoes this once and
 * throws if called again.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class ChooseTabActionDialog_ViewBinding implements Unbinder {
  private ChooseTabActionDialog target;

  private View okView;

  private View cancelView;

  public ChooseTabActionDialog_ViewBinding(final ChooseTabActionDialog target, View source) {
    this.target = target;

    View view;
    // The OK view is both the positiveButton field and the click target, so one lookup serves
    // both.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'positiveButton' and method 'onOKClick'");
    target.positiveButton = Utils.castView(view, R.id.btn_ok, "field 'positiveButton'", Button.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    target.optionsView = Utils.findRequiredViewAsType(source, R.id.options, "field 'optionsView'", RadioGroup.class);
    target.optionComp = Utils.findRequiredViewAsType(source, R.id.option_comp, "field 'optionComp'", RadioButton.class);
    target.optionDiscount = Utils.findRequiredViewAsType(source, R.id.option_discount, "field 'optionDiscount'", RadioButton.class);
    // Cancel has a handler but no field, so cancelView is the only reference kept for unbinding
    // it.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    ChooseTabActionDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeat unbind hit the check above.
    this.target = null;

    target.positiveButton = null;
    target.optionsView = null;
    target.optionComp = null;
    target.optionDiscount = null;

    // Detaching listeners drops the anonymous classes that reference the dialog.
    okView.setOnClickListener(null);
    okView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
