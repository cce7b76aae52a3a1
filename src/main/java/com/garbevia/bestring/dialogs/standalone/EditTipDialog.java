/*
 * Lets the user choose one of three configured tip percentages, no tip, or a custom amount, and
 * writes that choice into the shared ShoppingCart singleton when OK is pressed. newInstance puts
 * the percentages in the arguments bundle and keeps the listener in a field. onCreate turns the
 * percentages into three ints, and onCreateDialog binds the views and labels the buttons. Each
 * option handler records selectedOption and sets which buttons show as selected. The custom field
 * has this class attached as its TextWatcher only while custom entry is active, and `current`
 * tracks that state. onOKClick maps selectedOption onto cart setters, notifies the listener and
 * dismisses.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.TipSettings;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class EditTipDialog extends DialogFragment implements TextWatcher {
    @BindView(R.id.btn_first_percentage)
    Button btnFirstPercentage;

    @BindView(R.id.btn_second_percentage)
    Button btnSecondPercentage;

    @BindView(R.id.btn_third_percentage)
    Button btnThirdPercentage;

    @BindView(R.id.btn_no_tip)
    Button btnNoTip;

    @BindView(R.id.btn_ok)
    Button btnOk;

    @BindView(R.id.custom_tip)
    EditText customTipInput;

    /**
     * Ceiling, in currency units, for the custom amount; onTextChanged puts back the previous text
     * when an edit would exceed it.
     */
    private static final int MAX_AMOUNT = 500;

    /**
     * Stays null until one of the option handlers runs.
     */
    private EditTipDialog.TipOption selectedOption = null;

    /**
     * Set only by newInstance, so an instance made through the no-argument constructor has no
     * listener; onOKClick checks for null.
     */
    private EditTipListener editTipListener;

    private static final String ARG_PERCENTAGE_VALUES = "percentage_values";

    /**
     * Last text the custom field accepted, such as "0.00". Null means custom entry is inactive and
     * the watcher is detached; onCustomTipClick uses that null to decide whether to seed the
     * field.
     */
    private String current;

    /**
     * Used when the arguments lack exactly three percentages.
     */
    private static final int[] DEFAULT_PERCENTAGE_AMOUNTS = new int[]{10, 15, 20};
    private int percentageAmount1;
    private int percentageAmount2;
    private int percentageAmount3;

    public EditTipDialog() {

    }

    /**
     * The dialog cannot be cancelled by back press or an outside tap, so it closes only through OK
     * or Cancel.
     */
    public static EditTipDialog newInstance(@NonNull TipSettings tipSettings,
                                            @NonNull EditTipListener editTipListener) {
        EditTipDialog editTipDialog = new EditTipDialog();
        editTipDialog.setCancelable(false);
        editTipDialog.editTipListener = editTipListener;
        Bundle args = new Bundle();
        args.putIntArray(ARG_PERCENTAGE_VALUES, tipSettings.getPercentageValues());
        editTipDialog.setArguments(args);
        return editTipDialog;
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int[] percentages = getArguments().getIntArray(ARG_PERCENTAGE_VALUES);
        // The three buttons read indexes 0 to 2, so a missing array or any other length falls back
        // to 10, 15 and 20.
        if (percentages == null || percentages.length != 3) {
            percentages = DEFAULT_PERCENTAGE_AMOUNTS;
        }
        percentageAmount1 = percentages[0];
        percentageAmount2 = percentages[1];
        percentageAmount3 = percentages[2];
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent, because the AlertDialog supplies the container.
        View dialogView = inflater.inflate(R.layout.dialog_standalone_edit_tip, null);
        // Binding must come before the button lines below, since the bound fields stay null until
        // then.
        ButterKnife.bind(this, dialogView);

        btnFirstPercentage.setText(getString(R.string.percentage_amount, percentageAmount1));
        btnSecondPercentage.setText(getString(R.string.percentage_amount, percentageAmount2));
        btnThirdPercentage.setText(getString(R.string.percentage_amount, percentageAmount3));


        // Focus reaching the field by any route activates custom mode the same way a tap does, and
        // the cursor is kept at the end.
        customTipInput.setOnFocusChangeListener((view, b) -> {
            if (b) {
                onCustomTipClick();
                customTipInput.setSelection(customTipInput.getText().length());
                onCustomTipClick();
            }
        });

        // ActionMode.Callback2 needs API level 23. Because onCreateActionMode returns false, the
        // text selection menu is never shown for this field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Prevent overriding the action on long click on the custom EV
            customTipInput.setCustomSelectionActionModeCallback(new ActionMode.Callback2() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }
            });
        }


        builder.setView(dialogView)
                .setTitle(R.string.dlg_title_edit_tip);
        return builder.create();
    }


    /**
     * Order matters: `current` is reset and the watcher detached before setText(""). Otherwise
     * onTextChanged would receive the empty text and pass an empty string to Double.parseDouble,
     * which rejects it.
     */
    @OnClick(R.id.btn_first_percentage)
    void onTipPercentage1Click() {
        selectedOption = TipOption.TIP_FIRST_PERCENTAGE;
        hideSoftKeyboard();
        current = null;
        customTipInput.removeTextChangedListener(this);
        customTipInput.setText("");
        btnFirstPercentage.setSelected(true);
        btnSecondPercentage.setSelected(false);
        btnThirdPercentage.setSelected(false);
        btnNoTip.setSelected(false);
        btnOk.setEnabled(true);
    }


    /**
     * Same steps as onTipPercentage1Click, selecting the second preset.
     */
    @OnClick(R.id.btn_second_percentage)
    void onTipPercentage2Click() {
        selectedOption = TipOption.TIP_SECOND_PERCENTAGE;
        hideSoftKeyboard();
        current = null;
        customTipInput.removeTextChangedListener(this);
        customTipInput.setText("");
        btnFirstPercentage.setSelected(false);
        btnSecondPercentage.setSelected(true);
        btnThirdPercentage.setSelected(false);
        btnNoTip.setSelected(false);
        btnOk.setEnabled(true);
    }

    /**
     * Same steps as onTipPercentage1Click, selecting the third preset.
     */
    @OnClick(R.id.btn_third_percentage)
    void onTipPercentage3Click() {
        selectedOption = TipOption.TIP_THIRD_PERCENTAGE;
        hideSoftKeyboard();
        current = null;
        customTipInput.removeTextChangedListener(this);
        customTipInput.setText("");
        btnFirstPercentage.setSelected(false);
        btnSecondPercentage.setSelected(false);
        btnThirdPercentage.setSelected(true);
        btnNoTip.setSelected(false);
        btnOk.setEnabled(true);
    }

    /**
     * Same clearing steps as the preset handlers; OK will then zero the gratuity.
     */
    @OnClick(R.id.btn_no_tip)
    void onNoTipClick() {
        selectedOption = TipOption.NO_TIP;
        hideSoftKeyboard();
        current = null;
        customTipInput.removeTextChangedListener(this);
        customTipInput.setText("");
        btnFirstPercentage.setSelected(false);
        btnSecondPercentage.setSelected(false);
        btnThirdPercentage.setSelected(false);
        btnNoTip.setSelected(true);
        btnOk.setEnabled(true);
    }

    /**
     * Only on first activation (current null) is the field seeded with "0.00". current is set and
     * the text placed before the watcher is attached, so the seed is never reformatted. Later
     * calls only refresh button state and the cursor.
     */
    @OnClick(R.id.custom_tip)
    void onCustomTipClick() {
        selectedOption = TipOption.CUSTOM;
        if (current == null) {
            current = "0.00";
            customTipInput.setText("0.00");
            customTipInput.setSelection(current.length());
            customTipInput.addTextChangedListener(this);
        }

        btnFirstPercentage.setSelected(false);
        btnSecondPercentage.setSelected(false);
        btnThirdPercentage.setSelected(false);
        btnNoTip.setSelected(false);
        btnOk.setEnabled(true);
        customTipInput.setSelection(customTipInput.getText().length());
    }

    /**
     * Intentionally empty; the binding returns true from the long-click listener, which consumes
     * the long press on the custom field.
     */
    @OnLongClick(R.id.custom_tip)
    void onCustomTipLongClick() {

    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {

        // NO_TIP turns the fixed tip off and zeroes the gratuity. Each preset turns the fixed tip
        // on with its percentage and zeroes the gratuity. CUSTOM turns the fixed tip off, sets the
        // percentage to 0 and stores the typed amount as gratuity.
        switch (selectedOption) {
            case NO_TIP:
                ShoppingCart.getInstance().setFixedTipDisabledByManager(true);
                ShoppingCart.getInstance().setGratuity(BigDecimal.ZERO);
                break;
            case TIP_FIRST_PERCENTAGE:
                ShoppingCart.getInstance().setFixedTipDisabledByManager(false);
                ShoppingCart.getInstance().setFixedTipPercentage(percentageAmount1);
                ShoppingCart.getInstance().setGratuity(BigDecimal.ZERO);
                break;
            case TIP_SECOND_PERCENTAGE:
                ShoppingCart.getInstance().setFixedTipDisabledByManager(false);
                ShoppingCart.getInstance().setFixedTipPercentage(percentageAmount2);
                ShoppingCart.getInstance().setGratuity(BigDecimal.ZERO);
                break;
            case TIP_THIRD_PERCENTAGE:
                ShoppingCart.getInstance().setFixedTipDisabledByManager(false);
                ShoppingCart.getInstance().setFixedTipPercentage(percentageAmount3);
                ShoppingCart.getInstance().setGratuity(BigDecimal.ZERO);
                break;
            case CUSTOM:
                ShoppingCart.getInstance().setFixedTipDisabledByManager(true);
                ShoppingCart.getInstance().setFixedTipPercentage(0);
                String txt = customTipInput.getText().toString();
                // The field text comes from the "0.00" seed or from US-formatted output of
                // onTextChanged, such as "12.50", which BigDecimal parses with scale 2.
                BigDecimal bigDecimal = new BigDecimal(txt);
                ShoppingCart.getInstance().setGratuity(bigDecimal);
                break;
        }

        // The cart has already been updated by this point, so the listener sees the new values.
        if (editTipListener != null) {
            editTipListener.onTipChanged();
        }
        dismiss();
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        dismiss();
    }

    private void hideSoftKeyboard() {
        // Closing the keyboard when a preset is picked, since the custom field is no longer being
        // edited.
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(customTipInput.getWindowToken(), 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Reformats the input as an amount with two decimals; values above MAX_AMOUNT are rejected.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text equal to the last accepted value needs no reformatting.
        if (!s.toString().equals(current)) {
            // Detaching first keeps the setText calls below from re-entering this method; the
            // watcher is reattached at the end.
            customTipInput.removeTextChangedListener(this);
            String number = s.toString();

            // count is non-zero when characters were inserted. If the inserted text leaves a
            // separator in the last two characters, a 0 is appended. Example: "1.23" plus "."
            // gives "1.23.0", which becomes 12300 hundredths, or 123.00.
            if (count != 0) {
                String last2 = number.substring(number.length() - 2);
                if (last2.contains(".") || last2.contains(",")) {
                    number += "0";
                }
            }

            // With both separators removed, the digits read as hundredths. Typing "4" after "1.23"
            // gives "1234", which is 12.34. Deleting the last digit of "1.23" gives "12", which is
            // 0.12.
            number = number.replaceAll("[,.]", "");
            double parsed = Double.parseDouble(number) / 100.0;

            // Example: "500.00" plus "1" gives 500001 hundredths, or 5000.01, which is over 500,
            // so "500.00" is put back.
            if (parsed <= MAX_AMOUNT) {
                // US symbols make the separator a dot on every device locale, matching the
                // separator stripping above and the BigDecimal parse in onOKClick.
                String formatted = new DecimalFormat("0.00",
                        DecimalFormatSymbols.getInstance(Locale.US)).format(parsed);

                current = formatted;
                customTipInput.setText(formatted);
                // With the cursor at the end, the next typed digit is appended, which shifts the
                // amount left by one place.
                customTipInput.setSelection(formatted.length());
            } else {
                customTipInput.setText(current);
                customTipInput.setSelection(current.length());

            }

            customTipInput.addTextChangedListener(this);
        }
    }


    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * The option that onOKClick applies to the cart.
     */
    public enum TipOption {NO_TIP, TIP_FIRST_PERCENTAGE,TIP_SECOND_PERCENTAGE,TIP_THIRD_PERCENTAGE, CUSTOM}

    /**
     * Called after the cart has been updated and before the dialog is dismissed.
     */
    public interface EditTipListener {
        void onTipChanged();
    }

}
