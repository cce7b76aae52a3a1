/*
 * Wires a ThankYouDialog's title, progress bar and progress text fields to views found by id in
 * the given source view; a required lookup fails if its view is missing. unbind clears the three
 * fields and may be called only once.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class ThankYouDialog_ViewBinding implements Unbinder {
    private ThankYouDialog target;

    public ThankYouDialog_ViewBinding(ThankYouDialog target, View source) {
        this.target = target;

        target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.progressTextView = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progressTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        ThankYouDialog target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleView = null;
        target.progressBar = null;
        target.progressTextView = null;
    }
}
