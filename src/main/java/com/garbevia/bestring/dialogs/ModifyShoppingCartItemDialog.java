/*
 * Edits the cart line at a given index of the ShoppingCart singleton. onCreate loads the line,
 * ButterKnife binds the views in onCreateDialog, and the click handlers act on them. The stepper
 * picks how many units an action covers; OK needs a chosen action and the menu's admin code. If
 * fewer units than the line holds are chosen, they are split off into a new line first, and then
 * the discount is applied. Edit instead hands the index to the host. ModifyCloudTabItemDialog
 * subclasses it and overrides onOKClick and the quantity bounds.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.DiscountType;
import com.garbevia.bestring.enums.ProductClass;
import com.garbevia.bestring.models.Menu;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.ShoppingCartItem;
import com.garbevia.bestring.utils.Constants;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Changes one cart line in place: comps, spills or employee-discounts some or all of its units,
 * with the admin code, or hands the line to the host for editing. The host activity must implement
 * ModifyShoppingCartItemDialogListener.
 */
public class ModifyShoppingCartItemDialog extends DialogFragment {

    private static final String ARG_INDEX = "index";

    /**
     * These views are bound in onCreateDialog and are null before it runs; subclasses use them
     * only after calling the parent's onCreateDialog.
     */
    @BindView(R.id.label_item_quantity) TextView itemQuantityLabel;
    @BindView(R.id.item_quantity) TextView itemQuantityView;
    @BindView(R.id.admin_code) EditText adminCodeInput;
    @BindView(R.id.admin_code_holder) LinearLayout adminCodeHolder;
    @BindView(R.id.radio_group) RadioGroup radioGroup;
    @BindView(R.id.item_quantity_holder) LinearLayout itemQuantityHolder;
    @BindView(R.id.btn_edit) Button btnEdit;
    @BindView(R.id.edit_divider) View editDivider;

    private ModifyShoppingCartItemDialogListener mListener;
    /**
     * Position of the line in the cart list when the dialog was created; the cart must not change
     * between newInstance and onCreate.
     */
    protected int index;
    protected ShoppingCartItem item;
    /**
     * The number of units shown between the - and + buttons, kept within min and max quantity.
     */
    protected int quantity;
    protected int minQuantity;
    protected int maxQuantity;

    public interface ModifyShoppingCartItemDialogListener {
        void onModifyShoppingCartItem(DialogFragment dialog);

        void onEditShoppingCartItem(DialogFragment dialog, int index);
    }

    public static ModifyShoppingCartItemDialog newInstance(int index) {
        ModifyShoppingCartItemDialog dialog = new ModifyShoppingCartItemDialog();
        dialog.setArguments(indexArgs(index));
        dialog.setCancelable(false);
        return dialog;
    }

    protected static Bundle indexArgs(int index) {
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        index = getArguments().getInt(ARG_INDEX);
        item = ShoppingCart.getInstance().getShoppingCartItems().get(index);
        // The action applies to all units unless fewer are chosen.
        quantity = item.getQuantity();
        minQuantity = 1;
        maxQuantity = item.getQuantity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_modify_shopping_cart_item, null);
        ButterKnife.bind(this, view);

