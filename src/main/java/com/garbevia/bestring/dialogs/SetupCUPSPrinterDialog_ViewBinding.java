/*
 * Connects SetupCUPSPrinterDialog's fields to views in its layout: the IP address and printer name
 * inputs, the radio group with its three printer-model options, and the OK button. It also sends
 * OK and Cancel clicks to onOKClick and onCancelClick. All lookups happen in the constructor and
 * are reversed in unbind, which may be called only once.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * @see SetupCUPSPrinterDialog
 */

public class SetupCUPSPrinterDialog_ViewBinding implements Unbinder {
    /**
     * Null after unbind; used to detect a repeated unbind.
     */
    private SetupCUPSPrinterDialog target;

    /**
     * view2131296479 holds the OK button and view2131296412 the Cancel button, so unbind can
     * detach their listeners.
     */
    private View view2131296479;
    private View view2131296412;

    public SetupCUPSPrinterDialog_ViewBinding(final SetupCUPSPrinterDialog target, View source) {
        this.target = target;

        View view;
        // Each lookup requires the id to exist and the view to have the given type; the quoted
        // text names the field in the resulting error.
        target.inputIpAddress = Utils.findRequiredViewAsType(source, R.id.ip_address, "field 'inputIpAddress'", EditText.class);
        target.inputPrinterName = Utils.findRequiredViewAsType(source, R.id.printer_name, "field 'inputPrinterName'", EditText.class);
        target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
        target.btnOptionStarTSP650II = Utils.findRequiredViewAsType(source, R.id.option_energy_star_tsp650ii, "field 'btnOptionStarTSP650II'", RadioButton.class);
        target.btnOptionSeikoRPD10 = Utils.findRequiredViewAsType(source, R.id.option_seiko_rp_d10, "field 'btnOptionSeikoRPD10'", RadioButton.class);
        target.btnOptionSeikoRPE10 = Utils.findRequiredViewAsType(source, R.id.option_seiko_rp_e10, "field 'btnOptionSeikoRPE10'", RadioButton.class);
        // OK is needed both as the btnOk field and as a click target, so the view is found once
        // and cast separately.
        view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onOKClick'");
        target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", Button.class);
        view2131296479 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOKClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
        view2131296412 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelClick();
            }
        });
    }

    @Override
    public void unbind() {
        SetupCUPSPrinterDialog target = this.target;
        // A second call throws here, before any field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.inputIpAddress = null;
        target.inputPrinterName = null;
        target.radioGroup = null;
        target.btnOptionStarTSP650II = null;
        target.btnOptionSeikoRPD10 = null;
        target.btnOptionSeikoRPE10 = null;
        // Every field set in the constructor is cleared, seven in all.
        target.btnOk = null;

        view2131296479.setOnClickListener(null);
        view2131296479 = null;
        view2131296412.setOnClickListener(null);
        view2131296412 = null;
    }
}
