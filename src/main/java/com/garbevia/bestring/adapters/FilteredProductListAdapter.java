/*
 * Shows a list of products, each row holding the product's display name and its price formatted in
 * the shopping cart's currency. Rows use the layout given to the constructor and are recycled
 * through a ViewHolder kept in the row's tag, so views are looked up only when a row is first
 * inflated.
 */
package com.garbevia.bestring.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.Product;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.util.List;

public class FilteredProductListAdapter extends ArrayAdapter<Product> {

    /**
     * Row layout from the caller; it must contain filtered_item_name and filtered_item_price for
     * the holder to bind.
     */
    private int resourceId;

    public FilteredProductListAdapter(Context context, int resource, List<Product> filteredItems) {
        super(context, resource, filteredItems);
        this.resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(resourceId, null, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        Product item = getItem(position);
        holder.filteredItemName.setText(item.getDisplayName());
        // The currency is read from the shared ShoppingCart instance on every bind, not from the
        // product.
        holder.filteredItemPrice.setText(DisplayPriceFormatter.format(item.getPrice(), ShoppingCart.getInstance().getShoppingCartCurrency()));

        return convertView;
    }

    class ViewHolder {
        @BindView(R.id.filtered_item_name)
        TextView filteredItemName;
        @BindView(R.id.filtered_item_price)
        TextView filteredItemPrice;

        public ViewHolder(View itemView) {
            ButterKnife.bind(this, itemView);
        }
    }
}
