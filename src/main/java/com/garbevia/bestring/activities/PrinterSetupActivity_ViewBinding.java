/*
 * Connects PrinterSetupActivity to its layout by finding the printer list view and attaching click
 * listeners that call the matching activity methods. The listeners go on the search, kitchen setup
 * and bar setup buttons. The constructor binds at creation, and unbind clears the list reference
 * and each listener so the views no longer call into the activity.
 */
package com.garbevia.bestring.activities;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class PrinterSetupActivity_ViewBinding implements Unbinder {
  private PrinterSetupActivity target;

  private View view2131296505;

  private View view2131296515;

  private View view2131296514;

  public PrinterSetupActivity_ViewBinding(PrinterSetupActivity target) {
    // When no source view is given, views are looked up from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public PrinterSetupActivity_ViewBinding(final PrinterSetupActivity target, View source) {
    this.target = target;

    View view;
    target.printersListView = Utils.findRequiredViewAsType(source, R.id.printers_list, "field 'printersListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_search_printers, "method 'onSearchPrintersClick'");
    view2131296505 = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so one tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchPrintersClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setup_kitchen_printer, "method 'onSetupKitchenPrinterClick'");
    view2131296515 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetupKitchenPrinterClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setup_bar_printer, "method 'onSetupBarPrinterClick'");
    view2131296514 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetupBarPrinterClick();
      }
    });
  }

  @Override
  public void unbind() {
    PrinterSetupActivity target = this.target;
    // A second unbind throws, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.printersListView = null;

    // Listeners are removed so the kept views no longer reference the activity.
    view2131296505.setOnClickListener(null);
    view2131296505 = null;
    view2131296515.setOnClickListener(null);
    view2131296515 = null;
    view2131296514.setOnClickListener(null);
    view2131296514 = null;
  }
}
