/*
 * Connects WalkerStatusDialog to its inflated layout. The constructor fills the five TextView
 * fields and routes the reboot and upgrade buttons to onRebootClick and onUpgradeClick.
 * ButterKnife.bind in onCreateDialog runs this constructor, so the fields are set before that
 * method writes text into them. unbind reverses every step and may be called only once.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class WalkerStatusDialog_ViewBinding implements Unbinder {
  private WalkerStatusDialog target;

  private View view2131296494;

  private View view2131296527;

  public WalkerStatusDialog_ViewBinding(final WalkerStatusDialog target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from the layout or the view is not a TextView,
    // naming the field in the message.
    target.statusView = Utils.findRequiredViewAsType(source, R.id.status, "field 'statusView'", TextView.class);
    target.serialNumberView = Utils.findRequiredViewAsType(source, R.id.serial_number, "field 'serialNumberView'", TextView.class);
    target.firmwareVersionView = Utils.findRequiredViewAsType(source, R.id.firmware_version, "field 'firmwareVersionView'", TextView.class);
    target.terminalSettingVersionView = Utils.findRequiredViewAsType(source, R.id.terminal_setting_version, "field 'terminalSettingVersionView'", TextView.class);
    target.emvKSNView = Utils.findRequiredViewAsType(source, R.id.ksn, "field 'emvKSNView'", TextView.class);
    // One local is reused for both buttons, and each button is also kept in its own field so
    // unbind can reach it later.
    View view;
    view = Utils.findRequiredView(source, R.id.btn_reboot, "method 'onRebootClick'");
    view2131296494 = view;
    // The debouncing listener drops rapid repeated clicks, so a double tap does not run
    // onRebootClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRebootClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_upgrade, "method 'onUpgradeClick'");
    view2131296527 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpgradeClick();
      }
    });
  }

  @Override
  public void unbind() {
    WalkerStatusDialog target = this.target;
    // target is nulled on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusView = null;
    target.serialNumberView = null;
    target.firmwareVersionView = null;
    target.terminalSettingVersionView = null;
    target.emvKSNView = null;

    // Removing the listeners stops the buttons holding the anonymous classes that reference the
    // dialog.
    view2131296494.setOnClickListener(null);
    view2131296494 = null;
    view2131296527.setOnClickListener(null);
    view2131296527 = null;
  }
}
