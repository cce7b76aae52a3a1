/*
 * Shows a dialog that asks for an admin code and checks it against the code passed in at creation.
 * newInstance stores the expected code, a title resource id and a label in the fragment arguments
 * and keeps the listener in a field. onCreateDialog inflates and binds the layout, and a text
 * watcher recolours and enables OK as the user types. On OK, the input is compared again: a match
 * hides the keyboard, notifies the listener and dismisses, while a mismatch leaves the dialog open
 * with an error on the field.
 */
package com.garbevia.bestring.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;

public class AdminCodeEntryDialog extends DialogFragment {

	private static final String ARG_ADMIN_CODE = "adminCode";
	private static final String ARG_TITLE 		 = "title";
	private static final String ARG_LABEL 		 = "label";

	@BindView(R.id.admin_code_entry) EditText adminCodeInput;
	@BindView(R.id.message) TextView message;
	@BindView(R.id.btn_ok) Button okButton;

	/**
	 * Set only through newInstance and not kept in the fragment arguments.
	 */
	private AdminCodeEntryDialogListener mListener;

	public interface AdminCodeEntryDialogListener {
		void onAdminCodeEntered(DialogFragment dialog);
	}

	// Factory method to create a new instance.
	public static AdminCodeEntryDialog newInstance(String adminCode, int title, String label, AdminCodeEntryDialogListener listener) {

		AdminCodeEntryDialog dialog = new AdminCodeEntryDialog();

		Bundle args = new Bundle();
		args.putString(ARG_ADMIN_CODE, adminCode);
		args.putInt(ARG_TITLE, title);
		args.putString(ARG_LABEL, label);
		dialog.setArguments(args);

		// Not cancellable, so the back key or an outside touch does not close it; within this
		// class only Cancel or a correct code dismisses it.
		dialog.setCancelable(false);
		dialog.setListener(listener);

		return dialog;
	}

	private void setListener(AdminCodeEntryDialogListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_admin_code_entry, null);
		// Binding fills adminCodeInput, message and okButton from dialogView and wires the OK and
		// Cancel clicks, so it must come before those fields are used below.
		ButterKnife.bind(this, dialogView);

		message.setText(getString(R.string.dialog_admin_code_entry_message, getArguments().getString(ARG_LABEL)));

		final String adminCode = getArguments().getString(ARG_ADMIN_CODE);

		adminCodeInput.requestFocus();
		adminCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Admin codes are 5 characters long
				if (adminCodeInput.getText().length() == 5) {
					// With expected code "12345", typing "12344" enables OK but turns it red, and
					// "12345" turns it green. Any other length resets it to green and disables it,
					// so once typing starts a stored code of another length can never be
					// confirmed.
					okButton.setEnabled(true);
					if (adminCodeInput.getText().toString().equals(adminCode)) {
						okButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green));
					} else {
						okButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_red));
					}
				} else {
					okButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green));
					okButton.setEnabled(false);
				}
			}
		});

		// Set the layout and title for the dialog
		builder.setView(dialogView)
					 .setTitle(getArguments().getInt(ARG_TITLE));

		// Create the AlertDialog object and return it
		return builder.create();
	}

	@OnClick(R.id.btn_ok)
	void onOKClick() {
		// Make sure code was entered properly
		String adminCode = getArguments().getString(ARG_ADMIN_CODE);
		EditText inputText = adminCodeInput;
		// Checked again here because OK is enabled for any five-character input, including a wrong
		// one.
		if (inputText.getText().toString().equals(adminCode)) {
			hideSoftKeyboard(getActivity());
			// After recreation the field is empty; fall back to a host activity that implements the
			// listener.
			if (mListener == null && getActivity() instanceof AdminCodeEntryDialogListener) {
				mListener = (AdminCodeEntryDialogListener) getActivity();
			}
			if (mListener != null) {
				// The listener runs before dismiss, while the dialog is still showing.
				mListener.onAdminCodeEntered(AdminCodeEntryDialog.this);
			}
			dismiss();
		} else {
			// The dialog stays open so the user can correct the code.
			inputText.setError(getText(R.string.dialog_admin_code_invalid_password));
		}
	}

	@OnClick(R.id.btn_cancel)
	void onCancelClick() {
		hideSoftKeyboard(getActivity());
		dismiss();
	}

	/**
	 * Uses the input field's window token, so adminCodeInput must still be bound when this runs.
	 */
	private void hideSoftKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(adminCodeInput.getWindowToken(), 0);
		}
	}
}
