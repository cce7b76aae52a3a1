/*
 * Shows display products as cells holding a name and a price in the cart's currency. Entries that
 * are null, untyped, product groups or custom products still get a cell, but it is made invisible
 * with its texts cleared. Cells are reused through a ViewHolder kept in the view's tag.
 */
package com.garbevia.bestring.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.PageProductType;
import com.garbevia.bestring.enums.ProductClass;
import com.garbevia.bestring.models.DisplayProduct;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.util.List;

public class StandaloneProductAdapter extends ArrayAdapter<DisplayProduct> {

    public StandaloneProductAdapter(Context context, List<DisplayProduct> objects) {
        super(context, R.layout.item_standalone_display_product, objects);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflate only when no recycled cell is offered; the holder is stored as the tag for later
        // reuse.
        if(convertView == null){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_standalone_display_product, null, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        DisplayProduct displayProduct = getItem(position);

        // Only show products that are neither product groups nor custom products.
        if(displayProduct != null &&
            displayProduct.getPageProductType() != null &&
            displayProduct.getPageProductType() != PageProductType.PRODUCT_GROUP &&
            displayProduct.getProduct().getProductClass() != ProductClass.CUSTOM){

            // The layout and price are made visible again because a recycled cell may have been
            // hidden for an excluded product.
            holder.productLayout.setVisibility(View.VISIBLE);
            holder.productName.setText(displayProduct.getProduct().getDisplayName());
            holder.productPrice.setVisibility(View.VISIBLE);
            // The price uses the product's display price in the ShoppingCart singleton's currency.
            holder.productPrice.setText(DisplayPriceFormatter.format(displayProduct.getProduct().getDisplayPrice(),
                    ShoppingCart.getInstance().getShoppingCartCurrency()));
        } else {
            // INVISIBLE rather than GONE keeps the cell's place in the layout. The texts are
            // cleared so content from a previously bound product is not left behind.
            holder.productLayout.setVisibility(View.INVISIBLE);
            holder.productName.setText("");
            holder.productPrice.setText("");
        }
        return convertView;
    }

    class ViewHolder {
        @BindView(R.id.product_layout)
        LinearLayout productLayout;
        @BindView(R.id.product_name)
        TextView productName;
        @BindView(R.id.product_price)
        TextView productPrice;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
