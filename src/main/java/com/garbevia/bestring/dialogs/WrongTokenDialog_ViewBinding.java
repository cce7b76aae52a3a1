/*
 * Connects WrongTokenDialog to its layout. dateTimeView is looked up, and the date-settings and OK
 * buttons are routed through debouncing listeners to onUpdateDateAndTimeClick and onOKClick.
 * unbind clears the field, detaches both listeners and nulls the stored views.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class WrongTokenDialog_ViewBinding implements Unbinder {
  private WrongTokenDialog target;

  private View view2131296526;

  private View view2131296479;

  public WrongTokenDialog_ViewBinding(final WrongTokenDialog target, View source) {
    this.target = target;

    // Throws if the layout has no date_time view or it is not a TextView.
    target.dateTimeView = Utils.findRequiredViewAsType(source, R.id.date_time, "field 'dateTimeView'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_update_date_time, "method 'onUpdateDateAndTimeClick'");
    view2131296526 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpdateDateAndTimeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOKClick'");
    view2131296479 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
  }

  @Override
  public void unbind() {
    WrongTokenDialog target = this.target;
    // target is nulled before anything else is cleared, so any later unbind fails this check and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dateTimeView = null;

    view2131296526.setOnClickListener(null);
    view2131296526 = null;
    view2131296479.setOnClickListener(null);
    view2131296479 = null;
  }
}
