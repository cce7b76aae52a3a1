/*
 * Connects SignatureDialog's signature holder and total label to its layout, and routes OK, Cancel
 * and Clear clicks to onOKClick, onCancelClick and onClearClick. unbind reverses all of it once
 * and throws on a second call.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * @see SignatureDialog
 */

public class SignatureDialog_ViewBinding implements Unbinder {
    private SignatureDialog target;

    /**
     * These keep the OK, Cancel and Clear buttons so unbind can remove their listeners.
     */
    private View view2131296479;
    private View view2131296412;
    private View view2131296419;

    public SignatureDialog_ViewBinding(final SignatureDialog target, View source) {
        this.target = target;

        View view;
        // Fails at bind time, before onCreateDialog uses them, if either view is missing or of
        // another type.
        target.signatureHolder = Utils.findRequiredViewAsType(source, R.id.signature_holder, "field 'signatureHolder'", LinearLayout.class);
        target.totalView = Utils.findRequiredViewAsType(source, R.id.total, "field 'totalView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOKClick'");
        view2131296479 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOKClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
        view2131296412 = view;
        // Debounced so a quick double tap does not open two admin code dialogs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_clear, "method 'onClearClick'");
        view2131296419 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClearClick();
            }
        });
    }

    @Override
    public void unbind() {
        SignatureDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the holder is bound; the signature view added in code is not touched here.
        target.signatureHolder = null;
        target.totalView = null;

        // Detaching the listeners stops the buttons from holding a reference to the dialog.
        view2131296479.setOnClickListener(null);
        view2131296479 = null;
        view2131296412.setOnClickListener(null);
        view2131296412 = null;
        view2131296419.setOnClickListener(null);
        view2131296419 = null;
    }
}
