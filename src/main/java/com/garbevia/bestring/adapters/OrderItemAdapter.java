/*
 * Renders OrderItem rows with quantity and description, status label, total price in the shopping
 * cart's currency, and a discount line shown only for discounted items. The caller chooses the row
 * layout and whether rows get alternating background colours. Views are recycled through a
 * ViewHolder stored in each row's tag.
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
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.models.OrderItem;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.util.List;

public class OrderItemAdapter extends ArrayAdapter<OrderItem> {
    /**
     * Layout inflated for every row. It must contain item_name, item_status, item_price and
     * item_discounts.
     */
    private       int     resourceId;
    private       boolean changeRowColor;
    /**
     * Passed on to getDiscountsAsString when the discounts of an item are listed.
     */
    private final String  cashDiscountName;


    public OrderItemAdapter(Context context, int resource, List<OrderItem> items, String cashDiscountName, boolean changeRowColor) {
        super(context, resource, items);
        resourceId           = resource;
        this.cashDiscountName = cashDiscountName;
        this.changeRowColor  = changeRowColor;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, null, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        OrderItem item = getItem(position);

        // Colour is set only when striping is on; with it off, the row keeps whatever background
        // it already has. Odd positions get the dark colour and even ones the light, so position 0
        // is light and 3 is dark.
        if (changeRowColor) {
            if (position % 2 == 1) {
                convertView.setBackgroundColor(getContext().getResources().getColor(R.color.shopping_cart_item_background_dark));
            } else {
                convertView.setBackgroundColor(getContext().getResources().getColor(R.color.shopping_cart_item_background_light));
            }
        }

        // The format string receives the quantity first and the custom description second.
        holder.itemName.setText(getContext().getString(R.string.shopping_cart_item_name, item.getQuantity(), item.getCustomDescription()));
        // The discount view is hidden with GONE in the other branch, because a recycled row may
        // have shown a discounted item before.
        if (item.getStatus() == ProductStatus.DISCOUNTED) {
            holder.itemDiscounts.setVisibility(View.VISIBLE);
            holder.itemDiscounts.setText(item.getDiscountsAsString(getContext(), cashDiscountName));
        } else {
            holder.itemDiscounts.setVisibility(View.GONE);
        }
        holder.itemStatus.setText(getContext().getString(item.getStatus().getStringResourceId()));
        // The currency comes from the ShoppingCart singleton, not from the item, so every row uses
        // the current cart's currency.
        holder.itemPrice.setText(DisplayPriceFormatter.format(item.getTotalPrice(), ShoppingCart.getInstance().getShoppingCartCurrency()));

        return convertView;
    }


    class ViewHolder {
        @BindView(R.id.item_name)
        TextView itemName;
        @BindView(R.id.item_status)
        TextView itemStatus;
        @BindView(R.id.item_price)
        TextView itemPrice;
        @BindView(R.id.item_discounts)
        TextView itemDiscounts;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
