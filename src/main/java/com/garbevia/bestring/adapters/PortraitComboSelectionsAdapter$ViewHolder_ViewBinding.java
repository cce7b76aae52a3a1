/*
 * Binds the four views of a combo-selection row to the fields of
 * PortraitComboSelectionsAdapter.ViewHolder by looking each one up by id in the row's root view.
 * unbind later sets those fields back to null and detaches the holder.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class PortraitComboSelectionsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields this binding fills; null after unbind, which is how a second unbind is
   * detected.
   */
  private PortraitComboSelectionsAdapter.ViewHolder target;

  @UiThread
  public PortraitComboSelectionsAdapter$ViewHolder_ViewBinding(
      PortraitComboSelectionsAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, with the quoted field name in its message, if the id is absent from the
    // source view or the view has a different type, so the row layout must contain all four ids.
    target.textView = Utils.findRequiredViewAsType(source, R.id.selection_text, "field 'textView'", TextView.class);
    target.selectionItemsView = Utils.findRequiredViewAsType(source, R.id.selection_items, "field 'selectionItemsView'", RadioGroup.class);
    target.modifiersTitle = Utils.findRequiredViewAsType(source, R.id.modifiers_title, "field 'modifiersTitle'", TextView.class);
    target.modifiersView = Utils.findRequiredViewAsType(source, R.id.modifiers, "field 'modifiersView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PortraitComboSelectionsAdapter.ViewHolder target = this.target;
    // A second unbind call fails here instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.selectionItemsView = null;
    target.modifiersTitle = null;
    target.modifiersView = null;
  }
}
