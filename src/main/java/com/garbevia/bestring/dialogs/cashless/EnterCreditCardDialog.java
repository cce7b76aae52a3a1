/*
 * Collects a payment card in one of two modes chosen by the radio group: a swipe on the EMV
 * reader, or card details typed into the form. onResume starts the reader and registers a
 * broadcast receiver. Card-read broadcasts pass through getEMVSwipeReceiver to validateTracks,
 * which fills the form and enables the CVV field. The processing flag controls the receiver:
 * manual mode sets it, so broadcasts are ignored. Text watchers keep the Continue button in step
 * with the inputs. onContinueClick sends either the swipe data or a newly encrypted
 * CreditCardInfo, plus the CVV, to the host activity.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bbpos.bbdevice.BBDeviceController;
import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.CreditCardEntryType;
import com.garbevia.bestring.enums.CreditCardValidationResult;
import com.garbevia.bestring.listeners.cashless.CancelDialogListener;
import com.garbevia.bestring.models.EmvSwipeData;
import com.garbevia.bestring.models.cashlessapp.CreditCardInfo;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.CreditCardUtils;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.tools.devices.FCSDeviceManager;

import java.io.Serializable;
import java.util.Map;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

public class EnterCreditCardDialog extends DialogFragment implements TextWatcher, RadioGroup.OnCheckedChangeListener
{
    private static final String TAG = EnterCreditCardDialog.class.getCanonicalName();

    @BindView(R.id.cc_number)
    EditText inputCCNumber;
    @BindView(R.id.cc_first_name)
    EditText inputFirstName;
    @BindView(R.id.cc_last_name)
    EditText inputLastName;
    @BindView(R.id.cc_exp_month)
    EditText inputExpMonth;
    @BindView(R.id.cc_exp_year)
    EditText inputExpYear;
    @BindView(R.id.cc_cvv)
    EditText inputCVV;
    @BindView(R.id.btn_ok)
    Button btnContinue;
    @BindView(R.id.radio_group)
    RadioGroup radioGroup;
    @BindView(R.id.cc_icon)
    ImageView ccIcon;

    /**
     * When true, onReceive ignores reader broadcasts. Manual mode sets it; swipe mode, a valid
     * swipe and the error dialog's button clear it.
     */
    private boolean processing;
    /**
     * Result of the card-number watcher, read by afterTextChanged in manual mode.
     */
    private boolean validCCNumber;
    private EnterCreditCardDialogListener mListener;
    private CancelDialogListener mCancelListener;
    /**
     * In swipe mode, onContinueClick sends this first when it is non-null; validateTracks clears
     * it.
     */
    private CreditCardInfo creditCardInfo;
    /**
     * Last swipe that passed validateTracks; cleared when switching to manual mode.
     */
    private EmvSwipeData emvSwipeData;
    /**
     * Held from onResume to onPause so the same instance can be unregistered. It is nulled
     * afterwards, so a later onPause skips the unregister.
     */
    private BroadcastReceiver emvSwipeReceiver;

    /**
     * Not cancelable, so back presses and outside taps do not dismiss it; only the Continue and
     * Cancel buttons close it.
     */
    public static EnterCreditCardDialog newInstance()
    {
        EnterCreditCardDialog dialog = new EnterCreditCardDialog();
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Implemented by the host activity. The two overloads carry either typed or swiped card data,
     * and the second argument is the CVV text.
     */
    public interface EnterCreditCardDialogListener
    {
        void onCardEntered(CreditCardInfo creditCardInfo, String passPhrase);

        void onCardEntered(EmvSwipeData emvSwipeData, String passPhrase);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Binding here fills the @BindView fields before any listener below is attached to them.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_enter_credit_card, null);
        ButterKnife.bind(this, view);

        inputCCNumber.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Needs at least 13 characters before the number check runs. isValidNumber also
                // sets the brand icon, so the icon only changes once 13 characters are reached.
                // In manual mode this watcher also re-evaluates the Continue button.
                validCCNumber = (inputCCNumber.getText().length() >= 13 && isValidNumber(inputCCNumber.getText().toString()));
                // The icon is reset here too, because a number under 13 characters skips
                // isValidNumber and would otherwise keep the last brand icon.
                if(!validCCNumber)
                    ccIcon.setImageResource(R.drawable.ic_credit_card);
                // Only in manual mode does a number change feed the shared button check; in swipe
                // mode the button follows the other fields.
                if(radioGroup.getCheckedRadioButtonId() != R.id.option_swipe)
                    EnterCreditCardDialog.this.afterTextChanged(s);
            }
        });

        // All other fields share this fragment's own afterTextChanged, which re-checks the whole
        // form on each edit.
        inputFirstName.addTextChangedListener(this);
        inputLastName.addTextChangedListener(this);
        inputExpMonth.addTextChangedListener(this);
        inputExpYear.addTextChangedListener(this);
        inputCVV.addTextChangedListener(this);
        radioGroup.setOnCheckedChangeListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view)
                .setTitle(R.string.dlg_title_open_loop_cc);

        AlertDialog dialog = builder.create();

        // Keeps the keyboard hidden when the dialog opens; onCheckedChanged and validateTracks
        // show it only when a field needs typing.
        if(dialog.getWindow() != null)
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return dialog;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host activity must implement both listener interfaces, or these casts throw
        // ClassCastException when the dialog attaches.
        mListener = (EnterCreditCardDialogListener) activity;
        mCancelListener = (CancelDialogListener) activity;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Pairs with onPause, which stops the reader and unregisters the receiver registered
        // below.
        FCSDeviceManager.refresh(false);
        FCSDeviceManager.startEmvSwipeReader();

        emvSwipeReceiver = getEMVSwipeReceiver();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within the app.
        ContextCompat.registerReceiver(getActivity(), emvSwipeReceiver, new IntentFilter("com.garbevia.tools.device.EMV_SWIPE_CREDIT_CARD_READ"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        FCSDeviceManager.stopEMVReader();

        if (emvSwipeReceiver != null)
        {
            getActivity().unregisterReceiver(emvSwipeReceiver);
            emvSwipeReceiver = null;
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btn_ok)
    void onContinueClick()
    {
        // Swipe mode sends the stored card, checking creditCardInfo before emvSwipeData. If
        // neither is set, the click does nothing and the dialog stays open.
        if(radioGroup.getCheckedRadioButtonId() == R.id.option_swipe)
        {
            if(creditCardInfo != null)
            {
                dismiss();
                mListener.onCardEntered(creditCardInfo, inputCVV.getText().toString());
            }
            else if(emvSwipeData != null)
            {
                dismiss();
                mListener.onCardEntered(emvSwipeData, inputCVV.getText().toString());
            }
        }
        else
        {
            try
            {
                // In manual mode, the number and expiry are encrypted with the key set read from
                // the "keys" resources, while the names, first six and last four stay plain.
                Crypter crypter = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));

                CreditCardInfo creditCardInfo = new CreditCardInfo();
                creditCardInfo.setEncryptedNumber(crypter.encrypt(inputCCNumber.getText().toString()));

                // Continue is only enabled once validCCNumber holds, which needs at least 13
                // characters, so both substrings stay in range. For a 16-digit number, len is 16
                // and the last four is substring(12, 16).
                int len = inputCCNumber.getText().toString().length();
                creditCardInfo.setLastFour(inputCCNumber.getText().toString().substring(len - 4, len));

                creditCardInfo.setFirstSix(inputCCNumber.getText().toString().substring(0, 6));

                creditCardInfo.setEncryptedExpirationMonth(crypter.encrypt(inputExpMonth.getText().toString()));
                creditCardInfo.setEncryptedExpirationYear(crypter.encrypt(inputExpYear.getText().toString()));

                creditCardInfo.setFirstName(inputFirstName.getText().toString());
                creditCardInfo.setLastName(inputLastName.getText().toString());

                creditCardInfo.setType(CreditCardUtils.getCreditCardType(inputCCNumber.getText().toString()));

                creditCardInfo.setEntryType(CreditCardEntryType.CREDIT_MANUAL);

                dismiss();
                mListener.onCardEntered(creditCardInfo, inputCVV.getText().toString());
            }
            catch (KeyczarException e)
            {
                // On encryption failure the error is only logged; the dialog stays open and no
                // callback fires.
                Log.e(TAG, "Unable to encrypt credit card info", e);
            }
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btn_cancel)
    void onCancelClick()
    {
        dismiss();
        // Cancel reports through CancelDialogListener, not through the entry listener.
        mCancelListener.onDialogCancel();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // In swipe mode, s is whichever field just changed, and only its length counts: typing
        // "12" in the CVV disables Continue, and "123" enables it.
        if(radioGroup.getCheckedRadioButtonId() == R.id.option_swipe)
        {
            if(s.length() >= 3)
                btnContinue.setEnabled(true);
            else
                btnContinue.setEnabled(false);
        }
        else
        {
            // Manual mode needs every check to pass: a valid number, non-blank names, a
            // two-character month and year, a CVV of at least three characters, and an expiry that
            // CreditCardUtils rates VALID. For example, month "07" with year "1" still fails on
            // length.
            if(validCCNumber
                    && inputFirstName.getText().toString().trim().length() > 0
                    && inputLastName.getText().toString().trim().length() > 0
                    && inputExpMonth.length() == 2
                    && inputExpYear.length() == 2
                    && inputCVV.length() >= 3
                    && CreditCardUtils.isExpirationDateValid(inputExpMonth.getText().toString(), inputExpYear.getText().toString()) == CreditCardValidationResult.VALID)
                btnContinue.setEnabled(true);
            else
                btnContinue.setEnabled(false);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Switching to swipe clears and disables every input, and clears processing so the
        // receiver handles the next card. validateTracks re-enables only the CVV later.
        if(group.getCheckedRadioButtonId() == R.id.option_swipe)
        {
            resetInputs(false);

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputCCNumber.requestFocus();
            ccIcon.setImageResource(R.drawable.ic_credit_card);
            imm.hideSoftInputFromWindow(inputCCNumber.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            processing = false;
        }
        else
        {
            // Dropping any swiped card means a later switch back to swipe mode starts with nothing
            // pending.
            creditCardInfo = null;
            emvSwipeData = null;

            resetInputs(true);

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputCCNumber.requestFocus();
            ccIcon.setImageResource(R.drawable.ic_credit_card);
            imm.showSoftInput(inputCCNumber, 0);

            processing = true;
        }
    }

    /**
     * Continue is disabled first. Each setText("") then fires the field watchers, and through the
     * number watcher this clears validCCNumber and resets the card icon.
     */
    private void resetInputs(boolean enabled)
    {
        btnContinue.setEnabled(false);

        inputCCNumber.setEnabled(enabled);
        inputCCNumber.setText("");

        inputFirstName.setEnabled(enabled);
        inputFirstName.setText("");

        inputLastName.setEnabled(enabled);
        inputLastName.setText("");

        inputExpMonth.setEnabled(enabled);
        inputExpMonth.setText("");

        inputExpYear.setEnabled(enabled);
        inputExpYear.setText("");

        inputCVV.setEnabled(enabled);
        inputCVV.setText("");
    }

    private BroadcastReceiver getEMVSwipeReceiver()
    {
        return new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Broadcasts that arrive while processing is set are dropped entirely.
                if(!processing)
                {
                    BBDeviceController.CheckCardResult result = (BBDeviceController.CheckCardResult) intent.getSerializableExtra("com.garbevia.tools.device.EMV_SWIPE_RESULT");

                    Serializable obj = intent.getSerializableExtra("com.garbevia.tools.device.EMV_SWIPE_CREDIT_CARD_DATA");
                    Map<String, String> data = null;

                    try
                    {
                        // If the data extra is not a Map, the cast fails and is logged, data stays
                        // null, and the MSR branch is skipped.
                        if(obj != null)
                            data = (Map<String, String>) obj;
                    }
                    catch (ClassCastException e)
                    {
                        Log.e(TAG, "Unable to cast the C2X Walker answer", e);
                    }

                    // Only an MSR result with data is validated. BAD_SWIPE shows an error dialog,
                    // and any other result is ignored.
                    if(result == BBDeviceController.CheckCardResult.MSR && data != null)
                    {
                        EmvSwipeData swipeData = new EmvSwipeData(data);
                        validateTracks(swipeData);
                    }
                    else if(result == BBDeviceController.CheckCardResult.BAD_SWIPE)
                    {
                        DialogHelper.showCreditCardErrorDialog(getActivity(), CreditCardValidationResult.BAD_SWIPE, ccErrorDialogDismissListener);
                    }
                }
            }
        };
    }

    protected void validateTracks(EmvSwipeData emvSwipeData)
    {
        // On VALID, fills the form from the swipe, stores it as the pending card and opens the CVV
        // for typing. Otherwise it shows the validation error dialog, whose button clears
        // processing and calls startEmvSwipeReader.
        CreditCardValidationResult validationResult = CreditCardUtils.validateWalkerC2XData(emvSwipeData);
        if(validationResult == CreditCardValidationResult.VALID)
        {
            this.creditCardInfo = null;
            inputCCNumber.setText(emvSwipeData.getMaskedPAN());

            // Cardholder name is given as LAST/FIRST
            String name = emvSwipeData.getCardholderName().trim();
            // Splits at the first slash: "DOE/JANE" gives first name "JANE" and last name "DOE".
            // With no slash, or a slash at index 0, the whole trimmed name becomes the first name
            // and the last name is empty.
            int index = name.indexOf("/");
            if(index > 0)
            {
                emvSwipeData.setFirstName(name.substring(index + 1));
                emvSwipeData.setLastName(name.substring(0, index));
            }
            else
            {
                emvSwipeData.setFirstName(name);
                emvSwipeData.setLastName("");
            }

            inputFirstName.setText(emvSwipeData.getFirstName());
            inputLastName.setText(emvSwipeData.getLastName());

            inputExpMonth.setText(emvSwipeData.getExpiryMonth());
            inputExpYear.setText(emvSwipeData.getExpiryYear());

            this.emvSwipeData = emvSwipeData;

            ccIcon.setImageResource(emvSwipeData.getType().getIconResourceId());

            // The CVV is the only field re-enabled here, since resetInputs(false) disabled all of
            // them on entering swipe mode.
            inputCVV.setEnabled(true);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputCVV.requestFocus();
            imm.showSoftInput(inputCVV, 0);
            processing = false;
            // Calls startEmvSwipeReader again, as onResume and the error dialog's button do.
            FCSDeviceManager.startEmvSwipeReader();
        }
        else
        {
            DialogHelper.showCreditCardErrorDialog(getActivity(), validationResult, ccErrorDialogDismissListener);
        }
    }

    /**
     * Sets the brand icon as a side effect. A number that passes the check but matches none of the
     * four listed brands gets the generic icon.
     */
    private boolean isValidNumber(String number)
    {
        boolean valid = CreditCardUtils.isNumberValid(number);
        if(valid)
        {
            switch (CreditCardUtils.getCreditCardType(number))
            {
                case AMERICAN_EXPRESS:
                    ccIcon.setImageResource(R.drawable.ic_amex);
                    break;
                case VISA:
                    ccIcon.setImageResource(R.drawable.ic_visa);
                    break;
                case MASTER_CARD:
                    ccIcon.setImageResource(R.drawable.ic_mastercard);
                    break;
                case DISCOVER:
                    ccIcon.setImageResource(R.drawable.ic_discover);
                    break;
                default:
                    ccIcon.setImageResource(R.drawable.ic_credit_card);
                    break;
            }
        }
        else
        {
            ccIcon.setImageResource(R.drawable.ic_credit_card);
        }

        return valid;
    }

    /**
     * Shared by both error paths: clearing processing and calling startEmvSwipeReader lets the
     * receiver handle the next broadcast after the error is closed.
     */
    DialogInterface.OnClickListener ccErrorDialogDismissListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            processing = false;
            FCSDeviceManager.startEmvSwipeReader();
        }
    };
}
