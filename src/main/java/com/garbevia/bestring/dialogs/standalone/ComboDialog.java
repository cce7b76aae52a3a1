/*
 * Shows a non-cancelable list of a combo product's selections and lets the user fill each
 * selection with a product before confirming. The adapter is handed the product's selections with
 * this dialog as its listener, and it calls back onComboSelectionProductSelected, which enables OK
 * only once every selection has a product. OK hands the DisplayProduct to the listener. Cancel
 * first clears any chosen products and their modifiers from it.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.adapters.ComboSelectionsAdapter;
import com.garbevia.bestring.models.ComboSelection;
import com.garbevia.bestring.models.DisplayProduct;

public class ComboDialog extends DialogFragment implements ComboSelectionsAdapter.ComboSelectionsAdapterListener {
    @BindView(R.id.selections_view)
    RecyclerView selectionsView;
    @BindView(R.id.btn_ok)
    Button btnOK;

    /**
     * The listener and the product are kept only in fields, not in arguments, and are used without
     * null checks, so both must be set through newInstance.
     */
    private ComboDialogListener comboDialogListener;
    private DisplayProduct displayProduct;
    private RecyclerView.LayoutManager layoutManager;
    private ComboSelectionsAdapter mAdapter;

    public static ComboDialog newInstance(DisplayProduct displayProduct, ComboDialogListener comboDialogListener) {
        ComboDialog comboDialog = new ComboDialog();
        comboDialog.displayProduct = displayProduct;
        comboDialog.comboDialogListener = comboDialogListener;
        comboDialog.setCancelable(false);

        return comboDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.dialog_standalone_combo, null);
        ButterKnife.bind(this, dialoglayout);

        // Tells the RecyclerView that its size can change with its contents, so it re-measures
        // when the adapter updates.
        selectionsView.setHasFixedSize(false);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(getActivity());
        selectionsView.setLayoutManager(layoutManager);

        // This dialog is passed as the adapter's listener, which is how
        // onComboSelectionProductSelected gets called.
        mAdapter = new ComboSelectionsAdapter(getActivity(), displayProduct.getProduct().getSelections(), this);
        selectionsView.setAdapter(mAdapter);

        builder.setView(dialoglayout);
        return builder.create();
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        // Undoes partial choices before reporting the cancel: each chosen product has its
        // modifiers cleared and is unlinked from its selection, so the product is left with no
        // selections made.
        for (ComboSelection selection : displayProduct.getProduct().getSelections()) {
            if (selection.getSelectedProduct() != null) {
                selection.getSelectedProduct().setSelectedModifiers(null);
                selection.setSelectedProduct(null);
            }
        }

        comboDialogListener.onComboCancelled();
        dismiss();
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        comboDialogListener.onComboSelected(displayProduct);
        dismiss();
    }

    /**
     * Stops at the first empty selection. With three selections and the second still unset,
     * hasUnselected becomes true and OK is disabled. An empty selections list leaves OK enabled.
     */
    @Override
    public void onComboSelectionProductSelected() {
        boolean hasUnselected = false;

        for (ComboSelection selection : displayProduct.getProduct().getSelections()) {
            if (selection.getSelectedProduct() == null) {
                hasUnselected = true;
                break;
            }
        }

        btnOK.setEnabled(!hasUnselected);
    }

    /**
     * Exactly one of these methods is called, just before the dialog dismisses itself.
     */
    public interface ComboDialogListener {
        void onComboSelected(DisplayProduct comboProduct);
        void onComboCancelled();
    }
}
