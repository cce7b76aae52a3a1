/*
 * Collects the cash a customer hands over, shows the change due, and reports the cashier's choice
 * to the hosting activity. The payment arrives through fragment arguments set in newInstance and
 * is read in onCreate; its amount becomes the total once onCreateDialog has bound the views, and
 * onAttach makes the activity the listener. Typed input is rewritten by onTextChanged into a
 * two-decimal amount, then afterTextChanged parses it and refreshAmounts updates change due and
 * whether OK is enabled. The receipt buttons form one exclusive choice that OK and fast cash read
 * to pick email, print or neither.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.listeners.CashCalculatorDialogListener;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.ReceiptOptions;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.printutils.ReceiptPrinterManager;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CashCalculatorInputDialog extends DialogFragment implements TextWatcher {

    /**
     * Bundle key shared by newInstance, which writes the payment, and onCreate, which reads it
     * back.
     */
    private static final String ARG_PAYMENT = "payment";
    private CashCalculatorDialogListener mListener;
    /**
     * Kept at scale 2 and never below zero by refreshAmounts; this is the change value OK reports
     * to the listener.
     */
    private BigDecimal changeDue = BigDecimal.ZERO;
    private BigDecimal mTotal = BigDecimal.ZERO;
    private BigDecimal amountReceived = BigDecimal.ZERO;
    /**
     * Last text this dialog wrote into the input; onTextChanged skips any text equal to it, and
     * the click handler uses its length to place the cursor.
     */
    private String current = "0.00";
    private OrderPayment mPayment;
    private MenuCurrency mCurrency;
    @BindView(R.id.total) TextView totalView;
    @BindView(R.id.change_due) TextView changeDueView;
    @BindView(R.id.amount_entry) EditText cashAmountInput;
    @BindView(R.id.btn_no_receipt) Button btnOptionNoReceipt;
    @BindView(R.id.btn_print) Button btnOptionPrint;
    @BindView(R.id.btn_email) Button btnOptionEmail;
    @BindView(R.id.btn_ok) Button btnOk;
    @BindView(R.id.btn_fast_cash) Button btnFastCash;

    public static CashCalculatorInputDialog newInstance(OrderPayment payment) {
        CashCalculatorInputDialog dialog = new CashCalculatorInputDialog();
        // Not cancelable, so the dialog closes only through the listener callbacks from OK, fast
        // cash or cancel.
        dialog.setCancelable(false);
        Bundle args = new Bundle();
        args.putParcelable(ARG_PAYMENT, payment);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are set only in newInstance, so a dialog created any other way has none to
        // read here.
        mPayment = getArguments().getParcelable(ARG_PAYMENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_cash_calculator_input, null);
        ButterKnife.bind(this, view);

        mCurrency = ShoppingCart.getInstance().getShoppingCartCurrency();

        mTotal = mPayment.getAmount();
        totalView.setText(DisplayPriceFormatter.format(mTotal, mCurrency));
        changeDueView.setText(DisplayPriceFormatter.format(0.0, mCurrency));

        showReceiptOptions(getActivity(), mPayment, btnOptionNoReceipt, btnOptionPrint, btnOptionEmail);

        // INVISIBLE rather than GONE keeps the button's space in the layout.
        if (!ShoppingCart.getInstance().getMenu().getTenderTypes().getCash().isFastCashEnabled()) {
            btnFastCash.setVisibility(View.INVISIBLE);
        }

        // The text is set before the watcher is attached, so no refresh runs here and OK keeps its
        // layout enabled state until the first edit.
        cashAmountInput.setText(current);
        cashAmountInput.addTextChangedListener(this);
        cashAmountInput.setSelection(current.length());
        cashAmountInput.requestFocus();

        // Moves the cursor back to the end on tap, so new digits always enter from the right as
        // the cents scheme in onTextChanged expects.
        cashAmountInput.setOnClickListener(v -> cashAmountInput.setSelection(current.length()));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }

    /**
     * Shows the print option only where receipts print for the payment's tender, and selects the
     * menu's default receipt type.
     */
    static void showReceiptOptions(Context context, OrderPayment payment, Button btnOptionNoReceipt, Button btnOptionPrint, Button btnOptionEmail) {
        ReceiptOptions receiptOptions = ShoppingCart.getInstance().getMenu().getReceiptOptions();
        boolean isPrintingEnabled;
        if (ReceiptPrinterManager.isPrinterConfigured(context)
                && receiptOptions.isEnabled()
                && receiptOptions.getPrintableTenders().contains(payment.getType())) {
            btnOptionPrint.setVisibility(View.VISIBLE);
            isPrintingEnabled = true;
        } else {
            btnOptionPrint.setVisibility(View.GONE);
            isPrintingEnabled = false;
        }
        switch (receiptOptions.getDefaultReceiptType()) {
            case NO_RECEIPT:
                btnOptionNoReceipt.setSelected(true);
                break;
            case PRINT:
                // With PRINT as the default but printing unavailable, no receipt is selected
                // instead, so a hidden print button is never the selection.
                if (isPrintingEnabled) {
                    btnOptionPrint.setSelected(true);
                } else {
                    btnOptionNoReceipt.setSelected(true);
                }
                break;
            case EMAIL:
                btnOptionEmail.setSelected(true);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement the listener; otherwise this cast throws.
        mListener = (CashCalculatorDialogListener) activity;
    }

    @OnClick(R.id.btn_no_receipt)
    void onNoReceiptClick() {
        // Each receipt handler selects its own button and clears the other two, so exactly one
        // option is selected after any tap.
        btnOptionNoReceipt.setSelected(true);
        btnOptionEmail.setSelected(false);
        btnOptionPrint.setSelected(false);
    }

    @OnClick(R.id.btn_print)
    void onPrintClick() {
        btnOptionNoReceipt.setSelected(false);
        btnOptionEmail.setSelected(false);
        btnOptionPrint.setSelected(true);
    }

    @OnClick(R.id.btn_email)
    void setEmailClick() {
        btnOptionNoReceipt.setSelected(false);
        btnOptionEmail.setSelected(true);
        btnOptionPrint.setSelected(false);
    }

    @OnClick(R.id.btn_ok)
    void onOkClick() {
        if (btnOptionEmail.isSelected()) {
            // With email chosen, the listener is called only once the email dialog calls back, and
            // the keyboard is hidden at that point rather than now.
            EmailDialog.newInstance(email -> {
                hideSoftKeyboard();
                mListener.onCashCalculatorPositiveClick(getDialog(), changeDue, email);
            }).show(getFragmentManager(), "EmailDialog");
        } else {
            hideSoftKeyboard();
            // Passes whether print was selected; false covers the no-receipt choice.
            mListener.onCashCalculatorPositiveClick(getDialog(), changeDue, btnOptionPrint.isSelected());
        }
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        hideSoftKeyboard();
        mListener.onCashCalculatorNegativeClick(getDialog());
    }

    @OnClick(R.id.btn_fast_cash)
    void onFastCashClick() {
        if (btnOptionEmail.isSelected()) {
            EmailDialog.newInstance(email -> {
                hideSoftKeyboard();
                mListener.onFastCashClick(getDialog(), email);
            }).show(getFragmentManager(), "EmailDialog");
        } else {
            hideSoftKeyboard();
            mListener.onFastCashClick(getDialog());
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Pads, strips separators, then reads the digits as cents. Appending 3 to "12.50" gives
        // "12.503", digits 12503, shown as "125.03"; deleting from "12.50" gives "12.5", digits
        // 125, shown as "1.25".
        if (!s.toString().equals(current)) {
            // Removed during the rewrite so the setText below does not re-enter this method.
            cashAmountInput.removeTextChangedListener(this);

            String cleanStr = s.toString();
            // Pad a single decimal digit with 0
            if (count != 0 && cleanStr.length() >= 2) {
                String rightFinal = cleanStr.substring(cleanStr.length() - 2);
                if (rightFinal.contains(".") || rightFinal.contains(",")) {
                    cleanStr += "0";
                }
            }
            // Strip the separators so the digits are read as cents
            cleanStr = cleanStr.replaceAll("[,.]", "");
            // Deleting every digit leaves an empty string, which ends up shown as "0.00".
            if (cleanStr.isEmpty()) {
                cleanStr = "0";
            }
            double parsed = Double.parseDouble(cleanStr);
            // US symbols force a dot separator whatever the device locale, which the BigDecimal
            // parse in afterTextChanged needs.
            String formatted = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format((parsed / 100));

            current = formatted;
            cashAmountInput.setText(formatted);
            cashAmountInput.setSelection(formatted.length());

            cashAmountInput.addTextChangedListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Not needed
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after onTextChanged has rewritten the field, so it parses the reformatted
        // two-decimal text.
        amountReceived = new BigDecimal(cashAmountInput.getText().toString());
        refreshAmounts();
    }

    private void refreshAmounts() {
        // Example: a total of 12.40 with 20.00 received gives 7.60 change; 10.00 received gives
        // -2.40, shown as 0.00, and OK is disabled.
        changeDue = amountReceived.subtract(mTotal).setScale(2, RoundingMode.HALF_UP);
        if (changeDue.compareTo(BigDecimal.ZERO) < 0) {
            changeDue = BigDecimal.ZERO;
        }
        changeDueView.setText(DisplayPriceFormatter.format(changeDue, mCurrency));

        if (amountReceived.compareTo(mTotal) < 0) {
            btnOk.setEnabled(false);
        } else {
            btnOk.setEnabled(true);
        }
    }

    private void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // getSystemService may return null, in which case the keyboard is left as it is.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(cashAmountInput.getWindowToken(), 0);
        }
    }
}
