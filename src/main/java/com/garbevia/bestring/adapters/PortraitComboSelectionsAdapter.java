/*
 * A RecyclerView adapter that shows one row per ComboSelection, with a radio group listing that
 * selection's products and, under it, check boxes for the chosen product's modifiers.
 * onBindViewHolder turns the selection's product ids into Product objects once, through the
 * ShoppingCart menu's product map, and keeps them on the selection. It then builds one RadioButton
 * per product and wires clicks that store the chosen product on the selection and redraw its
 * modifiers through displayProductModifiers. The chosen product and chosen modifiers live in the
 * ComboSelection and Product models, not in the views, so rebinding a recycled row restores them.
 * The listener hears of every product that is bound as chosen or clicked.
 */
package com.garbevia.bestring.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.ComboSelection;
import com.garbevia.bestring.models.Modifier;
import com.garbevia.bestring.models.Product;
import com.garbevia.bestring.models.ShoppingCart;

import java.util.ArrayList;
import java.util.List;

public class PortraitComboSelectionsAdapter extends RecyclerView.Adapter<PortraitComboSelectionsAdapter.ViewHolder>{

    /**
     * Activity used to inflate product buttons and modifier check boxes and to format the
     * modifiers title.
     */
    private Activity context;
    private List<ComboSelection> comboSelections;
    private boolean processingModifiers;

    /**
     * Told each time a product becomes or stays chosen, both on bind and on click.
     */
    private ComboSelectionsAdapterListener comboSelectionsAdapterListener;

    public PortraitComboSelectionsAdapter(Activity context, List<ComboSelection> comboSelections, ComboSelectionsAdapterListener comboSelectionsAdapterListener) {
        this.context = context;
        this.comboSelections = comboSelections;
        this.comboSelectionsAdapterListener = comboSelectionsAdapterListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_combo_selection, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        final ComboSelection selection = comboSelections.get(position);

        holder.textView.setText(selection.getDisplayText());

        // Product objects are resolved only on the first bind of a selection and then reused.
        // Every id must be present in the menu's product map, because a missing entry gives null
        // before getProduct is called.
        if (selection.getLoadedProducts() == null) {
            selection.setLoadedProducts(new ArrayList<>());
            for (Long id : selection.getProducts()) {
                selection.getLoadedProducts().add(ShoppingCart.getInstance().getMenu().getProductMap().get(id).getProduct());
            }
        }


        // Recycled holders still hold the buttons of the row they showed before, so the group is
        // emptied before it is rebuilt.
        holder.selectionItemsView.removeAllViews();
        for (final Product product : selection.getLoadedProducts()) {

            // Inflated without a parent and added to the radio group further down.
            final RadioButton productTextView = (RadioButton) LayoutInflater.from(context).inflate(R.layout.item_combo_selection_product, null, false);
            // The RadioGroup tracks the checked button by id, so each button needs its own id for
            // the buttons to exclude one another.
            productTextView.setId(View.generateViewId());
            productTextView.setText(product.toString());

            // Gives every product a modifiers list, so the check-box code can read it and add to
            // it without null checks.
            if (product.getSelectedModifiers() == null) {
                product.setSelectedModifiers(new ArrayList<>());
            }

            // Matching is by equals, so a product chosen on an earlier bind is checked again here
            // and its modifiers are shown.
            if (selection.getSelectedProduct() != null && selection.getSelectedProduct().equals(product)) {
                productTextView.setChecked(true);
                comboSelectionsAdapterListener.onComboSelectionProductSelected();
                displayProductModifiers(holder.modifiersTitle, holder.modifiersView, product);
            }

            productTextView.setOnClickListener(view -> {

                // switching to another product drops the modifiers chosen for the previous one
                if (selection.getSelectedProduct() != null && !selection.getSelectedProduct().equals(product)) {
                    if (selection.getSelectedProduct().getSelectedModifiers() != null)
                        selection.getSelectedProduct().getSelectedModifiers().clear();
                }

                // Clicking the product that is already chosen leaves the selection as it is and
                // only redraws its modifiers and notifies the listener.
                if (!product.equals(selection.getSelectedProduct())) {
                    selection.setSelectedProduct(product);
                }

                comboSelectionsAdapterListener.onComboSelectionProductSelected();
                displayProductModifiers(holder.modifiersTitle, holder.modifiersView, product);
            });

            holder.selectionItemsView.addView(productTextView);
        }

        // The index from indexOf matches a child of the group because the buttons were added in
        // loaded-product order. The chosen product must be one of the loaded products. A row bound
        // with a chosen product notifies the listener twice, once in the loop and once here.
        if (selection.getSelectedProduct() != null) {
            int selectedProductIdx = selection.getLoadedProducts().indexOf(selection.getSelectedProduct());
            holder.selectionItemsView.getChildAt(selectedProductIdx).setSelected(true);
            comboSelectionsAdapterListener.onComboSelectionProductSelected();
        }
        else {
            // With nothing chosen, modifier boxes left over from a recycled row are removed and
            // the title is hidden.
            holder.modifiersView.removeAllViews();
            holder.modifiersTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return comboSelections.size();
    }

    /**
     * Rebuilds the modifier check boxes for one product, checking each box when the product's
     * selected-modifiers list already contains that modifier. Toggling a box updates both the
     * modifier's own checked flag and that list.
     */
    private void displayProductModifiers(TextView modifiersTitle, LinearLayout modifiersView, final Product product) {
        modifiersView.removeAllViews();

        // Expects a non-null modifiers list. An empty list hides the title and leaves the
        // container empty.
        if (product.getModifiers().size() > 0) {
            modifiersTitle.setVisibility(View.VISIBLE);
            modifiersTitle.setText(context.getString(R.string.dlg_title_modifiers, product.getDisplayName()));

            for (final Modifier modifier : product.getModifiers()) {
                CheckBox modifierCheckBox = (CheckBox) LayoutInflater.from(context).inflate(R.layout.item_combo_selection_product_modifier, null, false);
                modifierCheckBox.setText(modifier.toString());
                modifiersView.addView(modifierCheckBox);

                // The checked state is set before the change listener is attached, so restoring
                // the state does not add modifiers to the list a second time.
                modifierCheckBox.setChecked(product.getSelectedModifiers().contains(modifier));

                modifierCheckBox.setOnCheckedChangeListener((compoundButton, checked) -> {
                    modifier.setChecked(checked);
                    if (checked) {
                        product.getSelectedModifiers().add(modifier);
                    }
                    else {
                        product.getSelectedModifiers().remove(modifier);
                    }
                });
            }
        }
        else {
            modifiersTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Callback the adapter invokes whenever a combo selection has a chosen product.
     */
    public static interface ComboSelectionsAdapterListener {
        void onComboSelectionProductSelected();
    }

    /**
     * Each holder is bound once when it is created, so later binds reuse the same four view
     * references.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder  {

        @BindView(R.id.selection_text)
        TextView textView;

        @BindView(R.id.selection_items)
        RadioGroup selectionItemsView;

        @BindView(R.id.modifiers_title)
        TextView modifiersTitle;

        @BindView(R.id.modifiers)
        LinearLayout modifiersView;

        public ViewHolder(View view) {

            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
