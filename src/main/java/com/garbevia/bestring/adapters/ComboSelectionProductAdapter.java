/*
 * Lists the products a combo selection can take, one row each, showing the product's display name.
 * A row shows the price change, formatted in the shopping cart's currency, only when choosing the
 * product raises the price. Rows always use the item_standalone_combo_selection_product layout and
 * are recycled through a ViewHolder kept in the row's tag.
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
import com.garbevia.bestring.models.Product;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.math.BigDecimal;
import java.util.List;

public class ComboSelectionProductAdapter extends ArrayAdapter<Product> {

    public ComboSelectionProductAdapter(Context context, List<Product> products) {
        super(context, R.layout.item_standalone_combo_selection_product, products);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_standalone_combo_selection_product, null, false);
            // The holder is created once per inflated row; later binds read it back from the tag
            // instead of searching for the views again.
            convertView.setTag(new ViewHolder(convertView));
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();

        final Product product = getItem(position);

        holder.productName.setText(product.getDisplayName());

        // Only a positive change is shown, formatted and placed into the price-change string; zero
        // or a negative change hides the label. Visibility is set in both branches because a
        // recycled row may have shown the other case.
        if (product.getPriceChange().compareTo(BigDecimal.ZERO) > 0) {
            holder.productPrice.setVisibility(View.VISIBLE);
            holder.productPrice.setText(
                    getContext().getString(
                            R.string.combo_selection_product_price_change,
                            DisplayPriceFormatter.format(product.getPriceChange(), ShoppingCart.getInstance().getShoppingCartCurrency())
                    )
            );
        } else {
            holder.productPrice.setVisibility(View.GONE);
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

        public ViewHolder(View itemView) {
            ButterKnife.bind(this, itemView);
        }
    }
}
