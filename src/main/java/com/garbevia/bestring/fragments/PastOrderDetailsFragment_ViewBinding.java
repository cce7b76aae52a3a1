/*
 * Binds a PastOrderDetailsFragment to its layout with ButterKnife. The constructor finds each
 * required view by resource ID and stores it in the fragment's fields. It also attaches debounced
 * click listeners that forward the void, email and print buttons to the fragment's handlers.
 * unbind reverses all of this by nulling every bound field and detaching the three listeners, so
 * it must run after the constructor and only once per binding.
 */
package com.garbevia.bestring.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class PastOrderDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in; unbind sets this to null, and a null here marks the
   * binding as already cleared.
   */
  private PastOrderDetailsFragment target;

  /**
   * Holds the btn_void view so unbind can remove its click listener without looking the view up
   * again.
   */
  private View view7f090110;

  private View view7f090100;

  private View view7f0900e7;

  public PastOrderDetailsFragment_ViewBinding(final PastOrderDetailsFragment target, View source) {
    this.target = target;

    // Reused for the three buttons, each of which needs both a stored field and a click listener.
    View view;
    // findRequiredViewAsType throws if the ID is missing from the layout or the view has a
    // different type; the quoted text names the field in that error.
    target.summaryGrid = Utils.findRequiredViewAsType(source, R.id.order_summary, "field 'summaryGrid'", GridLayout.class);
    target.orderIdView = Utils.findRequiredViewAsType(source, R.id.order_id, "field 'orderIdView'", TextView.class);
    target.orderNoteLabel = Utils.findRequiredViewAsType(source, R.id.order_note_label, "field 'orderNoteLabel'", TextView.class);
    target.orderNoteView = Utils.findRequiredViewAsType(source, R.id.order_note, "field 'orderNoteView'", TextView.class);
    target.dateView = Utils.findRequiredViewAsType(source, R.id.order_date, "field 'dateView'", TextView.class);
    target.statusView = Utils.findRequiredViewAsType(source, R.id.order_status, "field 'statusView'", TextView.class);
    target.totalView = Utils.findRequiredViewAsType(source, R.id.order_total, "field 'totalView'", TextView.class);
    target.itemsListView = Utils.findRequiredViewAsType(source, R.id.order_items_list, "field 'itemsListView'", ListView.class);
    target.subtotalView = Utils.findRequiredViewAsType(source, R.id.order_subtotal, "field 'subtotalView'", TextView.class);
    target.tipView = Utils.findRequiredViewAsType(source, R.id.order_tips, "field 'tipView'", TextView.class);
    target.taxesView = Utils.findRequiredViewAsType(source, R.id.order_total_taxes, "field 'taxesView'", TextView.class);
    target.paymentsListView = Utils.findRequiredViewAsType(source, R.id.payments_view, "field 'paymentsListView'", RecyclerView.class);
    target.orderTypeView = Utils.findRequiredViewAsType(source, R.id.order_type, "field 'orderTypeView'", TextView.class);
    // Found as a plain View first because the same view is both cast into the btnVoid field and
    // given a listener below.
    view = Utils.findRequiredView(source, R.id.btn_void, "field 'btnVoid' and method 'onVoidClick'");
    target.btnVoid = Utils.castView(view, R.id.btn_void, "field 'btnVoid'", Button.class);
    view7f090110 = view;
    // The debouncing listener drops a second click that arrives before the first is handled, so a
    // quick double tap does not call onVoidClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onVoidClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_send_email, "field 'btnSendEmail' and method 'onSendEmailClick'");
    target.btnSendEmail = Utils.castView(view, R.id.btn_send_email, "field 'btnSendEmail'", Button.class);
    view7f090100 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSendEmailClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_print, "field 'btnPrint' and method 'onPrintClick'");
    target.btnPrint = Utils.castView(view, R.id.btn_print, "field 'btnPrint'", Button.class);
    view7f0900e7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPrintClick();
      }
    });
  }

  @Override
  public void unbind() {
    PastOrderDetailsFragment target = this.target;
    // A second call to unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.summaryGrid = null;
    target.orderIdView = null;
    target.orderNoteLabel = null;
    target.orderNoteView = null;
    target.dateView = null;
    target.statusView = null;
    target.totalView = null;
    target.itemsListView = null;
    target.subtotalView = null;
    target.tipView = null;
    target.taxesView = null;
    target.paymentsListView = null;
    target.orderTypeView = null;
    target.btnVoid = null;
    target.btnSendEmail = null;
    target.btnPrint = null;

    // The anonymous listeners capture the fragment, so removing them stops the button views from
    // keeping the fragment reachable after unbinding.
    view7f090110.setOnClickListener(null);
    view7f090110 = null;
    view7f090100.setOnClickListener(null);
    view7f090100 = null;
    view7f0900e7.setOnClickListener(null);
    view7f0900e7 = null;
  }
}
