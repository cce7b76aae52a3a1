/*
 * Wires a ModifyShoppingCartItemDialog to its inflated layout for ButterKnife. The constructor
 * looks up each required view in the source view and stores a typed reference in the dialog's
 * fields. It also attaches debouncing click listeners that forward five buttons to the dialog's
 * handler methods. The binding keeps its own references to those five button views so that unbind
 * can detach their listeners later. unbind is meant to run once after construction: it clears the
 * dialog's fields and the listeners, and a second call throws IllegalStateException.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class ModifyShoppingCartItemDialog_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null as the marker that bindings were
   * already cleared.
   */
  private ModifyShoppingCartItemDialog target;

  /**
   * These five views are held only so unbind can remove their click listeners; the OK, cancel,
   * increase and decrease buttons have no field on the dialog, so these are the binding's only
   * handle on them.
   */
  private View btnEditView;
  private View btnOkView;
  private View btnCancelView;
  private View btnIncreaseView;
  private View btnDecreaseView;

  public ModifyShoppingCartItemDialog_ViewBinding(final ModifyShoppingCartItemDialog target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // class, so a layout change fails at bind time rather than later as a null field.
    target.itemQuantityLabel = Utils.findRequiredViewAsType(source, R.id.label_item_quantity, "field 'itemQuantityLabel'", TextView.class);
    target.itemQuantityView = Utils.findRequiredViewAsType(source, R.id.item_quantity, "field 'itemQuantityView'", TextView.class);
    target.adminCodeInput = Utils.findRequiredViewAsType(source, R.id.admin_code, "field 'adminCodeInput'", EditText.class);
    target.adminCodeHolder = Utils.findRequiredViewAsType(source, R.id.admin_code_holder, "field 'adminCodeHolder'", LinearLayout.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
    target.itemQuantityHolder = Utils.findRequiredViewAsType(source, R.id.item_quantity_holder, "field 'itemQuantityHolder'", LinearLayout.class);
    // The edit button is looked up once and used twice: it is cast into the btnEdit field and
    // given a listener, which is why the error text names both the field and the method.
    view = Utils.findRequiredView(source, R.id.btn_edit, "field 'btnEdit' and method 'onEditClick'");
    target.btnEdit = Utils.castView(view, R.id.btn_edit, "field 'btnEdit'", Button.class);
    btnEditView = view;
    // DebouncingOnClickListener drops clicks that arrive before it re-enables itself, so a quick
    // double tap reaches onEditClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClick();
      }
    });
    target.editDivider = Utils.findRequiredView(source, R.id.edit_divider, "field 'editDivider'");
    // OK has a handler but no dialog field, so the found view lives only in btnOkView.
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
    view = Utils.findRequiredView(source, R.id.btn_increase, "method 'onIncreaseClick'");
    btnIncreaseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIncreaseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_decrease, "method 'onDecreaseClick'");
    btnDecreaseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDecreaseClick();
      }
    });
  }

  @Override
  public void unbind() {
    ModifyShoppingCartItemDialog target = this.target;
    // The guard makes a second unbind fail loudly instead of running the clean-up again on cleared
    // state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemQuantityLabel = null;
    target.itemQuantityView = null;
    target.adminCodeInput = null;
    target.adminCodeHolder = null;
    target.radioGroup = null;
    target.itemQuantityHolder = null;
    target.btnEdit = null;
    target.editDivider = null;

    // The anonymous listeners capture target, so removing them stops the button views from keeping
    // the dialog reachable.
    btnEditView.setOnClickListener(null);
    btnEditView = null;
    btnOkView.setOnClickListener(null);
    btnOkView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnIncreaseView.setOnClickListener(null);
    btnIncreaseView = null;
    btnDecreaseView.setOnClickListener(null);
    btnDecreaseView = null;
  }
}
