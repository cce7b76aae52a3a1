/*
 * Binds the activity's list view and message view by id, with the decor view as the default root,
 * and sets both fields back to null on unbind.
 */
package com.garbevia.bestring.activities;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class LocationGroupListActivity_ViewBinding implements Unbinder {
    private LocationGroupListActivity target;

    public LocationGroupListActivity_ViewBinding(LocationGroupListActivity target) {
        // With no root given, the bindings are looked up under the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public LocationGroupListActivity_ViewBinding(LocationGroupListActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or has the wrong view type, so a
        // layout change fails here rather than later.
        target.locationGroupListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'locationGroupListView'", ListView.class);
        target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", TextView.class);
    }

    @Override
    public void unbind() {
        LocationGroupListActivity target = this.target;
        // A second unbind throws, because the target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.locationGroupListView = null;
        target.messageView = null;
    }
}
