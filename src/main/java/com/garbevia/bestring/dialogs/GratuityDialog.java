/*
 * Shows a dialog that cannot be cancelled, in which preset amount, percentage, plus/minus one and
 * manual-entry controls build a tip on top of the shopping cart's order total, and reports the
 * result to the host activity. onCreate reads the TipSettings argument stored by newInstance and
 * fixes the three preset amounts and percentages, with defaults as fallback. onCreateDialog then
 * inflates and binds the layout, reads currency and order total from the ShoppingCart singleton,
 * and hides each control group the settings turn off. Each click handler or text change updates
 * the shared gratuity and total fields, then calls refreshAmounts to redraw them. OK passes
 * gratuity to the listener set in onAttach; Cancel only notifies it.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.TipSettings;
import com.garbevia.bestring.utils.Constants;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also acts as the TextWatcher for the manual tip field, but is registered as one only when manual
 * entry is enabled.
 */
public class GratuityDialog extends DialogFragment implements TextWatcher {

    private static final String ARG_TIP_SETTINGS = "tip_settings";
    /**
     * Used when the settings give no list, or a list whose length is not exactly three; a
     * two-element list, for example, is replaced as a whole by 1, 5, 10.
     */
    private static final int[] DEFAULT_TIP_AMOUNTS = {1, 5, 10};
    /**
     * Same fallback rule as the amounts, applied to the percentage list.
     */
    private static final int[] DEFAULT_PERCENTAGE_AMOUNTS = {15, 20, 25};
    @BindView(R.id.tip_value)
    TextView tipView;
    @BindView(R.id.order_total)
    TextView orderTotalView;
    @BindView(R.id.grand_total)
    TextView grandTotalView;
    @BindView(R.id.btn_first_amount)
    Button btnFirstAmount;
    @BindView(R.id.btn_second_amount)
    Button btnSecondAmount;
    @BindView(R.id.btn_third_amount)
    Button btnThirdAmount;
    @BindView(R.id.btn_first_percentage)
    Button btnFirstPercentage;
    @BindView(R.id.btn_second_percentage)
    Button btnSecondPercentage;
    @BindView(R.id.btn_third_percentage)
    Button btnThirdPercentage;
    @BindView(R.id.btn_increase_1)
    Button btnIncrease1;
    @BindView(R.id.btn_decrease_1)
    Button btnDecrease1;
    @BindView(R.id.label_amount)
    TextView labelAmount;
    @BindView(R.id.tip_amount)
    EditText inputTip;
    @BindView(R.id.text_or)
    TextView orTextView;

    private MenuCurrency mCurrency;

    /**
     * Tip built so far; it starts at zero in onCreate and is the value OK sends to the listener.
     */
    private BigDecimal gratuity;
    /**
     * Cart order total, read once in onCreateDialog; percentage tips are computed from it, not
     * from the running total.
     */
    private BigDecimal orderTotal;
    /**
     * Order total plus tip as shown to the user; preset and plus/minus handlers adjust it step by
     * step, while the percentage, manual-entry and clear paths rebuild it from orderTotal.
     */
    private BigDecimal total;

    private TipSettings tipSettings;

    private GratuityDialogListener mListener;
    private BigDecimal tipAmount1, tipAmount2, tipAmount3;
    private BigDecimal percentageAmount1, percentageAmount2, percentageAmount3;

    public interface GratuityDialogListener {
        void onGratuityEntered(BigDecimal tipAmount);

        void onGratuityCancelled();
    }

