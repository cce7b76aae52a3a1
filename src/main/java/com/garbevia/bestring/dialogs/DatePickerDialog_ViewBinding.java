/*
 * Binds DatePickerDialog's calendar view and sends OK clicks to onOKClick through a debouncing
 * listener. unbind clears the calendar field and that listener, and throws if it is repeated. No
 * Cancel button is bound for this dialog.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;
import com.squareup.timessquare.CalendarPickerView;

public class DatePickerDialog_ViewBinding implements Unbinder {
  private DatePickerDialog target;

  /**
   * Held so unbind can detach the OK listener.
   */
  private View view7f0900df;

  public DatePickerDialog_ViewBinding(DatePickerDialog target, View source) {
    this.target = target;

    target.calendarView = Utils.findRequiredViewAsType(source, R.id.calendar, "field 'calendarView'", CalendarPickerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOKClick'");
    view7f0900df = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
  }

  @Override
  public void unbind() {
    DatePickerDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.calendarView = null;

    // Detaching the listener releases the anonymous class that captures the fragment.
    view7f0900df.setOnClickListener(null);
    view7f0900df = null;
  }
}
