/*
 * Binds the location list's list view and message view by id. ButterKnife's required lookups throw
 * if a view is missing or of the wrong type. unbind clears both fields again.
 */
package com.garbevia.bestring.activities;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class LocationListActivity_ViewBinding implements Unbinder {
  private LocationListActivity target;

  public LocationListActivity_ViewBinding(LocationListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LocationListActivity_ViewBinding(LocationListActivity target, View source) {
    this.target = target;

    target.locationListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'locationListView'", ListView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", TextView.class);
  }

  @Override
  public void unbind() {
    LocationListActivity target = this.target;
    // Nulling target on the first call makes a second unbind throw instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.locationListView = null;
    target.messageView = null;
  }
}
