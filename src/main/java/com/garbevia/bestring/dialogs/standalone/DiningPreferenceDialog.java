/*
 * Asks the user to pick to-go or dine-in, hands the choice to the listener passed to newInstance,
 * then closes. Each button maps to one DiningPreference value. The dialog is left cancelable, so
 * it can also close with no choice reported.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.DiningPreference;

public class DiningPreferenceDialog extends DialogFragment {
    /**
     * Kept only in a field and called without a null check, so the dialog must be created through
     * newInstance with a non-null listener.
     */
    private DiningPreferenceDialogListener diningPreferenceDialogListener;

    public interface DiningPreferenceDialogListener {
        void onDiningPreferenceChanged(DiningPreference diningPreference);
    }

    public static DiningPreferenceDialog newInstance(DiningPreferenceDialogListener diningPreferenceDialogListener) {
        DiningPreferenceDialog diningPreferenceDialog = new DiningPreferenceDialog();
        diningPreferenceDialog.diningPreferenceDialogListener = diningPreferenceDialogListener;

        return diningPreferenceDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.dialog_standalone_dining_preference, null);
        ButterKnife.bind(this, dialoglayout);

        builder.setView(dialoglayout)
                .setTitle(R.string.dlg_title_change_dining_preference);

        return builder.create();
    }

    @OnClick(R.id.btn_to_go)
    void onToGoClick() {
        // The listener runs before dismiss, while the dialog is still showing.
        diningPreferenceDialogListener.onDiningPreferenceChanged(DiningPreference.TO_GO);
        dismiss();
    }

    @OnClick(R.id.btn_dine_in)
    void onDineInClick() {
        diningPreferenceDialogListener.onDiningPreferenceChanged(DiningPreference.DINE_IN);
        dismiss();
    }
}
