/*
 * Attaches the check box of a modifier row to ModifierAdapter.ViewHolder.checkBox and detaches it
 * on unbind, as ButterKnife's Unbinder requires.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class ModifierAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ModifierAdapter.ViewHolder target;

  public ModifierAdapter$ViewHolder_ViewBinding(ModifierAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws at once if the row has no check_box view or that view is not a CheckBox.
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.check_box, "field 'checkBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    ModifierAdapter.ViewHolder target = this.target;
    // A second unbind is an error, because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBox = null;
  }
}
