package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.listeners.CashCalculatorDialogListener;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Cash calculator where the amount received is counted by tapping bills and coins instead of
 * typed, as in CashCalculatorInputDialog. The listener dismisses the dialog.
 */
public class CashCalculatorButtonsDialog extends DialogFragment {

    private static final String ARG_PAYMENT = "payment";
    private static final BigDecimal QUARTER = new BigDecimal("0.25");
    private static final BigDecimal DIME = new BigDecimal("0.10");
    private static final BigDecimal NICKEL = new BigDecimal("0.05");
    private static final BigDecimal PENNY = new BigDecimal("0.01");

    private CashCalculatorDialogListener mListener;
    private BigDecimal changeDue = BigDecimal.ZERO;
    private BigDecimal mTotal = BigDecimal.ZERO;
    private BigDecimal amountReceived = BigDecimal.ZERO;
    private OrderPayment mPayment;
    private MenuCurrency mCurrency;
    @BindView(R.id.total) TextView totalView;
    @BindView(R.id.amount_received) TextView amountReceivedView;
    @BindView(R.id.change_due) TextView changeDueView;
    @BindView(R.id.btn_decrease_100) Button btnDecrease100;
    @BindView(R.id.btn_decrease_50) Button btnDecrease50;
    @BindView(R.id.btn_decrease_20) Button btnDecrease20;
    @BindView(R.id.btn_decrease_10) Button btnDecrease10;
    @BindView(R.id.btn_decrease_5) Button btnDecrease5;
    @BindView(R.id.btn_decrease_1) Button btnDecrease1;
    @BindView(R.id.btn_increase_quarter) TextView btnIncreaseQuarter;
    @BindView(R.id.btn_decrease_quarter) Button btnDecreaseQuarter;
    @BindView(R.id.btn_increase_dime) TextView btnIncreaseDime;
    @BindView(R.id.btn_decrease_dime) Button btnDecreaseDime;
    @BindView(R.id.btn_increase_nickel) TextView btnIncreaseNickel;
    @BindView(R.id.btn_decrease_nickel) Button btnDecreaseNickel;
    @BindView(R.id.btn_increase_penny) TextView btnIncreasePenny;
    @BindView(R.id.btn_decrease_penny) Button btnDecreasePenny;
    @BindView(R.id.btn_no_receipt) Button btnOptionNoReceipt;
    @BindView(R.id.btn_print) Button btnOptionPrint;
    @BindView(R.id.btn_email) Button btnOptionEmail;
    @BindView(R.id.btn_ok) Button btnOk;
    @BindView(R.id.btn_fast_cash) Button btnFastCash;

    public static CashCalculatorButtonsDialog newInstance(OrderPayment payment) {
        CashCalculatorButtonsDialog dialog = new CashCalculatorButtonsDialog();
        dialog.setCancelable(false);
        Bundle args = new Bundle();
        args.putParcelable(ARG_PAYMENT, payment);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPayment = getArguments().getParcelable(ARG_PAYMENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_cash_calculator_buttons, null);
        ButterKnife.bind(this, view);

        mCurrency = ShoppingCart.getInstance().getShoppingCartCurrency();

        mTotal = mPayment.getAmount();
        totalView.setText(DisplayPriceFormatter.format(mTotal, mCurrency));

        CashCalculatorInputDialog.showReceiptOptions(getActivity(), mPayment, btnOptionNoReceipt, btnOptionPrint, btnOptionEmail);

        if (!ShoppingCart.getInstance().getMenu().getTenderTypes().getCash().isFastCashEnabled()) {
            btnFastCash.setVisibility(View.INVISIBLE);
        }

        // Starts at zero received, so OK starts disabled.
        refreshAmounts();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (CashCalculatorDialogListener) activity;
    }

    @OnClick(R.id.btn_increase_100)
    void onIncrease100Click() {
        increase(BigDecimal.valueOf(100));
    }

    @OnClick(R.id.btn_increase_50)
    void onIncrease50Click() {
        increase(BigDecimal.valueOf(50));
    }

    /**
     * The 20 bill; the binder calls it by this name.
     */
    @OnClick(R.id.btn_increase_20)
    void onIncrease120Click() {
        increase(BigDecimal.valueOf(20));
    }

    @OnClick(R.id.btn_increase_10)
    void onIncrease10Click() {
        increase(BigDecimal.TEN);
    }

    @OnClick(R.id.btn_increase_5)
    void onIncrease5Click() {
        increase(BigDecimal.valueOf(5));
    }

    @OnClick(R.id.btn_increase_1)
    void onIncrease1Click() {
        increase(BigDecimal.ONE);
    }

