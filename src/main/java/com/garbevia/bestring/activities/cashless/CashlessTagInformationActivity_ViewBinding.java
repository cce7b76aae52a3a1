package com.garbevia.bestring.activities.cashless;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * Binds CashlessTagInformationActivity's details list.
 */
public class CashlessTagInformationActivity_ViewBinding implements Unbinder {
  private CashlessTagInformationActivity target;

  public CashlessTagInformationActivity_ViewBinding(CashlessTagInformationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CashlessTagInformationActivity_ViewBinding(CashlessTagInformationActivity target, View source) {
    this.target = target;

    target.detailsListView = Utils.findRequiredViewAsType(source, R.id.cashless_details, "field 'detailsListView'", ListView.class);
  }

  @Override
  public void unbind() {
    CashlessTagInformationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.detailsListView = null;
  }
}
