/*
 * Asks how the customer wants a receipt for a payment that has already been taken, and reports the
 * choice to the host activity. The payment arrives as a Parcelable argument and is read in
 * onCreate. onCreateDialog then builds the view, preselects an option from the menu's
 * ReceiptOptions and wires the listeners. Every change of radio choice or email text goes through
 * updatePositiveButtonStatus, so OK is enabled only for a non-email choice or a well-formed
 * address. onAttach must have stored the listener before any button is pressed. OK reports once
 * and dismisses; cancel first goes through the admin code dialog.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.ReceiptOptions;
import com.garbevia.bestring.models.ShoppingCart;

/**
 * The receipt choice of TipDialog without the tip, for payments taken while tips are off: no
 * receipt, print or email. The host activity must implement ReceiptOptionsDialogListener.
 */
public class ReceiptOptionsDialog extends DialogFragment {

    private static final String ARG_PAYMENT = "payment";

    private ReceiptOptionsDialogListener mListener;
    private OrderPayment mPayment;

    private RadioButton optionPrint;
    private RadioButton optionEmail;
    private EditText emailAddressInput;
    private Button positiveButton;

    /**
     * Exactly one positive callback fires per confirmation, chosen by whether email was selected.
     */
    public interface ReceiptOptionsDialogListener {
        void onReceiptOptionsPositiveClick(String email);

        void onReceiptOptionsPositiveClick(boolean printReceipt);

        void onReceiptOptionsCancelled();
    }

    public static ReceiptOptionsDialog newInstance(OrderPayment payment) {
        ReceiptOptionsDialog dialog = new ReceiptOptionsDialog();
        // The dialog is not cancelable, so back or an outside tap cannot close it. Only OK or the
        // cancel button ends it.
        dialog.setCancelable(false);
        Bundle args = new Bundle();
        args.putParcelable(ARG_PAYMENT, payment);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The payment is read in onCreate, so mPayment is set before onCreateDialog uses its
        // email.
        mPayment = getArguments().getParcelable(ARG_PAYMENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_receipt_options, null);
        RadioGroup printOptionsRadioGroup = view.findViewById(R.id.print_options);
        RadioButton optionNoReceipt = view.findViewById(R.id.option_no_receipt);
        optionPrint = view.findViewById(R.id.option_print);
        optionEmail = view.findViewById(R.id.option_email);
        emailAddressInput = view.findViewById(R.id.email_address_input);
        positiveButton = view.findViewById(R.id.btn_ok);

        // Prefills the address the payment already carries. The TextWatcher is added only after
        // this, so the prefill does not trigger it; the explicit updatePositiveButtonStatus call
        // below covers the starting state.
        if (mPayment.getEmail() != null) {
            emailAddressInput.setText(mPayment.getEmail());
        }
        emailAddressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePositiveButtonStatus();
            }
        });

        ReceiptOptions receiptOptions = ShoppingCart.getInstance().getMenu().getReceiptOptions();
        // The same flag hides the print option and decides the PRINT default below.
        boolean isPrintAvailable = TipDialog.isPrintAvailable(getActivity(), mPayment, receiptOptions);
        optionPrint.setVisibility(isPrintAvailable ? View.VISIBLE : View.GONE);

        // A PRINT default falls back to no receipt when printing is unavailable. Any type not
        // listed leaves nothing checked, and OK then reports printReceipt as false.
        switch (receiptOptions.getDefaultReceiptType()) {
            case NO_RECEIPT:
                optionNoReceipt.setChecked(true);
                break;
            case EMAIL:
                optionEmail.setChecked(true);
                break;
            case PRINT:
                if (isPrintAvailable) {
                    optionPrint.setChecked(true);
                } else {
                    optionNoReceipt.setChecked(true);
                }
                break;
            default:
                break;
        }
        // The radio group listener is attached afterwards, so the checks made above never reach
        // it. That is why field visibility and the OK state are set by hand here.
        emailAddressInput.setVisibility(optionEmail.isChecked() ? View.VISIBLE : View.GONE);
        updatePositiveButtonStatus();

        printOptionsRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.option_email) {
                emailAddressInput.setVisibility(View.VISIBLE);
                emailAddressInput.requestFocus();
            } else {
                emailAddressInput.setVisibility(View.GONE);
                // Leaving the email option also closes any keyboard the email field opened.
                hideSoftKeyboard();
            }
            updatePositiveButtonStatus();
        });

        positiveButton.setOnClickListener(v -> {
            hideSoftKeyboard();
            // With email checked, the text goes out as typed, which the enabled state of OK
            // guarantees matches Patterns.EMAIL_ADDRESS. Otherwise printReceipt is true only when
            // print is checked.
            if (optionEmail.isChecked()) {
                mListener.onReceiptOptionsPositiveClick(emailAddressInput.getText().toString());
            } else {
                mListener.onReceiptOptionsPositiveClick(optionPrint.isChecked());
            }
            dismiss();
        });

        // Cancelling the payment needs the admin code, as in TipDialog.
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> AdminCodeEntryDialog.newInstance(
                ShoppingCart.getInstance().getMenu().getAdminCode(),
                R.string.dlg_title_admin_code,
                getString(R.string.admin_code), fragment -> {
                    // This runs in the admin dialog's callback. The keyboard is closed and this
                    // dialog dismissed before the host is told of the cancel.
                    hideSoftKeyboard();
                    dismiss();
                    mListener.onReceiptOptionsCancelled();
                }).show(getFragmentManager(), "CancelReceiptOptions"));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener fails here with a ClassCastException, when
        // the dialog attaches rather than on the first click.
        mListener = (ReceiptOptionsDialogListener) activity;
    }

    private void updatePositiveButtonStatus() {
        if (optionEmail.isChecked()) {
            positiveButton.setEnabled(Patterns.EMAIL_ADDRESS.matcher(emailAddressInput.getText().toString()).matches());
        } else {
            positiveButton.setEnabled(true);
        }
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // When no input method service is returned, the keyboard is left as it is. The token is
        // taken from the email field even when the field is hidden.
        if (imm != null) {
            imm.hideSoftInputFromWindow(emailAddressInput.getWindowToken(), 0);
        }
    }
}
