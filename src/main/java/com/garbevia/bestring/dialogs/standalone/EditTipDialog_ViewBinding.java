/*
 * Connects an EditTipDialog to its inflated view: the constructor finds each required view by id,
 * assigns the ones the dialog keeps as fields, and installs listeners that call the dialog's
 * package-private handlers. ButterKnife.bind in onCreateDialog creates it. unbind undoes this: it
 * clears the dialog's view fields and removes every listener the constructor set.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class EditTipDialog_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the bindings as already released.
     */
    private EditTipDialog target;

    /**
     * Each view that received a listener, kept so unbind can detach it.
     */
    private View view7f0900c8;
    private View view7f0900fc;
    private View view7f09010c;
    private View view7f0900de;
    private View view7f09018b;
    private View view7f0900df;
    private View view7f09009c;

    public EditTipDialog_ViewBinding(final EditTipDialog target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is absent from the layout, and the description
        // string names the field and method in that error. castView checks the view's type in the
        // same way.
        view = Utils.findRequiredView(source, R.id.btn_first_percentage, "field 'btnFirstPercentage' and method 'onTipPercentage1Click'");
        target.btnFirstPercentage = Utils.castView(view, R.id.btn_first_percentage, "field 'btnFirstPercentage'", Button.class);
        view7f0900c8 = view;
        // DebouncingOnClickListener suppresses rapid repeated clicks, so a double tap does not run
        // a handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTipPercentage1Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_second_percentage, "field 'btnSecondPercentage' and method 'onTipPercentage2Click'");
        target.btnSecondPercentage = Utils.castView(view, R.id.btn_second_percentage, "field 'btnSecondPercentage'", Button.class);
        view7f0900fc = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTipPercentage2Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_third_percentage, "field 'btnThirdPercentage' and method 'onTipPercentage3Click'");
        target.btnThirdPercentage = Utils.castView(view, R.id.btn_third_percentage, "field 'btnThirdPercentage'", Button.class);
        view7f09010c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTipPercentage3Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_no_tip, "field 'btnNoTip' and method 'onNoTipClick'");
        target.btnNoTip = Utils.castView(view, R.id.btn_no_tip, "field 'btnNoTip'", Button.class);
        view7f0900de = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNoTipClick();
            }
        });
        // The custom tip field is the only view here that gets both a click listener and a
        // long-click listener.
        view = Utils.findRequiredView(source, R.id.custom_tip, "field 'customTipInput', method 'onCustomTipClick', and method 'onCustomTipLongClick'");
        target.customTipInput = Utils.castView(view, R.id.custom_tip, "field 'customTipInput'", EditText.class);
        view7f09018b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCustomTipClick();
            }
        });
        // Returning true consumes the long press, so the field's own long-press behaviour does not
        // follow the empty dialog handler.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                target.onCustomTipLongClick();
                return true;
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onOKClick'");
        target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", Button.class);
        view7f0900df = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOKClick();
            }
        });
        // The cancel button has a handler but no dialog field, so only its listener is stored.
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
        EditTipDialog target = this.target;
        // A second unbind is an error, not a no-op.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling these fields keeps the dialog from holding on to the views after release.
        target.btnFirstPercentage = null;
        target.btnSecondPercentage = null;
        target.btnThirdPercentage = null;
        target.btnNoTip = null;
        target.customTipInput = null;
        target.btnOk = null;

        view7f0900c8.setOnClickListener(null);
        view7f0900c8 = null;
        view7f0900fc.setOnClickListener(null);
        view7f0900fc = null;
        view7f09010c.setOnClickListener(null);
        view7f09010c = null;
        view7f0900de.setOnClickListener(null);
        view7f0900de = null;
        // This view is the only one with a long-click listener to remove as well.
        view7f09018b.setOnClickListener(null);
        view7f09018b.setOnLongClickListener(null);
        view7f09018b = null;
        view7f0900df.setOnClickListener(null);
        view7f0900df = null;
        view7f09009c.setOnClickListener(null);
        view7f09009c = null;
    }
}
