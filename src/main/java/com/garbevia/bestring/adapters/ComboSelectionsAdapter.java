/*
 * Shows each combo selection as a RecyclerView row with its text and a grid of the products it
 * allows, and records which product the user picks. On first bind, a selection's product ids are
 * resolved through the shopping cart menu's product map, cached on the selection and fed to a
 * ComboSelectionProductAdapter. A grid click stores the chosen product and informs the listener;
 * for a product with modifiers it also opens a ModifiersDialog with this adapter as its listener.
 * selectedProduct and processingModifiers hold the product being edited until the accept or cancel
 * callback, and block a second dialog meanwhile.
 */
package com.garbevia.bestring.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.dialogs.standalone.ModifiersDialog;
import com.garbevia.bestring.models.ComboSelection;
import com.garbevia.bestring.models.DisplayProduct;
import com.garbevia.bestring.models.Modifier;
import com.garbevia.bestring.models.Product;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.widgets.ExpandedGridView;

import java.util.ArrayList;
import java.util.List;

public class ComboSelectionsAdapter extends RecyclerView.Adapter<ComboSelectionsAdapter.ViewHolder> implements ModifiersDialog.ModifiersDialogListener {

    private Context context;
    /**
     * The list passed in is kept, and its ComboSelection objects are changed in place as products
     * are loaded and chosen.
     */
    private List<ComboSelection> comboSelections;
    private ComboSelectionsAdapterListener comboSelectionsAdapterListener;
    /**
     * Product whose modifiers the open dialog is editing; set when the dialog opens and cleared
     * when it is accepted.
     */
    private Product selectedProduct;
    /**
     * True while a modifiers dialog is pending, so further grid clicks don't open another one.
     */
    private boolean processingModifiers;

    public ComboSelectionsAdapter(Context context, List<ComboSelection> comboSelections, ComboSelectionsAdapterListener comboSelectionsAdapterListener) {
        this.context = context;
        this.comboSelections = comboSelections;
        this.comboSelectionsAdapterListener = comboSelectionsAdapterListener;
    }

    @Override
    public ComboSelectionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // Inflated against the parent but not attached, so the RecyclerView applies its layout
        // params and attaches the row itself.
        LinearLayout v = (LinearLayout)  LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_standalone_combo_selection, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textView.setText(comboSelections.get(position).getDisplayText());

        final ComboSelection selection = comboSelections.get(position);
        // A null list means the selection hasn't been loaded yet; later binds reuse the cached
        // list, whose order matches getProducts(). Each id must be present in the menu's product
        // map because the lookup result is dereferenced directly.
        if (selection.getLoadedProducts() == null) {
            selection.setLoadedProducts(new ArrayList<Product>());
            for (Long productId : selection.getProducts()) {
                DisplayProduct displayProduct = ShoppingCart.getInstance().getMenu().getProductMap().get(productId);
                selection.getLoadedProducts().add(displayProduct.getProduct());
            }
        }
        // A new grid adapter is built on every bind because the row may be recycled from another
        // selection.
        ComboSelectionProductAdapter adapter = new ComboSelectionProductAdapter(context, selection.getLoadedProducts());
        holder.selectionItemsView.setAdapter(adapter);

        // Restores an earlier choice: indexOf uses Product.equals to find the stored product among
        // the loaded ones, and the listener is notified on each such bind, not only on clicks.
        if (selection.getSelectedProduct() != null) {
            int indexToSelect = selection.getLoadedProducts().indexOf(selection.getSelectedProduct());
            holder.selectionItemsView.setItemChecked(indexToSelect, true);
            comboSelectionsAdapterListener.onComboSelectionProductSelected();
        }

        // position1 is the position inside this selection's grid, not the row position.
        holder.selectionItemsView.setOnItemClickListener((parent, view, position1, id) -> {

            // Switching to a different product clears the previous product's chosen modifiers, so
            // returning to it later starts with none.
            if (selection.getSelectedProduct() != null
                    && !selection.getSelectedProduct().equals(selection.getLoadedProducts().get(position1))
                    && selection.getSelectedProduct().getSelectedModifiers() != null) {
                //erase previous selections
                selection.getSelectedProduct().setSelectedModifiers(null);
            }

            // Re-tapping the current product keeps the same object, so its selected modifiers
            // survive and are handed back to the dialog.
            if (!selection.getLoadedProducts().get(position1).equals(selection.getSelectedProduct())) {
                selection.setSelectedProduct(selection.getLoadedProducts().get(position1));
            }

            comboSelectionsAdapterListener.onComboSelectionProductSelected();

            // The dialog opens only for a product with at least one modifier and while none is
            // pending; the flag is set before showing, so a quick second tap is ignored.
            if (selection.getLoadedProducts().get(position1).getModifiers() != null
                    && selection.getLoadedProducts().get(position1).getModifiers().size() > 0 && !processingModifiers) {
                processingModifiers = true;
                selectedProduct = selection.getLoadedProducts().get(position1);
                // By this point the selection's product is the one just stored in selectedProduct.
                // The modifier lists are cast to ArrayList, and the context must be an Activity to
                // reach its fragment manager.
                ModifiersDialog.newInstance(
                        selection.getSelectedProduct().getDisplayName(),
                        (ArrayList<Modifier>) selection.getSelectedProduct().getModifiers(),
                        (ArrayList<Modifier>) selection.getSelectedProduct().getSelectedModifiers(),
                        ComboSelectionsAdapter.this).show(((Activity) context).getFragmentManager(), "ModifiersDialog");
            }
        });
    }

    @Override
    public int getItemCount() {
        return comboSelections.size();
    }

    @Override
    public void onModifiersCancelled() {
        processingModifiers = false;
    }

    @Override
    public void onModifierAccepted(ArrayList<Modifier> selectedModifiers) {
        if (selectedModifiers != null) {
            selectedProduct.setSelectedModifiers(new ArrayList<Modifier>());
            selectedProduct.getSelectedModifiers().addAll(selectedModifiers);
        } else {
            selectedProduct.setSelectedModifiers(null);
        }

        selectedProduct = null;
        processingModifiers = false;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.selection_text)
        public TextView textView;
        @BindView(R.id.selection_items)
        public ExpandedGridView selectionItemsView;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    /**
     * Notified when a click stores a product and whenever a bound row restores an earlier choice.
     */
    public interface ComboSelectionsAdapterListener {
        void onComboSelectionProductSelected();
    }
}
