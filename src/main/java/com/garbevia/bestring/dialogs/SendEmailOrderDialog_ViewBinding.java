/*
 * Connects SendEmailOrderDialog's annotated fields to the views in its inflated layout, and routes
 * OK and Cancel clicks to onOKClick and onCancelClick. The constructor does every lookup at once
 * when ButterKnife.bind is called. unbind undoes them in one call, after which this instance
 * cannot be used again.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * @see SendEmailOrderDialog
 */

public class SendEmailOrderDialog_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null here marks the binding as already released.
     */
    private SendEmailOrderDialog target;

    /**
     * view2131296479 and view2131296412 keep the OK and Cancel buttons so unbind can detach their
     * click listeners.
     */
    private View view2131296479;
    private View view2131296412;

    public SendEmailOrderDialog_ViewBinding(final SendEmailOrderDialog target, View source) {
        this.target = target;

        View view;
        target.registeredEmailValue = Utils.findRequiredViewAsType(source, R.id.registered_email_value, "field 'registeredEmailValue'", TextView.class);
        target.useRegisteredEmail = Utils.findRequiredViewAsType(source, R.id.use_registered_email, "field 'useRegisteredEmail'", RadioButton.class);
        target.useNewEmail = Utils.findRequiredViewAsType(source, R.id.use_new_email, "field 'useNewEmail'", RadioButton.class);
        target.newEmailInput = Utils.findRequiredViewAsType(source, R.id.new_email_input, "field 'newEmailInput'", EditText.class);
        target.orderEmailOption = Utils.findRequiredViewAsType(source, R.id.order_email_option, "field 'orderEmailOption'", RadioGroup.class);
        // The OK button is both a field and a click target, so it is looked up once as a plain
        // view and then cast to Button.
        view = Utils.findRequiredView(source, R.id.btn_ok, "field 'positiveButton' and method 'onOKClick'");
        target.positiveButton = Utils.castView(view, R.id.btn_ok, "field 'positiveButton'", Button.class);
        view2131296479 = view;
        // The debouncing listener drops a repeated tap that arrives before the first has been
        // handled, so a double tap does not report the address twice.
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
        SendEmailOrderDialog target = this.target;
        // A second unbind throws here rather than failing later on the nulled button fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.registeredEmailValue = null;
        target.useRegisteredEmail = null;
        target.useNewEmail = null;
        target.newEmailInput = null;
        target.orderEmailOption = null;
        target.positiveButton = null;

        // Removing the listeners drops the anonymous classes' references to the dialog, so the
        // views no longer keep it reachable.
        view2131296479.setOnClickListener(null);
        view2131296479 = null;
        view2131296412.setOnClickListener(null);
        view2131296412 = null;
    }
}
