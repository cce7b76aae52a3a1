/*
 * Shows a non-cancelable dialog where the user sets a whole-number quantity by typing it or by
 * pressing the decrease and increase buttons, and reports the result on OK. The starting value
 * travels in the arguments bundle and is read in onCreate. From then on originalQuantity is the
 * live working value that the buttons, the text watcher and onOKClick all read and write. Whenever
 * the code rewrites the field's text itself, it detaches the watcher first so its own setText does
 * not re-enter the watcher callbacks.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;

public class ChangeQuantityDialog extends DialogFragment implements TextWatcher {
    /**
     * Key for the starting quantity in the arguments bundle, which survives fragment recreation
     * where plain fields do not.
     */
    private static final String ARG_ORIGINAL_QUANTITY = "original_quantity";
    /**
     * Held only in a field, so it is null after the system recreates the fragment; onOKClick then
     * falls back to the hosting activity.
     */
    private ChangeQuantityListener changeQuantityListener;

    /**
     * Starts as the passed-in value but is overwritten on every button press and text edit, so it
     * holds the current quantity rather than the original one.
     */
    private int originalQuantity;

    @BindView(R.id.quantity)
    EditText quantityInput;
    @BindView(R.id.btn_ok)
    Button btnOk;
    @BindView(R.id.btn_cancel)
    Button btnCancel;

    /**
     * Puts the starting quantity in the arguments and the listener in a field;
     * setCancelable(false) stops back presses and outside touches from closing the dialog, so only
     * OK or Cancel can.
     */
    public static ChangeQuantityDialog newInstance(int originalQuantity, ChangeQuantityListener changeQuantityListener) {
        ChangeQuantityDialog changeQuantityDialog = new ChangeQuantityDialog();
        changeQuantityDialog.setCancelable(false);
        changeQuantityDialog.changeQuantityListener = changeQuantityListener;

        Bundle args = new Bundle();
        args.putInt(ARG_ORIGINAL_QUANTITY, originalQuantity);
        changeQuantityDialog.setArguments(args);

        return changeQuantityDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        originalQuantity = getArguments().getInt(ARG_ORIGINAL_QUANTITY);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the AlertDialog supplies its own container; the
        // bound fields stay null until ButterKnife.bind runs.
        View dialoglayout = inflater.inflate(R.layout.dialog_standalone_change_quantity, null);
        ButterKnife.bind(this, dialoglayout);

        // The text is set before the watcher is added, so filling in the starting value does not
        // run onTextChanged or afterTextChanged.
        quantityInput.setText(String.valueOf(originalQuantity));
        quantityInput.addTextChangedListener(this);

        builder.setView(dialoglayout)
                .setTitle(R.string.dlg_title_change_quantity);

        return builder.create();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Moves the cursor to the end of the prefilled number so typing appends to it; with 12
        // shown, the cursor lands after the 2.
        quantityInput.setSelection(quantityInput.getText().length());
        hideSoftKeyboard();
    }

    @OnClick(R.id.btn_decrease)
    void onDecreaseClick() {
        hideSoftKeyboard();
        // Floors button changes at 0; a press at 0 does nothing.
        if (originalQuantity > 0) {
            originalQuantity--;
            // The watcher is detached around setText so this programmatic change skips
            // onTextChanged and afterTextChanged, and it is reattached after the cursor is placed
            // at the end.
            quantityInput.removeTextChangedListener(this);
            quantityInput.setText(String.valueOf(originalQuantity));
            quantityInput.setSelection(quantityInput.getText().length());
            quantityInput.addTextChangedListener(this);
        }
    }

    @OnClick(R.id.btn_increase)
    void onIncreaseClick() {
        hideSoftKeyboard();
        // Caps button increments at 9999; a press at 9999 is ignored.
        if (originalQuantity < 9999) {
            originalQuantity++;
            quantityInput.removeTextChangedListener(this);
            quantityInput.setText(String.valueOf(originalQuantity));
            quantityInput.setSelection(quantityInput.getText().length());
            quantityInput.addTextChangedListener(this);
        }
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        // Uses the activity as the listener only when none is set and the activity implements the
        // interface; otherwise the dialog closes without reporting.
        if (changeQuantityListener == null && getActivity() instanceof ChangeQuantityListener)
            changeQuantityListener = (ChangeQuantityListener) getActivity();
        if (changeQuantityListener != null)
            changeQuantityListener.onQuantityChanged(originalQuantity);
        dismiss();
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        dismiss();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        quantityInput.removeTextChangedListener(this);

        // Normalises the text: an emptied field becomes 0, and a leading zero is removed by
        // parsing, so typing 5 after 0 gives 05, which parses to 5 and is shown as 5. Detaching
        // the watcher first keeps these setText calls from re-entering this method.
        if (s.length() == 0) {
            quantityInput.setText("0");
            originalQuantity = 0;
            quantityInput.setSelection(quantityInput.getText().length());
        } else if (s.toString().startsWith("0")) {
            originalQuantity = Integer.parseInt(s.toString());

            quantityInput.setText(String.valueOf(originalQuantity));
            quantityInput.setSelection(quantityInput.getText().length());
        }

        quantityInput.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Keeps originalQuantity in step with the text and disables OK while the field is empty;
        // text 42 gives 42 with OK enabled.
        if (quantityInput.length() == 0) {
            originalQuantity = 0;
            btnOk.setEnabled(false);
        } else {
            originalQuantity = Integer.parseInt(quantityInput.getText().toString());
            btnOk.setEnabled(true);
        }
    }

    /**
     * Closes the soft keyboard for the quantity field's window. onResume and both step buttons
     * call it.
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(quantityInput.getWindowToken(), 0);
    }

    /**
     * Receives the final quantity, once per OK press, just before the dialog is dismissed.
     */
    public interface ChangeQuantityListener {
        void onQuantityChanged(int newQuantity);
    }
}
