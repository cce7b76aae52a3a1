/*
 * Shows a non-cancelable dialog that asks for an email address and passes it to a listener
 * supplied by the caller. newInstance stores the listener. onCreateDialog inflates the layout,
 * binds the views through ButterKnife and registers the dialog itself as the input's text watcher.
 * afterTextChanged enables OK only while the text matches the platform email pattern, so onOKClick
 * normally hands over a well-formed address. Both button handlers hide the soft keyboard before
 * dismissing.
 */
package com.garbevia.bestring.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;

public class EmailDialog extends DialogFragment implements TextWatcher {

    /**
     * A listener to handle events from EmailDialog
     */
    public interface EmailDialogListener {
        /**
         * Called with the field's text each time OK is pressed while a listener is set.
         */
        void onEmailEntered(String email);
    }

    /**
     * input email
     */
    @BindView(R.id.email_address_text)
    EditText inputEmail;

    /**
     * OK button
     */
    @BindView(R.id.btn_ok)
    Button positiveButton;

    /**
     * receives the entered email address
     */
    private EmailDialogListener mListener;

    /**
     * Creates a new instance of EmailDialog
     *
     * @param listener a listener to handle events
     * @return the newly created dialog
     */
    public static EmailDialog newInstance(EmailDialogListener listener) {
        EmailDialog dialog = new EmailDialog();
        dialog.setListener(listener);
        // Back presses and outside touches do not close the dialog, so only the OK and Cancel
        // handlers end it through dismiss.
        dialog.setCancelable(false);

        return dialog;
    }

    private void setListener(EmailDialogListener listener) {
        this.mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_email, null);
        // Binding fills inputEmail and positiveButton and wires both button clicks; the next line
        // needs inputEmail to be non-null.
        ButterKnife.bind(this, dialogView);

        // The OK button's enabled state comes from the layout until the first edit; from then on,
        // afterTextChanged sets it on every change.
        inputEmail.addTextChangedListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_email_title).setView(dialogView);

        return builder.create();
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        // The listener gets the raw text before the keyboard is hidden and the dialog dismissed.
        // The listener is lost when the dialog is recreated; OK then does nothing.
        if (mListener != null) {
            mListener.onEmailEntered(inputEmail.getText().toString());
        }
        // getSystemService may return null, hence the check. Using the input's window token closes
        // the keyboard that was opened for this field.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputEmail.getWindowToken(), 0);
        }
        dismiss();
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        // Cancel hides the keyboard the same way as OK but never calls the listener.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputEmail.getWindowToken(), 0);
        }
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
        if (s.length() == 0) {
            positiveButton.setEnabled(false);
        } else if (Patterns.EMAIL_ADDRESS.matcher(s.toString()).matches()) {
            positiveButton.setEnabled(true);
        } else {
            positiveButton.setEnabled(false);
        }
    }
}
