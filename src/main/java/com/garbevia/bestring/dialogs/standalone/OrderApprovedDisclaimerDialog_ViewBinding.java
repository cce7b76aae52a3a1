/*
 * Connects an OrderApprovedDisclaimerDialog to its inflated view. It assigns usnView and attaches
 * a debounced listener on btn_ok that calls onOkClick. unbind clears the field and the listener,
 * and throws if the bindings were already released.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class OrderApprovedDisclaimerDialog_ViewBinding implements Unbinder {
    private OrderApprovedDisclaimerDialog target;

    private View view7f0900df;

    @UiThread
    public OrderApprovedDisclaimerDialog_ViewBinding(final OrderApprovedDisclaimerDialog target,
                                                     View source) {
        this.target = target;

        View view;
        // Throws if the layout lacks R.id.usn or the view there is not a TextView.
        target.usnView = Utils.findRequiredViewAsType(source, R.id.usn, "field 'usnView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOkClick'");
        view7f0900df = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOkClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        OrderApprovedDisclaimerDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.usnView = null;

        // The OK view is kept only so its listener can be detached here.
        view7f0900df.setOnClickListener(null);
        view7f0900df = null;
    }
}
