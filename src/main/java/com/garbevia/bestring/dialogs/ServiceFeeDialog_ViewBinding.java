/*
 * Connects ServiceFeeDialog's percentage label to its layout and routes each of six buttons (OK,
 * Cancel, three percentage buttons and Clear) to the matching click method. Each button view is
 * kept in its own field so unbind can detach every listener; the label is the only bound field.
 * unbind may run once, and a second call throws.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * @see ServiceFeeDialog
 */

public class ServiceFeeDialog_ViewBinding implements Unbinder {
    /**
     * Null once unbind has run.
     */
    private ServiceFeeDialog target;

    /**
     * In order, these hold the OK, Cancel, first, second and third percentage, and Clear buttons,
     * as assigned in the constructor.
     */
    private View view2131296479;
    private View view2131296412;
    private View view2131296456;
    private View view2131296508;
    private View view2131296524;
    private View view2131296419;

    public ServiceFeeDialog_ViewBinding(final ServiceFeeDialog target, View source) {
        this.target = target;

        View view;
        // Fails if the layout lacks the label or it is not a TextView.
        target.viewSelectedPercentage = Utils.findRequiredViewAsType(source, R.id.selected_percentage, "field 'viewSelectedPercentage'", TextView.class);
        // The buttons are click targets only, so findRequiredView is used without a cast.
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
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_first_percentage, "method 'on15PercentClick'");
        view2131296456 = view;
        // Debouncing keeps a quick double tap from running the same click method twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.on15PercentClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_second_percentage, "method 'on20PercentClick'");
        view2131296508 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.on20PercentClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_third_percentage, "method 'on25PercentClick'");
        view2131296524 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.on25PercentClick();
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
        ServiceFeeDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the label is a bound field; the buttons are released through their listener fields
        // below.
        target.viewSelectedPercentage = null;

        // Removing every listener drops the references from the button views back to the dialog.
        view2131296479.setOnClickListener(null);
        view2131296479 = null;
        view2131296412.setOnClickListener(null);
        view2131296412 = null;
        view2131296456.setOnClickListener(null);
        view2131296456 = null;
        view2131296508.setOnClickListener(null);
        view2131296508 = null;
        view2131296524.setOnClickListener(null);
        view2131296524 = null;
        view2131296419.setOnClickListener(null);
        view2131296419 = null;
    }
}
