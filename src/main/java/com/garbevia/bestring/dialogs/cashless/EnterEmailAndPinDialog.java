/*
 * Asks for an email and a four-digit PIN entered twice, prefilled from a CashlessTag, and returns
 * them with a FlowType to the host activity. newInstance stores the tag and flow type in the
 * arguments, onCreate reads them back, and onCreateDialog prefills the fields. A stored PIN is
 * decrypted with Keyczar when it is not plain digits. One shared text watcher enables OK only when
 * the email matches the email pattern and both PIN fields hold the same four characters.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.cashless.FlowType;
import com.garbevia.bestring.listeners.cashless.CancelDialogListener;
import com.garbevia.bestring.models.cashlessapp.CashlessTag;
import com.garbevia.bestring.utils.AndroidKeyczarReader;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

public class EnterEmailAndPinDialog extends DialogFragment implements TextWatcher
{
    private static final String TAG = EnterEmailAndPinDialog.class.getCanonicalName();

    @BindView(R.id.email) EditText inputEmail;
    @BindView(R.id.pin) EditText inputPin;
    @BindView(R.id.confirm_pin) EditText inputConfirmPin;
    @BindView(R.id.btn_ok)
    Button btnContinue;

    private CashlessTag tag;
    private FlowType flowType;
    private EnterEmailAndPinDialogListener mListener;
    private CancelDialogListener mCancelListener;

    public static EnterEmailAndPinDialog newInstance(CashlessTag tag, FlowType flowType)
    {
        EnterEmailAndPinDialog dialog = new EnterEmailAndPinDialog();

        Bundle args = new Bundle();
        args.putParcelable("cashless_tag", tag);
        args.putSerializable("flow_type", flowType);
        dialog.setArguments(args);
        // Not cancelable, so only OK or Cancel closes the dialog.
        dialog.setCancelable(false);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Expects the arguments set by newInstance; otherwise getArguments returns null and this
        // line throws.
        tag = getArguments().getParcelable("cashless_tag");
        flowType = (FlowType) getArguments().getSerializable("flow_type");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_enter_email_and_pin, null);
        ButterKnife.bind(this, view);

        // Watchers are added before prefilling, so the setText calls below run afterTextChanged
        // and can enable OK at once when the stored values are valid.
        inputEmail.addTextChangedListener(this);
        inputPin.addTextChangedListener(this);
        inputConfirmPin.addTextChangedListener(this);

        if(tag != null && tag.getPatron() != null && tag.getPatron().getEmail() != null)
            inputEmail.setText(tag.getPatron().getEmail());

        if(tag != null && tag.getPin() != null && !tag.getPin().isEmpty())
        {
            // matches requires the whole PIN to be exactly four digits: "1234" is used as is,
            // while "12345" or any other value is treated as ciphertext and decrypted.
            if(tag.getPin().matches("^([0-9]{4})"))
            {
                inputPin.setText(tag.getPin());
                inputConfirmPin.setText(tag.getPin());
            }
            else
            {
                try
                {
                    Crypter crypter = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));
                    String pin = crypter.decrypt(tag.getPin());
                    inputPin.setText(pin);
                    inputConfirmPin.setText(pin);
                }
                catch (KeyczarException e)
                {
                    // If decryption fails, the PIN fields stay empty and OK stays disabled until
                    // the user types a PIN.
                    Log.wtf(TAG, "Unable to decrypt the PIN", e);
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view)
                .setTitle(R.string.msg_enter_email_and_pin);

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mListener = (EnterEmailAndPinDialogListener) activity;
        mCancelListener = (CancelDialogListener) activity;
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btn_ok)
    void onOKClick()
    {
        dismiss();
        // Passes the PIN as plain text, along with the flow type given to newInstance.
        mListener.onEmailAndPinEntered(inputEmail.getText().toString(), inputPin.getText().toString(), flowType);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btn_cancel)
    void onCancelClick()
    {
        dismiss();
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
        String email = inputEmail.getText().toString();
        String pin = inputPin.getText().toString();
        String confirmPin = inputConfirmPin.getText().toString();
        // Errors appear only once all three length conditions are met, so partial input just
        // disables OK without marking any field.
        if(email.length() > 0 && pin.length() == 4 && confirmPin.length() == 4)
        {
            boolean validEmail = Patterns.EMAIL_ADDRESS.matcher(email).matches();
            // For example, PIN "1234" with confirmation "1243" sets the mismatch error on the
            // confirmation field and disables OK.
            boolean validPin = pin.equals(confirmPin);

            if(validEmail && validPin)
            {
                inputEmail.setError(null);
                // The PIN field's error is cleared here but never set; a mismatch is reported only
                // on the confirmation field.
                inputPin.setError(null);
                inputConfirmPin.setError(null);

                btnContinue.setEnabled(true);
            }
            else
            {
                if(!validEmail)
                    inputEmail.setError("Invalid email");
                else
                    inputEmail.setError(null);

                if(!validPin)
                    inputConfirmPin.setError("Confirm Pin does not match");
                else
                    inputConfirmPin.setError(null);

                btnContinue.setEnabled(false);
            }
        }
        else
            btnContinue.setEnabled(false);
    }

    public interface EnterEmailAndPinDialogListener
    {
        void onEmailAndPinEntered(String email, String pin, FlowType flowType);
    }
}
