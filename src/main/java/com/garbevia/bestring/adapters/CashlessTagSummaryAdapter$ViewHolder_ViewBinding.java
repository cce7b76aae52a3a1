/*
 * Finds the four summary-row TextViews by id in an inflated row, stores them in
 * CashlessTagSummaryAdapter.ViewHolder, and nulls them again on unbind. The constructor fails if
 * any of the four ids is missing or is not a TextView.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class CashlessTagSummaryAdapter$ViewHolder_ViewBinding implements Unbinder {
    private CashlessTagSummaryAdapter.ViewHolder target;

    public CashlessTagSummaryAdapter$ViewHolder_ViewBinding(CashlessTagSummaryAdapter.ViewHolder target, View source) {
        this.target = target;

        target.cashlessTagView = Utils.findRequiredViewAsType(source, R.id.cashless_tag, "field 'cashlessTagView'", TextView.class);
        target.creditCardView = Utils.findRequiredViewAsType(source, R.id.credit_card, "field 'creditCardView'", TextView.class);
        target.patronView = Utils.findRequiredViewAsType(source, R.id.patron, "field 'patronView'", TextView.class);
        target.emailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailView'", TextView.class);
    }

    @Override
    public void unbind() {
        CashlessTagSummaryAdapter.ViewHolder target = this.target;
        // The field is cleared before the views, so a second unbind sees null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each reference lets the row's views be released even if the holder outlives
        // them.
        target.cashlessTagView = null;
        target.creditCardView = null;
        target.patronView = null;
        target.emailView = null;
    }
}
