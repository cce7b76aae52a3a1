/*
 * Connects an OrderNoteAndEmailDialog to its inflated views. The constructor finds the OK button,
 * the order note input and the email input by id in the source view, stores them in the dialog's
 * fields and routes OK clicks to onOKClick. unbind undoes all of it, once.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;
import com.garbevia.bestring.widgets.CustomEditText;

public class OrderNoteAndEmailDialog_ViewBinding implements Unbinder {
    private OrderNoteAndEmailDialog target;

    /**
     * Kept so that unbind can still detach the click listener after the dialog's own btnOK field
     * has been cleared.
     */
    private View btnOKView;

    public OrderNoteAndEmailDialog_ViewBinding(OrderNoteAndEmailDialog target, View source) {
        this.target = target;

        View view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOK' and method 'onOKClick'");
        target.btnOK = Utils.castView(view, R.id.btn_ok, "field 'btnOK'", Button.class);
        btnOKView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onOKClick();
            }
        });
        target.orderNoteInput = Utils.findRequiredViewAsType(source, R.id.order_note, "field 'orderNoteInput'", CustomEditText.class);
        target.emailInput = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailInput'", EditText.class);
    }

    @Override
    public void unbind() {
        OrderNoteAndEmailDialog target = this.target;
        // A second call throws instead of clearing again; the target is nulled first so that this
        // check works.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnOK = null;
        target.orderNoteInput = null;
        target.emailInput = null;

        btnOKView.setOnClickListener(null);
        btnOKView = null;
    }
}
