/*
 * Looks up every view a cashless tag log row needs inside a given root view and stores each one on
 * a CashlessTagLogsAdapter.ViewHolder, then clears those references again when unbind is called.
 * The constructor fills the holder's fields through Utils.findRequiredViewAsType, which checks
 * that each id exists and has the expected view class. unbind can succeed only once per binding.
 */
package com.garbevia.bestring.adapters.cashless;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class CashlessTagLogsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields were filled; it becomes null once unbind has run, which is how a second
   * unbind call is detected.
   */
  private CashlessTagLogsAdapter.ViewHolder target;

  public CashlessTagLogsAdapter$ViewHolder_ViewBinding(CashlessTagLogsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The quoted field description is what ButterKnife names in its error when the id is missing
    // from the layout or the view has a different class, so it must match the field being set.
    target.titlesView = Utils.findRequiredViewAsType(source, R.id.titles, "field 'titlesView'", LinearLayout.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.titlePromotionNameView = Utils.findRequiredViewAsType(source, R.id.title_promotion_name, "field 'titlePromotionNameView'", TextView.class);
    target.titleReferenceView = Utils.findRequiredViewAsType(source, R.id.title_reference, "field 'titleReferenceView'", TextView.class);
    target.titleAmountView = Utils.findRequiredViewAsType(source, R.id.title_amount, "field 'titleAmountView'", TextView.class);
    target.titleItemView = Utils.findRequiredViewAsType(source, R.id.title_item, "field 'titleItemView'", TextView.class);
    target.logView = Utils.findRequiredViewAsType(source, R.id.log, "field 'logView'", LinearLayout.class);
    target.processedDateView = Utils.findRequiredViewAsType(source, R.id.processed_date, "field 'processedDateView'", TextView.class);
    target.promotionNameView = Utils.findRequiredViewAsType(source, R.id.promotion_name, "field 'promotionNameView'", TextView.class);
    target.actionView = Utils.findRequiredViewAsType(source, R.id.action, "field 'actionView'", TextView.class);
    target.amountView = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amountView'", TextView.class);
    target.referenceView = Utils.findRequiredViewAsType(source, R.id.reference, "field 'referenceView'", TextView.class);
    target.orderIdView = Utils.findRequiredViewAsType(source, R.id.order_id, "field 'orderIdView'", TextView.class);
    target.itemView = Utils.findRequiredViewAsType(source, R.id.item, "field 'itemView'", TextView.class);
    target.occurrenceDateView = Utils.findRequiredViewAsType(source, R.id.occurrence_date, "field 'occurrenceDateView'", TextView.class);
    target.menuView = Utils.findRequiredViewAsType(source, R.id.menu, "field 'menuView'", TextView.class);
    target.userView = Utils.findRequiredViewAsType(source, R.id.user, "field 'userView'", TextView.class);
  }

  @Override
  public void unbind() {
    CashlessTagLogsAdapter.ViewHolder target = this.target;
    // A second unbind on the same binding fails here, because the reference was set to null the
    // first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so even a call that overlaps this one sees the binding
    // as already cleared.
    this.target = null;

    target.titlesView = null;
    target.titleView = null;
    target.titlePromotionNameView = null;
    target.titleReferenceView = null;
    target.titleAmountView = null;
    target.titleItemView = null;
    target.logView = null;
    target.processedDateView = null;
    target.promotionNameView = null;
    target.actionView = null;
    target.amountView = null;
    target.referenceView = null;
    target.orderIdView = null;
    target.itemView = null;
    target.occurrenceDateView = null;
    target.menuView = null;
    target.userView = null;
  }
}
