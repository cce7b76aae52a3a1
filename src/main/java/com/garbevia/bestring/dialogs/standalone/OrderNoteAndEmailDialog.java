/*
 * Collects a mandatory order note and an optional email address and passes both to the hosting
 * activity. Both fields share this class as their TextWatcher, so every edit to either one runs
 * afterTextChanged, which rechecks both and enables OK only when both are valid. onAttach takes
 * the listener from the activity, and onOKClick hands over the values and dismisses.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.widgets.CustomEditText;

public class OrderNoteAndEmailDialog extends DialogFragment implements TextWatcher {
    private OrderNoteAndEmailDialogListener mListener;


    @BindView(R.id.order_note)
    CustomEditText orderNoteInput;

    @BindView(R.id.email)
    EditText emailInput;

    @BindView(R.id.btn_ok)
    Button btnOK;


    public OrderNoteAndEmailDialog() {

    }

    public static OrderNoteAndEmailDialog newInstance() {
        // The dialog cannot be cancelled and has no arguments; it is closed only from onOKClick.
        OrderNoteAndEmailDialog ordereNameDialog = new OrderNoteAndEmailDialog();
        ordereNameDialog.setCancelable(false);
        return ordereNameDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle icicle) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_order_name_and_email, null);

        ButterKnife.bind(this, dialogView);

        // One watcher serves both fields, and afterTextChanged always rechecks both of them.
        orderNoteInput.addTextChangedListener(this);
        orderNoteInput.requestFocus();
        emailInput.addTextChangedListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the listener interface; otherwise this cast throws
        // ClassCastException.
        this.mListener = (OrderNoteAndEmailDialogListener) activity;
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {

        // The note is trimmed before delivery and the email is passed exactly as typed.
        this.mListener.onOrderNoteAndEmailEntered(orderNoteInput.getText().toString().trim(),
                emailInput.getText().toString());
        dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean orderNameValid;
        boolean emailValid;
        // A note made only of spaces counts as empty, because the check uses the trimmed text.
        if (orderNoteInput.getText().toString().trim().isEmpty()) {
            orderNoteInput.setError("Mandatory field");
            orderNameValid = false;
        } else {
            orderNoteInput.setError(null);
            orderNameValid = true;
        }

        // An empty email is accepted; a non-empty one must fully match Patterns.EMAIL_ADDRESS.
        if (emailInput.getText().toString().isEmpty() || Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString()).matches()) {
            emailInput.setError(null);
            emailValid = true;
        } else {
            emailInput.setError("Invalid format");
            emailValid = false;
        }

        // OK is enabled only when both checks pass; the error markers on the fields stay in step
        // with this.
        if (orderNameValid && emailValid) {
            btnOK.setEnabled(true);
        } else {
            btnOK.setEnabled(false);
        }

    }

    public interface OrderNoteAndEmailDialogListener {
        void onOrderNoteAndEmailEntered(String orderNote, String email);
    }
}
