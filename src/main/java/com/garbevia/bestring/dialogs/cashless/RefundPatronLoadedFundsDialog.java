/*
 * Shows a cashless tag's patron-loaded balance and lets the operator enter a refund amount and a
 * reference, then hands both strings to the host activity. The tag arrives through the fragment
 * arguments and is read in onCreate. onCreateDialog fills the views and registers the dialog as
 * the amount field's TextWatcher. Edits are reshaped so digits shift in from the right as cents,
 * capped at the balance, and afterTextChanged then enables or disables the refund button. The host
 * activity must implement both listener interfaces, which onAttach casts it to.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.listeners.cashless.CancelDialogListener;
import com.garbevia.bestring.models.cashlessapp.CashlessTag;
import com.garbevia.bestring.widgets.CustomEditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class RefundPatronLoadedFundsDialog extends DialogFragment implements TextWatcher {

    private RefundPatronLoadedFundsDialogListener mListener;
    private CancelDialogListener mCancelListener;

    private CashlessTag tag;
    /**
     * Upper limit for the refund, taken from the tag's patron-loaded funds; onTextChanged rejects
     * any edit that would go above it.
     */
    private double balance;
    /**
     * Last accepted amount, formatted as "0.00" with US symbols; onTextChanged compares against it
     * to skip text it wrote itself, and writes it back when an edit exceeds the balance.
     */
    private String current;

    @BindView(R.id.btn_ok)
    Button btnRefund;

    @BindView(R.id.uid)
    TextView txtUid;

    @BindView(R.id.email)
    TextView txtEmail;

    @BindView(R.id.balance)
    TextView balanceView;

    @BindView(R.id.refund_amount)
    CustomEditText refundAmountInput;

    @BindView(R.id.reference)
    EditText referenceInput;

    public interface RefundPatronLoadedFundsDialogListener {
        /**
         * Both values are the raw field text; the amount is in the "0.00" form this dialog keeps
         * in the field.
         */
        void onRefund(String refundAmount, String reference);
    }

    public static RefundPatronLoadedFundsDialog newInstance(CashlessTag tag) {
        RefundPatronLoadedFundsDialog dlg = new RefundPatronLoadedFundsDialog();
        // Back presses and outside taps do not close the dialog, so the host hears back only
        // through the two buttons.
        dlg.setCancelable(false);

        Bundle args = new Bundle();
        args.putParcelable("cashless_tag", tag);
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tag is read here so it is ready before onCreateDialog builds the views; fragment
        // arguments are kept when the fragment is recreated.
        tag = getArguments().getParcelable("cashless_tag");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_refund_patron_loaded_funds, null);
        // Binding has to happen before any of the bound view fields below are touched.
        ButterKnife.bind(this, dialogView);

        // Registered before the initial setText, but current is assigned first, so that call's
        // onTextChanged sees matching text and does nothing, while afterTextChanged still
        // validates the starting amount.
        refundAmountInput.addTextChangedListener(this);

        balance = tag.getClosedLoop().getPatronLoadedFunds().getBalance();
        // Locale.US forces a dot separator, e.g. a balance of 25.5 becomes "25.50", which
        // Double.valueOf in afterTextChanged can parse whatever the device locale is.
        current = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(balance);
        txtUid.setText(tag.getUid());
        txtEmail.setText(tag.getPatron().getEmail());
        balanceView.setText(current);
        refundAmountInput.setText(current);
        // The cursor is kept at the end, here and on every click, because onTextChanged treats
        // each typed digit as a new rightmost cent.
        refundAmountInput.setSelection(current.length());
        refundAmountInput.setOnClickListener(v -> refundAmountInput.setSelection(current.length()));

        // Returning false from onCreateActionMode stops the selection action mode from starting,
        // so no cut/copy/paste menu appears on API 23 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            refundAmountInput.setCustomSelectionActionModeCallback(new ActionMode.Callback2() {
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }
                public void onDestroyActionMode(ActionMode mode) {}
            });
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView)
                .setTitle(R.string.msg_refund_patron_loaded_funds);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Each cast throws ClassCastException if the host activity does not implement the matching
        // interface.
        mListener = (RefundPatronLoadedFundsDialogListener) activity;
        mCancelListener = (CancelDialogListener) activity;
    }

    @OnClick(R.id.btn_ok)
    void onRefundClick() {
        // The dialog is dismissed first, then the amount and reference are handed over as text.
        dismiss();
        mListener.onRefund(refundAmountInput.getText().toString(), referenceInput.getText().toString());
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        dismiss();
        mCancelListener.onDialogCancel();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Unregister self before update
        if (!s.toString().equals(current)) {
            // Only text that differs from current is reshaped; removing the watcher keeps the
            // setText calls below from re-entering this method.
            refundAmountInput.removeTextChangedListener(this);

            String str = s.toString();

            // When characters were added and a decimal separator is among the last two, pad with a zero
            if (count != 0) {
                // Only the last two characters are checked, e.g. a typed "7.5" becomes "7.50", so
                // the cent shift below reads it as 7.50 rather than 0.75.
                String tail = str.substring(str.length() - 2);
                if (tail.contains(".") || tail.contains(",")) {
                    str = str + "0";
                }
            }

            // Separators are stripped and the digits read as cents: "12.34" plus a typed 5 gives
            // "12.345", and 12345 / 100 = 123.45; deleting the 4 from "12.34" gives "12.3", and
            // 123 / 100 = 1.23.
            double dblValue = Double.parseDouble(str.replaceAll("[,.]", "")) / 100;
            // An amount equal to the balance is still accepted; a larger one puts the previous
            // current back, so the field keeps showing the last accepted amount.
            if (dblValue <= balance) {
                current = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(dblValue);
                refundAmountInput.setText(current);
                refundAmountInput.setSelection(current.length());
            } else {
                refundAmountInput.setText(current);
                refundAmountInput.setSelection(current.length());
            }

            // Re-register self after update
            refundAmountInput.addTextChangedListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Parses the "0.00" text written by onTextChanged; empty text disables the refund button
        // and shows an error.
        if (s.length() > 0) {
            double value = Double.valueOf(s.toString());
            if (value > balance) {
                btnRefund.setEnabled(false);
                refundAmountInput.setError("Refund greater than balance");
            }
            // A zero amount such as "0.00" disables the refund button; any other value enables it
            // and clears the error.
            if (value == 0) {
                btnRefund.setEnabled(false);
                refundAmountInput.setError("Refund cannot be zero");
            } else {
                btnRefund.setEnabled(true);
                refundAmountInput.setError(null);
            }
        } else {
            btnRefund.setEnabled(false);
            refundAmountInput.setError("Cannot be empty");
        }
    }
}
