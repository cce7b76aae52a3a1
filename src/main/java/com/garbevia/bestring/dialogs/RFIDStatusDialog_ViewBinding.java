/*
 * Connects an RFIDStatusDialog to its layout. The constructor looks up the required status
 * TextView and reboot button in source and sends debounced button clicks to onRebootClick. unbind
 * undoes both steps. The button is kept in btnRebootView so that unbind can remove its listener.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * Binds RFIDStatusDialog's status text and its reboot handler.
 */
public class RFIDStatusDialog_ViewBinding implements Unbinder {
  private RFIDStatusDialog target;

  private View btnRebootView;

  public RFIDStatusDialog_ViewBinding(final RFIDStatusDialog target, View source) {
    this.target = target;

    View view;
    target.statusView = Utils.findRequiredViewAsType(source, R.id.status, "field 'statusView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_reboot, "method 'onRebootClick'");
    btnRebootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRebootClick();
      }
    });
  }

  @Override
  public void unbind() {
    RFIDStatusDialog target = this.target;
    // A second unbind call throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusView = null;

    btnRebootView.setOnClickListener(null);
    btnRebootView = null;
  }
}
