/*
 * Builds the rows of a menu page, where each entry is either a sellable product or a product
 * group, with an optional image. getView inflates a row, binds it through the inner ViewHolder and
 * fills it according to the entry's page type; entries with no type are drawn as hidden, inert
 * placeholders. Tapping a plain product changes the entry's counter and the shared ShoppingCart
 * singleton together, then notifies the listener. Combos and products with modifiers are handed to
 * the listener, while custom products and groups open dialogs. Button colors and the price
 * currency also come from the same ShoppingCart instance.
 */
package com.garbevia.bestring.adapters;

import android.app.FragmentManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.dialogs.CustomProductDialog;
import com.garbevia.bestring.dialogs.ProductAttributeSetDialog;
import com.garbevia.bestring.enums.PageProductType;
import com.garbevia.bestring.enums.ProductClass;
import com.garbevia.bestring.listeners.OnShoppingCartChangeListener;
import com.garbevia.bestring.models.DisplayProduct;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.DisplayPriceFormatter;
import com.garbevia.bestring.utils.UIUtils;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProductImageAdapter extends ArrayAdapter<DisplayProduct> {

    /**
     * Receives taps on products that need further handling and a callback after each cart change;
     * it must be non-null whenever a row's click handler runs.
     */
    private OnShoppingCartChangeListener listener;

    public ProductImageAdapter(Context context, List<DisplayProduct> products, OnShoppingCartChangeListener listener) {
        // The layout id passed here is the same one getView inflates.
        super(context, R.layout.item_display_product_with_images, products);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated and bound on every call and convertView is not reused, so each row
        // starts from the layout's default visibilities and keeps no listener from an earlier
        // item.
        View rowView = LayoutInflater.from(getContext()).inflate(R.layout.item_display_product_with_images, null, false);
        final ViewHolder holder = new ViewHolder(rowView);
        rowView.setTag(holder);

        final DisplayProduct item = getItem(position);
        // A null item, or one without a page type, falls to the final else branch and is rendered
        // as a hidden slot with no click handling.
        if (item != null && item.getPageProductType() != null) {
            if (item.getPageProductType().equals(PageProductType.PRODUCT)) {

                holder.productIcon.setVisibility(View.GONE);
                holder.productLayout.setVisibility(View.VISIBLE);
                holder.productName.setText(item.getProduct().getDisplayName());

                holder.productPrice.setVisibility(View.VISIBLE);
                String price = DisplayPriceFormatter.format(item.getProduct().getDisplayPrice(),
                        ShoppingCart.getInstance().getShoppingCartCurrency());
                holder.productPrice.setText(price);

                // A per-product color replaces the default background only when the menu enables
                // button colors and the product's color string is non-null and non-empty;
                // otherwise the default selector drawable is used.
                if (ShoppingCart.getInstance().getMenu().isButtonColorEnabled()
                        && item.getProduct().getButtonColor() != null
                        && !item.getProduct().getButtonColor().isEmpty()) {
                    holder.productLayout.setBackground(
                            UIUtils.getProductButtonSelector(getContext(), item.getProduct().getButtonColor()));
                } else {
                    holder.productLayout.setBackground(getContext().getResources().getDrawable(R.drawable.btn_product_color_action));
                }

                // Click behaviour depends on the product: combos, custom products and products
                // with at least one modifier hide the counter because they need more input, while
                // any other product is added to the cart directly on tap.
                if (item.getProduct().getProductClass() == ProductClass.COMBO) {
                    holder.btnProductCount.setVisibility(View.GONE);
                    holder.btnProductCount.setOnClickListener(null);
                    holder.productLayout.setOnClickListener(v -> listener.onProductClick(item));
                } else if (item.getProduct().getProductClass() == ProductClass.CUSTOM) {
                    holder.btnProductCount.setVisibility(View.GONE);
                    holder.btnProductCount.setOnClickListener(null);
                    holder.productLayout.setOnClickListener(v -> {
                        // The context must be an AppCompatActivity for this cast; the dialog is
                        // shown through the platform FragmentManager and receives only the product
                        // id.
                        FragmentManager fragmentManager = ((AppCompatActivity) getContext()).getFragmentManager();
                        CustomProductDialog.newInstance(item.getProduct().getId())
                                .show(fragmentManager, "CustomProductDialog");
                    });
                } else if (item.getProduct().getModifiers() != null && item.getProduct().getModifiers().size() > 0) {
                    holder.btnProductCount.setVisibility(View.GONE);
                    holder.btnProductCount.setOnClickListener(null);
                    holder.productLayout.setOnClickListener(v -> listener.onProductClick(item));
                } else {
                    // Plain products show a counter button holding how many units of this entry
                    // are in the cart; it is enabled only when the count is positive.
                    holder.btnProductCount.setText(String.valueOf(item.getCounter()));
                    holder.btnProductCount.setEnabled(item.getCounter() > 0);
                    // Tapping the counter removes one unit. For example, a counter of 2 becomes 1,
                    // removeItem is called once and the listener is notified. When the count
                    // reaches 0 the button is disabled and hidden, so it cannot be tapped again to
                    // go below zero.
                    holder.btnProductCount.setOnClickListener((view) -> {
                        item.setCounter(item.getCounter() - 1);
                        holder.btnProductCount.setText(String.valueOf(item.getCounter()));
                        ShoppingCart.getInstance().removeItem(item);
                        listener.onShoppingCartChange();

                        if (item.getCounter() == 0) {
                            holder.btnProductCount.setEnabled(false);
                            holder.btnProductCount.setVisibility(View.GONE);
                        }
                    });

                    if (item.getCounter() > 0)
                        holder.btnProductCount.setVisibility(View.VISIBLE);
                    else
                        holder.btnProductCount.setVisibility(View.GONE);

                    // Tapping the row adds one unit, so the item's counter and the cart contents
                    // move together; the button is shown and enabled because the count is now at
                    // least 1.
                    holder.productLayout.setOnClickListener(view -> {
                        item.setCounter(item.getCounter() + 1);
                        holder.btnProductCount.setText(String.valueOf(item.getCounter()));
                        holder.btnProductCount.setEnabled(true);
                        holder.btnProductCount.setVisibility(View.VISIBLE);

                        ShoppingCart.getInstance().addProductItem(item);
                        listener.onShoppingCartChange();
                    });
                }

                // A null or whitespace-only URL counts as no image, and the name then appears in
                // the no-image text view instead; if Picasso fails to load the URL, the
                // placeholder drawable is shown.
                if (item.getProduct().getImageURL() != null
                        && !item.getProduct().getImageURL().trim().isEmpty()) {
                    Picasso.get().load(item.getProduct().getImageURL())
                            .error(R.drawable.placeholder_image_product)
                            .into(holder.productImageView);
                    holder.productImageView.setVisibility(View.VISIBLE);
                    holder.productNameNoImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.productImageView.setVisibility(View.INVISIBLE);
                    holder.productNameNoImage.setText(item.getProduct().getDisplayName());
                    holder.productNameNoImage.setVisibility(View.VISIBLE);
                }
            } else if (item.getPageProductType().equals(PageProductType.PRODUCT_GROUP)) {
                holder.productLayout.setVisibility(View.VISIBLE);
                holder.productName.setText(item.getProductGroup().getDisplayName());
                // Groups show no price, and the icon view is shown only for groups.
                holder.productPrice.setVisibility(View.GONE);
                holder.productIcon.setVisibility(View.VISIBLE);

                // INVISIBLE rather than GONE keeps the counter's space in the layout.
                holder.btnProductCount.setVisibility(View.INVISIBLE);

                if (ShoppingCart.getInstance().getMenu().isButtonColorEnabled()
                        && item.getProductGroup().getButtonColor() != null
                        && !item.getProductGroup().getButtonColor().isEmpty()) {
                    holder.productLayout.setBackground(
                            UIUtils.getProductButtonSelector(getContext(), item.getProductGroup().getButtonColor()));
                } else {
                    holder.productLayout.setBackground(getContext().getResources().getDrawable(R.drawable.btn_product_color_action));
                }

                // The group's attribute sets are passed as a list and its products as a JSON
                // string built by Gson, so the dialog gets a serialised form of the products
                // rather than the objects themselves.
                holder.productLayout.setOnClickListener(view -> {
                    ProductAttributeSetDialog dialog = ProductAttributeSetDialog.newInstance(
                            (ArrayList) item.getProductGroup().getAttributeSets(),
                            new Gson().toJson(item.getProductGroup().getProducts()));
                    dialog.show(((AppCompatActivity) getContext()).getFragmentManager(), "ProductAttributeSetDialog");
                });

                if (item.getProductGroup().getImageURL() != null
                        && !item.getProductGroup().getImageURL().trim().isEmpty()) {
                    Picasso.get().load(item.getProductGroup().getImageURL())
                            .error(R.drawable.placeholder_image_product)
                            .into(holder.productImageView);
                    holder.productImageView.setVisibility(View.VISIBLE);
                    holder.productNameNoImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.productImageView.setVisibility(View.INVISIBLE);
                    holder.productNameNoImage.setVisibility(View.VISIBLE);
                    holder.productNameNoImage.setText(item.getProductGroup().getDisplayName());
                }
            }
        } else {
            // Placeholder rows stay invisible but still take up their space, and their click
            // listener is removed.
            holder.productLayout.setVisibility(View.INVISIBLE);
            holder.btnProductCount.setVisibility(View.GONE);
            holder.productName.setText("");
            holder.productPrice.setText("");
            holder.productLayout.setOnClickListener(null);
            holder.productIcon.setVisibility(View.GONE);
            holder.productImageView.setVisibility(View.INVISIBLE);
            holder.productNameNoImage.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }

    /**
     * Holds the row's views; ButterKnife.bind fills the fields in the constructor, and every id
     * must exist in the inflated layout or binding throws.
     */
    class ViewHolder {

        @BindView(R.id.product_layout)
        LinearLayout productLayout;

        @BindView(R.id.product_name)
        TextView productName;

        @BindView(R.id.product_name_no_image)
        TextView productNameNoImage;

        @BindView(R.id.product_price)
        TextView productPrice;

        @BindView(R.id.product_icon)
        ImageView productIcon;

        @BindView(R.id.product_image)
        ImageView productImageView;

        @BindView(R.id.product_count)
        Button btnProductCount;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
