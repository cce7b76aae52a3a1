/*
 * Assigns TopBarMessageDialog's messageView from the inflated layout and clears it in unbind,
 * which throws if called a second time.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class TopBarMessageDialog_ViewBinding implements Unbinder {
  private TopBarMessageDialog target;

  public TopBarMessageDialog_ViewBinding(TopBarMessageDialog target, View source) {
    this.target = target;

    // Throws if R.id.message is missing or is not a TextView.
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", TextView.class);
  }

  @Override
  public void unbind() {
    TopBarMessageDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageView = null;
  }
}
