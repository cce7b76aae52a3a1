/*
 * Connects the views of the settings screen to fields of a SettingsActivity and routes clicks on
 * four of them to the activity's handler methods. The two-argument constructor does all the work:
 * it looks up each view by its R.id under a root view, casts it to the field's type and stores it
 * in the activity. It also attaches debounced click listeners and keeps those four views in its
 * own fields. unbind reverses this exactly once: it nulls every activity field and detaches the
 * four listeners, and any later call throws.
 */
package com.garbevia.bestring.activities;

import android.view.View;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * The activity that receives the bindings; it is set to null by unbind, and that null is what
   * marks the binding as cleared.
   */
  private SettingsActivity target;

  /**
   * This and the next three fields keep the views that got a click listener, so unbind can remove
   * those listeners without looking the views up again.
   */
  private View view2131230785;

  private View view2131230748;

  private View view2131230761;

  private View view2131230758;

  /**
   * Searches from the window's decor view, so the activity's content layout must already be set
   * when this runs, or the required lookups below fail.
   */
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup here is a required one: ButterKnife's Utils throws if an id is not found under
   * source or the view cannot be cast, and the quoted description names the field or method in
   * that error.
   */
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    // A single local is reused for the four views that also get click handlers, because each must
    // be stored in a binding field before its listener is set.
    View view;
    target.orderSendingTypeView = Utils.findRequiredViewAsType(source, R.id.order_sending_type, "field 'orderSendingTypeView'", TextView.class);
    target.coinRoundingRow = Utils.findRequiredViewAsType(source, R.id.coin_rounding_row, "field 'coinRoundingRow'", TableRow.class);
    target.coinRoundingView = Utils.findRequiredViewAsType(source, R.id.coin_rounding, "field 'coinRoundingView'", TextView.class);
    // Dividers are plain View fields, so they use findRequiredView with no cast, unlike the rows
    // and text views around them.
    target.coinRoundingDivider = Utils.findRequiredView(source, R.id.coin_rounding_divider, "field 'coinRoundingDivider'");
    target.coinRoundingModeRow = Utils.findRequiredViewAsType(source, R.id.coin_rounding_mode_row, "field 'coinRoundingModeRow'", TableRow.class);
    target.coinRoundingModeView = Utils.findRequiredViewAsType(source, R.id.coin_rounding_mode, "field 'coinRoundingModeView'", TextView.class);
    target.coinRoundingModeDivider = Utils.findRequiredView(source, R.id.coin_rounding_mode_divider, "field 'coinRoundingModeDivider'");
    target.cashDiscountRow = Utils.findRequiredViewAsType(source, R.id.cash_discount_row, "field 'cashDiscountRow'", TableRow.class);
    target.cashDiscountLabel = Utils.findRequiredViewAsType(source, R.id.label_cash_discount, "field 'cashDiscountLabel'", TextView.class);
    target.cashDiscountView = Utils.findRequiredViewAsType(source, R.id.cash_discount, "field 'cashDiscountView'", TextView.class);
    target.cashDiscountDivider = Utils.findRequiredView(source, R.id.cash_discount_divider, "field 'cashDiscountDivider'");
    target.creditCardSurchargeRow = Utils.findRequiredViewAsType(source, R.id.credit_card_surcharge_row, "field 'creditCardSurchargeRow'", TableRow.class);
    target.creditCardSurchargeLabel = Utils.findRequiredViewAsType(source, R.id.label_credit_card_surcharge, "field 'creditCardSurchargeLabel'", TextView.class);
    target.creditCardSurchargeView = Utils.findRequiredViewAsType(source, R.id.credit_card_surcharge, "field 'creditCardSurchargeView'", TextView.class);
    target.creditCardSurchargeDivider = Utils.findRequiredView(source, R.id.credit_card_surcharge_divider, "field 'creditCardSurchargeDivider'");
    target.couponEnabledView = Utils.findRequiredViewAsType(source, R.id.coupon_enabled, "field 'couponEnabledView'", TextView.class);
    target.couponsDivider = Utils.findRequiredView(source, R.id.coupons_divider, "field 'couponsDivider'");
    target.couponsRow = Utils.findRequiredViewAsType(source, R.id.coupons_row, "field 'couponsRow'", TableRow.class);
    target.couponsView = Utils.findRequiredViewAsType(source, R.id.coupons, "field 'couponsView'", TextView.class);
    target.openLoopEnabledView = Utils.findRequiredViewAsType(source, R.id.cashless_ol_enabled, "field 'openLoopEnabledView'", TextView.class);
    target.openLoopSurchargeRow = Utils.findRequiredViewAsType(source, R.id.cashless_ol_surcharge_row, "field 'openLoopSurchargeRow'", TableRow.class);
    target.openLoopSurchargeLabel = Utils.findRequiredViewAsType(source, R.id.label_cashless_ol_surcharge, "field 'openLoopSurchargeLabel'", TextView.class);
    target.openLoopSurchargeView = Utils.findRequiredViewAsType(source, R.id.cashless_ol_surcharge, "field 'openLoopSurchargeView'", TextView.class);
    target.openLoopSurchargeDivider = Utils.findRequiredView(source, R.id.cashless_ol_surcharge_divider, "field 'openLoopSurchargeDivider'");
    target.patronLoadedFundsEnabledView = Utils.findRequiredViewAsType(source, R.id.cashless_plf_enabled, "field 'patronLoadedFundsEnabledView'", TextView.class);
    target.cashlessSponsorEnabledView = Utils.findRequiredViewAsType(source, R.id.cashless_cl_sponsor_enabled, "field 'cashlessSponsorEnabledView'", TextView.class);
    target.sponsorsRow = Utils.findRequiredViewAsType(source, R.id.sponsors_row, "field 'sponsorsRow'", TableRow.class);
    target.sponsorsView = Utils.findRequiredViewAsType(source, R.id.sponsors, "field 'sponsorsView'", TextView.class);
    target.sponsorsDivider = Utils.findRequiredView(source, R.id.sponsors_divider, "field 'sponsorsDivider'");
    target.cashlessItemTokensEnabledView = Utils.findRequiredViewAsType(source, R.id.cashless_cl_item_tokens_enabled, "field 'cashlessItemTokensEnabledView'", TextView.class);
    target.itemTokensRow = Utils.findRequiredViewAsType(source, R.id.item_tokens_row, "field 'itemTokensRow'", TableRow.class);
    target.itemTokensView = Utils.findRequiredViewAsType(source, R.id.item_tokens, "field 'itemTokensView'", TextView.class);
    target.itemTokensDivider = Utils.findRequiredView(source, R.id.item_tokens_divider, "field 'itemTokensDivider'");
    target.cashlessTagCountRow = Utils.findRequiredViewAsType(source, R.id.cashless_tag_count_row, "field 'cashlessTagCountRow'", TableRow.class);
    target.cashlessTagCountView = Utils.findRequiredViewAsType(source, R.id.cashless_tag_count, "field 'cashlessTagCountView'", TextView.class);
    target.cashlessTagCountDivider = Utils.findRequiredView(source, R.id.cashless_tag_count_divider, "field 'cashlessTagCountDivider'");
    target.reverseUidRow = Utils.findRequiredViewAsType(source, R.id.reverse_uid_row, "field 'reverseUidRow'", TableRow.class);
    target.reverseUidView = Utils.findRequiredViewAsType(source, R.id.reverse_uid, "field 'reverseUidView'", TextView.class);
    target.reverseUidDivider = Utils.findRequiredView(source, R.id.reverse_uid_divider, "field 'reverseUidDivider'");
    target.cashlessLookupRow = Utils.findRequiredViewAsType(source, R.id.cashless_lookup_row, "field 'cashlessLookupRow'", TableRow.class);
    target.cashlessLookupDivider = Utils.findRequiredView(source, R.id.cashless_lookup_divider, "field 'cashlessLookupDivider'");
    // One lookup serves both the advancedSettingsRow field and the onAdvancedSettingsClick
    // handler, which is why the description names both.
    view = Utils.findRequiredView(source, R.id.advanced_settings_row, "field 'advancedSettingsRow' and method 'onAdvancedSettingsClick'");
    // Casts the view already found rather than looking it up again, so the field and the click
    // target are the same object.
    target.advancedSettingsRow = Utils.castView(view, R.id.advanced_settings_row, "field 'advancedSettingsRow'", TableRow.class);
    view2131230785 = view;
    // The anonymous listener captures the final target parameter, so the view holds a reference to
    // the activity until unbind removes the listener; DebouncingOnClickListener filters rapid
    // repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAdvancedSettingsClick();
      }
    });
    // These lookups come after the listener setup, but the order does not matter because each
    // finds a different id under the same root.
    target.emvSetupRow = Utils.findRequiredViewAsType(source, R.id.emv_setup_row, "field 'emvSetupRow'", TableRow.class);
    target.emvSetupDivider = Utils.findRequiredView(source, R.id.emv_setup_divider, "field 'emvSetupDivider'");
    target.orderSendingTypeRow = Utils.findRequiredViewAsType(source, R.id.order_sending_type_row, "field 'orderSendingTypeRow'", TableRow.class);
    target.emvSetupSpinner = Utils.findRequiredViewAsType(source, R.id.emv_setup_spinner, "field 'emvSetupSpinner'", Spinner.class);
    target.orderSendingTypeSpinner = Utils.findRequiredViewAsType(source, R.id.order_sending_type_spinner, "field 'orderSendingTypeSpinner'", Spinner.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    // The printer, cashless lookup and past orders buttons are bound only for their click handlers
    // and get no activity field; the binding's own fields are the only references kept to them.
    view = Utils.findRequiredView(source, R.id.btn_printer_settings, "method 'onPrinterSettingsClick'");
    view2131230761 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrinterSettingsClick();
      }
    });
    // Same pattern as the printer settings button, routing clicks to onCashlessLookupClick.
    view = Utils.findRequiredView(source, R.id.btn_cashless_lookup, "method 'onCashlessLookupClick'");
    view2131230748 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCashlessLookupClick();
      }
    });
    // Same pattern again, routing clicks to onPastOrdersClick.
    view = Utils.findRequiredView(source, R.id.btn_past_orders, "method 'onPastOrdersClick'");
    view2131230758 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPastOrdersClick();
      }
    });
  }

  /**
   * Must be called at most once after construction; it leaves the activity's view fields null, so
   * the activity must not touch them afterward.
   */
  @Override
  public void unbind() {
    // Reads target into a local and clears the field before any other work, so a second call finds
    // null and throws instead of clearing twice.
    SettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls each field that the constructor assigned, in the same order, so the activity no longer
    // holds views from the discarded layout.
    target.orderSendingTypeView = null;
    target.coinRoundingRow = null;
    target.coinRoundingView = null;
    target.coinRoundingDivider = null;
    target.coinRoundingModeRow = null;
    target.coinRoundingModeView = null;
    target.coinRoundingModeDivider = null;
    target.cashDiscountRow = null;
    target.cashDiscountLabel = null;
    target.cashDiscountView = null;
    target.cashDiscountDivider = null;
    target.creditCardSurchargeRow = null;
    target.creditCardSurchargeLabel = null;
    target.creditCardSurchargeView = null;
    target.creditCardSurchargeDivider = null;
    target.couponEnabledView = null;
    target.couponsDivider = null;
    target.couponsRow = null;
    target.couponsView = null;
    target.openLoopEnabledView = null;
    target.openLoopSurchargeRow = null;
    target.openLoopSurchargeLabel = null;
    target.openLoopSurchargeView = null;
    target.openLoopSurchargeDivider = null;
    target.patronLoadedFundsEnabledView = null;
    target.cashlessSponsorEnabledView = null;
    target.sponsorsRow = null;
    target.sponsorsView = null;
    target.sponsorsDivider = null;
    target.cashlessItemTokensEnabledView = null;
    target.itemTokensRow = null;
    target.itemTokensView = null;
    target.itemTokensDivider = null;
    target.cashlessTagCountRow = null;
    target.cashlessTagCountView = null;
    target.cashlessTagCountDivider = null;
    target.reverseUidRow = null;
    target.reverseUidView = null;
    target.reverseUidDivider = null;
    target.cashlessLookupRow = null;
    target.cashlessLookupDivider = null;
    target.advancedSettingsRow = null;
    target.emvSetupRow = null;
    target.emvSetupDivider = null;
    target.orderSendingTypeRow = null;
    target.emvSetupSpinner = null;
    target.orderSendingTypeSpinner = null;
    target.scrollView = null;

    // Removing each listener breaks the reference from the view to the activity, and nulling the
    // field drops this binding's own hold on the view; the four views are cleared in their own
    // fixed order.
    view2131230785.setOnClickListener(null);
    view2131230785 = null;
    view2131230761.setOnClickListener(null);
    view2131230761 = null;
    view2131230748.setOnClickListener(null);
    view2131230748 = null;
    view2131230758.setOnClickListener(null);
    view2131230758 = null;
  }
}
