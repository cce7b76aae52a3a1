/*
 * Connects the dialog's layout to its fields and click handlers. The constructor looks up each
 * required view by id and casts it to the field's type. It gives the Back, Next, decrease and
 * increase buttons listeners that call onCancelClick, onOKClick, onDecreaseClick and
 * onIncreaseClick. The button views are kept in fields so unbind can remove their listeners, and
 * afterwards the dialog's view fields are null. ButterKnife.bind in the dialog's onCreateDialog
 * creates it, so the bound fields are usable only after that call.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class ProductAttributeSetDialog_ViewBinding implements Unbinder {
  private ProductAttributeSetDialog target;

  private View view7f0b0056;

  private View view7f0b0061;

  private View view7f0b0072;

  private View view7f0b0078;

  public ProductAttributeSetDialog_ViewBinding(final ProductAttributeSetDialog target, View source) {
    this.target = target;

    View view;
    // The findRequired lookups throw when the id is missing from the inflated layout, and the
    // message names the field.
    target.label = Utils.findRequiredViewAsType(source, R.id.item_attribute_set_text_view, "field 'label'", TextView.class);
    target.productListView = Utils.findRequiredViewAsType(source, R.id.filtered_product_list, "field 'productListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'backButton' and method 'onCancelClick'");
    target.backButton = Utils.castView(view, R.id.btn_back, "field 'backButton'", Button.class);
    view7f0b0056 = view;
    // DebouncingOnClickListener ignores a click that closely follows another, so a double tap runs
    // the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'nextButton' and method 'onOKClick'");
    target.nextButton = Utils.castView(view, R.id.btn_next, "field 'nextButton'", Button.class);
    view7f0b0061 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    target.itemQuantityHolder = Utils.findRequiredViewAsType(source, R.id.item_quantity_holder, "field 'itemQuantityHolder'", LinearLayout.class);
    target.productName = Utils.findRequiredViewAsType(source, R.id.label_product_name, "field 'productName'", TextView.class);
    target.itemQuantityLabel = Utils.findRequiredViewAsType(source, R.id.label_item_quantity, "field 'itemQuantityLabel'", TextView.class);
    target.itemQuantityView = Utils.findRequiredViewAsType(source, R.id.item_quantity, "field 'itemQuantityView'", TextView.class);
    // The view with id btn_decrease is stored in btnIncrease and runs onDecreaseClick; the one
    // with id btn_increase is stored in btnDecrease and runs onIncreaseClick.
    view = Utils.findRequiredView(source, R.id.btn_decrease, "field 'btnIncrease' and method 'onDecreaseClick'");
    target.btnIncrease = Utils.castView(view, R.id.btn_decrease, "field 'btnIncrease'", Button.class);
    view7f0b0078 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDecreaseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_increase, "field 'btnDecrease' and method 'onIncreaseClick'");
    target.btnDecrease = Utils.castView(view, R.id.btn_increase, "field 'btnDecrease'", Button.class);
    view7f0b0072 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIncreaseClick();
      }
    });
    target.gridView = Utils.findRequiredViewAsType(source, R.id.item_attributes_grid_view, "field 'gridView'", GridView.class);
  }

  @Override
  public void unbind() {
    ProductAttributeSetDialog target = this.target;
    // target is nulled on the first call, so unbinding twice throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.label = null;
    target.productListView = null;
    target.backButton = null;
    target.nextButton = null;
    target.itemQuantityHolder = null;
    target.productName = null;
    target.itemQuantityLabel = null;
    target.itemQuantityView = null;
    target.btnIncrease = null;
    target.btnDecrease = null;
    target.gridView = null;

    // Removing the listeners leaves the buttons with no reference to the dialog.
    view7f0b0056.setOnClickListener(null);
    view7f0b0056 = null;
    view7f0b0061.setOnClickListener(null);
    view7f0b0061 = null;
    view7f0b0078.setOnClickListener(null);
    view7f0b0078 = null;
    view7f0b0072.setOnClickListener(null);
    view7f0b0072 = null;
  }
}
