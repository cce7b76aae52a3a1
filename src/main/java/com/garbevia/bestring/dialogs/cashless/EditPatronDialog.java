/*
 * Shows a non-cancelable form for a patron's name, email, phone, emergency contact and allergies,
 * prefilled from the Patron given to newInstance. newInstance stores the Patron in the arguments
 * bundle and onCreate reads it back. onCreateDialog then inflates the layout, binds the views with
 * ButterKnife, fills the fields and wires validation. The save button is enabled only while first
 * name, last name and a well-formed email are present; validateFields runs once after prefilling
 * and again after each edit to those three fields. The host Activity must implement both listener
 * interfaces, because onAttach casts it to each, and save and cancel report through them after
 * dismissing.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.listeners.cashless.CancelDialogListener;
import com.garbevia.bestring.models.cashlessapp.Patron;

public class EditPatronDialog extends DialogFragment implements TextWatcher
{
	/**
	 * Receives the cancel notification; taken from the host Activity in onAttach.
	 */
	private CancelDialogListener mCancelListener;
	private EditPatronDialogListener mListener;
	/**
	 * Implemented by the host Activity to receive the edited values; every string except the email
	 * is trimmed before it is passed on.
	 */
	public interface EditPatronDialogListener
	{
		void onSavePatronClick(String firstName, String lastName, String email, String phone, String emergencyContactName, String emergencyContactPhone, String allergies);
	}

	/**
	 * Non-cancelable, so a back press or a touch outside cannot close the dialog and the two
	 * buttons are the only way out; the patron travels in the arguments so it survives the
	 * fragment being recreated.
	 */
	public static EditPatronDialog newInstance(Patron patron)
	{
		EditPatronDialog dialogFragment = new EditPatronDialog();
		dialogFragment.setCancelable(false);
		Bundle bundle = new Bundle();
		bundle.putParcelable("patron", patron);
		dialogFragment.setArguments(bundle);
		return dialogFragment;
	}

	@BindView(R.id.first_name) EditText inputFirstName;
	@BindView(R.id.last_name) EditText inputLastName;
	@BindView(R.id.email) EditText inputEmail;
	@BindView(R.id.phone) EditText inputPhone;
	@BindView(R.id.emergency_contact_name) EditText inputEmergencyContactName;
	@BindView(R.id.emergency_contact_phone) EditText inputEmergencyContactPhone;
	@BindView(R.id.allergies) EditText inputAllergies;
	@BindView(R.id.btn_ok) Button btnSave;

	/**
	 * Read from the arguments in onCreate; when null, no field is prefilled.
	 */
	private Patron patron;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Relies on newInstance having set the arguments bundle.
		patron = getArguments().getParcelable("patron");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Inflated with a null parent because the AlertDialog supplies the container through
		// setView.
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_patron, null);
		// Must run before any bound field is used below; it fills the @BindView fields and
		// connects the two @OnClick handlers.
		ButterKnife.bind(this, v);

		// if patron is not null then set the initial values in the input fields
		if(patron != null)
		{
			// Each field is set only when its value is non-null, so a missing detail leaves that
			// input as the layout defines it.
			if(patron.getFirstName() != null)
				inputFirstName.setText(patron.getFirstName());
			if(patron.getLastName() != null)
				inputLastName.setText(patron.getLastName());
			if(patron.getEmail() != null)
				inputEmail.setText(patron.getEmail());
			if(patron.getPhone() != null)
				inputPhone.setText(patron.getPhone());
			if(patron.getEmergencyContactName() != null)
				inputEmergencyContactName.setText(patron.getEmergencyContactName());
			if(patron.getEmergencyContactPhone() != null)
				inputEmergencyContactPhone.setText(patron.getEmergencyContactPhone());
			if(patron.getAllergies() != null)
				inputAllergies.setText(patron.getAllergies());
		}

		// Called explicitly because the watchers are attached only afterwards; a patron with both
		// names but no email starts with save disabled.
		validateFields();

		// register text changed listeners
		inputFirstName.addTextChangedListener(this);
		// Only these three inputs take part in validation, so the others need no watcher.
		inputLastName.addTextChangedListener(this);
		inputEmail.addTextChangedListener(this);

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(v).setTitle(R.string.dlg_title_edit_patron);

		// Create the AlertDialog object and return it
		Dialog dialog = builder.create();
		// getWindow may be null; when it is present, the keyboard stays hidden when the dialog
		// opens.
		if(dialog.getWindow() != null)
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		return dialog;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Each cast throws ClassCastException if the Activity does not implement that interface.
		mListener = (EditPatronDialogListener) activity;
		mCancelListener = (CancelDialogListener) activity;
	}

	@OnClick(R.id.btn_ok)
	void onOKClick()
	{
		// Reached only while validateFields has enabled the button; all seven values are read here
		// and passed to the listener in one call.
		String firstName = inputFirstName.getText().toString().trim();
		String lastName = inputLastName.getText().toString().trim();
		String email = inputEmail.getText().toString();
		String phone = inputPhone.getText().toString().trim();
		String emergencyContactName = inputEmergencyContactName.getText().toString().trim();
		String emergencyContactPhone = inputEmergencyContactPhone.getText().toString().trim();
		String allergies = inputAllergies.getText().toString().trim();

		// Dismisses before notifying, so the listener runs with the dialog already closing.
		dismiss();
		mListener.onSavePatronClick(firstName, lastName, email, phone, emergencyContactName, emergencyContactPhone, allergies);
	}

	@OnClick(R.id.btn_cancel)
	void onCancelClick()
	{
		dismiss();
		mCancelListener.onDialogCancel();
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

	/**
	 * Fires after any change to the three watched fields; the other two TextWatcher callbacks do
	 * nothing.
	 */
	@Override
	public void afterTextChanged(Editable editable)
	{
		validateFields();
	}

	private void validateFields()
	{
		// The && chain stops at the first empty field; an email field holding just a name has
		// non-zero length but fails the pattern, so save stays disabled.
		if(inputFirstName.getText().length() > 0 && inputLastName.getText().length() > 0 && inputEmail.getText().length() > 0 && Patterns.EMAIL_ADDRESS.matcher(inputEmail.getText().toString()).matches())
			btnSave.setEnabled(true);
		else
			btnSave.setEnabled(false);
	}
}
