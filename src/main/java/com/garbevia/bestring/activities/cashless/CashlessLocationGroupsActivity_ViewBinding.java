/*
 * Binds CashlessLocationGroupsActivity's list view into eventsView and clears that field on
 * unbind. The lookup throws if the id is absent or the view is not a ListView. unbind clears the
 * target reference first, so calling it twice throws.
 */
package com.garbevia.bestring.activities.cashless;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class CashlessLocationGroupsActivity_ViewBinding implements Unbinder {
  private CashlessLocationGroupsActivity target;

  public CashlessLocationGroupsActivity_ViewBinding(CashlessLocationGroupsActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  public CashlessLocationGroupsActivity_ViewBinding(CashlessLocationGroupsActivity target,
      View source) {
    this.target = target;

    target.eventsView = Utils.findRequiredViewAsType(source, R.id.list_location_group, "field 'eventsView'", ListView.class);
  }

  @Override
  public void unbind() {
    CashlessLocationGroupsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.eventsView = null;
  }
}
