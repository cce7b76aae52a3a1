/*
 * Connects an EnterPatronLoadedFundsDialog to its inflated layout. The constructor fills
 * amountInput, referenceInput and btnContinue from source and sends OK and cancel clicks to
 * onContinueClick and onCancelClick through debouncing listeners. unbind clears those fields and
 * listeners once.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;
import com.garbevia.bestring.widgets.CustomEditText;

public class EnterPatronLoadedFundsDialog_ViewBinding implements Unbinder {
    private EnterPatronLoadedFundsDialog target;

    /**
     * Kept only so unbind can remove the OK listener; view7f09009c plays the same part for cancel.
     */
    private View view7f0900df;

    private View view7f09009c;

    public EnterPatronLoadedFundsDialog_ViewBinding(final EnterPatronLoadedFundsDialog target,
            View source) {
        this.target = target;

        View view;
        // Fails at bind time if the amount view is missing or is not a CustomEditText, rather than
        // later through a null field.
        target.amountInput = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amountInput'", CustomEditText.class);
        target.referenceInput = Utils.findRequiredViewAsType(source, R.id.reference, "field 'referenceInput'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnContinue' and method 'onContinueClick'");
        target.btnContinue = Utils.castView(view, R.id.btn_ok, "field 'btnContinue'", Button.class);
        view7f0900df = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onContinueClick();
            }
        });
        // Cancel is looked up as a plain View because only its click is bound, not a field.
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
        EnterPatronLoadedFundsDialog target = this.target;
        // The first unbind nulls target, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.amountInput = null;
        target.referenceInput = null;
        target.btnContinue = null;

        view7f0900df.setOnClickListener(null);
        view7f0900df = null;
        view7f09009c.setOnClickListener(null);
        view7f09009c = null;
    }
}
