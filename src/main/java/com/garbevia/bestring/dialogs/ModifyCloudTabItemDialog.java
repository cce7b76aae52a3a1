/*
 * Reuses the parent's layout, binding and stepper, but only for quantity changes: onCreate widens
 * the range to 0–9999 and onCreateDialog hides the action choices and the edit button. onOKClick
 * replaces the parent's version, so no admin code is checked. It updates the menu counter, the
 * cart line and its timestamps directly, then reports any removed line that was already saved. The
 * quantity starts at the line's current quantity, set by the parent's onCreate.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.models.DisplayProduct;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.ShoppingCartItem;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Cloud tab version of ModifyShoppingCartItemDialog, on the same layout and binder: it only
 * changes a line's quantity, and a quantity of 0 removes the line. The host activity must
 * implement ModifyCloudTabItemDialogListener, which also dismisses the dialog.
 */
public class ModifyCloudTabItemDialog extends ModifyShoppingCartItemDialog {

    private ModifyCloudTabItemDialogListener mCloudListener;

    public interface ModifyCloudTabItemDialogListener {
        /**
         * deletedShoppingCartItems holds the removed lines that exist on the server; it is empty,
         * not null, when there are none.
         */
        void onModifyCloudTabItem(DialogFragment dialog, ArrayList<ShoppingCartItem> deletedShoppingCartItems);
    }

    public static ModifyCloudTabItemDialog newInstance(int index) {
        ModifyCloudTabItemDialog dialog = new ModifyCloudTabItemDialog();
        dialog.setArguments(indexArgs(index));
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the parent's onCreate, so these bounds replace the parent's range, which was
        // 1 to the line quantity; 0 lets the stepper ask for removal.
        minQuantity = 0;
        maxQuantity = 9999;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Shown even for one-unit lines, which the parent hides, because here the stepper is the
        // only control.
        itemQuantityHolder.setVisibility(View.VISIBLE);
        radioGroup.setVisibility(View.GONE);
        btnEdit.setVisibility(View.GONE);
        editDivider.setVisibility(View.GONE);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCloudListener = (ModifyCloudTabItemDialogListener) activity;
    }

    @Override
    void onOKClick() {
        ArrayList<ShoppingCartItem> deletedShoppingCartItems = new ArrayList<>();

        // The counter moves by the change in units. For a line of 3: a new quantity of 5 adds 2,
        // and a quantity of 0 subtracts 3.
        DisplayProduct displayProduct = ShoppingCart.getInstance().getMenu().getProductMap().get(item.getProduct().getId());
        if (displayProduct != null) {
            displayProduct.setCounter(displayProduct.getCounter() + quantity - item.getQuantity());
        }

        if (quantity == 0) {
            ShoppingCart.getInstance().getShoppingCartItems().remove(item);
            item.setStatus(ProductStatus.DELETED);
            // Lines not saved yet have no id and are not on the server.
            if (item.getId() > 0) {
                deletedShoppingCartItems.add(item);
            }
        } else if (quantity != item.getQuantity()) {
            item.setQuantity(quantity);
            ArrayList<Long> timestamps = item.getAddingTimestamps();
            // Keeps one timestamp per unit. With 2 timestamps and a quantity of 4, two entries
            // stamped with the current time are appended; a shrink keeps the earliest entries.
            if (quantity > timestamps.size()) {
                for (int i = timestamps.size(); i < quantity; ++i) {
                    timestamps.add(Calendar.getInstance().getTimeInMillis());
                }
            } else if (quantity < timestamps.size()) {
                item.setAddingTimestamps(new ArrayList<>(timestamps.subList(0, quantity)));
            }
            // Discount amounts of a full discount follow the line total.
            if (item.getStatus() != ProductStatus.REGULAR_PRICE) {
                item.recalculateFinalPrice(true);
            }
        }

        // Called on every OK, even when nothing changed, in which case the list is empty; this
        // method does not dismiss.
        mCloudListener.onModifyCloudTabItem(this, deletedShoppingCartItems);
    }
}
