/*
 * Takes a card number, cardholder name and expiry by hand, validates them, and gives the host
 * activity a CreditCardInfo whose number, name and expiry are encrypted with Keyczar. The fragment
 * is itself the TextWatcher for all four fields and enables OK only when each has a plausible
 * length. onOKClick then runs the number check, the expiry check and the encryption in that order,
 * and shows a toast on the first failed check. The host must implement
 * CreditCardEntryDialogListener, since onAttach casts it. It is told of either a finished entry or
 * a cancel, in both cases after the dialog is dismissed.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.CreditCardEntryType;
import com.garbevia.bestring.enums.CreditCardValidationResult;
import com.garbevia.bestring.models.CreditCardInfo;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.CreditCardUtils;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

public class CreditCardEntryDialog extends DialogFragment implements TextWatcher  {

    /**
     * The fully qualified class name, used as the log tag.
     */
    public static final String TAG = CreditCardEntryDialog.class.getName();
    @BindView(R.id.card_number)
    EditText cardNumberInput;
    @BindView(R.id.cardholder_name)
    EditText cardholderNameInput;
    @BindView(R.id.expiration_month)
    EditText expirationMonthInput;
    @BindView(R.id.expiration_year)
    EditText expirationYearInput;
    @BindView(R.id.btn_ok)
    Button positiveButton;

    private CreditCardEntryDialogListener mListener;

    public static CreditCardEntryDialog newInstance() {
        CreditCardEntryDialog dialog = new CreditCardEntryDialog();
        dialog.setCancelable(false);
        return dialog;
    }

    public interface CreditCardEntryDialogListener {
        void onCreditCardEntered(CreditCardInfo cardInfo);
        void onCreditCardEntryCancelled();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View entryView = inflater.inflate(R.layout.dialog_credit_card_entry, null);
        ButterKnife.bind(this, entryView);
        // The same watcher serves all four fields, so afterTextChanged re-checks every field
        // whichever one changed.
        cardNumberInput.addTextChangedListener(this);
        cardNumberInput.requestFocus();
        cardholderNameInput.addTextChangedListener(this);
        expirationMonthInput.addTextChangedListener(this);
        expirationYearInput.addTextChangedListener(this);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.dlg_manual_card_entry_title).setView(entryView);

        return dialogBuilder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (CreditCardEntryDialogListener) activity;
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {

        String cardNumber = cardNumberInput.getText().toString();
        if (CreditCardUtils.isNumberValid(cardNumber)) {

            String expirationMonth = expirationMonthInput.getText().toString();
            String expirationYear = expirationYearInput.getText().toString();
            // Only VALID proceeds; any other validation result shows the expiry error toast.
            if (CreditCardValidationResult.VALID == CreditCardUtils.isExpirationDateValid(expirationMonth, expirationYear)) {

                CreditCardInfo creditCardInfo;
                try {
                    // The crypter is built from the app resources and the key set name "keys".
                    // Every encrypt call below may throw KeyczarException, and the whole block is
                    // caught at once.
                    Crypter crypter = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));
                    creditCardInfo = new CreditCardInfo();
                    creditCardInfo.setNumber(crypter.encrypt(cardNumber));
                    // The first six and last four digits are kept in plain text beside the
                    // encrypted number. OK is only enabled from 13 characters on, so both
                    // substrings fit; for a 16-character entry, the last four are characters 12 to
                    // 15.
                    creditCardInfo.setFirstSix(cardNumber.substring(0, 6));
                    creditCardInfo.setLastFour(cardNumber.substring(cardNumber.length() - 4, cardNumber.length()));
                    creditCardInfo.setCardholderName(crypter.encrypt(cardholderNameInput.getText().toString()));
                    creditCardInfo.setEncryptedExpirationMonth(crypter.encrypt(expirationMonth));
                    creditCardInfo.setEncryptedExpirationYear(crypter.encrypt(expirationYear));
                    creditCardInfo.setEntryType(CreditCardEntryType.CREDIT_MANUAL);
                    // The card type is derived from the unencrypted number.
                    creditCardInfo.setType(CreditCardUtils.getCreditCardType(cardNumber));
                } catch (KeyczarException e) {
                    // When encryption fails the listener is still called, with null, so the host
                    // has to handle a null card.
                    creditCardInfo = null;
                    Log.d(TAG, "Couldn't encrypt the information", e);
                }
                // The dialog is dismissed before the listener is called, both here and on cancel.
                dismiss();
                mListener.onCreditCardEntered(creditCardInfo);
            } else {
                Toast.makeText(getActivity(), R.string.error_invalid_expiration_date,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), R.string.error_invalid_credit_card_number,
                    Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        dismiss();
        mListener.onCreditCardEntryCancelled();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // This is where we will enable or disable the OK button
        // depending on the card info entered
        if (cardNumberInput.getText().length() >= 13
                && cardholderNameInput.getText().length() > 0
                && expirationMonthInput.getText().length() == 2
                && expirationYearInput.getText().length() == 2) {
            // A 16-character number, a one-letter name and two characters each for month and year
            // enable OK; a 12-character number or a one-character month keeps it disabled.
            positiveButton.setEnabled(true);
        } else {
            positiveButton.setEnabled(false);
        }

    }
}
