/*
 * Shows printers found by a search as a tappable list, with each row's text coming from
 * ReceiptPrinter.toString() through an ArrayAdapter. The printer list travels in the fragment
 * arguments and is read in onCreate. A tap reports that printer to the host through
 * PrinterSelectionDialogListener and closes the dialog; Cancel, the back key or a tap outside
 * closes it without reporting.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.garbevia.bestring.R;
import com.garbevia.bestring.printutils.ReceiptPrinter;

import java.util.ArrayList;

/**
 * Lists the receipt printers a search found, each described by its own toString(), and reports
 * the one tapped. The host activity must implement PrinterSelectionDialogListener.
 */
public class PrinterSelectionDialog extends DialogFragment {

    private static final String ARG_PRINTERS = "printers";

    private PrinterSelectionDialogListener mListener;
    private ArrayList<ReceiptPrinter> printers;

    public interface PrinterSelectionDialogListener {
        void onPrinterSelectionClick(ReceiptPrinter printer);
    }

    public static PrinterSelectionDialog newInstance(ArrayList<ReceiptPrinter> printers) {
        PrinterSelectionDialog dialog = new PrinterSelectionDialog();
        dialog.setCancelable(true);
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PRINTERS, printers);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before onCreateDialog, which builds the adapter from this list.
        printers = getArguments().getParcelableArrayList(ARG_PRINTERS);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_search_printers_title)
                .setAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_list_view, printers), (dialog, which) -> {
                    // which is the row position, and the adapter keeps the list order, so it
                    // indexes straight into printers.
                    mListener.onPrinterSelectionClick(printers.get(which));
                    dismiss();
                })
                .setNegativeButton(R.string.btn_cancel, (dialog, which) -> dismiss());
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails with ClassCastException if the activity does not implement the listener.
        mListener = (PrinterSelectionDialogListener) activity;
    }
}
