/*
 * Connects a category row holder's main layout and name text to the views found by id in the row,
 * and sets both back to null on unbind.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class StandaloneCategoryAdapter$ViewHolder_ViewBinding implements Unbinder {
  private StandaloneCategoryAdapter.ViewHolder target;

  public StandaloneCategoryAdapter$ViewHolder_ViewBinding(StandaloneCategoryAdapter.ViewHolder target, View source) {
    this.target = target;

    // Both views are required; binding fails if either id is missing or its view has a different
    // type.
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", LinearLayout.class);
    target.categoryName = Utils.findRequiredViewAsType(source, R.id.category_name, "field 'categoryName'", TextView.class);
  }

  @Override
  public void unbind() {
    StandaloneCategoryAdapter.ViewHolder target = this.target;
    // The first unbind sets the target to null, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainLayout = null;
    target.categoryName = null;
  }
}
