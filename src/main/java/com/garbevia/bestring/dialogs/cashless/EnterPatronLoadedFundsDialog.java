/*
 * Collects a dollar amount and a reference text for loading funds, then hands them to the host
 * activity. The amount field works like a cash register: onTextChanged strips the separators from
 * each edit, divides the digits by 100 and rewrites the field as a two-decimal value, which it
 * keeps in current. afterTextChanged enables OK only for a positive value. The host activity must
 * implement both listener interfaces, since onAttach casts it to each. OK and cancel both dismiss
 * the dialog first and then call back.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.listeners.cashless.CancelDialogListener;
import com.garbevia.bestring.widgets.CustomEditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class EnterPatronLoadedFundsDialog extends DialogFragment implements TextWatcher {
    /**
     * Upper limit in whole units, compared after the division by 100, so 500.00 is accepted and
     * 500.01 is refused.
     */
    private static final int MAX_AMOUNT = 500;

    private EnterPatronLoadedFundsDialogListener mListener;
    private CancelDialogListener mCancelListener;
    /**
     * Last accepted formatted amount; onCreateDialog, the click handler and onTextChanged all use
     * it to restore the text and place the cursor.
     */
    private String current = "0.00";

    @BindView(R.id.amount)
    CustomEditText amountInput;
    @BindView(R.id.reference)
    EditText referenceInput;
    @BindView(R.id.btn_ok)
    Button btnContinue;

    public interface EnterPatronLoadedFundsDialogListener {
        void onPatronLoadedFundsEntered(String amount, String reference);
    }

    public EnterPatronLoadedFundsDialog() {
        // Required empty public constructor
    }

    public static EnterPatronLoadedFundsDialog newInstance() {
        EnterPatronLoadedFundsDialog dialog = new EnterPatronLoadedFundsDialog();
        // Non-cancelable, so a back press or an outside tap won't close it; only the two buttons
        // do.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_enter_patron_loaded_funds, null);
        ButterKnife.bind(this, view);

        amountInput.addTextChangedListener(this);
        amountInput.setText(current);
        amountInput.setSelection(current.length());
        // Moves the cursor back to the end on every tap, so new digits are always appended on the
        // right.
        amountInput.setOnClickListener((rootView) -> {
            amountInput.setSelection(current.length());
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Disables copy/paste
            amountInput.setCustomSelectionActionModeCallback(new ActionMode.Callback2() {
                @Override
                public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode actionMode) {

                }
            });
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view).setTitle(R.string.msg_enter_funds);

        Dialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement both interfaces.
        this.mListener = (EnterPatronLoadedFundsDialogListener) activity;
        this.mCancelListener = (CancelDialogListener) activity;
    }

    @OnClick(R.id.btn_ok)
    void onContinueClick() {
        dismiss();
        mListener.onPatronLoadedFundsEntered(amountInput.getText().toString(),
                referenceInput.getText().toString().trim());
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        dismiss();
        mCancelListener.onDialogCancel();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence s, int i, int i1, int i2) {
        if(!s.toString().equals(current)){
            // Detached while the text is rewritten, because otherwise setText would call
            // onTextChanged again.
            amountInput.removeTextChangedListener(this);

            String userInput = s.toString();

            // i2 is the count of inserted characters. When text was added and a separator sits in
            // the last two characters, a 0 is appended: '0.05.' becomes '0.05.0', which is read as
            // 50 cents and shown as 0.50.
            if(i2 != 0) {
                String lastTwo = userInput.substring(userInput.length() - 2);

                if(lastTwo.contains(".") || lastTwo.contains(",")){
                    userInput += "0";
                }
            }

            // Typing 5 after 0.00 gives '0.005', digits 0005, so 0.05. Deleting from 1.25 gives
            // '1.2', digits 12, so 0.12.
            double amount = Double.parseDouble(userInput.replaceAll("[,.]", "")) / 100;
            if(amount <= MAX_AMOUNT) {
                // Locale.US fixes '.' as the decimal separator, so Double.valueOf in
                // afterTextChanged can parse the result.
                DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                current = decimalFormat.format(amount);

                amountInput.setText(current);
                amountInput.setSelection(current.length());
            }
            else {
                // Above MAX_AMOUNT the edit is discarded and the previous value is put back.
                amountInput.setText(current);
                amountInput.setSelection(current.length());
            }

            amountInput.addTextChangedListener(this);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Disables OK while the field holds 0.00.
        btnContinue.setEnabled(editable.length() > 0 && Double.valueOf(editable.toString()) > 0);
    }
}
