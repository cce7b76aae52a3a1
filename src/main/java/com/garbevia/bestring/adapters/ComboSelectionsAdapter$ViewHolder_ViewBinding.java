/*
 * Fills a ComboSelectionsAdapter.ViewHolder's label and product grid from a selection row and
 * clears them on unbind. The grid is looked up as ExpandedGridView, so the layout's
 * selection_items view must be of that type or the lookup fails. unbind drops the target first, so
 * a second call throws.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;
import com.garbevia.bestring.widgets.ExpandedGridView;

public class ComboSelectionsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ComboSelectionsAdapter.ViewHolder target;

  public ComboSelectionsAdapter$ViewHolder_ViewBinding(ComboSelectionsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.selection_text, "field 'textView'", TextView.class);
    target.selectionItemsView = Utils.findRequiredViewAsType(source, R.id.selection_items, "field 'selectionItemsView'", ExpandedGridView.class);
  }

  @Override
  public void unbind() {
    ComboSelectionsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.selectionItemsView = null;
  }
}
