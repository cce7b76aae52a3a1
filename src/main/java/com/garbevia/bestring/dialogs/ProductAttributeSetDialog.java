/*
 * Guides the user from a group of products to one product by asking for one attribute per
 * attribute set, then for a quantity, and reports the result to the host activity. onCreateDialog
 * resolves the sets and product ids through the shared ShoppingCart menu. Each pick in onOKClick
 * narrows the candidates through filterProducts, and filterAttributes then offers only those
 * attributes of the next set that the remaining products carry. productStack and attributeStack
 * gain one entry per pick so onCancelClick can undo picks in reverse, while counter indexes the
 * set on screen. If more than one candidate, or none, remains after the last set, a product list
 * replaces the grid.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.adapters.FilteredProductListAdapter;
import com.garbevia.bestring.adapters.ItemAttributesAdapter;
import com.garbevia.bestring.listeners.OnItemAttributeSelectedListener;
import com.garbevia.bestring.models.Attribute;
import com.garbevia.bestring.models.AttributeSet;
import com.garbevia.bestring.models.DisplayProduct;
import com.garbevia.bestring.models.Product;
import com.garbevia.bestring.models.ProductGroupAttributeSet;
import com.garbevia.bestring.models.ShoppingCart;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class ProductAttributeSetDialog extends DialogFragment {

    /**
     * Attribute name for a placeholder choice. It is listed last, and a set whose only remaining
     * attribute has this name is picked automatically going forward and skipped going back.
     */
    public static final String NOT_APPLICABLE = "Not Applicable";
    private static final String ARG_ATTRIBUTE_SETS = "attribute_sets";
    private static final String ARG_PRODUCTS = "products";
    private List<AttributeSet> attributeSetList;
    @BindView(R.id.item_attribute_set_text_view)
    TextView label;
    @BindView(R.id.filtered_product_list)
    ListView productListView;
    @BindView(R.id.btn_back)
    Button backButton;
    @BindView(R.id.btn_next)
    Button nextButton;
    private ProductAttributeSetDialogListener mListener;
    /**
     * The bottom entry is the unfiltered product list, and each attribute pick pushes the list
     * narrowed by it. After k picks it holds k + 1 lists, and peek() gives the current candidates.
     */
    private Stack<List<Product>> productStack;
    /**
     * One (attribute set name, attribute name) pair per pick. It is popped together with
     * productStack on Back and attached to the final product through setAttributesSelected.
     */
    private Stack<Pair<String, String>> attributeStack;
    private List<Product> currentProductList;
    /**
     * Index into attributeSetList of the set whose attributes the grid shows.
     */
    private int counter;
    private int itemQuantity;
    @BindView(R.id.item_quantity_holder)
    LinearLayout itemQuantityHolder;
    @BindView(R.id.label_product_name)
    TextView productName;
    @BindView(R.id.label_item_quantity)
    TextView itemQuantityLabel;
    @BindView(R.id.item_quantity)
    TextView itemQuantityView;
    @BindView(R.id.btn_decrease)
    Button btnIncrease;
    @BindView(R.id.btn_increase)
    Button btnDecrease;
    /**
     * True once the candidate product list has replaced the grid; it is set from the start when
     * there are no attribute sets.
     */
    private boolean isAfterSelection = false;
    /**
     * True while the quantity panel is shown; the next Next press then reports the product instead
     * of showing the panel.
     */
    private boolean isProductSelected = false;
    private Attribute selectedAttribute;
    private ItemAttributesAdapter itemAttributesAdapter;
    @BindView(R.id.item_attributes_grid_view)
    GridView gridView;

    /**
     * The attribute sets travel as parcelables and the product ids as a JSON array of longs,
     * parsed in onCreateDialog and on the Back path. Because the dialog is not cancelable, the
     * system Back key and outside touches do not close it.
     */
    public static ProductAttributeSetDialog newInstance(ArrayList<ProductGroupAttributeSet> groupAttributeSets, String products) {

        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_ATTRIBUTE_SETS, groupAttributeSets);
        args.putString(ARG_PRODUCTS, products);

        ProductAttributeSetDialog fragment = new ProductAttributeSetDialog();
        fragment.setArguments(args);
        fragment.setCancelable(false);

        return fragment;
    }

    /**
     * Backing list of the grid adapter. It is cleared and refilled in place so the same adapter
     * serves every set.
     */
    private List<Attribute> attributesToAdd = new ArrayList<>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View customView = inflater.inflate(R.layout.dialog_choose_item_attributes, null);
        ButterKnife.bind(this, customView);

        builder.setView(customView);

        // Keeps the content at least 90% of the screen height, e.g. 1728 px on a 1920 px tall
        // screen.
        customView.setMinimumHeight((int) ((getResources().getDisplayMetrics().heightPixels) * 0.9));

        itemQuantityHolder.setVisibility(View.GONE);
        productListView.setVisibility(View.GONE);
        isProductSelected = false;

        Gson gson = new Gson();
        productStack = new Stack<>();
        attributeStack = new Stack<>();

        counter = 0;
        itemQuantity = 1;
        List<ProductGroupAttributeSet> productGroupAttributeSets =
                getArguments().getParcelableArrayList(ARG_ATTRIBUTE_SETS);
        // The ordering of ProductGroupAttributeSet fixes the order in which the sets are asked.
        Collections.sort(productGroupAttributeSets);
        attributeSetList = new ArrayList<>();


        for (ProductGroupAttributeSet setId : productGroupAttributeSets) {
            attributeSetList.add(ShoppingCart.getInstance().getMenu().getAttributeSetMap().get(setId.getAttributeSetId()));
        }

        currentProductList = new ArrayList<>();
        // The product ids arrive as a JSON array of longs, and each is resolved to its Product
        // through the menu's product map.
        Long[] ids = gson.fromJson(getArguments().getString(ARG_PRODUCTS), Long[].class);
        for (Long id : ids) {
            currentProductList.add(ShoppingCart.getInstance().getMenu().getProductMap().get(id).getProduct());
        }

        // A copy is pushed because the first filterProducts call narrows currentProductList in
        // place; the copy keeps the bottom entry unfiltered for Back.
        productStack.push(cloneProductList(currentProductList));
        nextButton.setEnabled(false);

        // With no attribute sets the dialog goes straight to the product list, and Next stays
        // disabled until a row is tapped.
        if (attributeSetList.isEmpty()) {
            isAfterSelection = true;
            gridView.setVisibility(View.GONE);
            productListView.setVisibility(View.VISIBLE);
            label.setText(getString(R.string.dlg_msg_select_product, productStack.peek().size()));
            final FilteredProductListAdapter adapter = new FilteredProductListAdapter(getActivity(), R.layout.item_filtered_product, productStack.peek());
            productListView.setAdapter(adapter);
            nextButton.setEnabled(false);
            productListView.setOnItemClickListener((adapterView, view, i, l) -> {
                if (i >= 0) {
                    nextButton.setEnabled(true);
                }
            });

        } else {
            label.setText(getString(R.string.dlg_msg_select_attribute_set, attributeSetList.get(counter).getName()));
            productListView.setVisibility(View.GONE);
            // Offers only those attributes of the first set that at least one product carries.
            attributesToAdd.addAll(filterAttributes());
            itemAttributesAdapter = new ItemAttributesAdapter(getActivity(),
                    attributesToAdd, generateOnItemAttributeSelectedListener());
            gridView.setAdapter(itemAttributesAdapter);
        }

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ProductAttributeSetDialogListener, or this cast throws
        // ClassCastException.
        mListener = (ProductAttributeSetDialogListener) activity;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the window width to 90% of the screen width, e.g. 972 px of 1080, and lets the
        // height follow the content.
        getDialog().getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Next handler. The grid listener also calls it on every attribute tap, and it calls itself
     * for auto-picked Not Applicable sets. Each call records a pick, then either advances to the
     * next set, shows the quantity panel, reports the product, or switches to the product list.
     */
    @OnClick(R.id.btn_next)
    void onOKClick() {

        // Without attribute sets, the first press shows the quantity panel for the checked product
        // and the second press reports it.
        if (attributeSetList.isEmpty()) {
            Product product = (Product) productListView.getItemAtPosition(productListView.getCheckedItemPosition());
            DisplayProduct displayProduct = ShoppingCart.getInstance().getMenu().getProductMap().get(product.getId());
            if (isProductSelected) {
                mListener.onFilteredProductList(this, displayProduct, itemQuantity);
            } else {
                isProductSelected = true;
                productListView.setVisibility(View.GONE);
                label.setVisibility(View.GONE);
                productName.setText(displayProduct.getProduct().getDisplayName());
                itemQuantityHolder.setVisibility(View.VISIBLE);
                itemQuantityLabel.setText(R.string.dlg_msg_quantity_label);
                itemQuantityView.setText(String.valueOf(itemQuantity));
            }
        } else {
            // A pick is recorded only while the grid is showing. On the product list or the
            // quantity panel the stacks stay unchanged, so the size test below falls through to
            // the final branches.
            if (!isAfterSelection && !isProductSelected) {
                Pair<String, String> pair = new Pair<>(attributeSetList.get(counter).getName(), selectedAttribute.getName());
                attributeStack.push(pair);
                filterProducts(selectedAttribute.getId());
            }


            // More sets remain while the stack holds no more lists than there are sets. With 3
            // sets, picks one and two leave sizes 2 and 3 and advance, while the third pick leaves
            // 4 and moves on.
            if (productStack.size() <= attributeSetList.size()) {
                counter++;
                nextButton.setEnabled(false);
                label.setText(getString(R.string.dlg_msg_select_attribute_set, attributeSetList.get(counter).getName()));
                attributesToAdd.clear();
                attributesToAdd.addAll(filterAttributes());
                itemAttributesAdapter.notifyDataSetChanged();
                gridView.setAdapter(itemAttributesAdapter);
                // If the only remaining option is Not Applicable, it is picked automatically by
                // recursing into this method, which records it and advances again.
                if (attributesToAdd.size() == 1 && attributesToAdd.get(0).getName().equals(NOT_APPLICABLE)) {
                    selectedAttribute = attributesToAdd.get(0);
                    onOKClick();
                }
            } else if (productStack.peek().size() == 1) {
                // Exactly one candidate is left, so the picks are attached to it; the quantity
                // panel follows, and then the listener is called.
                Product product = productStack.peek().get(0);
                DisplayProduct temp = ShoppingCart.getInstance().getMenu().getProductMap().get(product.getId());
                temp.getProduct().setAttributesSelected(attributeStack);
                if (isProductSelected) {
                    mListener.onFilteredProductList(this, temp, itemQuantity);
                } else {
                    isProductSelected = true;
                    gridView.setVisibility(View.GONE);
                    label.setVisibility(View.GONE);
                    productName.setText(temp.getProduct().getDisplayName());
                    itemQuantityHolder.setVisibility(View.VISIBLE);
                    itemQuantityLabel.setText(R.string.dlg_msg_quantity_label);
                    itemQuantityView.setText(String.valueOf(itemQuantity));
                }

            } else if (productStack.peek().size() > 1 && isAfterSelection) {
                // Several candidates remain and the list is already shown, so the checked row is
                // the product.
                Product product = (Product) productListView.getItemAtPosition(productListView.getCheckedItemPosition());
                DisplayProduct temp = ShoppingCart.getInstance().getMenu().getProductMap().get(product.getId());
                temp.getProduct().setAttributesSelected(attributeStack);
                if (isProductSelected) {
                    mListener.onFilteredProductList(this, temp, itemQuantity);
                } else {
                    isProductSelected = true;
                    if (isAfterSelection) {
                        productListView.setVisibility(View.GONE);
                    }
                    gridView.setVisibility(View.GONE);
                    label.setVisibility(View.GONE);
                    productName.setText(temp.getProduct().getDisplayName());
                    itemQuantityHolder.setVisibility(View.VISIBLE);
                    itemQuantityLabel.setText(R.string.dlg_msg_quantity_label);
                    itemQuantityView.setText(String.valueOf(itemQuantity));
                }
            } else {
                // After the last set, more than one candidate or none remains, so they are shown
                // as a list with the count in the label; Next waits for a row to be tapped.
                isAfterSelection = true;
                gridView.setVisibility(View.GONE);
                productListView.setVisibility(View.VISIBLE);
                label.setText(getString(R.string.dlg_msg_select_product, productStack.peek().size()));
                final FilteredProductListAdapter adapter = new FilteredProductListAdapter(getActivity(), R.layout.item_filtered_product, productStack.peek());
                productListView.setAdapter(adapter);
                nextButton.setEnabled(false);
                productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        if (i >= 0) {
                            nextButton.setEnabled(true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Back handler. It undoes the latest step on whichever screen is showing, and dismisses the
     * dialog when there is nothing left to undo.
     */
    @OnClick(R.id.btn_back)
    void onCancelClick() {

        Gson gson = new Gson();
        // Clearing this makes filterAttributes and filterProducts rebuild the working list from
        // the top of productStack after the pops below.
        currentProductList = null;

        // Without attribute sets, Back leaves the quantity panel for the list, and from the list
        // it closes the dialog.
        if (attributeSetList.isEmpty() && isProductSelected) {
            isProductSelected = false;
            itemQuantityHolder.setVisibility(View.GONE);
            productListView.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);
        } else if (attributeSetList.isEmpty() && isAfterSelection) {
            dismiss();
        } else if (isProductSelected && isAfterSelection) {
            isProductSelected = false;
            itemQuantityHolder.setVisibility(View.GONE);
            productListView.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);
        } else if (isAfterSelection) {
            // Leaving the product list pops the last set's filter and pick but keeps counter, so
            // the grid shows the last set again for a new choice.
            isAfterSelection = false;
            productListView.setVisibility(View.GONE);
            productListView.setAdapter(null);
            gridView.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);
            productStack.pop();
            attributeStack.pop();
            // If the set returned to was an auto-picked Not Applicable, keep going back so the user
            // does not land on a skipped set.
            if (attributesToAdd.size() == 1 && attributesToAdd.get(0).getName().equals(NOT_APPLICABLE)) {
                onCancelClick();
            }
        } else if (isProductSelected) {
            // Leaving a quantity panel that was reached with a single candidate also pops the last
            // pick and returns to the last set's grid.
            isProductSelected = false;
            itemQuantityHolder.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);
            productStack.pop();
            attributeStack.pop();
            if (attributesToAdd.size() == 1 && attributesToAdd.get(0).getName().equals(NOT_APPLICABLE)) {
                onCancelClick();
            }
        } else if (productStack.size() < 1 || attributeStack.empty() || counter - 1 < 0) {
            // Nothing is left to undo: no pick has been recorded, or the first set is on screen.
            dismiss();
        } else {
            if (counter > 0) {
                counter--;
            }
            // Pops the pick made on the previous set so the grid returns to it. For example, with
            // counter 1 and stack sizes 2 and 1, counter becomes 0, the sizes become 1 and 0, and
            // the first set is shown again.
            productStack.pop();
            attributeStack.pop();
            // If the stack was emptied, the full product list is rebuilt from the arguments so
            // later filtering has a base.
            if (productStack.empty()) {
                currentProductList = new ArrayList<>();
                Long[] ids = gson.fromJson(getArguments().getString(ARG_PRODUCTS), Long[].class);
                for (Long id : ids) {
                    currentProductList.add(ShoppingCart.getInstance().getMenu().getProductMap().get(id).getProduct());
                }
                productStack.push(currentProductList);
            }
            nextButton.setEnabled(false);
            attributesToAdd.clear();
            attributesToAdd.addAll(filterAttributes());
            itemAttributesAdapter.notifyDataSetChanged();
            gridView.setAdapter(itemAttributesAdapter);
            // If the set returned to was auto-picked, going back continues; the label is updated
            // only when the set stays on screen.
            if (attributesToAdd.size() == 1 && attributesToAdd.get(0).getName().equals(NOT_APPLICABLE)) {
                onCancelClick();
            } else {
                label.setText(getString(R.string.dlg_msg_select_attribute_set, attributeSetList.get(counter).getName()));
            }
        }
    }

    @OnClick(R.id.btn_increase)
    void onIncreaseClick() {
        itemQuantityView.setText(String.valueOf(++itemQuantity));
    }

    @OnClick(R.id.btn_decrease)
    void onDecreaseClick() {
        // Decreasing from 1 to 0 closes the dialog without reporting a product.
        itemQuantityView.setText(String.valueOf(--itemQuantity));
        if (itemQuantity == 0) {
            dismiss();
        }
    }


    /**
     * Lists those attributes of the current set that at least one remaining product carries,
     * ordered by position with Not Applicable last. Example: set attributes 10, 11 and 12, where
     * 12 is named Not Applicable and the products carry 10 and 12, give [10, 12].
     */
    private List<Attribute> filterAttributes() {
        // After Back has cleared the working list, it is rebuilt as a copy of the top stack entry.
        if (currentProductList == null) {
            currentProductList = cloneProductList(productStack.peek());
        }

        List<Attribute> filteredAttributes = new ArrayList<>();
        Attribute NA = null;

        List<Attribute> tempList = new ArrayList<>();
        // Candidates come from the menu's attribute map and are kept only when their menu id
        // equals the current menu's id. The whole map is scanned once per attribute id.
        Long[] attributeIds = attributeSetList.get(counter).getAttributes();

        for (Long id : attributeIds) {
            for (Map.Entry<Long, Attribute> entry : ShoppingCart.getInstance().getMenu().getAttributeMap().entrySet()) {
                if (entry.getKey().equals(id) && entry.getValue().getMenuId() == ShoppingCart.getInstance().getMenu().getId()) {
                    tempList.add(entry.getValue());
                }
            }
        }

        if (currentProductList != null) {
            for (int i = 0; i < tempList.size(); i++) {
                for (Product product : currentProductList) {
                    // The contains check keeps each attribute once even when several products
                    // carry it. Not Applicable is held apart instead of being added.
                    if (Arrays.asList(product.getAttributes()).contains(tempList.get(i).getId())
                            && !filteredAttributes.contains(tempList.get(i))) {
                        if (tempList.get(i).getName().equals(NOT_APPLICABLE)) {
                            NA = tempList.get(i);
                        } else {
                            filteredAttributes.add(tempList.get(i));
                        }
                    }
                }
            }
        }

        // Attributes without a position sort ahead of positioned ones, and positioned ones go in
        // ascending order.
        Collections.sort(filteredAttributes, (lhs, rhs) -> {
            if (lhs.getPosition() == null) {
                return -1;
            }

            if (rhs.getPosition() == null) {
                return 1;
            }

            return lhs.getPosition().compareTo(rhs.getPosition());
        });

        // "Not Applicable" always goes last
        if (NA != null) {
            filteredAttributes.add(NA);
        }

        return filteredAttributes;
    }

    /**
     * Pushes the current candidates narrowed to products that carry attribute id, then clears the
     * working list so the next call starts from the stack.
     */
    private void filterProducts(long id) {
        if (currentProductList == null) {
            // A stack taller than counter + 1 (the base list plus one per earlier set) has its top
            // dropped, so the filter applies to the list left by the earlier sets.
            if (productStack.size() > counter + 1) {
                productStack.pop();
            }
            currentProductList = cloneProductList(productStack.peek());
        }
        // Walks backwards so removals do not shift the indexes still to be visited.
        for (int i = currentProductList.size() - 1; i >= 0; i--) {
            if (!Arrays.asList(currentProductList.get(i).getAttributes()).contains(id)) {
                currentProductList.remove(currentProductList.get(i));
            }
        }

        productStack.push(currentProductList);
        currentProductList = null;

    }

    /**
     * Copies only the list; the Product objects are shared with the source.
     */
    private List<Product> cloneProductList(List<Product> sourceList) {
        List<Product> destinationList = new ArrayList<>();
        destinationList.addAll(sourceList);
        return destinationList;
    }

    /**
     * Rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives 4.5 + 0.5, which truncates to 5
     * px.
     */
    private int convertDpToPx(float dp) {
        float px = dp * getActivity().getResources().getDisplayMetrics().density;
        int intPx = (int) (px + 0.5f);
        return intPx;
    }

    /**
     * Tapping an attribute selects it and immediately advances by calling onOKClick.
     */
    private OnItemAttributeSelectedListener generateOnItemAttributeSelectedListener() {
        return attribute -> {
            selectedAttribute = attribute;
            nextButton.setEnabled(true);
            onOKClick();
        };
    }

    /**
     * The host activity implements this. It receives the chosen product and the quantity; the
     * picked attributes are already set on the product when attribute sets were used.
     */
    public interface ProductAttributeSetDialogListener {
        void onFilteredProductList(DialogFragment dialog, DisplayProduct displayProduct, int itemQuantity);
    }
}
