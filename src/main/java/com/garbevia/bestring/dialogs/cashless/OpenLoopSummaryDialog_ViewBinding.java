/*
 * Connects an OpenLoopSummaryDialog to its inflated layout. The constructor fills the eight
 * TextView fields for the UID, PIN, email, card number, and the address and zip labels and values.
 * It then routes OK clicks to onRegisterClick and cancel clicks to onCancelClick through
 * debouncing listeners. unbind clears these fields and listeners, and can run only once.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class OpenLoopSummaryDialog_ViewBinding implements Unbinder {
    private OpenLoopSummaryDialog target;

    /**
     * Kept only to detach the OK listener in unbind; view7f09009c does the same for cancel.
     */
    private View view7f0900df;

    private View view7f09009c;

    public OpenLoopSummaryDialog_ViewBinding(final OpenLoopSummaryDialog target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the ID is absent or the view is not a TextView, so a layout change
        // surfaces at bind time.
        target.txtUid = Utils.findRequiredViewAsType(source, R.id.uid, "field 'txtUid'", TextView.class);
        target.txtPin = Utils.findRequiredViewAsType(source, R.id.pin, "field 'txtPin'", TextView.class);
        target.txtEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'txtEmail'", TextView.class);
        target.txtCCNumber = Utils.findRequiredViewAsType(source, R.id.cc_number, "field 'txtCCNumber'", TextView.class);
        target.labelAddress = Utils.findRequiredViewAsType(source, R.id.label_cc_address, "field 'labelAddress'", TextView.class);
        target.txtAddress = Utils.findRequiredViewAsType(source, R.id.cc_address, "field 'txtAddress'", TextView.class);
        target.labelZipCode = Utils.findRequiredViewAsType(source, R.id.label_cc_zip_code, "field 'labelZipCode'", TextView.class);
        target.txtZipCode = Utils.findRequiredViewAsType(source, R.id.cc_zip_code, "field 'txtZipCode'", TextView.class);
        // OK has no field on the dialog, only a click method, so it is kept as a plain View.
        view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onRegisterClick'");
        view7f0900df = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRegisterClick();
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
        OpenLoopSummaryDialog target = this.target;
        // target marks whether the bindings are live; it is nulled first, so a repeat call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.txtUid = null;
        target.txtPin = null;
        target.txtEmail = null;
        target.txtCCNumber = null;
        target.labelAddress = null;
        target.txtAddress = null;
        target.labelZipCode = null;
        target.txtZipCode = null;

        view7f0900df.setOnClickListener(null);
        view7f0900df = null;
        view7f09009c.setOnClickListener(null);
        view7f09009c = null;
    }
}