    /**
     * Stores the settings in the arguments bundle so onCreate can read them back, also after the
     * fragment is recreated; setCancelable(false) leaves OK and Cancel as the ways out.
     */
    public static GratuityDialog newInstance(TipSettings tipSettings) {
        GratuityDialog gratuityDialog = new GratuityDialog();
        gratuityDialog.setCancelable(false);
        Bundle args = new Bundle();
        args.putParcelable(ARG_TIP_SETTINGS, tipSettings);
        gratuityDialog.setArguments(args);
        return gratuityDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zeroed before the dialog is built so the first labels and refreshAmounts never format a
        // null.
        gratuity = BigDecimal.ZERO;
        orderTotal = BigDecimal.ZERO;
        total = BigDecimal.ZERO;

        // Depends on the arguments set by newInstance; without them getArguments() returns null
        // and this line throws.
        tipSettings = getArguments().getParcelable(ARG_TIP_SETTINGS);
        int[] values = tipSettings.getAmountValues();
        if (values == null || values.length != 3) {
            values = DEFAULT_TIP_AMOUNTS;
        }
        // new BigDecimal(int) has scale zero, so the button labels below can use intValue without
        // losing anything.
        tipAmount1 = new BigDecimal(values[0]);
        tipAmount2 = new BigDecimal(values[1]);
        tipAmount3 = new BigDecimal(values[2]);

        values = tipSettings.getPercentageValues();
        if (values == null || values.length != 3) {
            values = DEFAULT_PERCENTAGE_AMOUNTS;
        }
        percentageAmount1 = new BigDecimal(values[0]);
        percentageAmount2 = new BigDecimal(values[1]);
        percentageAmount3 = new BigDecimal(values[2]);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_gratuity, null);
        ButterKnife.bind(this, view);

        // Currency and order total are read once here, so cart changes made while the dialog is
        // open are not picked up.
        mCurrency = ShoppingCart.getInstance().getShoppingCartCurrency();
        orderTotal = ShoppingCart.getInstance().getOrderTotal();
        // Grand total starts equal to the order total because gratuity is still zero.
        total = orderTotal;
        orderTotalView.setText(DisplayPriceFormatter.format(ShoppingCart.getInstance().getOrderTotal(), mCurrency));
        tipView.setText(DisplayPriceFormatter.format(gratuity, mCurrency));
        grandTotalView.setText(DisplayPriceFormatter.format(total, mCurrency));
        btnFirstPercentage.setText(getString(R.string.percentage_amount, percentageAmount1.intValue()));
        btnSecondPercentage.setText(getString(R.string.percentage_amount, percentageAmount2.intValue()));
        btnThirdPercentage.setText(getString(R.string.percentage_amount, percentageAmount3.intValue()));

        btnFirstAmount.setText(getString(R.string.cash_amount_no_decimals, tipAmount1.intValue()));
        btnSecondAmount.setText(getString(R.string.cash_amount_no_decimals, tipAmount2.intValue()));
        btnThirdAmount.setText(getString(R.string.cash_amount_no_decimals, tipAmount3.intValue()));

