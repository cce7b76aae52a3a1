/*
 * Lets the operator change a cashless tag's status and optionally set a new four-character PIN in
 * a non-cancelable dialog. newInstance places the CashlessTag in the arguments; onCreate reads it
 * and seeds selectedStatus from the tag's status. onCreateDialog shows the UID, fills the status
 * spinner and keeps selectedStatus in step with the selection. The change-PIN button toggles
 * pinEntryShown, which shows or hides the two PIN fields and decides whether afterTextChanged
 * controls the save button. On save the host Activity is told only when the status changed or PIN
 * entry is open, and the host must implement both listener interfaces.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.CashlessTagStatus;
import com.garbevia.bestring.listeners.cashless.CancelDialogListener;
import com.garbevia.bestring.models.cashlessapp.CashlessTag;

public class EditWristbandDialog extends DialogFragment implements TextWatcher
{
	/**
	 * pin is the PIN field's text; closing PIN entry clears it to empty.
	 */
	public interface EditWristbandDialogListener
	{
		void onSaveWristbandClick(CashlessTagStatus cashlessTagStatus, String pin);
	}

	private CancelDialogListener mCancelListener;
	private EditWristbandDialogListener mListener;

	@BindView(R.id.uid)
	TextView uidView;

	@BindView(R.id.status)
	Spinner statusSpinner;

	@BindView(R.id.btn_change_pin)
	Button changePinButton;

	@BindView(R.id.pin)
	EditText inputPin;

	@BindView(R.id.confirm_pin)
	EditText inputConfirmPin;

	@BindView(R.id.btn_ok)
	Button saveButton;

	/**
	 * Read from the arguments; its status is the baseline that onSaveClick compares against.
	 */
	private CashlessTag cashlessTag;
	/**
	 * Current spinner choice, starting as the tag's own status.
	 */
	private CashlessTagStatus selectedStatus;
	/**
	 * Defaults to false, so the first change-PIN click opens PIN entry.
	 */
	private boolean pinEntryShown;

	public static EditWristbandDialog newInstance(CashlessTag cashlessTag)
	{
		EditWristbandDialog d = new EditWristbandDialog();
		d.setCancelable(false);
		Bundle args = new Bundle();
		args.putParcelable("cashless_tag", cashlessTag);
		d.setArguments(args);
		return d;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		cashlessTag = getArguments().getParcelable("cashless_tag");
		selectedStatus = cashlessTag.getStatus();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_wristband, null);
		ButterKnife.bind(this, v);

		uidView.setText(cashlessTag.getUid());
		// Both PIN fields share this dialog as watcher, so editing either one re-runs the PIN
		// check.
		inputPin.addTextChangedListener(this);
		inputConfirmPin.addTextChangedListener(this);

		// The array order fixes the spinner positions; the switch below and onItemSelected both
		// rely on AVAILABLE at 0, IN_USE at 1, DISABLED at 2 and ACTIVATED at 3.
		CashlessTagStatus[] statuses = {CashlessTagStatus.AVAILABLE, CashlessTagStatus.IN_USE, CashlessTagStatus.DISABLED, CashlessTagStatus.ACTIVATED};
		statusSpinner.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_dialog_spinner, statuses));

		// Puts the spinner on the tag's current status before the listener is attached.
		switch(selectedStatus)
		{
			case AVAILABLE:
				statusSpinner.setSelection(0);
				break;
			case IN_USE:
				statusSpinner.setSelection(1);
				break;
			case DISABLED:
				statusSpinner.setSelection(2);
				break;
			case ACTIVATED:
				statusSpinner.setSelection(3);
				break;
		}

		statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Maps a position back through the same array; position 2 sets DISABLED.
				selectedStatus = statuses[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(v).setTitle(R.string.dlg_title_edit_patron);

		// Create the AlertDialog object and return it
		Dialog dialog = builder.create();
		// The keyboard stays hidden when the dialog opens; onChangePinClick shows it only on
		// request.
		if(dialog.getWindow() != null)
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mListener = (EditWristbandDialogListener) activity;
		mCancelListener = (CancelDialogListener) activity;
	}

	@OnClick(R.id.btn_change_pin)
	void onChangePinClick()
	{
		// Fetched on each click; when null, the keyboard calls are skipped and the toggle still
		// happens.
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

		if(pinEntryShown == false)
		{
			// show pin entry
			pinEntryShown = true;
			inputPin.setVisibility(View.VISIBLE);
			inputConfirmPin.setVisibility(View.VISIBLE);
			// Opening PIN entry disables save until afterTextChanged sees two matching
			// four-character PINs.
			saveButton.setEnabled(false);
			changePinButton.setText(R.string.btn_do_not_change_pin);

			inputPin.requestFocus();
			if(inputMethodManager != null)
				inputMethodManager.showSoftInput(inputPin, 0);
		}
		else
		{
			// hide pin entry
			pinEntryShown = false;
			inputPin.setVisibility(View.GONE);
			inputConfirmPin.setVisibility(View.GONE);
			// Clearing the text fires afterTextChanged, but pinEntryShown is already false, so the
			// save button is left alone and then re-enabled explicitly below.
			inputPin.setText("");
			inputConfirmPin.setText("");
			saveButton.setEnabled(true);
			changePinButton.setText(R.string.btn_change_pin);

			if(inputMethodManager != null)
				inputMethodManager.hideSoftInputFromWindow(inputPin.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s)
	{
		// While PIN entry is closed, edits do not change the save button.
		if(pinEntryShown)
		{
			// A pair such as 1234 and 1235 is four characters each but differs, so save stays
			// disabled and the confirm field shows the mismatch error; if either field holds three
			// characters, both errors are cleared and save is disabled.
			if(inputPin.getText().length() == 4 && inputConfirmPin.getText().length() == 4)
			{
				if(inputPin.getText().toString().equals(inputConfirmPin.getText().toString()))
				{
					saveButton.setEnabled(true);
				}
				else
				{
					saveButton.setEnabled(false);
					inputConfirmPin.setError(getActivity().getString(R.string.error_pin_mismatch));
				}
			}
			else
			{
				saveButton.setEnabled(false);
				inputPin.setError(null);
				inputConfirmPin.setError(null);
			}
		}
	}

	@OnClick(R.id.btn_ok)
	void onSaveClick()
	{
		// The keyboard is hidden before dismiss, while the PIN field still belongs to the dialog's
		// window.
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		if(inputMethodManager != null)
			inputMethodManager.hideSoftInputFromWindow(inputPin.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		dismiss();

		//noinspection ConstantConditions
		if(cashlessTag.getStatus() != selectedStatus || pinEntryShown)
			mListener.onSaveWristbandClick(selectedStatus, inputPin.getText().toString());
	}

	@OnClick(R.id.btn_cancel)
	void onCancelClick()
	{
		// Hides the keyboard the same way as save, then tells the host about the cancel.
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		if(inputMethodManager != null)
			inputMethodManager.hideSoftInputFromWindow(inputPin.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		dismiss();
		mCancelListener.onDialogCancel();
	}
}
