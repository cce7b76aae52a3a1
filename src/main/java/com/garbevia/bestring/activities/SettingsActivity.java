/*
 * Shows the current menu's tender-type and payment settings as read-only rows, and lets the
 * operator open printer setup, cashless tag lookup and past orders. buildScreen binds the views
 * and reads the menu from the ShoppingCart singleton. It loads the location group and location
 * from ids kept in private shared preferences, reveals the rows for enabled features, and turns
 * sponsor, item-token and coupon ids into display names through DAOs. onResume loads the cashless
 * tag count and registers a receiver that keeps it current, and onPause unregisters it. Admin-code
 * dialogs guard the cashless lookup, when a code is set, and the advanced EMV and order-sending
 * options.
 */
package com.garbevia.bestring.activities;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.CashlessTagDao;
import com.garbevia.bestring.daos.CouponPromotionDao;
import com.garbevia.bestring.daos.ItemTokenPromotionDao;
import com.garbevia.bestring.daos.LocationDao;
import com.garbevia.bestring.daos.LocationGroupDao;
import com.garbevia.bestring.daos.PromotionDao;
import com.garbevia.bestring.dialogs.AdminCodeEntryDialog;
import com.garbevia.bestring.models.Coupon;
import com.garbevia.bestring.models.Location;
import com.garbevia.bestring.models.LocationGroup;
import com.garbevia.bestring.models.Menu;
import com.garbevia.bestring.models.Promotion;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.cashlessapp.ItemTokenPromotion;
import com.garbevia.bestring.utils.SecurityUtils;
import com.garbevia.tools.devices.FCSDeviceManager;

import java.util.List;
import java.util.Map;

