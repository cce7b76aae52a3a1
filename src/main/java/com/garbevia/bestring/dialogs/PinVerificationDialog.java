/*
 * Shows a non-cancelable dialog that asks for a PIN before a payment goes ahead, showing the
 * amount and tip, plus the service fee when the cart has a positive fee rate. newInstance packs
 * the PIN and amounts into arguments, onCreate reads them back, onCreateDialog inflates and binds
 * the layout, and onAttach takes the host activity as listener. The OK button is enabled once four
 * or more characters are typed. On press, the input is compared with the PIN, either as four plain
 * digits or after Keyczar decryption, and a match is reported through onPinVerified. Cancelling
 * first requires an admin code dialog.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.math.BigDecimal;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

public class PinVerificationDialog extends DialogFragment implements TextWatcher {
    private static final String TAG = PinVerificationDialog.class.getName();

    /**
     * Argument keys shared by newInstance and onCreate; they must match for the values to survive
     * fragment recreation.
     */
    private static final String ARG_PIN = "pin";
    private static final String ARG_AMOUNT = "amount";
    private static final String ARG_TIP = "tip";
    private static final String ARG_SERVICE_FEE = "service_fee";

    /**
     * Either exactly four plain digits or a Keyczar ciphertext; isPinValid tells the two apart by
     * the string's shape.
     */
    private String mPin;
    private BigDecimal mAmount;
    private BigDecimal mTip;
    private BigDecimal mServiceFee;
    /**
     * Set in onAttach from the host activity; onOKClick and the admin-code callback call it
     * without a null check.
     */
    private PinVerificationDialogListener mListener;

    @BindView(R.id.grand_total)
    TextView grandTotalView;
    @BindView(R.id.tip)
    TextView tipView;
    @BindView(R.id.label_service_fee)
    TextView labelServiceFee;
    @BindView(R.id.service_fee)
    TextView serviceFeeView;
    @BindView(R.id.pin)
    EditText pinInput;
    @BindView(R.id.btn_ok)
    Button positiveButton;

    /**
     * The amounts are stored as Serializable so that onCreate can cast them back to BigDecimal.
     * setCancelable(false) stops a back press or an outside touch from dismissing the dialog.
     */
    public static PinVerificationDialog newInstance(String pin, BigDecimal amount, BigDecimal tip, BigDecimal serviceFee) {
        PinVerificationDialog dlg = new PinVerificationDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PIN, pin);
        args.putSerializable(ARG_AMOUNT, amount);
        args.putSerializable(ARG_TIP, tip);
        args.putSerializable(ARG_SERVICE_FEE, serviceFee);
        dlg.setArguments(args);
        dlg.setCancelable(false);
        return dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is non-null only when the fragment was built through newInstance; a
        // fragment constructed directly would throw here.
        mPin = getArguments().getString(ARG_PIN);
        mAmount = (BigDecimal) getArguments().getSerializable(ARG_AMOUNT);
        mTip = (BigDecimal) getArguments().getSerializable(ARG_TIP);
        mServiceFee = (BigDecimal) getArguments().getSerializable(ARG_SERVICE_FEE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView. bind must run before any of the views below are touched.
        View dlgView = getActivity().getLayoutInflater().inflate(R.layout.dialog_pin_verification, null);
        ButterKnife.bind(this, dlgView);

        // Both amounts are formatted in the cart's currency, so ShoppingCart must be set up before
        // the dialog is created.
        grandTotalView.setText(DisplayPriceFormatter.format(mAmount, ShoppingCart.getInstance().getShoppingCartCurrency()));
        tipView.setText(DisplayPriceFormatter.format(mTip, ShoppingCart.getInstance().getShoppingCartCurrency()));
        pinInput.addTextChangedListener(this);
        pinInput.requestFocus();

        // handle service fee rate
        if (ShoppingCart.getInstance().getServiceFeeRate() > 0) {
            // Only a positive rate reveals the label and value; at zero or below they keep
            // whatever visibility the layout gives them. The rate is passed as a format argument
            // to the label string.
            labelServiceFee.setVisibility(View.VISIBLE);
            labelServiceFee.setText(getString(R.string.label_service_fee_rate, ShoppingCart.getInstance().getServiceFeeRate()));

            serviceFeeView.setVisibility(View.VISIBLE);
            serviceFeeView.setText(DisplayPriceFormatter.format(mServiceFee, ShoppingCart.getInstance().getShoppingCartCurrency()));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_pin_verification_title)
                .setView(dlgView);
        Dialog dialog = builder.create();

        if (dialog.getWindow() != null) {
            // Forces the soft keyboard open so the focused PIN field can be typed into at once.
            // The null check covers a dialog that has no window yet.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // An activity that does not implement PinVerificationDialogListener makes this cast throw
        // ClassCastException at attach time.
        mListener = (PinVerificationDialogListener) activity;
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        // Example: a stored "1234" and input "1234" lead to onPinVerified. Any mismatch clears the
        // field and shows a short centred toast, leaving the dialog open for another try.
        if (isPinValid(pinInput.getText().toString())) {
            mListener.onPinVerified(this);
        } else {
            pinInput.setText("");

            Toast toast = Toast.makeText(getActivity(), R.string.err_invalid_pin, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        // Cancelling is gated: the admin code dialog is shown with the menu's admin code. Only its
        // onAdminCodeEntered callback tells the listener that verification was cancelled, and
        // nothing here dismisses this dialog.
        AdminCodeEntryDialog.newInstance(ShoppingCart.getInstance().getMenu().getAdminCode(),
                R.string.dlg_title_admin_code,
                getString(R.string.admin_code),
                new AdminCodeEntryDialog.AdminCodeEntryDialogListener() {
            @Override
            public void onAdminCodeEntered(DialogFragment dialog) {
                mListener.onPinVerificationCancelled(PinVerificationDialog.this);
            }
        }).show(getActivity().getFragmentManager(), "PinVerificationCancelled");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A length check only, not validation: "123" disables OK and "1234" enables it.
        positiveButton.setEnabled(s.length() >= 4);
    }

    private boolean isPinValid(String enteredPin) {
        // matches() needs the whole string to fit, so only a PIN of exactly four digits is
        // compared directly. "12345" or any other form is treated as ciphertext.
        if (mPin.matches("^([0-9]{4})")) {
            return mPin.equals(enteredPin);
        }

        try {
            // The key set is read from resources under "keys" each time a PIN is checked.
            Crypter crypter = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));

            return enteredPin.equals(crypter.decrypt(mPin));
        } catch (KeyczarException e) {
            Log.e(TAG, "Unable to decrypt the cashless tag pin", e);
        }

        return false;
    }

    /**
     * Implemented by the host activity. onPinVerified follows a matching PIN, and
     * onPinVerificationCancelled follows the admin code dialog's callback.
     */
    public interface PinVerificationDialogListener {
        void onPinVerified(DialogFragment dialog);
        void onPinVerificationCancelled(DialogFragment dialog);
    }
}