    @OnClick(R.id.btn_increase_quarter)
    void onIncreaseQuarterClick() {
        increase(QUARTER);
    }

    @OnClick(R.id.btn_increase_dime)
    void onIncreaseDimeClick() {
        increase(DIME);
    }

    @OnClick(R.id.btn_increase_nickel)
    void onIncreaseNickelClick() {
        increase(NICKEL);
    }

    @OnClick(R.id.btn_increase_penny)
    void onIncreasePennyClick() {
        increase(PENNY);
    }

    @OnClick(R.id.btn_decrease_100)
    void onDecrease100Click() {
        decrease(BigDecimal.valueOf(100));
    }

    @OnClick(R.id.btn_decrease_50)
    void onDecrease50Click() {
        decrease(BigDecimal.valueOf(50));
    }

    @OnClick(R.id.btn_decrease_20)
    void onDecrease20Click() {
        decrease(BigDecimal.valueOf(20));
    }

    @OnClick(R.id.btn_decrease_10)
    void onDecrease10Click() {
        decrease(BigDecimal.TEN);
    }

    @OnClick(R.id.btn_decrease_5)
    void onDecrease5Click() {
        decrease(BigDecimal.valueOf(5));
    }

    @OnClick(R.id.btn_decrease_1)
    void onDecrease1Click() {
        decrease(BigDecimal.ONE);
    }

    @OnClick(R.id.btn_decrease_quarter)
    void onDecreaseQuarterClick() {
        decrease(QUARTER);
    }

    @OnClick(R.id.btn_decrease_dime)
    void onDecreaseDimeClick() {
        decrease(DIME);
    }

    @OnClick(R.id.btn_decrease_nickel)
    void onDecreaseNickelClick() {
        decrease(NICKEL);
    }

    @OnClick(R.id.btn_decrease_penny)
    void onDecreasePennyClick() {
        decrease(PENNY);
    }

    @OnClick(R.id.btn_no_receipt)
    void onNoReceiptClick() {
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
            EmailDialog.newInstance(email -> mListener.onCashCalculatorPositiveClick(getDialog(), changeDue, email))
                    .show(getFragmentManager(), "EmailDialog");
        } else {
            mListener.onCashCalculatorPositiveClick(getDialog(), changeDue, btnOptionPrint.isSelected());
        }
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        mListener.onCashCalculatorNegativeClick(getDialog());
    }

    @OnClick(R.id.btn_fast_cash)
    void onFastCashClick() {
        if (btnOptionEmail.isSelected()) {
            EmailDialog.newInstance(email -> mListener.onFastCashClick(getDialog(), email))
                    .show(getFragmentManager(), "EmailDialog");
        } else {
            mListener.onFastCashClick(getDialog());
        }
    }

    private void increase(BigDecimal value) {
        amountReceived = amountReceived.add(value);
        refreshAmounts();
    }

    private void decrease(BigDecimal value) {
        if (amountReceived.compareTo(value) >= 0) {
            amountReceived = amountReceived.subtract(value);
            refreshAmounts();
        }
    }

    private void refreshAmounts() {
        amountReceivedView.setText(DisplayPriceFormatter.format(amountReceived, mCurrency));

        changeDue = amountReceived.subtract(mTotal).setScale(2, RoundingMode.HALF_UP);
        if (changeDue.compareTo(BigDecimal.ZERO) < 0) {
            changeDue = BigDecimal.ZERO;
        }
        changeDueView.setText(DisplayPriceFormatter.format(changeDue, mCurrency));

        btnOk.setEnabled(amountReceived.compareTo(mTotal) >= 0);

        // A bill or coin can only be taken back while at least its value was received.
        btnDecrease100.setEnabled(amountReceived.compareTo(BigDecimal.valueOf(100)) >= 0);
        btnDecrease50.setEnabled(amountReceived.compareTo(BigDecimal.valueOf(50)) >= 0);
        btnDecrease20.setEnabled(amountReceived.compareTo(BigDecimal.valueOf(20)) >= 0);
        btnDecrease10.setEnabled(amountReceived.compareTo(BigDecimal.TEN) >= 0);
        btnDecrease5.setEnabled(amountReceived.compareTo(BigDecimal.valueOf(5)) >= 0);
        btnDecrease1.setEnabled(amountReceived.compareTo(BigDecimal.ONE) >= 0);
        btnDecreaseQuarter.setEnabled(amountReceived.compareTo(QUARTER) >= 0);
        btnDecreaseDime.setEnabled(amountReceived.compareTo(DIME) >= 0);
        btnDecreaseNickel.setEnabled(amountReceived.compareTo(NICKEL) >= 0);
        btnDecreasePenny.setEnabled(amountReceived.compareTo(PENNY) >= 0);
    }
}
