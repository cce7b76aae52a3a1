/*
 * An ArrayAdapter that draws DisplayProduct tiles, choosing the layout of each tile by its page
 * product type: an invisible placeholder, a single product, or a product group. A plain product
 * tile raises its DisplayProduct counter and adds one item to the ShoppingCart singleton on each
 * tap, and its count button lowers the counter and removes one item. Combo products, and products
 * with modifiers, are handed to the listener's onProductClick. Custom products open
 * CustomProductDialog, and groups open ProductAttributeSetDialog with the group's products
 * serialized to JSON by Gson. The counter is kept on the DisplayProduct, so a recycled tile shows
 * the right count.
 */
package com.garbevia.bestring.adapters;

import android.app.FragmentManager;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends ArrayAdapter<DisplayProduct> {

    /**
     * Layout inflated for each new tile; it must contain every id that ViewHolder binds.
     */
    private int resourceId;

    /**
     * Receives product clicks that need a further screen, and every change the adapter makes to
     * the cart.
     */
    private OnShoppingCartChangeListener listener;

    public ProductAdapter(@NonNull Context context, int resourceId, @NonNull List<DisplayProduct> displayProducts, OnShoppingCartChangeListener listener) {
        super(context, resourceId, displayProducts);

        this.resourceId = resourceId;
        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        View view = convertView;

        // Recycled views carry their ViewHolder in the tag, so binding happens only for newly
        // inflated tiles.
        if (view == null) {

            // Inflated with no parent, so the root's layout attributes are not resolved against
            // the list.
            view = LayoutInflater.from(getContext()).inflate(resourceId, null, false);
            view.setTag(new ViewHolder(view));
        }

        final ViewHolder viewHolder = (ViewHolder) view.getTag();

        final DisplayProduct displayProduct = getItem(position);

        // A tile with no product or no type stays INVISIBLE, keeping its place in the grid. Its
        // listener is cleared so that a recycled tile cannot act on the product it showed before.
        if (displayProduct == null || displayProduct.getPageProductType() == null) {
            viewHolder.productLayout.setVisibility(View.INVISIBLE);
            viewHolder.btnProductCount.setVisibility(View.GONE);
            viewHolder.productName.setText("");
            viewHolder.productPrice.setText("");
            viewHolder.btnProduct.setOnClickListener(null);
            viewHolder.productIcon.setVisibility(View.GONE);
        }
        else if (displayProduct.getPageProductType().equals(PageProductType.PRODUCT)) {

            // Each branch resets the views it relies on, because a recycled tile may have been
            // drawn by another branch; the group branch, for example, shows the icon that this
            // branch hides.
            viewHolder.productIcon.setVisibility(View.GONE);
            viewHolder.productLayout.setVisibility(View.VISIBLE);

            viewHolder.productName.setText(displayProduct.getProduct().getDisplayName());
            viewHolder.productName.setGravity(Gravity.LEFT);
            viewHolder.productPrice.setVisibility(View.VISIBLE);
            viewHolder.productPrice.setText(DisplayPriceFormatter.format(displayProduct.getProduct().getDisplayPrice(), ShoppingCart.getInstance().getShoppingCartCurrency()));

            // A custom color is used only when the menu enables button colors and the product has
            // a non-empty color. Every path sets a background so that a recycled tile does not
            // keep an old color.
            if (ShoppingCart.getInstance().getMenu().isButtonColorEnabled() && displayProduct.getProduct().getButtonColor() != null && !displayProduct.getProduct().getButtonColor().isEmpty()) {
                viewHolder.btnProduct.setBackground(UIUtils.getProductButtonSelector(getContext(), displayProduct.getProduct().getButtonColor()));
            }
            else {
                viewHolder.btnProduct.setBackground(getContext().getResources().getDrawable(R.drawable.btn_product_color_action));
            }

            // Combos add nothing to the cart directly; the click goes to the listener.
            if (displayProduct.getProduct().getProductClass() == ProductClass.COMBO) {
                viewHolder.btnProductCount.setVisibility(View.GONE);
                viewHolder.btnProductCount.setOnClickListener(null);
                viewHolder.btnProduct.setOnClickListener(v -> {
                    listener.onProductClick(displayProduct);
                });
            }
            else if (displayProduct.getProduct().getProductClass() == ProductClass.CUSTOM) {
                // Casts the context to AppCompatActivity to get the platform FragmentManager, then
                // opens the dialog for this product's id.
                viewHolder.btnProductCount.setVisibility(View.GONE);
                viewHolder.btnProduct.setOnClickListener(v -> {
                    final FragmentManager fm = ((AppCompatActivity) getContext()).getFragmentManager();
                    final CustomProductDialog dlg = CustomProductDialog.newInstance(displayProduct.getProduct().getId());
                    dlg.show(fm, "CustomProductDialog");
                });
            }
            else if (displayProduct.getProduct().getModifiers() != null && displayProduct.getProduct().getModifiers().size() > 0) {
                viewHolder.btnProductCount.setVisibility(View.GONE);
                viewHolder.btnProductCount.setOnClickListener(null);
                viewHolder.btnProduct.setOnClickListener(v -> {
                    listener.onProductClick(displayProduct);
                });
            }
            else {
                // A plain product shows its counter on the count button, which is disabled at
                // zero. A disabled button takes no clicks, so this path cannot drive the counter
                // below zero.
                viewHolder.btnProductCount.setText(String.valueOf(displayProduct.getCounter()));
                viewHolder.btnProductCount.setEnabled(displayProduct.getCounter() > 0);
                // Each tap removes one item. Starting from 2, a tap leaves 1 and the button stays
                // enabled; a second tap leaves 0, disables the button and, on portrait_only
                // layouts, hides it.
                viewHolder.btnProductCount.setOnClickListener(v -> {

                    displayProduct.setCounter( displayProduct.getCounter() - 1 );
                    viewHolder.btnProductCount.setText(String.valueOf(displayProduct.getCounter()));
                    ShoppingCart.getInstance().removeItem(displayProduct);
                    listener.onShoppingCartChange();

                    if (displayProduct.getCounter() == 0) {
                        viewHolder.btnProductCount.setEnabled(false);
                        if (getContext().getResources().getBoolean(R.bool.portrait_only)) {
                            viewHolder.btnProductCount.setVisibility(View.GONE);
                        }
                    }
                });

                // Portrait-only layouts show the count button only while the counter is above
                // zero; other layouts always show it.
                if (getContext().getResources().getBoolean(R.bool.portrait_only)) {
                    if (displayProduct.getCounter() > 0) {
                        viewHolder.btnProductCount.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.btnProductCount.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.btnProductCount.setVisibility(View.VISIBLE);
                }
                // Each tap adds one item. From 0 the counter becomes 1, and the count button is
                // shown and enabled whatever the layout, then the cart and the listener are
                // updated.
                viewHolder.btnProduct.setOnClickListener(v -> {
                    displayProduct.setCounter(displayProduct.getCounter() + 1);
                    viewHolder.btnProductCount.setText(String.valueOf(displayProduct.getCounter()));
                    viewHolder.btnProductCount.setEnabled(true);
                    viewHolder.btnProductCount.setVisibility(View.VISIBLE);
                    ShoppingCart.getInstance().addProductItem(displayProduct);
                    listener.onShoppingCartChange();
                });
            }
        }
        else if (displayProduct.getPageProductType().equals(PageProductType.PRODUCT_GROUP)) {
            // A group tile shows a centered name and the icon, with no price and no count button.
            viewHolder.productLayout.setVisibility(View.VISIBLE);
            viewHolder.productName.setText(displayProduct.getProductGroup().getDisplayName());
            viewHolder.productName.setGravity(Gravity.CENTER_HORIZONTAL);
            viewHolder.productPrice.setVisibility(View.GONE);
            viewHolder.btnProductCount.setVisibility(View.GONE);
            viewHolder.productIcon.setVisibility(View.VISIBLE);

            if (ShoppingCart.getInstance().getMenu().isButtonColorEnabled() && displayProduct.getProductGroup().getButtonColor() != null && !displayProduct.getProductGroup().getButtonColor().isEmpty()) {
                viewHolder.btnProduct.setBackground(UIUtils.getProductButtonSelector(getContext(), displayProduct.getProductGroup().getButtonColor()));
            }
            else {
                viewHolder.btnProduct.setBackground(getContext().getResources().getDrawable(R.drawable.btn_product_color_action));
            }

            // The products are passed as a JSON string and the attribute sets as an ArrayList.
            // Each tap serializes the group again with a new Gson instance.
            viewHolder.btnProduct.setOnClickListener(v -> {
                ProductAttributeSetDialog
                        .newInstance((ArrayList) displayProduct.getProductGroup().getAttributeSets(), new Gson().toJson(displayProduct.getProductGroup().getProducts()))
                        .show(((AppCompatActivity) getContext()).getFragmentManager(), "ProductAttributeSetDialog");
            });
        }

        return view;
    }

    /**
     * Stored in the tile's tag and bound once per inflated view, so getView looks no view up more
     * than once.
     */
    class ViewHolder {

        @BindView(R.id.product_layout)
        LinearLayout productLayout;

        @BindView(R.id.product_name)
        TextView productName;

        @BindView(R.id.product_price)
        TextView productPrice;

        @BindView(R.id.product_count)
        Button btnProductCount;

        @BindView(R.id.btn_product)
        LinearLayout btnProduct;

        @BindView(R.id.product_icon)
        ImageView productIcon;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
