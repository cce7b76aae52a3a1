/*
 * Reads the printer argument in onCreate. onCreateDialog binds the layout with ButterKnife, fills
 * the fields from an existing entry or picks kitchen or bar from the tag, and titles the dialog by
 * that type. Every text change and radio change runs updateOkButton, so OK is enabled only with a
 * non-blank IP, a non-blank name and a model checked. OK builds a fresh Printer flagged as using
 * CUPS and hands it to the listener. Cancel just closes.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.PrinterBrand;
import com.garbevia.bestring.enums.PrinterType;
import com.garbevia.bestring.models.Printer;
import com.garbevia.bestring.printutils.PrinterModel;

/**
 * Edits the CUPS print server entry of the kitchen or the bar printer: server IP, printer name on
 * the server and printer model. The host activity must implement SetupCUPSPrinterDialogListener,
 * which stores the result.
 */
public class SetupCUPSPrinterDialog extends DialogFragment implements TextWatcher {

    private static final String ARG_PRINTER = "printer";

    @BindView(R.id.ip_address) EditText inputIpAddress;
    @BindView(R.id.printer_name) EditText inputPrinterName;
    @BindView(R.id.radio_group) RadioGroup radioGroup;
    @BindView(R.id.option_energy_star_tsp650ii) RadioButton btnOptionStarTSP650II;
    @BindView(R.id.option_seiko_rp_d10) RadioButton btnOptionSeikoRPD10;
    @BindView(R.id.option_seiko_rp_e10) RadioButton btnOptionSeikoRPE10;
    @BindView(R.id.btn_ok) Button btnOk;

    private SetupCUPSPrinterDialogListener mListener;
    private Printer mPrinter;
    /**
     * The role of the printer being edited. It is set in onCreateDialog and copied unchanged into
     * the new Printer, so the user cannot change it here.
     */
    private PrinterType mType;

    public interface SetupCUPSPrinterDialogListener {
        void onNewPrinter(Printer printer);
    }

    /**
     * printer is the entry already configured for the kitchen or bar, or null when there is none.
     * Then the tag the dialog is shown with, "setup_kitchen_printer" or another, tells kitchen
     * from bar.
     */
    public static SetupCUPSPrinterDialog newInstance(Printer printer) {
        SetupCUPSPrinterDialog dialog = new SetupCUPSPrinterDialog();
        dialog.setCancelable(false);
        Bundle args = new Bundle();
        args.putParcelable(ARG_PRINTER, printer);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrinter = getArguments().getParcelable(ARG_PRINTER);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_setup_cups_printer, null);
        ButterKnife.bind(this, view);

        // An existing entry keeps its own type and preselects its model. Any model other than
        // these three leaves no radio button checked, so OK stays disabled until one is picked.
        if (mPrinter != null) {
            mType = mPrinter.getType();
            inputIpAddress.setText(mPrinter.getIpAddress());
            inputPrinterName.setText(mPrinter.getName());
            if (mPrinter.getModel() == PrinterModel.STAR) {
                btnOptionStarTSP650II.setChecked(true);
            } else if (mPrinter.getModel() == PrinterModel.SIID) {
                btnOptionSeikoRPD10.setChecked(true);
            } else if (mPrinter.getModel() == PrinterModel.SIIE) {
                btnOptionSeikoRPE10.setChecked(true);
            }
        } else if ("setup_kitchen_printer".equals(getTag())) {
            mType = PrinterType.KITCHEN;
        } else {
            mType = PrinterType.BAR;
        }

        inputIpAddress.addTextChangedListener(this);
        inputPrinterName.addTextChangedListener(this);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> updateOkButton());
        // The listeners are added after the fields are filled, so the prefill does not fire them.
        // This call sets the starting state of OK.
        updateOkButton();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The title comes from the type's label, for example R.string.printer_type_kitchen for a
        // kitchen printer.
        builder.setTitle(mType.getStringResourceId())
                .setView(view);
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (SetupCUPSPrinterDialogListener) activity;
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        // A new Printer is built rather than editing mPrinter. Apart from the type, nothing is
        // copied from the old entry.
        Printer newPrinter = new Printer();
        newPrinter.setType(mType);
        if (btnOptionStarTSP650II.isChecked()) {
            newPrinter.setBrand(PrinterBrand.STAR);
            newPrinter.setModel(PrinterModel.STAR);
        } else if (btnOptionSeikoRPD10.isChecked()) {
            newPrinter.setBrand(PrinterBrand.SEIKO);
            newPrinter.setModel(PrinterModel.SIID);
        } else {
            newPrinter.setBrand(PrinterBrand.SEIKO);
            newPrinter.setModel(PrinterModel.SIIE);
        }
        // The values are trimmed the same way updateOkButton checks them, so a value that enabled
        // OK is never stored blank.
        newPrinter.setIpAddress(inputIpAddress.getText().toString().trim());
        newPrinter.setName(inputPrinterName.getText().toString().trim());
        newPrinter.setUsingCUPS(true);

        mListener.onNewPrinter(newPrinter);
        dismiss();
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        // Closes without calling the listener, so no Printer is reported.
        dismiss();
    }

    /**
     * Whitespace-only input counts as empty. For example, an IP of "   " trims to length 0 and
     * keeps OK disabled.
     */
    private void updateOkButton() {
        btnOk.setEnabled(inputIpAddress.getText().toString().trim().length() > 0
                && inputPrinterName.getText().toString().trim().length() > 0
                && radioGroup.getCheckedRadioButtonId() != View.NO_ID);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both EditTexts share this watcher, so an edit to either one rechecks all three
        // conditions.
        updateOkButton();
    }
}
