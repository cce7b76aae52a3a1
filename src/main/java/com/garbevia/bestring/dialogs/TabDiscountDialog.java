/*
 * Shows a non-cancelable dialog where staff enter a five-character admin code and a discount
 * percentage for the DisplayTab passed in through the fragment arguments. One TextWatcher is
 * attached to both fields. It enables the OK button only when the code has exactly five characters
 * and the percentage parses to a number below 101. It also tints the button green or red depending
 * on whether the code equals the menu's admin code. The OK handler checks the code again, then
 * dismisses the dialog and hands the tab and percentage to the host activity, which onAttach casts
 * to TabDiscountDialogListener.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.DisplayTab;
import com.garbevia.bestring.models.ShoppingCart;

import java.math.BigDecimal;

public class TabDiscountDialog extends DialogFragment {

    private static final String ARG_DISPLAY_TAB = "display_tab";

    @BindView(R.id.admin_code_entry)
    EditText adminCodeInput;
    @BindView(R.id.discount_percentage)
    EditText discountPercentage;
    @BindView(R.id.btn_ok)
    Button positiveButton;

    private DisplayTab displayTab;

    /**
     * The tab travels in the arguments Bundle, so onCreate can read it back when the system
     * recreates the fragment. Cancel is turned off, so the dialog closes only through its own
     * buttons.
     */
    public static TabDiscountDialog newInstance(DisplayTab displayTab) {
        TabDiscountDialog dialogFragment = new TabDiscountDialog();
        dialogFragment.setCancelable(false);
        Bundle args = new Bundle();
        args.putParcelable(ARG_DISPLAY_TAB, displayTab);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the fragment to be built by newInstance; without arguments getArguments returns
        // null and this line throws.
        displayTab = getArguments().getParcelable(ARG_DISPLAY_TAB);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_tab_discount, null);
        // Binding must come before the watcher setup below, because the watcher and the listener
        // calls use adminCodeInput, discountPercentage and positiveButton.
        ButterKnife.bind(this, view);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit to either field clears any error left by onOKClick. Example: code
                // "12345" with percentage "15" enables the button, while "101" or "abc" keeps it
                // disabled because isBelow101 returns false.
                adminCodeInput.setError(null);
                if (adminCodeInput.getText().length() == 5 && discountPercentage.getText().length() > 0 &&
                        isBelow101(discountPercentage.getText().toString())) {
                    positiveButton.setEnabled(true);
                    // Enabling depends only on the code's length, and the colour only previews
                    // whether it matches, so onOKClick must still compare the code itself.
                    if (adminCodeInput.getText().toString().equals(
                            ShoppingCart.getInstance().getMenu().getAdminCode())) {
                        positiveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green));
                    } else {
                        positiveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_red));
                    }
                } else {
                    positiveButton.setEnabled(false);
                }
            }
        };
        adminCodeInput.addTextChangedListener(watcher);
        adminCodeInput.requestFocus();
        discountPercentage.addTextChangedListener(watcher);

        builder.setView(view)
                .setTitle(R.string.dialog_tab_discount_title);

        return builder.create();
    }

    public interface TabDiscountDialogListener {
        void onTabDiscountPositiveClick(DisplayTab displayTab, BigDecimal percentage);
    }

    private TabDiscountDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // TabDiscountDialogListener.
        mListener = (TabDiscountDialogListener) activity;
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        // This is the same comparison the watcher uses. On a mismatch the dialog stays open with
        // an error on the code field; on a match the keyboard is hidden and the dialog dismissed
        // before the listener runs.
        if (adminCodeInput.getText().toString().equals(
                ShoppingCart.getInstance().getMenu().getAdminCode())) {

            hideSoftKeyboard();
            dismiss();
            // The text that isBelow101 accepted is converted to BigDecimal, so "12.5" reaches the
            // listener as 12.5.
            mListener.onTabDiscountPositiveClick(displayTab, new BigDecimal(discountPercentage.getText().toString()));
        } else {
            adminCodeInput.setError(getString(R.string.dialog_admin_code_invalid_password));
        }
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        hideSoftKeyboard();
        dismiss();
    }

    private void hideSoftKeyboard() {
        // getSystemService may return null, so the keyboard is hidden only when the service
        // exists; the code field's window token names the window to hide it from.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(adminCodeInput.getWindowToken(), 0);
        }
    }

    /**
     * Returns true for any number that parses and is below 101, so "100.9" passes and "101" fails.
     * Text that does not parse, such as "" or "5%", returns false instead of throwing.
     */
    private static boolean isBelow101(String text) {
        try {
            return Double.valueOf(text) < 101;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