/**
 * Activity for showing menu and tender type settings
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Request code passed when opening the past-orders screen, so onActivityResult can tell that
     * result apart from others.
     */
    private static final int REQUEST_CODE_PAST_ORDERS = 3;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    @BindView(R.id.order_sending_type)
    TextView orderSendingTypeView;
    @BindView(R.id.coin_rounding)
    TextView coinRoundingView;
    @BindView(R.id.coin_rounding_row)
    TableRow coinRoundingRow;
    @BindView(R.id.coin_rounding_mode)
    TextView coinRoundingModeView;
    @BindView(R.id.coin_rounding_mode_row)
    TableRow coinRoundingModeRow;
    @BindView(R.id.cash_discount)
    TextView cashDiscountView;
    @BindView(R.id.cash_discount_row)
    TableRow cashDiscountRow;
    @BindView(R.id.label_cash_discount)
    TextView cashDiscountLabel;
    @BindView(R.id.credit_card_surcharge)
    TextView creditCardSurchargeView;
    @BindView(R.id.credit_card_surcharge_row)
    TableRow creditCardSurchargeRow;
    @BindView(R.id.label_credit_card_surcharge)
    TextView creditCardSurchargeLabel;
    @BindView(R.id.cashless_ol_enabled)
    TextView openLoopEnabledView;
    @BindView(R.id.cashless_ol_surcharge)
    TextView openLoopSurchargeView;
    @BindView(R.id.cashless_ol_surcharge_row)
    TableRow openLoopSurchargeRow;
    @BindView(R.id.label_cashless_ol_surcharge)
    TextView openLoopSurchargeLabel;
    @BindView(R.id.cashless_plf_enabled)
    TextView patronLoadedFundsEnabledView;
    @BindView(R.id.cashless_cl_sponsor_enabled)
    TextView cashlessSponsorEnabledView;
    @BindView(R.id.cashless_cl_item_tokens_enabled)
    TextView cashlessItemTokensEnabledView;
    @BindView(R.id.cashless_tag_count)
    TextView cashlessTagCountView;
    @BindView(R.id.reverse_uid)
    TextView reverseUidView;
    @BindView(R.id.sponsors)
    TextView sponsorsView;
    @BindView(R.id.item_tokens)
    TextView itemTokensView;
    @BindView(R.id.coupon_enabled)
    TextView couponEnabledView;
    @BindView(R.id.coupons)
    TextView couponsView;
    @BindView(R.id.cash_discount_divider)
    View cashDiscountDivider;
    @BindView(R.id.coin_rounding_divider)
    View coinRoundingDivider;
    @BindView(R.id.coin_rounding_mode_divider)
    View coinRoundingModeDivider;
    @BindView(R.id.credit_card_surcharge_divider)
    View creditCardSurchargeDivider;
    @BindView(R.id.cashless_ol_surcharge_divider)
    View openLoopSurchargeDivider;
    @BindView(R.id.cashless_tag_count_row)
    TableRow cashlessTagCountRow;
    @BindView(R.id.cashless_tag_count_divider)
    View cashlessTagCountDivider;
    @BindView(R.id.reverse_uid_row)
    TableRow reverseUidRow;
    @BindView(R.id.reverse_uid_divider)
    View reverseUidDivider;
    @BindView(R.id.cashless_lookup_row)
    TableRow cashlessLookupRow;
    @BindView(R.id.cashless_lookup_divider)
    View cashlessLookupDivider;
    @BindView(R.id.sponsors_row)
    TableRow sponsorsRow;
    @BindView(R.id.sponsors_divider)
    View sponsorsDivider;
    @BindView(R.id.item_tokens_row)
    TableRow itemTokensRow;
    @BindView(R.id.item_tokens_divider)
    View itemTokensDivider;
    @BindView(R.id.coupons_row)
    TableRow couponsRow;
    @BindView(R.id.coupons_divider)
    View couponsDivider;
    @BindView(R.id.advanced_settings_row)
    TableRow advancedSettingsRow;
    @BindView(R.id.emv_setup_row)
    TableRow emvSetupRow;
    @BindView(R.id.emv_setup_divider)
    View emvSetupDivider;
    @BindView(R.id.order_sending_type_row)
    TableRow orderSendingTypeRow;
    @BindView(R.id.emv_setup_spinner)
    Spinner emvSetupSpinner;
    @BindView(R.id.order_sending_type_spinner)
    Spinner orderSendingTypeSpinner;

    /**
     * Receiver that refreshes the tag count while the screen is in the foreground. It is non-null
     * only between an onResume that registered it and the next onPause, which lets onPause tell
     * whether there is anything to unregister.
     */
    private BroadcastReceiver cashlessTagCountListener;

    @OnClick(R.id.settings_printers_row)
    void onPrinterSettingsClick() {
        Intent intent = new Intent(this, PrinterSetupActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the cashless tag lookup. The admin-code dialog is shown first only when the menu
     * defines a non-null, non-empty cashless admin code; otherwise the lookup opens directly.
     */
    @OnClick(R.id.settings_cashless_lookup_row)
    void onCashlessLookupClick() {
        if (ShoppingCart.getInstance().getMenu().getCashlessAdminCode() != null && !ShoppingCart.getInstance().getMenu().getCashlessAdminCode().isEmpty()) {
            // The lookup activity starts only from the listener callback, so dismissing the dialog
            // without a successful code leaves the user on this screen.
            final AdminCodeEntryDialog adminCodeEntryDialog = AdminCodeEntryDialog.newInstance(ShoppingCart.getInstance().getMenu().getCashlessAdminCode(), R.string.dlg_title_cashless_code, getString(R.string.cashless_code), new AdminCodeEntryDialog.AdminCodeEntryDialogListener() {
                @Override
                public void onAdminCodeEntered(DialogFragment dialog) {
                    Intent intent = new Intent(SettingsActivity.this, CashlessTagLookupActivity.class);
                    startActivity(intent);
                }
            });
            adminCodeEntryDialog.show(getFragmentManager(), "AdminCodeEntryDialog");
        } else {
            Intent intent = new Intent(this, CashlessTagLookupActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Delegates opening past orders to SecurityUtils with the request code, so the return is
     * handled in onActivityResult.
     */
    @OnClick(R.id.settings_past_orders_row)
    void onPastOrdersClick() {
        SecurityUtils.openPastOrdersScreen(this, REQUEST_CODE_PAST_ORDERS);
    }

    /**
     * Reveals the EMV setup and order-sending rows once the menu's admin code is entered. Nothing
     * in this class hides them again, so they stay visible for the life of this activity instance.
     */
    @OnClick(R.id.settings_advanced_settings_row)
    void onAdvancedSettingsClick() {
        final AdminCodeEntryDialog adminCodeEntryDialog = AdminCodeEntryDialog.newInstance(ShoppingCart.getInstance().getMenu().getAdminCode(), R.string.dlg_title_admin_code, getString(R.string.admin_code), new AdminCodeEntryDialog.AdminCodeEntryDialogListener() {
            @Override
            public void onAdminCodeEntered(DialogFragment dialog) {
                // Hiding the advanced-settings row removes the entry point, so the dialog can't be
                // opened again once the rows are shown.
                advancedSettingsRow.setVisibility(View.GONE);
                emvSetupRow.setVisibility(View.VISIBLE);
                emvSetupDivider.setVisibility(View.VISIBLE);
                orderSendingTypeRow.setVisibility(View.VISIBLE);
            }
        });

        adminCodeEntryDialog.show(getFragmentManager(), "AdminCodeEntryDialog");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_back_only;
    }

    /**
     * Fills every settings row from the menu and stored preferences. Rows are only ever made
     * visible here, never hidden, so any feature that is disabled keeps whatever visibility the
     * layout gives it.
     */
    @Override
    protected void buildScreen() {
        // Binding must come first: every @BindView field used below stays null until ButterKnife
        // injects it.
        ButterKnife.bind(this);
        Menu menu = ShoppingCart.getInstance().getMenu();
        final SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        LocationGroupDao locationGroupDao = new LocationGroupDao(this);
        LocationGroup exampleGroup = new LocationGroup();
        // The group is looked up by example using the stored group id. An unset preference yields
        // id 0, and group may come back null, which is why each custom-label branch below checks
        // for null.
        exampleGroup.setId(sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0L));
        LocationGroup group = locationGroupDao.findOneByExample(exampleGroup);

        // The order-sending type is read through the menu with this context, so it reflects the
        // locally chosen value rather than only the menu's own data.
        orderSendingTypeView.setText(menu.getLocalOrderSendingType(this).toString());
        if (menu.getTenderTypes().getCash().isCoinRoundingEnabled()) {
            coinRoundingRow.setVisibility(View.VISIBLE);
            coinRoundingDivider.setVisibility(View.VISIBLE);
            coinRoundingView.setText(menu.getTenderTypes().getCash().getCoinRoundingType().toString());
            coinRoundingModeRow.setVisibility(View.VISIBLE);
            coinRoundingModeDivider.setVisibility(View.VISIBLE);
            coinRoundingModeView.setText(menu.getTenderTypes().getCash().getCoinRoundingMode().toString());
        }
        if (menu.getTenderTypes().getCash().isCashDiscountEnabled()) {
            cashDiscountRow.setVisibility(View.VISIBLE);
            cashDiscountDivider.setVisibility(View.VISIBLE);
            cashDiscountView.setText(getString(R.string.decimal_percentage,
                    menu.getTenderTypes().getCash().getCashDiscountPercentage()));
            // The custom cash discount label replaces the default only when the location group
            // enables a display name; otherwise the layout's label stays.
            if (group != null && group.isCashDiscountDisplayNameEnabled()) {
                String label = group.getCashDiscountDisplayName();
                cashDiscountLabel.setText(getString(R.string.generic_label, label));
            }
        }
        if (menu.getTenderTypes().getCredit().isSurchargeEnabled()) {
            creditCardSurchargeRow.setVisibility(View.VISIBLE);
            creditCardSurchargeDivider.setVisibility(View.VISIBLE);
            creditCardSurchargeView.setText(getString(R.string.decimal_percentage,
                    menu.getTenderTypes().getCredit().getSurchargePercentage()));
            // Credit card and open-loop surcharges both use the group's single surcharge display
            // name, inserted into different format strings.
            if (group != null && group.isSurchargeDisplayNameEnabled()) {
                String label = group.getSurchargeDisplayName();
                creditCardSurchargeLabel.setText(getString(R.string.label_credit_card_surcharge_custom, label));
            }
        }
        openLoopEnabledView.setText(menu.getTenderTypes().getOpenLoop().isEnabled() ? R.string.yes : R.string.no);
        if (menu.getTenderTypes().getOpenLoop().isSurchargeEnabled()) {
            openLoopSurchargeRow.setVisibility(View.VISIBLE);
            openLoopSurchargeDivider.setVisibility(View.VISIBLE);
            openLoopSurchargeView.setText(getString(R.string.decimal_percentage,
                    menu.getTenderTypes().getOpenLoop().getSurchargePercentage()));
            if (group != null && group.isSurchargeDisplayNameEnabled()) {
                String label = group.getSurchargeDisplayName();
                openLoopSurchargeLabel.setText(getString(R.string.label_cashless_ol_surcharge_custom, label));
            }
        }
        // Closed-loop settings may be absent, so each of these three labels falls back to "no"
        // when getClosedLoop() returns null.
        if (menu.getTenderTypes().getClosedLoop() != null && menu.getTenderTypes().getClosedLoop().getPatronLoadedFunds().isEnabled()) {
            patronLoadedFundsEnabledView.setText(R.string.yes);
        } else {
            patronLoadedFundsEnabledView.setText(R.string.no);
        }
        cashlessSponsorEnabledView.setText(menu.getTenderTypes().getClosedLoop() != null && menu.getTenderTypes().getClosedLoop().getSponsorLoadedFunds().isEnabled() ? R.string.yes : R.string.no);
        cashlessItemTokensEnabledView.setText(menu.getTenderTypes().getClosedLoop() != null && menu.getTenderTypes().getClosedLoop().getAllItemTokens().isEnabled() ? R.string.yes : R.string.no);

        if (menu.getTenderTypes().isCashlessEnabled()) {
            cashlessTagCountRow.setVisibility(View.VISIBLE);
            cashlessTagCountDivider.setVisibility(View.VISIBLE);
            reverseUidRow.setVisibility(View.VISIBLE);
            reverseUidDivider.setVisibility(View.VISIBLE);
            cashlessLookupRow.setVisibility(View.VISIBLE);
            cashlessLookupDivider.setVisibility(View.VISIBLE);
            reverseUidView.setText(sharedPref.getBoolean("com.garbevia.bestring.pref.REVERSE_UID_ENABLED", false) ? R.string.yes : R.string.no);

            // Promotions are loaded once and shared by the sponsor and item-token lists. The query
            // runs only when at least one of the two is enabled.
            if (menu.getTenderTypes().getClosedLoop().getSponsorLoadedFunds().isEnabled() || menu.getTenderTypes().getClosedLoop().getAllItemTokens().isEnabled()) {
                PromotionDao promotionDao = new PromotionDao(this);
                Map<Long, Promotion> promotionMap = promotionDao.getPromotionsByLocationGroupIdAsMap(sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0L));

                if (menu.getTenderTypes().getClosedLoop().getSponsorLoadedFunds().isEnabled()) {
                    sponsorsRow.setVisibility(View.VISIBLE);
                    sponsorsDivider.setVisibility(View.VISIBLE);
                    StringBuilder sponsorNames = new StringBuilder();
                    // Each sponsor id becomes its promotion's name, or the raw id when no
                    // promotion is known for it, followed by ", ". For example, ids [5, 9] where
                    // only 5 maps to "Gold" build "Gold, 9, ".
                    for (Long sponsorId : menu.getTenderTypes().getClosedLoop().getSponsorLoadedFunds().getSponsorIds()) {
                        if (promotionMap.get(sponsorId) != null) {
                            sponsorNames.append(promotionMap.get(sponsorId).getName()).append(", ");
                        } else {
                            sponsorNames.append(sponsorId).append(", ");
                        }
                    }

                    String names = sponsorNames.toString();
                    // Removes the trailing ", " from the last entry, so "Gold, 9, " becomes "Gold,
                    // 9". The emptiness check keeps substring from failing when there are no
                    // sponsor ids.
                    if (!names.isEmpty()) {
                        names = names.substring(0, names.length() - 2);
                    }

                    sponsorsView.setText(names);
                }

                // Item-token promotions are a second lookup source. They are loaded even when item
                // tokens are disabled, but they are only read inside the branch below.
                ItemTokenPromotionDao itemTokenPromotionDao = new ItemTokenPromotionDao(this);
                Map<Long, ItemTokenPromotion> itemTokenPromotionsMap = itemTokenPromotionDao.getPromotionsByLocationGroupIdAsMap(sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0L));

                if (menu.getTenderTypes().getClosedLoop().getAllItemTokens().isEnabled()) {
                    itemTokensRow.setVisibility(View.VISIBLE);
                    itemTokensDivider.setVisibility(View.VISIBLE);
                    StringBuilder promotionNames = new StringBuilder();
                    // Names are resolved in priority order: a general promotion, then an
                    // item-token promotion, then the bare id. An id present in both maps shows the
                    // general promotion's name.
                    for (Long promotionId : menu.getTenderTypes().getClosedLoop().getAllItemTokens().getPromotionIds()) {
                        if (promotionMap != null && promotionMap.get(promotionId) != null) {
                            promotionNames.append(promotionMap.get(promotionId).getName()).append(", ");
                        } else if (itemTokenPromotionsMap.get(promotionId) != null) {
                            promotionNames.append(itemTokenPromotionsMap.get(promotionId).getName()).append(", ");
                        } else {
                            promotionNames.append(promotionId).append(", ");
                        }
                    }

                    String names = promotionNames.toString();
                    // Same trailing-separator trim as the sponsor list, guarded for an empty id
                    // list.
                    if (!names.isEmpty()) {
                        names = names.substring(0, names.length() - 2);
                    }

                    itemTokensView.setText(names);

                }
            }
        }

        // The stored value is the spinner position itself, so its meaning depends on the order of
        // entries in the emv_setup_options array. Reordering that array changes what existing
        // saved values select. A missing preference selects position 0.
        int setupIndex = sharedPref.getInt("com.garbevia.bestring.pref.EMV_SETUP", 0);
        ArrayAdapter<CharSequence> emvAdapter = ArrayAdapter.createFromResource(this,
                R.array.emv_setup_options, R.layout.simple_spinner_item);
        emvAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        emvSetupSpinner.setAdapter(emvAdapter);
        emvSetupSpinner.setSelection(setupIndex);
        emvSetupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection is written back at once with apply(), which saves asynchronously.
                // No separate save step exists on this screen.
                sharedPref.edit().putInt("com.garbevia.bestring.pref.EMV_SETUP", position).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Like the EMV spinner, this stores a position into order_sending_type_options and
        // defaults to the first entry.
        int orderSendSetupIndex = sharedPref.getInt("com.garbevia.bestring.pref.ORDER_SENDING_SETUP", 0);
        ArrayAdapter<CharSequence> orderSendingAdapter = ArrayAdapter.createFromResource(this,
                R.array.order_sending_type_options, R.layout.simple_spinner_item);
        orderSendingAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        orderSendingTypeSpinner.setAdapter(orderSendingAdapter);
        orderSendingTypeSpinner.setSelection(orderSendSetupIndex);
        orderSendingTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sharedPref.edit().putInt("com.garbevia.bestring.pref.ORDER_SENDING_SETUP", position).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Coupons are listed one per line, using each Coupon's string form. Ids with no matching
        // coupon for the location group are skipped, not shown as raw ids as sponsors and item
        // tokens are.
        if (menu.getTenderTypes().getCoupon().isEnabled()) {
            couponEnabledView.setText(R.string.yes);
            couponsDivider.setVisibility(View.VISIBLE);
            couponsRow.setVisibility(View.VISIBLE);
            final long locationGroupId = sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0L);
            CouponPromotionDao couponPromotionDao = new CouponPromotionDao(this);
            Map<Long, Coupon> couponMap = couponPromotionDao.getCouponsByLocationGroupIdAsMap(locationGroupId);
            List<Long> couponIds = menu.getTenderTypes().getCoupon().getCouponIds();
            StringBuilder couponsStringBuilder = new StringBuilder();
            for (Long couponId : couponIds) {
                final Coupon coupon = couponMap.get(couponId);
                if (coupon != null) {
                    // A newline is added before every coupon except the first, so no trailing
                    // separator has to be trimmed.
                    if (couponsStringBuilder.length() > 0) {
                        couponsStringBuilder.append("\n");
                    }
                    couponsStringBuilder.append(coupon);
                }
            }
            couponsView.setText(couponsStringBuilder.toString());

        } else {
            couponEnabledView.setText(R.string.no);
        }

        screenTitle.setText(R.string.title_settings);
        // The subtitle shows the stored location's name. If no location matches the stored id,
        // which defaults to 0, the subtitle keeps its prior text.
        final long locationId = sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_ID", 0);
        LocationDao locationDao = new LocationDao(this);
        Location locExample = new Location();
        locExample.setId(locationId);
        Location location = locationDao.findOneByExample(locExample);
        if (location != null) {
            screenSubtitle.setText(location.getName());
        }
    }

    /**
     * The tag count is queried again on every resume, so it is current after returning from other
     * screens such as the tag lookup. The receiver then picks up changes while the screen stays
     * visible.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (ShoppingCart.getInstance().getMenu().getTenderTypes().isCashlessEnabled()) {
            CashlessTagDao cashlessTagDao = new CashlessTagDao(this);
            SharedPreferences sharedPreferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            long count = cashlessTagDao.getCashlessTagCountByLocationGroupId(sharedPreferences.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0L));
            cashlessTagCountView.setText(String.valueOf(count));
            cashlessTagCountListener = getCashlessTagCountListener();
            // Registration happens only when cashless is enabled. That is why onPause checks the
            // field for null before unregistering.
            registerReceiver(cashlessTagCountListener, new IntentFilter("com.garbevia.bestring.broadcast.CASHLESS_TAG_COUNT_CHANGED"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the field after unregistering stops a later onPause from unregistering the same
        // receiver twice. It also leaves a clean state for the next onResume to register a fresh
        // receiver.
        if (cashlessTagCountListener != null) {
            unregisterReceiver(cashlessTagCountListener);
            cashlessTagCountListener = null;
        }
    }

    /**
     * Only the past-orders request gets extra handling. It switches the device manager's
     * keep-lights-on setting off whatever the result code, and every request is then passed to the
     * superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_CODE_PAST_ORDERS: {
                FCSDeviceManager.setKeepACSLightsOn(false);
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a receiver that displays the tag count carried in the broadcast's extra. It also
     * forces the count view visible in case the row was hidden.
     */
    private BroadcastReceiver getCashlessTagCountListener() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the count extra shows 0.
                final long count = intent.getLongExtra("com.garbevia.bestring.extra.CASHLESS_TAGS_COUNT", 0L);
                cashlessTagCountView.setText(String.valueOf(count));
                cashlessTagCountView.setVisibility(View.VISIBLE);
            }
        };
    }
}
