/*
 * Connects an EnterEmailAndPinDialog to the views of its inflated layout. The constructor finds
 * the email, PIN and confirm-PIN inputs and the OK button under source and stores them in the
 * dialog's fields. It also routes OK and cancel clicks to onOKClick and onCancelClick through
 * debouncing listeners. unbind undoes all of this exactly once.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class EnterEmailAndPinDialog_ViewBinding implements Unbinder {
    private EnterEmailAndPinDialog target;

    /**
     * Held only so unbind can detach the OK button's listener; view7f09009c does the same for the
     * cancel button.
     */
    private View view7f0900df;

    private View view7f09009c;

    public EnterEmailAndPinDialog_ViewBinding(final EnterEmailAndPinDialog target, View source) {
        this.target = target;

        View view;
        target.inputEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'inputEmail'", EditText.class);
        target.inputPin = Utils.findRequiredViewAsType(source, R.id.pin, "field 'inputPin'", EditText.class);
        target.inputConfirmPin = Utils.findRequiredViewAsType(source, R.id.confirm_pin, "field 'inputConfirmPin'", EditText.class);
        // The OK button is looked up once as a plain View, then cast for btnContinue and reused
        // for the listener, so the field and the listener share one view.
        view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnContinue' and method 'onOKClick'");
        target.btnContinue = Utils.castView(view, R.id.btn_ok, "field 'btnContinue'", Button.class);
        view7f0900df = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOKClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
        view7f09009c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelClick();
            }
        });
    }

    @Override
    public void unbind() {
        EnterEmailAndPinDialog target = this.target;
        // target doubles as the bound flag: the first call nulls it, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.inputEmail = null;
        target.inputPin = null;
        target.inputConfirmPin = null;
        target.btnContinue = null;

        view7f0900df.setOnClickListener(null);
        view7f0900df = null;
        view7f09009c.setOnClickListener(null);
        view7f09009c = null;
    }
}
