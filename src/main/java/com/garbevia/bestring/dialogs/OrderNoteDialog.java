/*
 * Shows a non-cancelable dialog in which the user edits a free-text order note, then hands the
 * trimmed text to the host activity. newInstance stores the current note in the arguments.
 * onCreateDialog inflates the layout, binds views with ButterKnife and pre-fills the field, and
 * onAttach casts the activity to OrderNoteDialogListener. Of the layout's OK and Cancel buttons,
 * only OK notifies the listener.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.widgets.CustomEditText;

public class OrderNoteDialog extends DialogFragment {

    private static final String ARG_CURRENT_ORDER_NOTE = "current_order_note";

    @BindView(R.id.order_note)
    CustomEditText orderNoteInput;

    private OrderNoteDialogListener mListener;

    public interface OrderNoteDialogListener {
        void onOrderNoteEntered(String orderNote);
    }

    /**
     * With setCancelable(false), back press and outside touch do not close the dialog, so it ends
     * only through the two buttons. A null note is stored as is and leaves the field empty.
     */
    public static OrderNoteDialog newInstance(String currentOrderNote) {
        OrderNoteDialog dialog = new OrderNoteDialog();
        Bundle args = new Bundle();
        args.putString(ARG_CURRENT_ORDER_NOTE, currentOrderNote);
        dialog.setArguments(args);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_order_name, null);
        ButterKnife.bind(this, view);

        String currentOrderNote = getArguments().getString(ARG_CURRENT_ORDER_NOTE);
        // The cursor goes after the last character, so a 5-character note gets selection 5 and
        // typing appends to it.
        if (currentOrderNote != null) {
            orderNoteInput.setText(currentOrderNote);
            orderNoteInput.setSelection(currentOrderNote.length());
        }
        orderNoteInput.requestFocus();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_title_order_note)
                .setView(view);

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host does not implement the listener; onAttach runs
        // before onCreateDialog, so mListener is set before either button can be pressed.
        mListener = (OrderNoteDialogListener) activity;
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        // Trimming reports "  extra napkins " as "extra napkins", and a note of only spaces
        // arrives as an empty string rather than null.
        mListener.onOrderNoteEntered(orderNoteInput.getText().toString().trim());
        dismiss();
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        dismiss();
    }
}
