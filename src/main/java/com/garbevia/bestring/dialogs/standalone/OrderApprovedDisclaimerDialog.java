/*
 * The USN passes through the arguments Bundle, so it survives the fragment being recreated.
 * onCreateDialog binds the layout with ButterKnife before writing the USN into usnView. The dialog
 * cannot be cancelled with back or an outside tap; onOkClick, bound to the OK button, is the only
 * way it closes.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;

/**
 * Shown once an order is approved: the disclaimer with the order's sequence number (USN). OK
 * closes it.
 */
public class OrderApprovedDisclaimerDialog extends DialogFragment {

    private static final String ARG_USN = "usn";

    @BindView(R.id.usn)
    TextView usnView;

    public static OrderApprovedDisclaimerDialog newInstance(String usn) {
        OrderApprovedDisclaimerDialog dialog = new OrderApprovedDisclaimerDialog();
        dialog.setCancelable(false);
        Bundle args = new Bundle();
        args.putString(ARG_USN, usn);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_standalone_order_approved_disclaimer, null);
        // Binding must happen before usnView is used; until then the field is null.
        ButterKnife.bind(this, contentView);

        // A null usn leaves the text view empty.
        usnView.setText(getArguments().getString(ARG_USN));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(contentView);
        return builder.create();
    }

    @OnClick(R.id.btn_ok)
    void onOkClick() {
        dismiss();
    }
}
