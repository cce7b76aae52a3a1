/*
 * Renders each shopping-cart item as a list row showing quantity and name, status, total price,
 * selected attributes, sub-items or modifiers, and discounts. getView reuses rows through a
 * ViewHolder stored as the view's tag, alternates background colours by position, and hides every
 * optional text line that has nothing to show. The viewType chosen at construction decides where
 * the quantity goes: either into a clickable button that reports back through the listener, or
 * into the name text. Prices are formatted in the currency of the ShoppingCart singleton.
 */
package com.garbevia.bestring.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.ShoppingCartItem;
import com.garbevia.bestring.models.SubShoppingCartItem;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.math.BigDecimal;
import java.util.List;

public class ShoppingCartItemAdapter extends ArrayAdapter<ShoppingCartItem> {
    /**
     * Layout inflated for each new row; the same id is also passed to ArrayAdapter.
     */
    private int resourceId;
    /**
     * Passed unchanged to the item's discount text builder.
     */
    private String cashDiscountName;
    private ViewType viewType;
    /**
     * Receives row clicks in STANDALONE_VIEW; only the six-argument constructor sets it.
     */
    private ShoppingCartItemListener shoppingCartItemListener;

    public enum ViewType {
        REGULAR_VIEW,
        STANDALONE_VIEW
    }

    public interface ShoppingCartItemListener {
        void onShoppingCartItemQuantityClick(int position);
        void onShoppingCartItemClick(int position);
    }

    public ShoppingCartItemAdapter(Context context, int resource, List<ShoppingCartItem> objects, String cashDiscountName, ViewType viewType) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.cashDiscountName = cashDiscountName;
        this.viewType = viewType;
    }

    public ShoppingCartItemAdapter(Context context, int resource, List<ShoppingCartItem> objects, String cashDiscountName, ViewType viewType, ShoppingCartItemListener shoppingCartItemListener) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.cashDiscountName = cashDiscountName;
        this.viewType = viewType;
        this.shoppingCartItemListener = shoppingCartItemListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A layout is inflated only when no recycled row is offered. The new holder is stored as
        // the tag so later reuses skip the id lookups.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(resourceId, null, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        ShoppingCartItem item = getItem(position);

        // The colour is set on every bind because a recycled row may still carry the other colour.
        // For example, position 3 gets the dark background and position 4 the light one.
        if (position % 2 == 1) {
            //odd number
            convertView.setBackgroundColor(
                    getContext().getResources().getColor(R.color.shopping_cart_item_background_dark));
        } else {
            //even number
            convertView.setBackgroundColor(
                    getContext().getResources().getColor(R.color.shopping_cart_item_background_light));
        }

        // The name is shown on its own and the quantity goes into the visible button. Both
        // listeners capture this call's position and are replaced on every bind, so a recycled row
        // reports the position it currently shows.
        if(viewType == ViewType.STANDALONE_VIEW){
            holder.itemName.setText(item.getProduct().getDisplayName());
            holder.btnQuantity.setText(String.valueOf(item.getQuantity()));
            holder.btnQuantity.setVisibility(View.VISIBLE);
            holder.btnQuantity.setOnClickListener(view -> shoppingCartItemListener.onShoppingCartItemQuantityClick(position));
            holder.textContentLayout.setOnClickListener(view -> shoppingCartItemListener.onShoppingCartItemClick(position));
        } else{
            // The quantity and name are formatted together through the string resource; the
            // quantity button is not changed in this branch.
            holder.itemName.setText(getContext().getString(R.string.shopping_cart_item_name, item.getQuantity(), item.getProduct().getDisplayName()));
        }
      
        holder.itemStatus.setText(getContext().getString(item.getStatus().getStringResourceId()));
        holder.itemPrice.setText(DisplayPriceFormatter.format(item.getTotalPrice(), ShoppingCart.getInstance().getShoppingCartCurrency()));
      
      // Selected attribute values are joined with " - ", skipping any whose value is "Not
      // Applicable". For example, Large, Not Applicable, Red becomes "Large - Red".
      if (item.getProduct().getAttributesSelected() != null) {
        StringBuilder builder = new StringBuilder("");

            for (Pair<String, String> pairs : item.getProduct().getAttributesSelected()) {
              //only add if it is not Not Applicable
              if (!pairs.second.equals("Not Applicable")) {
                builder.append(pairs.second).append(" - ");
              }
            }

            String attributeString  = "";
            if (builder.length() > 0) {
                //remove trailing space and dash
                attributeString = builder.substring(0, builder.length() - 3);
              holder.itemAttributes.setVisibility(View.VISIBLE);
              holder.itemAttributes.setText(attributeString);
            } else {
              // Every value was "Not Applicable" or the list was empty, so the line is hidden.
              holder.itemAttributes.setVisibility(View.GONE);
            }
        } else {
          holder.itemAttributes.setVisibility(View.GONE);
        }

        // Sub-items take precedence over the item's own modifiers. Each sub-item adds a line with
        // its name, plus " +" and its final price change only when its product's price change is
        // above zero. A modifiers line follows if the sub-item has modifiers.
        if(item.getSubShoppingCartItems() != null && item.getSubShoppingCartItems().size() > 0) {
          StringBuilder builder = new StringBuilder("");

            for (SubShoppingCartItem subShoppingCartItem : item.getSubShoppingCartItems()) {
              builder.append(subShoppingCartItem.getProduct().getDisplayName());
              if(subShoppingCartItem.getProduct().getPriceChange().compareTo(BigDecimal.ZERO) > 0) {
                builder.append(" +").append(DisplayPriceFormatter.format(subShoppingCartItem.getFinalPriceChange(), ShoppingCart.getInstance().getShoppingCartCurrency()));
              }
              builder.append("\n");

              if(subShoppingCartItem.getModifiers() != null && subShoppingCartItem.getModifiers().size() > 0) {
                builder.append(subShoppingCartItem.getModifiersAsString()).append("\n");
              }
            }

            String subItems = "";
            if (builder.length() > 0) {
                //remove trailing newline
                subItems = builder.substring(0, builder.length() - 1);
              holder.subItemList.setVisibility(View.VISIBLE);
              holder.subItemList.setText(subItems);
            } else {
              holder.subItemList.setVisibility(View.GONE);
            }
        } else if (item.getModifiers() != null && item.getModifiers().size() > 0) {
          holder.subItemList.setVisibility(View.VISIBLE);
          holder.subItemList.setText(item.getModifiersAsString());
        } else {
          holder.subItemList.setVisibility(View.GONE);
        }

        // Discount text is hidden when the list is null or empty.
        if(item.getDiscounts() == null || item.getDiscounts().size() == 0){
          holder.itemDiscounts.setVisibility(View.GONE);
        } else {
          holder.itemDiscounts.setVisibility(View.VISIBLE);
          holder.itemDiscounts.setText(item.getDiscountsAsString(getContext(), cashDiscountName));
        }

        return convertView;
    }

    class ViewHolder {
        @BindView(R.id.btn_quantity)
        Button btnQuantity;
        @BindView(R.id.text_content_layout)
        LinearLayout textContentLayout;
        @BindView(R.id.item_name)
        TextView itemName;
        @BindView(R.id.item_status)
        TextView itemStatus;
        @BindView(R.id.item_price)
        TextView itemPrice;
        @BindView(R.id.item_attribute_list)
        TextView itemAttributes;
        @BindView(R.id.sub_item_list)
        TextView subItemList;
        @BindView(R.id.item_discounts)
        TextView itemDiscounts;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
