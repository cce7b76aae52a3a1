/*
 * Connects the shopping-cart activity's layout to its fields and click handlers in the style of
 * ButterKnife. The constructor looks up each view by resource id, casts it, stores it in a field
 * on the activity, and for clickable views attaches a debounced listener that calls a method on
 * the activity. Views that carry a listener are also kept in this object's own fields so that
 * unbind() can detach them later. Binding must happen once, after the layout exists; unbind()
 * reverses it once and throws if called again.
 */
package com.garbevia.bestring.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class ShoppingCartActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; unbind() sets it to null, and that null is how a second unbind() call is
   * detected.
   */
  private ShoppingCartActivity target;

  /**
   * Each of these holds a view that was given a click listener, so that unbind() can remove that
   * listener; views bound only as fields are not kept here.
   */
  private View  btnCashView;
  private View  btnSolanaPayView;
  private View  btnScanQRCView;
  private View  btnCloseOutView;
  private View  btnManualCCView;
  private View  btnApplyCouponView;
  private View  btnGratuityView;
  private View  btnServiceFeeView;
  private View  btnPrintTabSummaryView;
  private View  btnCreditView;
  private View  btnSwipeView;
  private View  btnCashlessView;
  private View  gratuityRowView;
  private View  btnDiningPreferenceView;
  private View  ibtnDiningPreferenceView;
  private View  btnOrderNoteView;
  private View  btnExpandOrderDetailsView;
  private View  ibtnOrderNoteView;

  public ShoppingCartActivity_ViewBinding(ShoppingCartActivity target) {
    // Uses the window's decor view as the search root, so any id in the activity's window can be
    // found; the layout must already be set on the activity, or the lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Any id that is missing from the layout, or whose view is of the wrong class, makes the Utils
   * lookups throw, and the description string passed with it names the field or method in that
   * error.
   */
  public ShoppingCartActivity_ViewBinding(final ShoppingCartActivity target, View source) {
    this.target = target;

    // Views that only need a field use findRequiredViewAsType, which does the lookup and the cast
    // in one call and registers no listener.
    target.orderTotalView = Utils.findRequiredViewAsType(source, R.id.order_total, "field 'orderTotalView'", TextView.class);
    target.totalTaxView = Utils.findRequiredViewAsType(source, R.id.total_tax, "field 'totalTaxView'", TextView.class);
    target.itemsListView = Utils.findRequiredViewAsType(source, R.id.items_list, "field 'itemsListView'", ListView.class);
    // Reused for every clickable view: it is looked up untyped first, so the same object can be
    // both cast into the activity's field and stored here for unbinding.
    View view;
    view = Utils.findRequiredView(source, R.id.btn_cash, "field 'btnCash' and method 'onCashClick'");
    target.btnCash = Utils.castView(view, R.id.btn_cash, "field 'btnCash'", Button.class);
    // Kept so unbind() can clear this listener; the activity's btnCash field is nulled separately.
    btnCashView = view;
    // The anonymous listener captures the final target parameter, so while it stays attached the
    // view keeps a reference to the activity. The debouncing base class drops a second click that
    // arrives before its reset runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCashClick(p0);
      }
    });
    // The activity keeps this view in an ImageButton field, whereas most clickable views here are
    // cast to Button.
    view = Utils.findRequiredView(source, R.id.btn_solana_pay, "field 'btnSolanaPay' and method 'onSolanaPayClick'");
    target.btnSolanaPay = Utils.castView(view, R.id.btn_solana_pay, "field 'btnSolanaPay'", ImageButton.class);
    btnSolanaPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSolanaPayClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_scan_qr_code, "field 'btnScanQRC' and method 'onScanBarcodeClick'");
    target.btnScanQRC = Utils.castView(view, R.id.btn_scan_qr_code, "field 'btnScanQRC'", Button.class);
    btnScanQRCView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The handler's signature decides the call: onScanBarcodeClick takes no argument, so the
        // clicked view is not passed on, unlike onCashClick above.
        target.onScanBarcodeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close_out, "field 'btnCloseOut' and method 'onCloseOutClick'");
    target.btnCloseOut = Utils.castView(view, R.id.btn_close_out, "field 'btnCloseOut'", Button.class);
    btnCloseOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseOutClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_manual_cc, "field 'btnManualCC' and method 'onManualCCEntryClick'");
    target.btnManualCC = Utils.castView(view, R.id.btn_manual_cc, "field 'btnManualCC'", Button.class);
    btnManualCCView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onManualCCEntryClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_apply_coupon, "field 'btnApplyCoupon' and method 'onApplyCouponClick'");
    target.btnApplyCoupon = Utils.castView(view, R.id.btn_apply_coupon, "field 'btnApplyCoupon'", Button.class);
    btnApplyCouponView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onApplyCouponClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_gratuity, "field 'btnGratuity' and method 'onGratuityClick'");
    target.btnGratuity = Utils.castView(view, R.id.btn_gratuity, "field 'btnGratuity'", Button.class);
    btnGratuityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGratuityClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_service_fee, "field 'btnServiceFee' and method 'onServiceFeeClick'");
    target.btnServiceFee = Utils.castView(view, R.id.btn_service_fee, "field 'btnServiceFee'", Button.class);
    btnServiceFeeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onServiceFeeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_print_tab_summary, "field 'btnPrintTabSummary' and method 'onPrintTabSummaryClick'");
    target.btnPrintTabSummary = Utils.castView(view, R.id.btn_print_tab_summary, "field 'btnPrintTabSummary'", Button.class);
    btnPrintTabSummaryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Called with no argument, as are onSwipeClick, onCashlessClick, onFixedTipClick,
        // onDiningPreferenceClick and onOrderNoteClick below.
        target.onPrintTabSummaryClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_credit, "field 'btnCredit' and method 'onCreditClick'");
    target.btnCredit = Utils.castView(view, R.id.btn_credit, "field 'btnCredit'", Button.class);
    btnCreditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreditClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_swipe, "field 'btnSwipe' and method 'onSwipeClick'");
    target.btnSwipe = Utils.castView(view, R.id.btn_swipe, "field 'btnSwipe'", Button.class);
    btnSwipeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwipeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cashless, "field 'btnCashless' and method 'onCashlessClick'");
    target.btnCashless = Utils.castView(view, R.id.btn_cashless, "field 'btnCashless'", Button.class);
    btnCashlessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCashlessClick();
      }
    });
    // The save-tab button gets only a field here and no listener, so its click behaviour, if any,
    // must be set up by the activity itself.
    target.btnSaveTab = Utils.findRequiredViewAsType(source, R.id.btn_save_tab, "field 'btnSaveTab'", Button.class);
    target.subtotalView = Utils.findRequiredViewAsType(source, R.id.subtotal, "field 'subtotalView'", TextView.class);
    target.serviceFeeRow = Utils.findRequiredViewAsType(source, R.id.service_fee_layout, "field 'serviceFeeRow'", TableRow.class);
    target.labelServiceFee = Utils.findRequiredViewAsType(source, R.id.label_service_fee, "field 'labelServiceFee'", TextView.class);
    target.viewServiceFee = Utils.findRequiredViewAsType(source, R.id.service_fee, "field 'viewServiceFee'", TextView.class);
    // The whole gratuity table row is clickable and calls onFixedTipClick, a separate path from
    // btnGratuity, which calls onGratuityClick.
    view = Utils.findRequiredView(source, R.id.gratuity_layout, "field 'gratuityRow' and method 'onFixedTipClick'");
    target.gratuityRow = Utils.castView(view, R.id.gratuity_layout, "field 'gratuityRow'", TableRow.class);
    gratuityRowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFixedTipClick();
      }
    });
    target.gratuityLabelView = Utils.findRequiredViewAsType(source, R.id.gratuity_label, "field 'gratuityLabelView'", TextView.class);
    target.gratuityView = Utils.findRequiredViewAsType(source, R.id.gratuity, "field 'gratuityView'", TextView.class);
    target.ccNumberView = Utils.findRequiredViewAsType(source, R.id.cc_number, "field 'ccNumberView'", TextView.class);
    target.ccIcon = Utils.findRequiredViewAsType(source, R.id.cc_icon, "field 'ccIcon'", ImageView.class);
    target.ccNameView = Utils.findRequiredViewAsType(source, R.id.cc_name, "field 'ccNameView'", TextView.class);
    target.ccExpirationView = Utils.findRequiredViewAsType(source, R.id.cc_expiration, "field 'ccExpirationView'", TextView.class);
    target.creditDisclaimerView = Utils.findRequiredViewAsType(source, R.id.disclaimer_swipe, "field 'creditDisclaimerView'", TextView.class);
    target.summaryDetailsLayout = Utils.findRequiredViewAsType(source, R.id.summary_details_layout, "field 'summaryDetailsLayout'", TableLayout.class);
    target.cashlessTapMessageView = Utils.findRequiredViewAsType(source, R.id.message_cashless_tap, "field 'cashlessTapMessageView'", TextView.class);
    target.paymentsView = Utils.findRequiredViewAsType(source, R.id.payments_view, "field 'paymentsView'", LinearLayout.class);
    target.paymentsListView = Utils.findRequiredViewAsType(source, R.id.payments_list, "field 'paymentsListView'", ListView.class);
    target.customFeesListView = Utils.findRequiredViewAsType(source, R.id.custom_fee_list, "field 'customFeesListView'", ListView.class);
    // Two views, a Button and an ImageButton, both lead to onDiningPreferenceClick, so changes to
    // that handler affect both controls.
    view = Utils.findRequiredView(source, R.id.btn_dining_preference, "field 'btnDiningPreference' and method 'onDiningPreferenceClick'");
    target.btnDiningPreference = Utils.castView(view, R.id.btn_dining_preference, "field 'btnDiningPreference'", Button.class);
    btnDiningPreferenceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDiningPreferenceClick();
      }
    });
    // Has its own stored view and listener, so unbind() clears this one separately from
    // btnDiningPreferenceView.
    view = Utils.findRequiredView(source, R.id.ibtn_dining_preference, "field 'ibtnDiningPreference' and method 'onDiningPreferenceClick'");
    target.ibtnDiningPreference = Utils.castView(view, R.id.ibtn_dining_preference, "field 'ibtnDiningPreference'", ImageButton.class);
    ibtnDiningPreferenceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDiningPreferenceClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_order_note, "field 'btnOrderNote' and method 'onOrderNoteClick'");
    target.btnOrderNote = Utils.castView(view, R.id.btn_order_note, "field 'btnOrderNote'", Button.class);
    btnOrderNoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOrderNoteClick();
      }
    });
    // Bound for its click only: the activity has no field for this view, so unbind() nulls nothing
    // on the activity for it but still removes its listener.
    view = Utils.findRequiredView(source, R.id.btn_expand_order_details, "method 'onExpandOrderDetailsCLick'");
    btnExpandOrderDetailsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExpandOrderDetailsCLick(p0);
      }
    });
    // A second control for onOrderNoteClick beside btnOrderNote, again with no activity field,
    // only a stored view for unbinding.
    view = Utils.findRequiredView(source, R.id.ibtn_order_note, "method 'onOrderNoteClick'");
    ibtnOrderNoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOrderNoteClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local so the field can be cleared at once while the activity's fields are still
    // reached through the copy.
    ShoppingCartActivity target = this.target;
    // Makes unbind() one-shot: after the first call target is null, so a second call throws
    // instead of dereferencing views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's view fields lets the views be collected once the activity drops its
    // layout; code that touches these fields after unbind() will meet nulls.
    target.orderTotalView = null;
    target.totalTaxView = null;
    target.itemsListView = null;
    target.btnCash = null;
    target.btnSolanaPay = null;
    target.btnScanQRC = null;
    target.btnCloseOut = null;
    target.btnManualCC = null;
    target.btnApplyCoupon = null;
    target.btnGratuity = null;
    target.btnServiceFee = null;
    target.btnPrintTabSummary = null;
    target.btnCredit = null;
    target.btnSwipe = null;
    target.btnCashless = null;
    target.btnSaveTab = null;
    target.subtotalView = null;
    target.serviceFeeRow = null;
    target.labelServiceFee = null;
    target.viewServiceFee = null;
    target.gratuityRow = null;
    target.gratuityLabelView = null;
    target.gratuityView = null;
    target.ccNumberView = null;
    target.ccIcon = null;
    target.ccNameView = null;
    target.ccExpirationView = null;
    target.creditDisclaimerView = null;
    target.summaryDetailsLayout = null;
    target.cashlessTapMessageView = null;
    target.paymentsView = null;
    target.paymentsListView = null;
    target.customFeesListView = null;
    target.btnDiningPreference = null;
    target.ibtnDiningPreference = null;
    target.btnOrderNote = null;

    // Each listener holds the activity through its captured target, so removing listeners breaks
    // the view-to-activity link; the stored view is then nulled so this binding object holds no
    // views either.
    btnCashView.setOnClickListener(null);
    btnCashView = null;
    btnSolanaPayView.setOnClickListener(null);
    btnSolanaPayView = null;
    btnScanQRCView.setOnClickListener(null);
    btnScanQRCView = null;
    btnCloseOutView.setOnClickListener(null);
    btnCloseOutView = null;
    btnManualCCView.setOnClickListener(null);
    btnManualCCView = null;
    btnApplyCouponView.setOnClickListener(null);
    btnApplyCouponView = null;
    btnGratuityView.setOnClickListener(null);
    btnGratuityView = null;
    btnServiceFeeView.setOnClickListener(null);
    btnServiceFeeView = null;
    btnPrintTabSummaryView.setOnClickListener(null);
    btnPrintTabSummaryView = null;
    btnCreditView.setOnClickListener(null);
    btnCreditView = null;
    btnSwipeView.setOnClickListener(null);
    btnSwipeView = null;
    btnCashlessView.setOnClickListener(null);
    btnCashlessView = null;
    // The gratuity row's listener is cleared like the buttons', since it too was attached in the
    // constructor.
    gratuityRowView.setOnClickListener(null);
    gratuityRowView = null;
    btnDiningPreferenceView.setOnClickListener(null);
    btnDiningPreferenceView = null;
    ibtnDiningPreferenceView.setOnClickListener(null);
    ibtnDiningPreferenceView = null;
    btnOrderNoteView.setOnClickListener(null);
    btnOrderNoteView = null;
    // These last two views had no activity field, so this is their only cleanup step.
    btnExpandOrderDetailsView.setOnClickListener(null);
    btnExpandOrderDetailsView = null;
    ibtnOrderNoteView.setOnClickListener(null);
    ibtnOrderNoteView = null;
  }
}
