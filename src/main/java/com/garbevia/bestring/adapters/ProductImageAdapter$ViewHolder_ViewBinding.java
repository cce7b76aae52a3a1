/*
 * Connects a product row's ViewHolder fields to the views of a row layout, and later clears them.
 * The constructor looks up each view by id in the source view and assigns it to the matching
 * holder field. It fails if a view is missing or has the wrong type. unbind nulls the same fields
 * and can succeed only once per binding.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class ProductImageAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled in; unbind sets this to null to mark the binding as cleared.
   */
  private ProductImageAdapter.ViewHolder target;

  public ProductImageAdapter$ViewHolder_ViewBinding(ProductImageAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view is not of the requested
    // class; the quoted field name is used only in that error message.
    target.productLayout = Utils.findRequiredViewAsType(source, R.id.product_layout, "field 'productLayout'", LinearLayout.class);
    target.productName = Utils.findRequiredViewAsType(source, R.id.product_name, "field 'productName'", TextView.class);
    target.productNameNoImage = Utils.findRequiredViewAsType(source, R.id.product_name_no_image, "field 'productNameNoImage'", TextView.class);
    target.productPrice = Utils.findRequiredViewAsType(source, R.id.product_price, "field 'productPrice'", TextView.class);
    target.productIcon = Utils.findRequiredViewAsType(source, R.id.product_icon, "field 'productIcon'", ImageView.class);
    target.productImageView = Utils.findRequiredViewAsType(source, R.id.product_image, "field 'productImageView'", ImageView.class);
    target.btnProductCount = Utils.findRequiredViewAsType(source, R.id.product_count, "field 'btnProductCount'", Button.class);
  }

  @Override
  public void unbind() {
    ProductImageAdapter.ViewHolder target = this.target;
    // A second call throws, so each binding must be unbound at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.productLayout = null;
    target.productName = null;
    target.productNameNoImage = null;
    target.productPrice = null;
    target.productIcon = null;
    target.productImageView = null;
    target.btnProductCount = null;
  }
}
