/*
 * Connects a PatronLoadFundsSummaryDialog to its inflated layout. The constructor fills the fields
 * for the UID, email, PIN label and value, amount, reference, and current-balance label and value.
 * It then routes OK clicks to onLoadFundsClick and cancel clicks to onCancelClick through
 * debouncing listeners. unbind nulls those fields and removes both listeners, and may be called
 * only once.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class PatronLoadFundsSummaryDialog_ViewBinding implements Unbinder {
    private PatronLoadFundsSummaryDialog target;

    /**
     * Held only so unbind can remove the OK listener; view7f09009c does the same for cancel.
     */
    private View view7f0900df;

    private View view7f09009c;

    public PatronLoadFundsSummaryDialog_ViewBinding(final PatronLoadFundsSummaryDialog target,
            View source) {
        this.target = target;

        View view;
        target.txtUid = Utils.findRequiredViewAsType(source, R.id.uid, "field 'txtUid'", TextView.class);
        target.txtEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'txtEmail'", TextView.class);
        // labelPin and txtPin are bound even though the dialog hides them, so the layout must
        // still contain both IDs.
        target.labelPin = Utils.findRequiredViewAsType(source, R.id.label_pin, "field 'labelPin'", TextView.class);
        target.txtPin = Utils.findRequiredViewAsType(source, R.id.pin, "field 'txtPin'", TextView.class);
        target.txtAmount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'txtAmount'", TextView.class);
        target.txtReference = Utils.findRequiredViewAsType(source, R.id.reference, "field 'txtReference'", TextView.class);
        target.txtCurrentBalance = Utils.findRequiredViewAsType(source, R.id.current_balance, "field 'txtCurrentBalance'", TextView.class);
        target.labelCurrentBalance = Utils.findRequiredViewAsType(source, R.id.label_current_balance, "field 'labelCurrentBalance'", TextView.class);
        // OK is bound only for its click handler, so no cast to a widget type is made.
        view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onLoadFundsClick'");
        view7f0900df = view;
        // The debouncing listener ignores further clicks until it re-enables, so a fast double tap
        // calls onLoadFundsClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLoadFundsClick();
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
        PatronLoadFundsSummaryDialog target = this.target;
        // target serves as the bound flag: a second unbind finds it null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.txtUid = null;
        target.txtEmail = null;
        target.labelPin = null;
        target.txtPin = null;
        target.txtAmount = null;
        target.txtReference = null;
        target.txtCurrentBalance = null;
        target.labelCurrentBalance = null;

        view7f0900df.setOnClickListener(null);
        view7f0900df = null;
        view7f09009c.setOnClickListener(null);
        view7f09009c = null;
    }
}