        itemQuantityView.setText(String.valueOf(quantity));
        // A one-unit line has nothing to split, so the stepper is hidden and the action covers the
        // whole line.
        itemQuantityHolder.setVisibility(item.getQuantity() > 1 ? View.VISIBLE : View.GONE);
        adminCodeHolder.setVisibility(View.GONE);
        // Every action needs the admin code, so its field shows once one is chosen.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            adminCodeHolder.setVisibility(View.VISIBLE);
            adminCodeInput.requestFocus();
        });

        // Only combos and products with modifiers have details to edit.
        boolean editable = item.getProduct().getProductClass() == ProductClass.COMBO
                || (item.getProduct().getProductClass() == ProductClass.REGULAR
                && item.getProduct().getModifiers() != null && item.getProduct().getModifiers().size() > 0);
        btnEdit.setVisibility(editable ? View.VISIBLE : View.GONE);
        editDivider.setVisibility(editable ? View.VISIBLE : View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(item.getProduct().getDisplayName())
                .setView(view);
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (ModifyShoppingCartItemDialogListener) activity;
    }

    /**
     * Clamped to maxQuantity, the line's quantity here, so a split can never take more units than
     * the line holds.
     */
    @OnClick(R.id.btn_increase)
    void onIncreaseClick() {
        if (quantity < maxQuantity) {
            quantity++;
            itemQuantityView.setText(String.valueOf(quantity));
        }
    }

    /**
     * Clamped to minQuantity, 1 here, so an action never covers zero units.
     */
    @OnClick(R.id.btn_decrease)
    void onDecreaseClick() {
        if (quantity > minQuantity) {
            quantity--;
            itemQuantityView.setText(String.valueOf(quantity));
        }
    }

    @OnClick(R.id.btn_edit)
    void onEditClick() {
        hideSoftKeyboard();
        // The original index is passed so the host can open the same line for editing.
        mListener.onEditShoppingCartItem(this, index);
        dismiss();
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        int checkedId = radioGroup.getCheckedRadioButtonId();
        // With no action chosen, OK closes without changing anything and without notifying the
        // listener.
        if (checkedId == View.NO_ID) {
            dismiss();
            return;
        }
        Menu menu = ShoppingCart.getInstance().getMenu();
        // The match must be exact; on a mismatch the field shows an error and the dialog stays
        // open.
        if (!adminCodeInput.getText().toString().equals(menu.getAdminCode())) {
            adminCodeInput.setError(getString(R.string.dialog_admin_code_invalid_password));
            return;
        }

        // Fewer units than the line holds are split off into a line of their own.
        ShoppingCartItem target = item;
        if (quantity < item.getQuantity()) {
            target = item.clone();
            ArrayList<Long> timestamps = item.getAddingTimestamps();
            // Moves the newest timestamps to the split line. With 5 timestamps and 2 units, keep
            // is 3: the new line gets entries 3–4 and the old line keeps 0–2. With fewer
            // timestamps than units, keep stays at 0 and every timestamp moves.
            int keep = Math.max(0, timestamps.size() - quantity);
            target.setAddingTimestamps(new ArrayList<>(timestamps.subList(keep, timestamps.size())));
            item.setAddingTimestamps(new ArrayList<>(timestamps.subList(0, keep)));
            target.setQuantity(quantity);
            item.setQuantity(item.getQuantity() - quantity);
            List<ShoppingCartItem> items = ShoppingCart.getInstance().getShoppingCartItems();
            items.add(target);
            // The new line is appended and the list re-sorted by ShoppingCartItem's ordering, so
            // index may no longer point to the original line.
            Collections.sort(items);
        }

        if (checkedId == R.id.option_comp) {
            // Comp and spill use 100 percent; the employee discount uses the menu's percentage.
            target.addDiscount(DiscountType.COMPLIMENTARY, Constants.BIG_DECIMAL_HUNDRED);
        } else if (checkedId == R.id.option_spill) {
            target.addDiscount(DiscountType.SPILLED, Constants.BIG_DECIMAL_HUNDRED);
        } else if (checkedId == R.id.option_employee_discount) {
            target.addDiscount(DiscountType.EMPLOYEE_DISCOUNTED, BigDecimal.valueOf(menu.getEmployeeDiscountPercentage()));
        }

        // Runs before dismiss, because it needs the admin code field's window token while the view
        // is still attached.
        hideSoftKeyboard();
        mListener.onModifyShoppingCartItem(this);
        dismiss();
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        hideSoftKeyboard();
        dismiss();
    }

    protected void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(adminCodeInput.getWindowToken(), 0);
        }
    }
}
