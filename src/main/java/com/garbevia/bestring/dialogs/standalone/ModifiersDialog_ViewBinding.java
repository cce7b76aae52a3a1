/*
 * Connects a ModifiersDialog to its inflated view. The constructor assigns the list view field and
 * attaches debounced click listeners on OK and Cancel that call the dialog's handlers. unbind
 * clears that field and both listeners, and throws if called twice.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class ModifiersDialog_ViewBinding implements Unbinder {
    private ModifiersDialog target;

    private View view7f0900df;
    private View view7f09009c;

    @UiThread
    public ModifiersDialog_ViewBinding(final ModifiersDialog target, View source) {
        this.target = target;

        View view;
        // Finds and type-checks in one step, and throws if the id is missing or the view is not a
        // ListView.
        target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
        // OK and Cancel have no dialog fields; only their views are kept so their listeners can be
        // removed.
        view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOkClick'");
        view7f0900df = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOkClick();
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
    @CallSuper
    public void unbind() {
        ModifiersDialog target = this.target;
        // Guard against a second unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;

        view7f0900df.setOnClickListener(null);
        view7f0900df = null;
        view7f09009c.setOnClickListener(null);
        view7f09009c = null;
    }
}
