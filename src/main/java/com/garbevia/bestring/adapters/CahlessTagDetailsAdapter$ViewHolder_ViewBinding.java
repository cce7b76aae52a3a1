/*
 * Looks up every view the cashless details row holder needs in an inflated row, stores each one in
 * the holder's matching field, and clears those fields again on unbind. All lookups run in the
 * constructor, so a holder is fully filled as soon as it is built. ButterKnife.bind in
 * CahlessTagDetailsAdapter.ViewHolder finds this class by the holder's binary name plus the
 * _ViewBinding suffix. The only state is the target field: it is set once at construction and
 * nulled by unbind, which makes a second unbind fail.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class CahlessTagDetailsAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder being filled. It is non-null from construction until unbind, and unbind checks for
     * null to reject a repeat call.
     */
    private CahlessTagDetailsAdapter.ViewHolder target;

    /**
     * Each lookup searches source by id and casts to the given widget class. It fails with the
     * quoted field description if the id is absent or the widget has another type, so a row layout
     * missing any of these nineteen ids cannot be bound.
     */
    public CahlessTagDetailsAdapter$ViewHolder_ViewBinding(CahlessTagDetailsAdapter.ViewHolder target, View source) {
        this.target = target;

        // All six TableLayout sections and their TextViews are bound for every row, whatever item
        // it will show, because the adapter only switches section visibility per item.
        target.cashlessTagView = Utils.findRequiredViewAsType(source, R.id.cashless_tag, "field 'cashlessTagView'", TableLayout.class);
        target.statusView = Utils.findRequiredViewAsType(source, R.id.status, "field 'statusView'", TextView.class);
        target.humanReadableNumberView = Utils.findRequiredViewAsType(source, R.id.human_readable_number, "field 'humanReadableNumberView'", TextView.class);
        target.pinTextView = Utils.findRequiredViewAsType(source, R.id.pin, "field 'pinTextView'", TextView.class);
        target.patronView = Utils.findRequiredViewAsType(source, R.id.patron, "field 'patronView'", TableLayout.class);
        target.emailTextView = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailTextView'", TextView.class);
        target.openLoopView = Utils.findRequiredViewAsType(source, R.id.open_loop, "field 'openLoopView'", TableLayout.class);
        target.olStatusTextView = Utils.findRequiredViewAsType(source, R.id.ol_status, "field 'olStatusTextView'", TextView.class);
        target.patronLoadedFundsView = Utils.findRequiredViewAsType(source, R.id.patron_loaded_funds, "field 'patronLoadedFundsView'", TableLayout.class);
        target.plfBalanceTextView = Utils.findRequiredViewAsType(source, R.id.plf_balance, "field 'plfBalanceTextView'", TextView.class);
        target.sponsorLoadedFundsView = Utils.findRequiredViewAsType(source, R.id.sponsor_loaded_funds, "field 'sponsorLoadedFundsView'", TableLayout.class);
        target.clsSponsorTextView = Utils.findRequiredViewAsType(source, R.id.cls_sponsor, "field 'clsSponsorTextView'", TextView.class);
        target.clsOriginalAmountTextView = Utils.findRequiredViewAsType(source, R.id.cls_original_amount, "field 'clsOriginalAmountTextView'", TextView.class);
        target.clsBalanceTextView = Utils.findRequiredViewAsType(source, R.id.cls_balance, "field 'clsBalanceTextView'", TextView.class);
        target.clsEmailTextView = Utils.findRequiredViewAsType(source, R.id.cls_email, "field 'clsEmailTextView'", TextView.class);
        target.itemTokenView = Utils.findRequiredViewAsType(source, R.id.item_token, "field 'itemTokenView'", TableLayout.class);
        target.cliPromotionTextView = Utils.findRequiredViewAsType(source, R.id.cli_promotion, "field 'cliPromotionTextView'", TextView.class);
        target.cliQuantityTextView = Utils.findRequiredViewAsType(source, R.id.cli_quantity, "field 'cliQuantityTextView'", TextView.class);
        target.cliEmailTextView = Utils.findRequiredViewAsType(source, R.id.cli_email, "field 'cliEmailTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        // Copying target to a local and nulling the field before clearing the views means a second
        // call sees null and throws instead of doing nothing.
        CahlessTagDetailsAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping each view reference lets the row's views be released even if the holder object
        // outlives them.
        target.cashlessTagView = null;
        target.statusView = null;
        target.humanReadableNumberView = null;
        target.pinTextView = null;
        target.patronView = null;
        target.emailTextView = null;
        target.openLoopView = null;
        target.olStatusTextView = null;
        target.patronLoadedFundsView = null;
        target.plfBalanceTextView = null;
        target.sponsorLoadedFundsView = null;
        target.clsSponsorTextView = null;
        target.clsOriginalAmountTextView = null;
        target.clsBalanceTextView = null;
        target.clsEmailTextView = null;
        target.itemTokenView = null;
        target.cliPromotionTextView = null;
        target.cliQuantityTextView = null;
        target.cliEmailTextView = null;
    }
}