        // The watcher and filter are attached only in this branch, so afterTextChanged never runs
        // when manual entry is off.
        if (tipSettings.isManualEntryButtonsEnabled()) {
            labelAmount.setVisibility(View.VISIBLE);
            inputTip.setVisibility(View.VISIBLE);
            inputTip.addTextChangedListener(this);
            // By the InputFilter contract, returning null keeps the typed source and returning an
            // empty string discards it.
            inputTip.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // A lone "." typed into an empty field is rejected.
                    if (source.toString().equals(".") && dest.length() == 0) {
                        return "";
                    }
                    // A second "." is dropped when the text outside the replaced range already has one.
                    String kept = dest.toString().substring(0, dstart) + dest.toString().substring(dend);
                    if (source.subSequence(start, end).toString().contains(".") && kept.contains(".")) {
                        return "";
                    }
                    // Matches digits with an optional point and at most one decimal digit, an
                    // empty string, or a lone point, tested against dest, the text before this
                    // edit; "12.5" matches, "12.55" does not.
                    Pattern moPattern = Pattern.compile("[0-9]+((\\.[0-9]{0,1})?)||(\\.)?");
                    Matcher loMatcher = moPattern.matcher(dest);
                    if (!loMatcher.matches()) {
                        return "";
                    }
                    return null;
                }
            }});
        } else {
            labelAmount.setVisibility(View.GONE);
            inputTip.setVisibility(View.GONE);
        }

        if (tipSettings.isAmountButtonsEnabled()) {
            btnFirstAmount.setVisibility(View.VISIBLE);
            btnSecondAmount.setVisibility(View.VISIBLE);
            btnThirdAmount.setVisibility(View.VISIBLE);
        } else {
            btnFirstAmount.setVisibility(View.GONE);
            btnSecondAmount.setVisibility(View.GONE);
            btnThirdAmount.setVisibility(View.GONE);
        }

        if (tipSettings.isPercentageButtonsEnabled()) {
            btnFirstPercentage.setVisibility(View.VISIBLE);
            btnSecondPercentage.setVisibility(View.VISIBLE);
            btnThirdPercentage.setVisibility(View.VISIBLE);
        } else {
            btnFirstPercentage.setVisibility(View.GONE);
            btnSecondPercentage.setVisibility(View.GONE);
            btnThirdPercentage.setVisibility(View.GONE);
        }

        if (tipSettings.isMinusPlusOneButtonsEnabled()) {
            btnDecrease1.setVisibility(View.VISIBLE);
            btnIncrease1.setVisibility(View.VISIBLE);
        } else {
            btnDecrease1.setVisibility(View.GONE);
            btnIncrease1.setVisibility(View.GONE);
        }

        // No dialog buttons are added to the builder; OK, Cancel and Clear sit in the inflated
        // layout and are wired through ButterKnife.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_gratuity_title).setView(view);
        Dialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            // Keeps the soft keyboard hidden when the dialog opens, even when the tip field is
            // shown.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement GratuityDialogListener, or this cast throws
        // ClassCastException.
        mListener = (GratuityDialogListener) activity;
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        // Only the tip is passed, not the grand total.
        mListener.onGratuityEntered(gratuity);
        dismiss();
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        mListener.onGratuityCancelled();
        dismiss();
    }

    @OnClick(R.id.btn_first_amount)
    void onBtnFirstAmountClick() {
        // Preset amounts add onto the running tip, so pressing the 5 button twice gives 10; they
        // disable no other control.
        gratuity = gratuity.add(tipAmount1);
        total = total.add(tipAmount1);
        refreshAmounts();
    }

    @OnClick(R.id.btn_second_amount)
    void onBtnSecondAmountClick() {
        gratuity = gratuity.add(tipAmount2);
        total = total.add(tipAmount2);
        refreshAmounts();
    }

    @OnClick(R.id.btn_third_amount)
    void onBtnThirdAmountClick() {
        gratuity = gratuity.add(tipAmount3);
        total = total.add(tipAmount3);
        refreshAmounts();
    }

    @OnClick(R.id.btn_first_percentage)
    void onBtnFirstPercentageClick() {
        // Percentage of the order total, kept to two decimals with half-up rounding: an order of
        // 37.50 at 15% gives 5.625, stored as 5.63.
        BigDecimal tipByPercentage = orderTotal.multiply(percentageAmount1).divide(Constants.BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);
        gratuity = gratuity.add(tipByPercentage);
        // Total is rebuilt from orderTotal plus gratuity, so a tip added earlier by a preset or
        // plus one is counted once.
        total = orderTotal.add(gratuity);
        //Disable percentage buttons and manual entry when % selected
        btnFirstPercentage.setEnabled(false);
        // Marks the chosen percentage; all three stay disabled until onBtnClearClick enables and
        // unselects them.
        btnFirstPercentage.setSelected(true);
        btnSecondPercentage.setEnabled(false);
        btnThirdPercentage.setEnabled(false);
        inputTip.setEnabled(false);
        refreshAmounts();
    }

    @OnClick(R.id.btn_second_percentage)
    void onBtnSecondPercentageClick() {
        // Same calculation as the first percentage button, using the second configured value.
        BigDecimal tipByPersentage = orderTotal.multiply(percentageAmount2).divide(Constants.BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);
        gratuity = gratuity.add(tipByPersentage);
        total = orderTotal.add(gratuity);
        //Disable percentage buttons and manual entry when % selected
        btnFirstPercentage.setEnabled(false);
        btnSecondPercentage.setEnabled(false);
        btnSecondPercentage.setSelected(true);
        btnThirdPercentage.setEnabled(false);
        inputTip.setEnabled(false);
        refreshAmounts();
    }

    @OnClick(R.id.btn_third_percentage)
    void onBtnThirdPercentageClick() {
        // Same calculation, using the third configured value.
        BigDecimal tipByPersentage = orderTotal.multiply(percentageAmount3).divide(Constants.BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);
        gratuity = gratuity.add(tipByPersentage);
        total = orderTotal.add(gratuity);
        //Disable percentage buttons and manual entry when % selected
        btnFirstPercentage.setEnabled(false);
        btnSecondPercentage.setEnabled(false);
        btnThirdPercentage.setEnabled(false);
        btnThirdPercentage.setSelected(true);
        inputTip.setEnabled(false);
        refreshAmounts();
    }

    @OnClick(R.id.btn_increase_1)
    void onBtnIncrease1Click() {
        gratuity = gratuity.add(BigDecimal.ONE);
        total = total.add(BigDecimal.ONE);
        // Locks manual entry after a plus-one step, since typed text would replace the tip built
        // so far.
        inputTip.setEnabled(false);
        refreshAmounts();
    }

    @OnClick(R.id.btn_decrease_1)
    void onBtnDecrease1Click() {
        //Tips below 1 are left unchanged
        if (gratuity.compareTo(BigDecimal.ONE) >= 0) {
            gratuity = gratuity.subtract(BigDecimal.ONE);
            total = total.subtract(BigDecimal.ONE);
            // The field unlocks only when the tip reaches exactly zero; starting from 2, two
            // presses unlock it, while a tip of 0.50 stays as it is.
            if (gratuity.compareTo(BigDecimal.ZERO) == 0) {
                inputTip.setEnabled(true);
            }
            refreshAmounts();
        }
    }

    @OnClick(R.id.btn_clear)
    void onBtnClearClick() {
        // Resets every control state that the other handlers change.
        gratuity = BigDecimal.ZERO;
        //Reset total to Order Total
        total = orderTotal;
        //Enable all buttons when tip cleared
        btnFirstPercentage.setEnabled(true);
        btnFirstPercentage.setSelected(false);
        btnSecondPercentage.setEnabled(true);
        btnSecondPercentage.setSelected(false);
        btnThirdPercentage.setEnabled(true);
        btnThirdPercentage.setSelected(false);
        inputTip.setEnabled(true);
        btnDecrease1.setEnabled(true);
        btnIncrease1.setEnabled(true);
        // With the watcher attached, this triggers afterTextChanged on an empty string, which sets
        // gratuity to zero and enables the percentage and plus/minus buttons.
        inputTip.setText("");
        refreshAmounts();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The typed value replaces the whole tip rather than adding to it; typing 3 after a 5
        // preset gives a tip of 3.
        double amount = 0D;
        if (s.length() > 0) {
            if (!s.toString().equals(".")) { //Handle lone "." string in EditText
                // Double.valueOf also accepts a trailing point such as "5.", which the filter lets
                // through.
                amount = Double.valueOf(s.toString());
            }
            //Disable % and +/-1 buttons when amount is entered manually
            btnFirstPercentage.setEnabled(false);
            btnSecondPercentage.setEnabled(false);
            btnThirdPercentage.setEnabled(false);
            btnDecrease1.setEnabled(false);
            btnIncrease1.setEnabled(false);
        } else {
            btnFirstPercentage.setEnabled(true);
            btnSecondPercentage.setEnabled(true);
            btnThirdPercentage.setEnabled(true);
            btnDecrease1.setEnabled(true);
            btnIncrease1.setEnabled(true);
        }
        // BigDecimal.valueOf(double) uses the double's shortest decimal form, so a typed 2.5
        // becomes 2.5, and an empty field gives 0.
        gratuity = BigDecimal.valueOf(amount);

        total = orderTotal.add(gratuity);
        refreshAmounts();
    }

    /**
     * Redraws only tip and grand total; the order total label is set once in onCreateDialog.
     */
    private void refreshAmounts() {
        tipView.setText(DisplayPriceFormatter.format(gratuity, mCurrency));
        grandTotalView.setText(DisplayPriceFormatter.format(total, mCurrency));
    }
}
