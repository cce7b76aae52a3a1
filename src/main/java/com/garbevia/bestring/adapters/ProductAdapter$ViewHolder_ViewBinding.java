/*
 * Binds the six views of a product tile to the fields of ProductAdapter.ViewHolder by looking each
 * one up by id in the tile's root view. unbind sets all six fields back to null and releases the
 * holder, and may be called only once.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class ProductAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled in the constructor; null once unbind has run.
   */
  private ProductAdapter.ViewHolder target;

  @UiThread
  public ProductAdapter$ViewHolder_ViewBinding(ProductAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is missing from the tile layout or
    // the view is not of the expected class, so the layout must define all six ids with matching
    // types.
    target.productLayout = Utils.findRequiredViewAsType(source, R.id.product_layout, "field 'productLayout'", LinearLayout.class);
    target.productName = Utils.findRequiredViewAsType(source, R.id.product_name, "field 'productName'", TextView.class);
    target.productPrice = Utils.findRequiredViewAsType(source, R.id.product_price, "field 'productPrice'", TextView.class);
    target.btnProductCount = Utils.findRequiredViewAsType(source, R.id.product_count, "field 'btnProductCount'", Button.class);
    target.btnProduct = Utils.findRequiredViewAsType(source, R.id.btn_product, "field 'btnProduct'", LinearLayout.class);
    target.productIcon = Utils.findRequiredViewAsType(source, R.id.product_icon, "field 'productIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductAdapter.ViewHolder target = this.target;
    // A repeated unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.productLayout = null;
    target.productName = null;
    target.productPrice = null;
    target.btnProductCount = null;
    target.btnProduct = null;
    target.productIcon = null;
  }
}
