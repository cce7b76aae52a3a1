/*
 * Shows an alert dialog listing receipt print options and reports which of the first three entries
 * was tapped. The listener is supplied either through newInstance or by the target fragment.
 */
package com.garbevia.bestring.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.garbevia.bestring.R;

public class ChooseReceiptTypeDialog extends DialogFragment {
    /**
     * Callbacks for the tapped entry; at most one is called per tap.
     */
    public interface ChooseReceiptTypeListener{
        void onCustomerCopySelected();
        void onMerchantCopySelected();
        void onBothReceiptsSelected();
    }

    private ChooseReceiptTypeListener chooseReceiptTypeListener;

    /**
     * The listener is kept only in a field, not in the arguments bundle; after recreation it is
     * taken from the target fragment, and without one a tap does nothing.
     */
    public static ChooseReceiptTypeDialog newInstance(ChooseReceiptTypeListener chooseReceiptTypeListener){
        ChooseReceiptTypeDialog dialog = new ChooseReceiptTypeDialog();
        dialog.setChooseReceiptTypeListener(chooseReceiptTypeListener);
        return dialog;
    }

    private void setChooseReceiptTypeListener(ChooseReceiptTypeListener chooseReceiptTypeListener) {
        this.chooseReceiptTypeListener = chooseReceiptTypeListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The field is empty after the fragment is recreated, so the target fragment is used when
        // it implements the listener.
        if (chooseReceiptTypeListener == null && getTargetFragment() instanceof ChooseReceiptTypeListener)
            chooseReceiptTypeListener = (ChooseReceiptTypeListener) getTargetFragment();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_title_choose_receipt_to_print)
                .setItems(R.array.print_options, (dialog, which) -> {
                    if (chooseReceiptTypeListener == null) {
                        return;
                    }
                    // which is the item's position in R.array.print_options, so cases 0, 1 and 2
                    // must follow that array's order; any further entry does nothing.
                    switch (which) {
                        case 0:
                            chooseReceiptTypeListener.onCustomerCopySelected();
                            break;
                        case 1:
                            chooseReceiptTypeListener.onMerchantCopySelected();
                            break;
                        case 2:
                            chooseReceiptTypeListener.onBothReceiptsSelected();
                            break;
                    }
                });
        // An item tap on a setItems list also dismisses the dialog.
        return builder.create();
    }
}
