/*
 * Collects a billing address and a ZIP code in a non-cancelable dialog and passes both texts,
 * untrimmed, to the host Activity. onCreateDialog binds the views and watches both fields.
 * afterTextChanged enables OK only when the address is non-empty and the ZIP has at least four
 * characters. OK and cancel each dismiss first and then call the matching listener that onAttach
 * took from the Activity.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.listeners.cashless.CancelDialogListener;

public class EnterBillingAddressDialog extends DialogFragment implements TextWatcher
{
	private CancelDialogListener mCancelListener;

	@BindView(R.id.cc_address) EditText inputAddress;
	@BindView(R.id.cc_zip_code) EditText inputZipCode;
	@BindView(R.id.btn_ok) Button btnOK;

	private EnterBillingAddressDialogListener mListener;

	public interface EnterBillingAddressDialogListener
	{
		/**
		 * Receives the raw field texts when OK is pressed.
		 */
		void onBillingAddressEntered(String address, String zipCode);
	}

	public static EnterBillingAddressDialog newInstance()
	{
		EnterBillingAddressDialog frag = new EnterBillingAddressDialog();
		// Non-cancelable, so only the OK or cancel button closes the dialog.
		frag.setCancelable(false);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_enter_billing_address, null);
		// Must come before the listener registrations, which use the bound fields.
		ButterKnife.bind(this, v);

		// register text changed listeners
		inputAddress.addTextChangedListener(this);
		inputZipCode.addTextChangedListener(this);

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(v).setTitle(R.string.dlg_title_enter_billing_address);

		// Create the AlertDialog object and return it
		return builder.create();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Each cast throws ClassCastException if the Activity does not implement that interface.
		mListener = (EnterBillingAddressDialogListener) activity;
		mCancelListener = (CancelDialogListener) activity;
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

	@Override
	public void afterTextChanged(Editable editable)
	{
		// A ZIP of 123 has length 3 and keeps OK disabled, while 1234 enables it when the address
		// is non-empty; an address of only spaces counts as non-empty.
		if(inputAddress.getText().toString().isEmpty() || inputZipCode.getText().length() <= 3)
			btnOK.setEnabled(false);
		else
			btnOK.setEnabled(true);
	}

	@OnClick(R.id.btn_ok)
	public void onOKClick()
	{
		// Dismisses first, then reports the two texts exactly as typed.
		dismiss();
		mListener.onBillingAddressEntered(inputAddress.getText().toString(), inputZipCode.getText().toString());
	}

	@OnClick(R.id.btn_cancel)
	void onCancelClick()
	{
		dismiss();
		mCancelListener.onDialogCancel();
	}
}
