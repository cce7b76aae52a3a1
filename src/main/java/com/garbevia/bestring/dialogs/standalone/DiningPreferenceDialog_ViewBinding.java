/*
 * Routes clicks on the to-go and dine-in buttons through debouncing listeners to
 * DiningPreferenceDialog's handlers, and undoes that in unbind. The dialog has no bound fields, so
 * only the two button views are stored and nothing is cleared on the target.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class DiningPreferenceDialog_ViewBinding implements Unbinder {
  private DiningPreferenceDialog target;

  private View btnToGoView;
  private View btnDineInView;

  public DiningPreferenceDialog_ViewBinding(final DiningPreferenceDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_to_go, "method 'onToGoClick'");
    this.btnToGoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToGoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_dine_in, "method 'onDineInClick'");
    this.btnDineInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDineInClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Target is only checked and cleared here, so a second unbind throws before touching the view
    // fields that were already nulled.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    this.btnToGoView.setOnClickListener(null);
    this.btnToGoView = null;
    this.btnDineInView.setOnClickListener(null);
    this.btnDineInView = null;
  }
}
