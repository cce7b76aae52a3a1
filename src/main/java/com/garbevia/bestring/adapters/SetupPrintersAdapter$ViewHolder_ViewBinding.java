/*
 * Links a printer row's ViewHolder fields to the type text, details text and delete button in a
 * row layout by id, and clears them again in unbind.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class SetupPrintersAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run.
   */
  private SetupPrintersAdapter.ViewHolder target;

  public SetupPrintersAdapter$ViewHolder_ViewBinding(SetupPrintersAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.type = Utils.findRequiredViewAsType(source, R.id.type, "field 'type'", TextView.class);
    target.details = Utils.findRequiredViewAsType(source, R.id.details, "field 'details'", TextView.class);
    target.btnDelete = Utils.findRequiredViewAsType(source, R.id.btn_delete, "field 'btnDelete'", ImageButton.class);
  }

  @Override
  public void unbind() {
    SetupPrintersAdapter.ViewHolder target = this.target;
    // unbind can succeed only once; later calls throw because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.type = null;
    target.details = null;
    target.btnDelete = null;
  }
}
