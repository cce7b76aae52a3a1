/*
 * Shows a product's modifiers as a list and returns the checked ones to a listener. newInstance
 * keeps both lists and the listener in fields and puts only the product name, used in the title,
 * into the arguments. onCreate marks each modifier checked when it appears in the selected list,
 * and the adapter displays those same Modifier objects. onOkClick collects the checked modifiers
 * back into selectedModifiers, which is the list passed in, and hands it to the listener.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.adapters.ModifierAdapter;
import com.garbevia.bestring.models.Modifier;

import java.util.ArrayList;

public class ModifiersDialog extends DialogFragment {

    @BindView(R.id.list_view)
    ListView listView;

    private static final String ARG_PRODUCT_NAME = "product_name";

    private ModifiersDialogListener modifiersDialogListener;

    /**
     * The same list is given to the adapter; the checked state lives on each Modifier object.
     */
    private ArrayList<Modifier> modifiers;
    /**
     * May be null from newInstance; onCreate substitutes an empty list.
     */
    private ArrayList<Modifier> selectedModifiers;

    public ModifiersDialog() {

    }

    public static ModifiersDialog newInstance(@NonNull String productName,
                                              @NonNull ArrayList<Modifier> modifiers,
                                              ArrayList<Modifier> selectedModifiers,
                                              @NonNull ModifiersDialogListener modifiersDialogListener) {
        ModifiersDialog modifiersDialog = new ModifiersDialog();
        modifiersDialog.setCancelable(false);
        modifiersDialog.modifiersDialogListener = modifiersDialogListener;
        modifiersDialog.selectedModifiers = selectedModifiers;
        modifiersDialog.modifiers = modifiers;
        Bundle args = new Bundle();
        args.putString(ARG_PRODUCT_NAME, productName);
        modifiersDialog.setArguments(args);
        return modifiersDialog;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Rebuilt by the system without its lists and listener, it has nothing to show, so it
        // closes.
        if (modifiers == null) {
            // With setShowsDialog(false) the fragment creates no dialog, so onCreateDialog never
            // touches the null list.
            setShowsDialog(false);
            dismiss();
            return;
        }

        if (selectedModifiers == null) {
            selectedModifiers = new ArrayList<>();
        }

        for (Modifier modifier : modifiers) {
            // Membership uses contains, so it depends on Modifier.equals.
            boolean checked = selectedModifiers.contains(modifier);
            modifier.setChecked(checked);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_standalone_modifiers, null);
        ButterKnife.bind(this, dialogView);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        ModifierAdapter modifierAdapter = new ModifierAdapter(getActivity(), modifiers);

        listView.setAdapter(modifierAdapter);

        builder.setView(dialogView);
        // The title string is formatted with the product name stored in the arguments.
        builder.setTitle(getString(R.string.dlg_title_modifiers,
                getArguments().getString(ARG_PRODUCT_NAME)));
        return builder.create();
    }

    @OnClick(R.id.btn_ok)
    void onOkClick() {
        // The list is cleared and refilled in place, so the caller's own list changes too.
        // Example: modifiers A, B and C with only B checked leave it as [B].
        selectedModifiers.clear();
        for (Modifier modifier : modifiers) {
            if (modifier.isChecked()) {
                selectedModifiers.add(modifier);
            }
        }
        modifiersDialogListener.onModifierAccepted(selectedModifiers);

        dismiss();
    }


    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        // Cancel leaves selectedModifiers untouched.
        modifiersDialogListener.onModifiersCancelled();
        dismiss();
    }

    public interface ModifiersDialogListener {
        void onModifierAccepted(ArrayList<Modifier> selectedModifiers);

        void onModifiersCancelled();
    }
}
