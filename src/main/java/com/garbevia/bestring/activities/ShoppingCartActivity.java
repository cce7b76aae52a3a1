package com.garbevia.bestring.activities;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.bbpos.bbdevice.BBDeviceController;
import com.garbevia.bestring.BuildConfig;
import com.garbevia.bestring.R;
import com.garbevia.bestring.adapters.ShoppingCartCustomFeeAdapter;
import com.garbevia.bestring.adapters.ShoppingCartItemAdapter;
import com.garbevia.bestring.adapters.ShoppingCartPaymentAdapter;
import com.garbevia.bestring.daos.CashlessTagDao;
import com.garbevia.bestring.daos.CouponPromotionDao;
import com.garbevia.bestring.daos.CreditCardDao;
import com.garbevia.bestring.daos.ItemTokenPromotionDao;
import com.garbevia.bestring.daos.LocationGroupDao;
import com.garbevia.bestring.daos.PromotionDao;
import com.garbevia.bestring.daos.TabDao;
import com.garbevia.bestring.dialogs.AdminCodeEntryDialog;
import com.garbevia.bestring.dialogs.CashCalculatorButtonsDialog;
import com.garbevia.bestring.dialogs.CashCalculatorInputDialog;
import com.garbevia.bestring.dialogs.CouponDialog;
import com.garbevia.bestring.dialogs.CreditCardEntryDialog;
import com.garbevia.bestring.dialogs.EMVDialog;
import com.garbevia.bestring.dialogs.GratuityDialog;
import com.garbevia.bestring.dialogs.ModifyShoppingCartItemDialog;
import com.garbevia.bestring.dialogs.OrderNoteDialog;
import com.garbevia.bestring.dialogs.PaymentCompleteDialog;
import com.garbevia.bestring.dialogs.PinVerificationDialog;
import com.garbevia.bestring.dialogs.ReceiptOptionsDialog;
import com.garbevia.bestring.dialogs.ServiceFeeDialog;
import com.garbevia.bestring.dialogs.SignatureDialog;
import com.garbevia.bestring.dialogs.TipDialog;
import com.garbevia.bestring.dialogs.standalone.ComboDialog;
import com.garbevia.bestring.dialogs.standalone.ModifiersDialog;
import com.garbevia.bestring.enums.CashCalculatorDisplayType;
import com.garbevia.bestring.enums.CoinRoundingType;
import com.garbevia.bestring.enums.CreditCardStatus;
import com.garbevia.bestring.enums.CreditCardType;
import com.garbevia.bestring.enums.CreditCardValidationResult;
import com.garbevia.bestring.enums.DiningPreference;
import com.garbevia.bestring.enums.DiscountType;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.OpenLoopStatus;
import com.garbevia.bestring.enums.OrderSendingType;
import com.garbevia.bestring.enums.OrderSource;
import com.garbevia.bestring.enums.ProcessOrderResultType;
import com.garbevia.bestring.enums.ProductClass;
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.exceptions.DataIntegrityException;
import com.garbevia.bestring.listeners.CashCalculatorDialogListener;
import com.garbevia.bestring.models.AppliedCustomFee;
import com.garbevia.bestring.models.CashTenderType;
import com.garbevia.bestring.models.ClosedLoopTenderType;
import com.garbevia.bestring.models.ComboSelection;
import com.garbevia.bestring.models.Coupon;
import com.garbevia.bestring.models.CreditCard;
import com.garbevia.bestring.models.CreditCardInfo;
import com.garbevia.bestring.models.CreditTenderType;
import com.garbevia.bestring.models.DisplayProduct;
import com.garbevia.bestring.models.EmvSwipeData;
import com.garbevia.bestring.models.LocationGroup;
import com.garbevia.bestring.models.Menu;
import com.garbevia.bestring.models.Modifier;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.OrderPaymentAnywhereCommerce;
import com.garbevia.bestring.models.OrderPaymentCreditCard;
import com.garbevia.bestring.models.OrderPaymentOpenLoop;
import com.garbevia.bestring.models.OrderPaymentPatronLoadedFunds;
import com.garbevia.bestring.models.OrderPaymentSponsorLoadedFunds;
import com.garbevia.bestring.models.ProcessOrderResult;
import com.garbevia.bestring.models.Promotion;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.ShoppingCartItem;
import com.garbevia.bestring.models.ShoppingCartItemModifier;
import com.garbevia.bestring.models.SponsorLoadedFundsInformation;
import com.garbevia.bestring.models.SubShoppingCartItem;
import com.garbevia.bestring.models.Tab;
import com.garbevia.bestring.models.TenderTypeOptions;
import com.garbevia.bestring.models.cashless.CashlessTag;
import com.garbevia.bestring.models.cashless.ClosedLoop;
import com.garbevia.bestring.models.cashless.ItemToken;
import com.garbevia.bestring.models.cashless.OpenLoop;
import com.garbevia.bestring.models.cashless.PatronLoadedFunds;
import com.garbevia.bestring.models.cashless.SponsorLoadedFunds;
import com.garbevia.bestring.models.cashlessapp.ItemTokenPromotion;
import com.garbevia.bestring.printutils.PrintingJobResult;
import com.garbevia.bestring.printutils.ProcessPrintingJobResult;
import com.garbevia.bestring.printutils.ReceiptPrinterManager;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.BrandingUtils;
import com.garbevia.bestring.utils.ByteUtils;
import com.garbevia.bestring.utils.Constants;
import com.garbevia.bestring.utils.CreditCardUtils;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.DisplayPriceFormatter;
import com.garbevia.bestring.utils.MathUtils;
import com.garbevia.bestring.utils.OrderManager;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.GenericResponse;
import com.garbevia.tools.devices.DeviceNFCReader;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.EmvSwipeReader;
import com.garbevia.tools.devices.impl.RFIDPeripheral;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The order/payment screen: the cart items and totals, the payments already taken, the card read
 * or typed, and one button per tender. A payment goes through three steps: the tender builds
 * tempOrder and tempPayment, a tip or receipt choice follows (card and cashless tenders), then
 * continueSecondStep collects what the tender still needs (cash calculator, signature, card
 * reader) and the order is sent through OrderManager. CloudTabActivity extends this screen and
 * replaces the steps it handles on the server.
 */
public class ShoppingCartActivity extends BaseActivity implements EMVDialog.EMVDialogListener,
        TipDialog.TipDialogListener, PaymentCompleteDialog.PaymentCompleteDialogListener,
        ReceiptOptionsDialog.ReceiptOptionsDialogListener, GratuityDialog.GratuityDialogListener,
        ServiceFeeDialog.ServiceFeeDialogListener, CashCalculatorDialogListener,
        SignatureDialog.SignatureDialogListener, OrderNoteDialog.OrderNoteDialogListener,
        CreditCardEntryDialog.CreditCardEntryDialogListener, CouponDialog.CouponDialogListener,
        PinVerificationDialog.PinVerificationDialogListener,
        ModifyShoppingCartItemDialog.ModifyShoppingCartItemDialogListener {

    private static final String TAG = ShoppingCartActivity.class.getCanonicalName();

    @BindView(R.id.order_total) TextView orderTotalView;
    @BindView(R.id.total_tax) TextView totalTaxView;
    @BindView(R.id.items_list) ListView itemsListView;
    @BindView(R.id.btn_cash) Button btnCash;
    @BindView(R.id.btn_solana_pay) ImageButton btnSolanaPay;
    @BindView(R.id.btn_scan_qr_code) Button btnScanQRC;
    @BindView(R.id.btn_close_out) Button btnCloseOut;
    @BindView(R.id.btn_manual_cc) Button btnManualCC;
    @BindView(R.id.btn_apply_coupon) Button btnApplyCoupon;
    @BindView(R.id.btn_gratuity) Button btnGratuity;
    @BindView(R.id.btn_service_fee) Button btnServiceFee;
    @BindView(R.id.btn_print_tab_summary) Button btnPrintTabSummary;
    @BindView(R.id.btn_credit) Button btnCredit;
    @BindView(R.id.btn_swipe) Button btnSwipe;
    @BindView(R.id.btn_cashless) Button btnCashless;
    @BindView(R.id.btn_save_tab) Button btnSaveTab;
    @BindView(R.id.subtotal) TextView subtotalView;
    @BindView(R.id.service_fee_layout) TableRow serviceFeeRow;
    @BindView(R.id.label_service_fee) TextView labelServiceFee;
    @BindView(R.id.service_fee) TextView viewServiceFee;
    @BindView(R.id.gratuity_layout) TableRow gratuityRow;
    @BindView(R.id.gratuity_label) TextView gratuityLabelView;
    @BindView(R.id.gratuity) TextView gratuityView;
    @BindView(R.id.cc_number) TextView ccNumberView;
    @BindView(R.id.cc_icon) ImageView ccIcon;
    @BindView(R.id.cc_name) TextView ccNameView;
    @BindView(R.id.cc_expiration) TextView ccExpirationView;
    @BindView(R.id.disclaimer_swipe) TextView creditDisclaimerView;
    @BindView(R.id.summary_details_layout) TableLayout summaryDetailsLayout;
    @BindView(R.id.message_cashless_tap) TextView cashlessTapMessageView;
    @BindView(R.id.payments_view) LinearLayout paymentsView;
    @BindView(R.id.payments_list) ListView paymentsListView;
    @BindView(R.id.custom_fee_list) ListView customFeesListView;
    @BindView(R.id.btn_dining_preference) Button btnDiningPreference;
    @BindView(R.id.ibtn_dining_preference) ImageButton ibtnDiningPreference;
    @BindView(R.id.btn_order_note) Button btnOrderNote;

    protected Menu menu;
    protected LocationGroup locationGroup;
    protected Order tempOrder;
    protected OrderPayment tempPayment;
    /**
     * The tender being paid. STORED_CREDIT_SWIPE marks the tab's stored card, whose payment is
     * sent as CREDIT_SWIPE.
     */
    protected TenderType currentFlow;
    /**
     * Set while a payment runs; every tender button is ignored until it is cleared.
     */
    protected boolean processing;
    protected boolean printEnabled;
    /**
     * Payments already taken for this order (cashless funds that did not cover it all). The
     * payments list view shows this very list.
     */
    protected ArrayList<OrderPayment> currentPayments;
    protected ShoppingCartItemAdapter adapter;
    protected DialogInterface.OnClickListener ccErrorDialogDismissListener = (dialog, which) -> processing = false;

    private ShoppingCartPaymentAdapter paymentsAdapter;
    private ShoppingCartCustomFeeAdapter customFeesAdapter;
    private final ArrayList<AppliedCustomFee> appliedCustomFees = new ArrayList<>();
    private EmvSwipeData swipedCard;
    private String swipedCardEmail;
    private CashlessTag cashlessTag;
    private boolean waitingForCashlessTag;
    private boolean payGratuityPending;
    private boolean swipeListening;
    private boolean cashlessListening;
    private NfcAdapter nfcAdapter;

    private final BroadcastReceiver emvSwipeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A swipe outside a payment becomes the card for the swipe button.
            if (!processing) {
                BBDeviceController.CheckCardResult checkCardResult = (BBDeviceController.CheckCardResult) intent.getSerializableExtra("com.garbevia.tools.device.EMV_SWIPE_RESULT");
                Serializable data = intent.getSerializableExtra("com.garbevia.tools.device.EMV_SWIPE_CREDIT_CARD_DATA");
                if (checkCardResult == BBDeviceController.CheckCardResult.MSR && data instanceof Map) {
                    EmvSwipeData emvSwipeData = new EmvSwipeData((Map<String, String>) data);
                    CreditCardValidationResult result = CreditCardUtils.validateWalkerC2XData(emvSwipeData);
                    CreditCard creditCard = CreditCardUtils.findCreditCard(ShoppingCartActivity.this, getLocationGroupId(), emvSwipeData);
                    if (creditCard != null && creditCard.getStatus() == CreditCardStatus.DECLINED) {
                        result = CreditCardValidationResult.DECLINED;
                    }
                    if (result == CreditCardValidationResult.VALID || result == CreditCardValidationResult.ONLINE_ONLY_CARD) {
                        onCardSwiped(emvSwipeData, creditCard != null ? creditCard.getEmail() : null);
                    } else {
                        DialogHelper.showCreditCardErrorDialog(ShoppingCartActivity.this, result, ccErrorDialogDismissListener);
                    }
                } else if (checkCardResult == BBDeviceController.CheckCardResult.BAD_SWIPE) {
                    DialogHelper.showCreditCardErrorDialog(ShoppingCartActivity.this, CreditCardValidationResult.BAD_SWIPE, ccErrorDialogDismissListener);
                }
            }
        }
    };

    private final BroadcastReceiver rfidReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onCashlessTagRead(intent.getStringExtra("com.garbevia.tools.device.EXTRA_UID"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once: buildScreen may run again (CloudTabActivity re-syncs the tab).
        payGratuityPending = savedInstanceState == null && getIntent().getBooleanExtra("com.garbevia.bestring.extra.COMP_AND_PAY_GRATUITY", false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shopping_cart;
    }

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_shopping_cart;
    }

    /**
     * Safe to run more than once, and calls no overridable step: CloudTabActivity sets up its own
     * fields only after this returns.
     */
    @Override
    protected void buildScreen() {
        ButterKnife.bind(this);
        ShoppingCart cart = ShoppingCart.getInstance();
        menu = cart.getMenu();
        // onResume closes the screen when the cart has no menu.
        if (menu == null) {
            return;
        }

        LocationGroup filter = new LocationGroup();
        filter.setId(getLocationGroupId());
        locationGroup = new LocationGroupDao(this).findOneByExample(filter);
        String cashDiscountName = getString(R.string.discount_type_cash_discount);
        if (locationGroup != null && locationGroup.isCashDiscountDisplayNameEnabled()) {
            cashDiscountName = locationGroup.getCashDiscountDisplayName();
        }

        adapter = new ShoppingCartItemAdapter(this, R.layout.item_shopping_cart, cart.getShoppingCartItems(), cashDiscountName, ShoppingCartItemAdapter.ViewType.REGULAR_VIEW);
        itemsListView.setAdapter(adapter);
        itemsListView.setOnItemClickListener((parent, view, position, id) -> showProductChangeDialog(position));
        currentPayments = new ArrayList<>();
        paymentsAdapter = new ShoppingCartPaymentAdapter(this, R.layout.item_payment_complete_payment, currentPayments);
        paymentsListView.setAdapter(paymentsAdapter);
        customFeesAdapter = new ShoppingCartCustomFeeAdapter(this, R.layout.item_payment_complete_custom_fee, appliedCustomFees);
        customFeesListView.setAdapter(customFeesAdapter);

        TenderTypeOptions tenders = menu.getTenderTypes();
        Tab tab = cart.getTab();
        boolean isTab = cart.isCurrentlyTab();
        boolean storedCard = isTab && (tab.getCreditCardInfo() != null || tab.getEmvPayment() != null);
        boolean solanaPay = BrandingUtils.isSolanaPayEnabled(this, getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE).getString("com.garbevia.bestring.pref.ASSET_ID", null));
        showIf(btnCash, tenders.getCash().isEnabled());
        showIf(btnManualCC, tenders.getCredit().getManual().isEnabled());
        showIf(btnSwipe, tenders.getCredit().getSwipe().isEnabled());
        showIf(creditDisclaimerView, tenders.getCredit().getSwipe().isEnabled());
        showIf(btnCredit, tenders.getCredit().getChip().isLocallyEnabled(this) || storedCard);
        showIf(btnCashless, tenders.isCashlessEnabled());
        showIf(btnApplyCoupon, tenders.getCoupon().isEnabled());
        showIf(btnGratuity, menu.getTipSettings().isEnabled() && !cart.isFixedTipEnabled());
        showIf(btnServiceFee, isTab && menu.isServiceFeeEnabled());
        showIf(btnPrintTabSummary, isTab && ReceiptPrinterManager.isPrinterConfigured(this));
        showIf(btnSolanaPay, solanaPay && locationGroup != null && locationGroup.isGenerateQRCEnabled());
        showIf(btnScanQRC, solanaPay);
        showIf(btnSaveTab, false);
        showIf(cashlessTapMessageView, false);

        boolean portrait = getResources().getBoolean(R.bool.portrait_only);
        showIf(btnDiningPreference, menu.isDiningPreferenceSelectionEnabled() && !portrait);
        showIf(ibtnDiningPreference, menu.isDiningPreferenceSelectionEnabled() && portrait);
        if (menu.isDiningPreferenceSelectionEnabled()) {
            if (cart.getDiningPreference() == null || cart.getDiningPreference() == DiningPreference.NOT_SPECIFIED) {
                cart.setDiningPreference(DiningPreference.DINE_IN);
            }
            updateDiningPreferenceViews();
        }
        showIf(btnOrderNote, menu.isOrderNoteEnabled());
        btnOrderNote.setText(cart.getOrderNote() != null ? cart.getOrderNote() : getString(R.string.btn_order_note));

        updateTotalViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ShoppingCart.getInstance().getMenu() == null) {
            finish();
            return;
        }
        TenderTypeOptions tenders = menu.getTenderTypes();
        if (tenders.getCredit().getSwipe().isEnabled()) {
            FCSDeviceManager.refresh(false);
            FCSDeviceManager.startEmvSwipeReader();
            registerReceiver(emvSwipeReceiver, new IntentFilter("com.garbevia.tools.device.EMV_SWIPE_CREDIT_CARD_READ"));
            swipeListening = true;
        }
        if (tenders.isCashlessEnabled()) {
            registerReceiver(rfidReceiver, new IntentFilter("com.garbevia.tools.device.RFID_TAG_READ"));
            FCSDeviceManager.startRfidReader(!RFIDPeripheral.isConnected() && EmvSwipeReader.isConnected());
            FCSDeviceManager.startUHFReader();
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter != null) {
                DeviceNFCReader.setupForegroundDispatch(this, nfcAdapter);
            }
            cashlessListening = true;
        }
        if (payGratuityPending) {
            payGratuityPending = false;
            processing = true;
            verifyPaymentsAndPayGratuity();
        }
    }

    @Override
    protected void onPause() {
        // Undoes exactly what onResume started.
        if (swipeListening) {
            swipeListening = false;
            unregisterReceiver(emvSwipeReceiver);
            FCSDeviceManager.stopEMVReader();
        }
        if (cashlessListening) {
            cashlessListening = false;
            unregisterReceiver(rfidReceiver);
            if (nfcAdapter != null) {
                DeviceNFCReader.stopForegroundDispatch(this, nfcAdapter);
            }
            FCSDeviceManager.stopUHFReader();
            FCSDeviceManager.stopRfidReader(!RFIDPeripheral.isConnected() && EmvSwipeReader.isConnected());
        }
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Wristbands read by the NFC foreground dispatch
        onCashlessTagRead(DeviceNFCReader.handleIntent(intent));
    }

    /**
     * A tab left without paying is dropped from the cart, so its items do not reach the next
     * order or the tabs screen's cart.
     */
    @Override
    public void onBackPressed() {
        if (ShoppingCart.getInstance().isCurrentlyTab()) {
            ShoppingCart.getInstance().clear();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_menu || id == R.id.action_tab) {
            if (processing) {
                return true;
            }
            if (ShoppingCart.getInstance().isCurrentlyTab()) {
                if (id == R.id.action_menu) {
                    // The tabs screen closes too, back to the menu.
                    setResult(RESULT_OK, new Intent().putExtra(TabsHomeActivity.ARG_CLOSE_TABS, true));
                }
                onBackPressed();
            } else {
                if (id == R.id.action_tab) {
                    startActivity(new Intent(this, TabsHomeActivity.class));
                }
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // region Totals and views

    protected void updateTotalViews() {
        ShoppingCart cart = ShoppingCart.getInstance();
        subtotalView.setText(DisplayPriceFormatter.format(cart.getItemsTotal(), cart.getShoppingCartCurrency()));
        totalTaxView.setText(DisplayPriceFormatter.format(cart.getTaxesTotal(), cart.getShoppingCartCurrency()));
        showIf(serviceFeeRow, cart.getServiceFeeRate() > 0);
        labelServiceFee.setText(getString(R.string.label_service_fee_rate, cart.getServiceFeeRate()));
        viewServiceFee.setText(DisplayPriceFormatter.format(cart.getServiceFee(), cart.getShoppingCartCurrency()));
        if (cart.isFixedTipEnabled() && !cart.isFixedTipDisabledByManager()) {
            gratuityLabelView.setText(getString(R.string.label_standalone_tip, Math.round(cart.getFixedTipPercentage())));
        } else {
            gratuityLabelView.setText(R.string.label_tip);
        }
        gratuityView.setText(DisplayPriceFormatter.format(cart.getTip(), cart.getShoppingCartCurrency()));
        cart.getCustomFeesAmount(appliedCustomFees);
        customFeesAdapter.notifyDataSetChanged();
        orderTotalView.setText(DisplayPriceFormatter.format(cart.getGrandTotalWithCustomFees(), cart.getShoppingCartCurrency()));
        paymentsAdapter.notifyDataSetChanged();
        showIf(paymentsView, !currentPayments.isEmpty());
        // Nothing to pay (e.g. every item comped): the order can be closed out without a tender.
        showIf(btnCloseOut, cart.getGrandTotalWithCustomFees().signum() == 0);
    }

    protected void clearCreditCardViews() {
        swipedCard = null;
        swipedCardEmail = null;
        ccNumberView.setText("");
        ccNameView.setText("");
        ccExpirationView.setText("");
        ccIcon.setImageResource(R.drawable.ic_credit_card);
    }

    private void showCard(String number, String name, String expiration, CreditCardType type) {
        ccNumberView.setText(number);
        ccNameView.setText(name);
        ccExpirationView.setText(expiration);
        ccIcon.setImageResource(type != null ? type.getIconResourceId() : R.drawable.ic_credit_card);
    }

    private void updateDiningPreferenceViews() {
        DiningPreference diningPreference = ShoppingCart.getInstance().getDiningPreference();
        ibtnDiningPreference.setImageResource(diningPreference.getDrawableResourceId());
        btnDiningPreference.setText(diningPreference.getStringResourceId());
        btnDiningPreference.setBackgroundColor(ContextCompat.getColor(this, diningPreference == DiningPreference.TO_GO ? R.color.to_go_background : R.color.dine_in_background));
    }

    private static void showIf(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private long getLocationGroupId() {
        return getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE).getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0);
    }

    // endregion

    // region Cart adjustments

    protected void showProductChangeDialog(int index) {
        ModifyShoppingCartItemDialog.newInstance(index).show(getFragmentManager(), ModifyShoppingCartItemDialog.class.getSimpleName());
    }

    @Override
    public void onModifyShoppingCartItem(DialogFragment dialog) {
        adapter.notifyDataSetChanged();
        updateTotalViews();
    }

    /**
     * Opens the combo or modifiers choice of the line, prefilled with its current choices.
     */
    @Override
    public void onEditShoppingCartItem(DialogFragment dialog, int index) {
        ShoppingCartItem item = ShoppingCart.getInstance().getShoppingCartItems().get(index);
        if (item.getProduct().getProductClass() == ProductClass.COMBO) {
            DisplayProduct displayProduct = menu.getProductMap().get(item.getProduct().getId());
            for (int i = 0; i < item.getSubShoppingCartItems().size(); i++) {
                SubShoppingCartItem subItem = item.getSubShoppingCartItems().get(i);
                ComboSelection selection = displayProduct.getProduct().getSelections().get(i);
                selection.setSelectedProduct(subItem.getProduct());
                selection.getSelectedProduct().setSelectedModifiers(subItem.getModifiers() != null ? subItem.getModifiersList() : null);
            }
            ComboDialog.newInstance(displayProduct, new ComboDialog.ComboDialogListener() {
                @Override
                public void onComboSelected(DisplayProduct comboProduct) {
                    item.getSubShoppingCartItems().clear();
                    for (ComboSelection selection : comboProduct.getProduct().getSelections()) {
                        if (selection.getSelectedProduct() != null) {
                            SubShoppingCartItem subItem = new SubShoppingCartItem(comboProduct.getProduct().getTaxRate());
                            subItem.setProduct(selection.getSelectedProduct());
                            if (selection.getSelectedProduct().getSelectedModifiers() != null) {
                                for (Modifier modifier : selection.getSelectedProduct().getSelectedModifiers()) {
                                    subItem.getModifiers().add(new ShoppingCartItemModifier(modifier, item.getProduct().getTaxRate()));
                                }
                            }
                            item.getSubShoppingCartItems().add(subItem);
                            // The menu's combo is shared, so its choices are cleared again.
                            selection.getSelectedProduct().setSelectedModifiers(null);
                            selection.setSelectedProduct(null);
                        }
                    }
                    item.recalculateFinalPrice();
                    onModifyShoppingCartItem(null);
                }

                @Override
                public void onComboCancelled() {
                }
            }).show(getFragmentManager(), ComboDialog.class.getSimpleName());
        } else {
            ModifiersDialog.newInstance(item.getProduct().getDisplayName(), new ArrayList<>(item.getProduct().getModifiers()), item.getModifiersList(),
                    new ModifiersDialog.ModifiersDialogListener() {
                @Override
                public void onModifierAccepted(ArrayList<Modifier> selectedModifiers) {
                    item.getModifiers().clear();
                    for (Modifier modifier : selectedModifiers) {
                        item.getModifiers().add(new ShoppingCartItemModifier(modifier, item.getProduct().getTaxRate()));
                    }
                    item.recalculateFinalPrice();
                    onModifyShoppingCartItem(null);
                }

                @Override
                public void onModifiersCancelled() {
                }
            }).show(getFragmentManager(), ModifiersDialog.class.getSimpleName());
        }
    }

    @OnClick(R.id.btn_gratuity)
    void onGratuityClick(View v) {
        btnGratuity.setEnabled(false);
        GratuityDialog.newInstance(menu.getTipSettings()).show(getFragmentManager(), GratuityDialog.class.getSimpleName());
    }

    @Override
    public void onGratuityEntered(BigDecimal gratuity) {
        ShoppingCart cart = ShoppingCart.getInstance();
        cart.setGratuity(cart.getGratuity().add(gratuity));
        if (cart.isCurrentlyTab()) {
            cart.getTab().setTips(cart.getTip());
            // A local tab's store is its TAB row; a cloud tab is saved with its tab by CloudTabActivity.
            if (cart.getTab().isLocal()) {
                new TabDao(this).update(cart.getTab());
            }
        }
        updateTotalViews();
        btnGratuity.setEnabled(true);
    }

    @Override
    public void onGratuityCancelled() {
        btnGratuity.setEnabled(true);
    }

    @OnClick(R.id.btn_service_fee)
    void onServiceFeeClick(View v) {
        btnServiceFee.setEnabled(false);
        ServiceFeeDialog.newInstance(ShoppingCart.getInstance().getServiceFeeRate()).show(getFragmentManager(), ServiceFeeDialog.class.getSimpleName());
    }

    @Override
    public void onServiceFeeChosen(int serviceFeeRate) {
        ShoppingCart.getInstance().setServiceFeeRate(serviceFeeRate);
        ShoppingCart.getInstance().getTab().setServiceFeeRate(serviceFeeRate);
        btnServiceFee.setEnabled(true);
        updateTotalViews();
    }

    @Override
    public void onServiceFeeCancelled() {
        btnServiceFee.setEnabled(true);
    }

    /**
     * A manager code turns the fixed tip off for this order.
     */
    @OnClick(R.id.gratuity_layout)
    void onFixedTipClick() {
        if (ShoppingCart.getInstance().isFixedTipEnabled() && !ShoppingCart.getInstance().isFixedTipDisabledByManager()) {
            AdminCodeEntryDialog.newInstance(menu.getManagerCode(), R.string.dlg_title_manager_code, getString(R.string.manager_code), dialog -> {
                ShoppingCart.getInstance().setFixedTipDisabledByManager(true);
                updateTotalViews();
            }).show(getFragmentManager(), "AdminCodeEntryDialog");
        }
    }

    @OnClick(R.id.btn_apply_coupon)
    void onApplyCouponClick(View v) {
        if (processing) {
            return;
        }
        // The location group's coupons that the menu accepts
        Map<Long, Coupon> coupons = new CouponPromotionDao(this).getCouponsByLocationGroupIdAsMap(getLocationGroupId());
        ArrayList<Coupon> allowedCoupons = new ArrayList<>();
        for (Long couponId : menu.getTenderTypes().getCoupon().getCouponIds()) {
            if (coupons.containsKey(couponId)) {
                allowedCoupons.add(coupons.get(couponId));
            }
        }
        CouponDialog.newInstance(allowedCoupons).show(getFragmentManager(), CouponDialog.class.getSimpleName());
    }

    @Override
    public void onCouponPositiveClick(DialogFragment dialog, Coupon coupon) {
        // A new coupon replaces the one applied before.
        if (ShoppingCart.getInstance().getCoupon() != null) {
            ShoppingCart.getInstance().removeCoupon();
        }
        ShoppingCart.getInstance().applyCoupon(coupon);
        adapter.notifyDataSetChanged();
        updateTotalViews();
        dialog.dismiss();
    }

    @Override
    public void onCouponNegativeClick() {
    }

    @OnClick({R.id.btn_dining_preference, R.id.ibtn_dining_preference})
    void onDiningPreferenceClick() {
        changeDiningPreference();
    }

    protected void changeDiningPreference() {
        ShoppingCart cart = ShoppingCart.getInstance();
        cart.setDiningPreference(cart.getDiningPreference() == DiningPreference.DINE_IN ? DiningPreference.TO_GO : DiningPreference.DINE_IN);
        if (cart.isCurrentlyTab()) {
            cart.getTab().setDiningPreference(cart.getDiningPreference());
        }
        updateDiningPreferenceViews();
    }

    @OnClick({R.id.btn_order_note, R.id.ibtn_order_note})
    void onOrderNoteClick() {
        OrderNoteDialog.newInstance(ShoppingCart.getInstance().getOrderNote()).show(getFragmentManager(), OrderNoteDialog.class.getSimpleName());
    }

    @Override
    public void onOrderNoteEntered(String orderNote) {
        ShoppingCart.getInstance().setOrderName(orderNote.isEmpty() ? null : orderNote);
        btnOrderNote.setText(orderNote.isEmpty() ? getString(R.string.btn_order_note) : orderNote);
    }

    @OnClick(R.id.btn_expand_order_details)
    void onExpandOrderDetailsCLick(View v) {
        showIf(summaryDetailsLayout, summaryDetailsLayout.getVisibility() != View.VISIBLE);
    }

    @OnClick(R.id.btn_print_tab_summary)
    void onPrintTabSummaryClick() {
        try {
            // Printed now, so it carries the time of printing (OrderManager stamps sent orders).
            Order order = ShoppingCart.getInstance().generateOrder(this);
            order.setTimestamp(Calendar.getInstance().getTimeInMillis());
            observePrinting(ReceiptPrinterManager.printTabSummary(this, order, menu.getReceiptOptions()));
        } catch (DataIntegrityException e) {
            DialogHelper.showDataIntegrityErrorDialog(this);
        }
    }

    /**
     * Solana Pay is off in this build (BrandingUtils.isSolanaPayEnabled), so both buttons stay
     * hidden. A token pays each item in full: the order goes in real time, and its server id and
     * reference make the payment link (sendOrder).
     */
    @OnClick(R.id.btn_solana_pay)
    void onSolanaPayClick(View v) {
        if (processing) {
            return;
        }
        processing = true;
        ShoppingCart.getInstance().applySFTDiscountToItems();
        adapter.notifyDataSetChanged();
        updateTotalViews();
        if (startPayment(TenderType.SOLANA_PAY_TOKEN, new OrderPayment())) {
            sendOrder();
        }
    }

    /**
     * Asks the order handler until the token transaction of the order is done (a reply with code
     * OK), then the sale completes. Polling stops with the screen.
     */
    private void pollTokenTransaction(Order order, long orderId, ProgressDialog link) {
        Runnable again = () -> itemsListView.postDelayed(() -> pollTokenTransaction(order, orderId, link), 3000);
        VolleyManager.executeOrderServerRequest(Request.Method.GET, String.format(Locale.US, Constants.API_PATH_SFT_STATUS, orderId), GenericResponse.class, response -> {
            if (response.code == FCSResponse.Code.OK) {
                link.dismiss();
                orderCompleted(order);
            } else {
                again.run();
            }
        }, error -> again.run());
    }

    @OnClick(R.id.btn_scan_qr_code)
    void onScanBarcodeClick() {
        DialogHelper.showOKAlert(this, R.string.command_not_available, R.string.dialog_error_title);
    }

    // endregion

    // region Tenders

    /**
     * Builds tempOrder from the cart; the payments already taken are attached, so its remaining
     * balance excludes them.
     */
    private boolean newOrder(boolean cashDiscounted) {
        try {
            tempOrder = cashDiscounted ? ShoppingCart.getInstance().generateCashDiscountedOrder(getApplicationContext())
                    : ShoppingCart.getInstance().generateOrder(getApplicationContext());
        } catch (DataIntegrityException e) {
            processing = false;
            DialogHelper.showDataIntegrityErrorDialog(this);
            return false;
        }
        tempOrder.setPayments(currentPayments);
        return true;
    }

    /**
     * Makes payment the tempPayment of the tender flow, for the remaining balance of tempOrder.
     */
    private void newPayment(TenderType flow, OrderPayment payment) {
        currentFlow = flow;
        tempPayment = payment;
        payment.setType(flow == TenderType.STORED_CREDIT_SWIPE ? TenderType.CREDIT_SWIPE : flow);
        payment.setTip(tempOrder.getTip());
        payment.setAmountBeforeTip(tempOrder.getRemainingBalanceWithoutTip());
        payment.setAmount(tempOrder.getRemainingBalance());
        CreditTenderType credit = menu.getTenderTypes().getCredit();
        boolean card = flow == TenderType.CREDIT_DIP || flow == TenderType.CREDIT_MANUAL || flow == TenderType.CREDIT_SWIPE || flow == TenderType.STORED_CREDIT_SWIPE;
        if (card && credit.isSurchargeEnabled()) {
            payment.setSurchargePercentage(credit.getSurchargePercentage());
            CreditCardUtils.calculateSurcharge(payment);
        } else if (flow == TenderType.OPEN_LOOP && menu.getTenderTypes().getOpenLoop().isSurchargeEnabled()) {
            payment.setSurchargePercentage(menu.getTenderTypes().getOpenLoop().getSurchargePercentage());
            CreditCardUtils.calculateSurcharge(payment);
        }
    }

    private boolean startPayment(TenderType flow, OrderPayment payment) {
        if (!newOrder(false)) {
            return false;
        }
        newPayment(flow, payment);
        return true;
    }

    /**
     * First step of card and cashless payments: a tip with the receipt choice, or the receipt
     * choice alone when tips are off or a fixed tip applies.
     */
    private void showTipOrReceiptOptions(BigDecimal maxTip, String sponsorName, BigDecimal sponsorship) {
        if ((locationGroup == null || !locationGroup.isFixedTipEnabled()) && menu.getTipSettings().isEnabled()) {
            TipDialog dialog = sponsorship.signum() > 0
                    ? TipDialog.newInstance(menu.getTipSettings(), tempPayment, tempOrder.getGrandTotal().subtract(tempOrder.getTip()), sponsorName, sponsorship, maxTip)
                    : TipDialog.newInstance(menu.getTipSettings(), tempPayment, maxTip);
            dialog.show(getFragmentManager(), TipDialog.class.getSimpleName());
        } else {
            ReceiptOptionsDialog.newInstance(tempPayment).show(getFragmentManager(), ReceiptOptionsDialog.class.getSimpleName());
        }
    }

    @OnClick(R.id.btn_cash)
    void onCashClick(View v) {
        if (processing) {
            return;
        }
        processing = true;
        CashTenderType cash = menu.getTenderTypes().getCash();
        if (newOrder(cash.isCashDiscountEnabled())) {
            newPayment(TenderType.CASH, new OrderPayment());
            if (cash.isCoinRoundingEnabled() && cash.getCoinRoundingType() != CoinRoundingType.NONE) {
                // The payment takes the rounded amount and keeps the difference to the balance.
                BigDecimal remaining = tempPayment.getAmount();
                BigDecimal rounded = MathUtils.getCoinRoundedAmount(remaining, cash.getCoinRoundingType().getCoinValue(), cash.getCoinRoundingMode());
                tempPayment.setAmount(rounded);
                tempPayment.setCoinRoundedAmount(rounded.subtract(remaining));
                tempPayment.setCoinRoundingType(cash.getCoinRoundingType());
            }
            continueSecondStep();
        }
    }

    @OnClick(R.id.btn_credit)
    void onCreditClick(View v) {
        if (processing) {
            return;
        }
        processing = true;
        Tab tab = ShoppingCart.getInstance().getTab();
        if (ShoppingCart.getInstance().isCurrentlyTab() && (tab.getCreditCardInfo() != null || tab.getEmvPayment() != null)) {
            processStoredCreditCard(false);
        } else if (startPayment(TenderType.CREDIT_DIP, new OrderPaymentAnywhereCommerce())) {
            showTipOrReceiptOptions(null, null, BigDecimal.ZERO);
        }
    }

    /**
     * Charges the card kept on the tab. With the gratuity already known the tip step is skipped.
     */
    protected void processStoredCreditCard(boolean isGratuityEntered) {
        Tab tab = ShoppingCart.getInstance().getTab();
        CreditCard creditCard;
        OrderPayment payment;
        if (tab.getCreditCardInfo() != null) {
            creditCard = CreditCardUtils.findCreditCard(this, getLocationGroupId(), tab.getCreditCardInfo());
            payment = new OrderPaymentCreditCard();
            ((OrderPaymentCreditCard) payment).setCreditCardInfo(tab.getCreditCardInfo());
        } else {
            creditCard = CreditCardUtils.findCreditCard(this, getLocationGroupId(), tab.getEmvPayment());
            payment = new OrderPaymentAnywhereCommerce();
            ((OrderPaymentAnywhereCommerce) payment).setEmvSwipeData(tab.getEmvPayment());
        }
        if (creditCard != null && creditCard.getStatus() == CreditCardStatus.DECLINED) {
            DialogHelper.showCreditCardErrorDialog(this, CreditCardValidationResult.DECLINED, ccErrorDialogDismissListener);
        } else if (startPayment(TenderType.STORED_CREDIT_SWIPE, payment)) {
            payment.setEmail(creditCard != null ? creditCard.getEmail() : null);
            if (isGratuityEntered) {
                continueSecondStep();
            } else {
                showTipOrReceiptOptions(null, null, BigDecimal.ZERO);
            }
        }
    }

    /**
     * The tab's items were comped and only its gratuity is paid: with the stored card, otherwise
     * by chip.
     */
    protected void verifyPaymentsAndPayGratuity() {
        Tab tab = ShoppingCart.getInstance().getTab();
        if (tab.getCreditCardInfo() != null || tab.getEmvPayment() != null) {
            processStoredCreditCard(true);
        } else if (startPayment(TenderType.CREDIT_DIP, new OrderPaymentAnywhereCommerce())) {
            continueSecondStep();
        }
    }

    @OnClick(R.id.btn_swipe)
    void onSwipeClick() {
        if (processing) {
            return;
        }
        processing = true;
        if (swipedCard != null) {
            payWithSwipedCard();
        } else if (startPayment(TenderType.CREDIT_SWIPE, new OrderPaymentAnywhereCommerce())) {
            // The reader only captures the card and hands it back through onCreditCardSwiped.
            EMVDialog.newInstance(true, false, tempOrder.getTip(), tempPayment, currentPayments, EMVDialog.FlowType.SPLIT_PAYMENT)
                    .show(getFragmentManager(), EMVDialog.class.getSimpleName());
        }
    }

    private void onCardSwiped(EmvSwipeData emvSwipeData, String email) {
        swipedCard = emvSwipeData;
        swipedCardEmail = email;
        showCard(emvSwipeData.getMaskedPAN(), emvSwipeData.getCardholderName(), emvSwipeData.getExpiryMonth() + "/" + emvSwipeData.getExpiryYear(), emvSwipeData.getType());
    }

    private void payWithSwipedCard() {
        OrderPaymentAnywhereCommerce payment = new OrderPaymentAnywhereCommerce();
        payment.setEmvSwipeData(swipedCard);
        if (startPayment(TenderType.CREDIT_SWIPE, payment)) {
            payment.setEmail(swipedCardEmail);
            showTipOrReceiptOptions(null, null, BigDecimal.ZERO);
        }
    }

    @OnClick(R.id.btn_manual_cc)
    void onManualCCEntryClick(View v) {
        if (processing) {
            return;
        }
        processing = true;
        CreditCardEntryDialog.newInstance().show(getFragmentManager(), CreditCardEntryDialog.class.getSimpleName());
    }

    @Override
    public void onCreditCardEntered(CreditCardInfo cardInfo) {
        // A null card means its data could not be encrypted.
        if (cardInfo == null) {
            DialogHelper.showOKAlert(this, R.string.dlg_msg_device_has_wrong_keys, R.string.dialog_error_title, ccErrorDialogDismissListener);
            return;
        }
        CreditCard creditCard = CreditCardUtils.findCreditCard(this, getLocationGroupId(), cardInfo);
        if (creditCard != null && creditCard.getStatus() == CreditCardStatus.DECLINED) {
            DialogHelper.showCreditCardErrorDialog(this, CreditCardValidationResult.DECLINED, ccErrorDialogDismissListener);
            return;
        }
        showCard(cardInfo.getMaskedNumber(this), cardInfo.getNameForDisplay(this), cardInfo.getExpirationForDisplay(this), cardInfo.getType());
        OrderPaymentCreditCard payment = new OrderPaymentCreditCard();
        payment.setCreditCardInfo(cardInfo);
        if (startPayment(TenderType.CREDIT_MANUAL, payment)) {
            showTipOrReceiptOptions(null, null, BigDecimal.ZERO);
        }
    }

    @Override
    public void onCreditCardEntryCancelled() {
        processing = false;
    }

    @OnClick(R.id.btn_close_out)
    void onCloseOutClick(View v) {
        if (processing) {
            return;
        }
        processing = true;
        // OrderManager adds the NO_PAYMENT_NEEDED payment to a zero order.
        if (newOrder(false)) {
            currentFlow = TenderType.NO_PAYMENT_NEEDED;
            tempPayment = null;
            sendOrder();
        }
    }

    // endregion

    // region Cashless

    /**
     * Waits for a wristband; a second tap stops waiting.
     */
    @OnClick(R.id.btn_cashless)
    void onCashlessClick() {
        if (waitingForCashlessTag) {
            waitingForCashlessTag = false;
            showIf(cashlessTapMessageView, false);
            processing = false;
        } else if (!processing) {
            processing = true;
            if (newOrder(false)) {
                waitingForCashlessTag = true;
                showIf(cashlessTapMessageView, true);
            }
        }
    }

    private void onCashlessTagRead(String uid) {
        if (!waitingForCashlessTag) {
            return;
        }
        if (uid == null || uid.length() <= 4) {
            DialogHelper.showOKAlert(this, R.string.dlg_msg_bad_tag_read, R.string.dlg_title_bad_tag_read);
            return;
        }
        boolean reverseUid = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE).getBoolean("com.garbevia.bestring.pref.REVERSE_UID_ENABLED", false);
        uid = (reverseUid ? ByteUtils.reverseByteString(uid) : uid).toUpperCase();
        CashlessTag example = new CashlessTag();
        example.setUid(uid);
        example.setLocationGroupId(getLocationGroupId());
        CashlessTag tag = new CashlessTagDao(this, FetchType.EAGER).findOneByExample(example);
        if (tag == null) {
            DialogHelper.showOKAlert(this, getString(R.string.uid_not_found, uid), R.string.dlg_title_bad_tag_read);
            return;
        }
        waitingForCashlessTag = false;
        showIf(cashlessTapMessageView, false);
        cashlessTag = tag;
        PinVerificationDialog.newInstance(tag.getPin(), tempOrder.getRemainingBalance(), tempOrder.getTip(), ShoppingCart.getInstance().getServiceFee())
                .show(getFragmentManager(), PinVerificationDialog.class.getSimpleName());
    }

    @Override
    public void onPinVerified(DialogFragment dialog) {
        dialog.dismiss();
        payWithCashless();
    }

    @Override
    public void onPinVerificationCancelled(DialogFragment dialog) {
        dialog.dismiss();
        cashlessTag = null;
        resetPayment();
    }

    /**
     * Spends the wristband on the order: item tokens first (their items become free), then
     * sponsor funds and patron funds up to their balances, then the open loop card for the rest.
     * Payments that leave a balance stay in currentPayments for another tender.
     */
    private void payWithCashless() {
        ClosedLoopTenderType closedLoopTender = menu.getTenderTypes().getClosedLoop();
        ClosedLoop closedLoop = cashlessTag.getClosedLoop();
        String uid = cashlessTag.getUid();
        tempPayment = null;

        if (closedLoop != null && closedLoopTender.getAllItemTokens().isEnabled() && closedLoop.getItemTokens() != null) {
            Map<Long, ItemTokenPromotion> promotions = new ItemTokenPromotionDao(this).getPromotionsByLocationGroupIdAsMap(getLocationGroupId());
            for (ItemToken token : closedLoop.getItemTokens()) {
                ItemTokenPromotion promotion = promotions.get(token.getPromotionId());
                int tokensLeft = token.getQuantity();
                if (promotion == null || !closedLoopTender.getAllItemTokens().getPromotionIds().contains(token.getPromotionId())) {
                    continue;
                }
                for (ShoppingCartItem item : ShoppingCart.getInstance().getShoppingCartItems()) {
                    if (item.getStatus() == ProductStatus.REGULAR_PRICE && item.getQuantity() <= tokensLeft
                            && promotion.getProductCatalogIds().contains(item.getProduct().getProductCatalogId())) {
                        item.addDiscount(DiscountType.TOKEN_DISCOUNTED, Constants.BIG_DECIMAL_HUNDRED);
                        item.getDiscounts().get(0).setAppliedWristbandId(cashlessTag.getId());
                        item.getDiscounts().get(0).setAppliedCashlessTagPromotionId(token.getPromotionId());
                        tokensLeft -= item.getQuantity();
                    }
                }
            }
            adapter.notifyDataSetChanged();
            if (!newOrder(false)) {
                return;
            }
        }

        BigDecimal sponsorship = BigDecimal.ZERO;
        String sponsorName = null;
        if (closedLoop != null && closedLoopTender.getSponsorLoadedFunds().isEnabled() && closedLoop.getSponsorLoadedFunds() != null) {
            Map<Long, Promotion> sponsors = new PromotionDao(this).getPromotionsByLocationGroupIdAsMap(getLocationGroupId());
            for (SponsorLoadedFunds funds : closedLoop.getSponsorLoadedFunds()) {
                // Sponsors pay for the order, not for the tip.
                BigDecimal amount = funds.getBalance().min(tempOrder.getRemainingBalanceWithoutTip());
                if (amount.signum() > 0 && closedLoopTender.getSponsorLoadedFunds().getSponsorIds().contains(funds.getSponsorId())) {
                    SponsorLoadedFundsInformation information = new SponsorLoadedFundsInformation();
                    information.setUid(uid);
                    information.setSponsorId(funds.getSponsorId());
                    Promotion sponsor = sponsors.get(funds.getSponsorId());
                    information.setSponsorName(sponsor != null ? sponsor.getName() : null);
                    OrderPaymentSponsorLoadedFunds payment = new OrderPaymentSponsorLoadedFunds();
                    payment.setSponsorLoadedFundsInformation(information);
                    payment.setType(TenderType.SPONSOR_LOADED_FUNDS);
                    payment.setAmount(amount);
                    payment.setAmountBeforeTip(amount);
                    currentPayments.add(payment);
                    sponsorship = sponsorship.add(amount);
                    sponsorName = information.getSponsorName();
                }
            }
        }

        BigDecimal maxTip = null;
        PatronLoadedFunds patronFunds = closedLoop != null ? closedLoop.getPatronLoadedFunds() : null;
        if (tempOrder.getRemainingBalance().signum() > 0 && closedLoopTender.getPatronLoadedFunds().isEnabled()
                && patronFunds != null && patronFunds.getBalance().signum() > 0) {
            OrderPaymentPatronLoadedFunds payment = new OrderPaymentPatronLoadedFunds();
            payment.setCashlessTag(cashlessTag);
            payment.getPatronLoadedFundsInformation().setCashlessTagId(cashlessTag.getId());
            payment.getPatronLoadedFundsInformation().setUid(uid);
            payment.getPatronLoadedFundsInformation().setPatronLoadedFundsId(patronFunds.getId());
            payment.getPatronLoadedFundsInformation().setPin(cashlessTag.getPin());
            newPayment(TenderType.PATRON_LOADED_FUNDS, payment);
            if (payment.getAmount().compareTo(patronFunds.getBalance()) > 0) {
                // The funds pay part of the order; the rest is left for another tender.
                payment.setTip(BigDecimal.ZERO);
                payment.setAmount(patronFunds.getBalance());
                payment.setAmountBeforeTip(patronFunds.getBalance());
                currentPayments.add(payment);
                tempPayment = null;
            } else {
                maxTip = patronFunds.getBalance().subtract(payment.getAmountBeforeTip());
            }
        }

        OpenLoop openLoop = cashlessTag.getOpenLoop();
        if (tempPayment == null && tempOrder.getRemainingBalance().signum() > 0 && menu.getTenderTypes().getOpenLoop().isEnabled()
                && openLoop != null && openLoop.getStatus() == OpenLoopStatus.ACTIVE) {
            OrderPaymentOpenLoop payment = new OrderPaymentOpenLoop();
            payment.getOpenLoopInformation().setCashlessTagId(cashlessTag.getId());
            payment.getOpenLoopInformation().setUid(uid);
            payment.getOpenLoopInformation().setPatronCreditCardPaymentProfileId(openLoop.getPatronPaymentProfileId());
            payment.getOpenLoopInformation().setPin(cashlessTag.getPin());
            newPayment(TenderType.OPEN_LOOP, payment);
        }

        updateTotalViews();
        if (tempPayment != null) {
            showTipOrReceiptOptions(maxTip, sponsorName, sponsorship);
        } else if (tempOrder.getRemainingBalance().signum() <= 0) {
            // Tokens and sponsors covered everything.
            currentFlow = TenderType.SPONSOR_LOADED_FUNDS;
            sendOrder();
        } else {
            if (currentPayments.isEmpty()) {
                DialogHelper.showOKAlert(this, R.string.dlg_msg_no_cashless_funds, R.string.dlg_title_no_cashless_funds);
            }
            processing = false;
        }
    }

    // endregion

    // region Payment steps

    @Override
    public void onTipPositiveClick(BigDecimal tip, String email) {
        applyTip(tip);
        tempPayment.setEmail(email);
        continueSecondStep();
    }

    @Override
    public void onTipPositiveClick(BigDecimal tip, boolean printReceipt) {
        applyTip(tip);
        printEnabled = printReceipt;
        continueSecondStep();
    }

    private void applyTip(BigDecimal tip) {
        tempPayment.setTip(tip);
        tempOrder.setTip(tip);
        tempPayment.setAmount(tempPayment.getTotalBeforeSurcharge());
        CreditCardUtils.calculateSurcharge(tempPayment);
    }

    @Override
    public void onTipCancelled() {
        resetPayment();
    }

    @Override
    public void onReceiptOptionsPositiveClick(String email) {
        tempPayment.setEmail(email);
        continueSecondStep();
    }

    @Override
    public void onReceiptOptionsPositiveClick(boolean printReceipt) {
        printEnabled = printReceipt;
        continueSecondStep();
    }

    @Override
    public void onReceiptOptionsCancelled() {
        resetPayment();
    }

    /**
     * Second step, by tender: the card reader for chip payments, the cash calculator for cash, a
     * signature where the tender asks for one, then the order is sent.
     */
    protected void continueSecondStep() {
        TenderTypeOptions tenders = menu.getTenderTypes();
        boolean signature;
        switch (currentFlow) {
            case CREDIT_DIP:
                EMVDialog.newInstance(tenders.getCredit().getSwipe().isEnabled(), tenders.getCredit().getChip().isLocallyEnabled(this),
                        tempOrder.getTip(), tempPayment, currentPayments, EMVDialog.FlowType.NORMAL).show(getFragmentManager(), EMVDialog.class.getSimpleName());
                return;
            case CASH:
                if (tenders.getCash().getDisplayType() == CashCalculatorDisplayType.BUTTONS) {
                    CashCalculatorButtonsDialog.newInstance(tempPayment).show(getFragmentManager(), CashCalculatorButtonsDialog.class.getSimpleName());
                } else {
                    CashCalculatorInputDialog.newInstance(tempPayment).show(getFragmentManager(), CashCalculatorInputDialog.class.getSimpleName());
                }
                return;
            case CREDIT_MANUAL:
                signature = tenders.getCredit().getManual().isSignatureEnabled();
                break;
            case CREDIT_SWIPE:
            case STORED_CREDIT_SWIPE:
                signature = tenders.getCredit().getSwipe().isSignatureEnabled();
                break;
            case OPEN_LOOP:
                signature = tenders.getOpenLoop().isSignatureEnabled();
                break;
            case PATRON_LOADED_FUNDS:
                signature = tenders.getClosedLoop().getPatronLoadedFunds().isSignatureEnabled();
                break;
            default:
                signature = false;
        }
        if (signature && !(locationGroup != null && locationGroup.isForceDisableSignature())) {
            SignatureDialog.newInstance(tempPayment.getAmount()).show(getFragmentManager(), SignatureDialog.class.getSimpleName());
        } else {
            sendOrder();
        }
    }

    @Override
    public void onCashCalculatorPositiveClick(Dialog dialog, BigDecimal change, boolean printReceipt) {
        printEnabled = printReceipt;
        tempPayment.setChangeDue(change);
        dialog.dismiss();
        sendOrder();
    }

    @Override
    public void onCashCalculatorPositiveClick(Dialog dialog, BigDecimal change, String email) {
        tempPayment.setChangeDue(change);
        tempPayment.setEmail(email);
        dialog.dismiss();
        sendOrder();
    }

    @Override
    public void onCashCalculatorNegativeClick(Dialog dialog) {
        dialog.dismiss();
        resetPayment();
    }

    @Override
    public void onFastCashClick(Dialog dialog) {
        onFastCashClick(dialog, null);
    }

    @Override
    public void onFastCashClick(Dialog dialog, String email) {
        processing = true;
        tempPayment.setEmail(email);
        tempPayment.setType(TenderType.FAST_CASH);
        printEnabled = ReceiptPrinterManager.isPrinterConfigured(this) && menu.getReceiptOptions().isEnabled() && menu.getReceiptOptions().getPrintableTenders().contains(TenderType.FAST_CASH);
        dialog.dismiss();
        sendOrder();
    }

    @Override
    public void onSignatureEntered(DialogFragment dialog, String signatureBase64) {
        tempPayment.setSignature(signatureBase64);
        dialog.dismiss();
        sendOrder();
    }

    @Override
    public void onSignatureCancelled(DialogFragment dialog) {
        dialog.dismiss();
        resetPayment();
    }

    /**
     * Sends tempOrder with the payments taken and tempPayment. Wristband and Solana Pay payments go
     * in real time, the others as the menu's sending type says (all-cash orders are always batched).
     */
    private void sendOrder() {
        Order order = tempOrder;
        order.setPayments(new ArrayList<>(currentPayments));
        if (tempPayment != null) {
            order.getPayments().add(tempPayment);
        }
        order.setSource(OrderSource.NORMAL);
        // A cash order carries no surcharge, and a cash-discounted one already holds its final total.
        if (currentFlow != TenderType.CASH) {
            CreditCardUtils.adjustSurchargeTotal(order);
        }
        OrderSendingType sendType = cashlessTag != null || currentFlow == TenderType.SOLANA_PAY_TOKEN ? OrderSendingType.REAL_TIME : menu.getLocalOrderSendingType(this);
        ProgressDialog progress = DialogHelper.showProgressDialog(this, getString(R.string.dlg_msg_processing_order));
        new OrderManager(this).processOrder(this, order, sendType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    progress.dismiss();
                    if (result.getType() == ProcessOrderResultType.RESPONSE_ORDER_PROCESSED || result.getType() == ProcessOrderResultType.RESPONSE_ORDER_BATCHED) {
                        if (order.isTab() && ShoppingCart.getInstance().getTab().isLocal()) {
                            new TabDao(this).delete(ShoppingCart.getInstance().getTab());
                        }
                        if (currentFlow == TenderType.SOLANA_PAY_TOKEN && result.getReference() != null) {
                            // The payment link, shown as text (no QR library): environment, order, reference, tokens.
                            pollTokenTransaction(order, result.getOrderId(), DialogHelper.showProgressDialog(this, String.format(Locale.US,
                                    Constants.SFT_QR_CODE_URL, BuildConfig.FLAVOR, result.getOrderId(), result.getReference(), order.getItemsCounter())));
                        } else {
                            orderCompleted(order);
                        }
                    } else {
                        if (result.getType() == ProcessOrderResultType.RESPONSE_ORDER_DECLINED && tempPayment != null) {
                            saveDeclinedCard(tempPayment);
                            clearCreditCardViews();
                        }
                        orderNotProcessed(result);
                    }
                }, error -> {
                    Log.e(TAG, "Order not processed", error);
                    progress.dismiss();
                    orderNotProcessed(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_PROCESS_ERROR));
                });
    }

    /**
     * Keeps a declined card in the local list, so it is refused at once next time.
     */
    private void saveDeclinedCard(OrderPayment payment) {
        CreditCard creditCard = new CreditCard();
        if (payment instanceof OrderPaymentCreditCard) {
            CreditCardInfo info = ((OrderPaymentCreditCard) payment).getCreditCardInfo();
            creditCard.setFirstSix(info.getFirstSix());
            creditCard.setLastFour(info.getLastFour());
            try {
                Crypter crypter = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));
                creditCard.setExpiryMonth(crypter.decrypt(info.getEncryptedExpirationMonth()));
                creditCard.setExpiryYear(crypter.decrypt(info.getEncryptedExpirationYear()));
            } catch (KeyczarException e) {
                Log.wtf(TAG, "Unable to decrypt expiry date", e);
            }
        } else if (payment instanceof OrderPaymentAnywhereCommerce) {
            EmvSwipeData emvSwipeData = ((OrderPaymentAnywhereCommerce) payment).getEmvSwipeData();
            String pan = emvSwipeData.getMaskedPAN();
            creditCard.setFirstSix(pan.substring(0, 6));
            creditCard.setLastFour(pan.substring(pan.length() - 4));
            creditCard.setExpiryMonth(emvSwipeData.getExpiryMonth());
            creditCard.setExpiryYear(emvSwipeData.getExpiryYear());
        } else {
            return;
        }
        creditCard.setEmail(payment.getEmail());
        creditCard.setLocationGroupId(getLocationGroupId());
        creditCard.setStatus(CreditCardStatus.DECLINED);
        new CreditCardDao(this).save(creditCard);
        if (currentFlow == TenderType.STORED_CREDIT_SWIPE) {
            ShoppingCart.getInstance().getTab().setCreditCardInfo(null);
            ShoppingCart.getInstance().getTab().setEmvPayment(null);
            if (!menu.getTenderTypes().getCredit().getChip().isLocallyEnabled(this)) {
                btnCredit.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected void orderNotProcessed(ProcessOrderResult result) {
        DialogInterface.OnClickListener reset = (dialog, which) -> resetPayment();
        switch (result.getType()) {
            case RESPONSE_ORDER_DECLINED:
                DialogHelper.showOKAlert(this, R.string.dlg_msg_card_declined, R.string.dlg_title_card_declined, reset);
                break;
            case RESPONSE_NO_INTERNET:
            case RESPONSE_APP_SERVER_CONNECT_FAILED:
            case RESPONSE_SERVER_TIMEOUT:
                DialogHelper.showOKAlert(this, R.string.msg_error_no_connection, R.string.title_error_no_connection, reset);
                break;
            case RESPONSE_CAN_NOT_PROCESS_EMPTY_ORDER:
                DialogHelper.showOKAlert(this, R.string.dlg_msg_empty_order_cart_will_be_cleared, R.string.dlg_title_empty_order, (dialog, which) -> onEMVOrderEmpty());
                break;
            case RESPONSE_ORDER_BATCH_ERROR:
                DialogHelper.showOKAlert(this, R.string.dlg_msg_order_not_batched, R.string.dlg_title_order_not_batched, reset);
                break;
            default:
                DialogHelper.showOKAlert(this, R.string.dlg_msg_order_not_processed, R.string.dlg_title_order_not_processed, reset);
        }
    }

    private void resetPayment() {
        tempPayment = null;
        processing = false;
        // Wristband payments already taken keep the order in real time.
        if (currentPayments.isEmpty()) {
            cashlessTag = null;
        }
    }

    /**
     * The order went through: summary, receipt, cash drawer and, for a counter order, the kitchen
     * and bar tickets.
     */
    private void orderCompleted(Order order) {
        PaymentCompleteDialog.newInstance(order).show(getFragmentManager(), PaymentCompleteDialog.class.getSimpleName());
        if (printEnabled) {
            printReceipts(order);
        }
        for (OrderPayment payment : order.getPayments()) {
            if (menu.getOpenCashDrawerTenders().contains(payment.getType())) {
                openCashDrawer();
                break;
            }
        }
        if (!order.isTab() && (ReceiptPrinterManager.isKitchenPrinterConfigured(this) || ReceiptPrinterManager.isBarPrinterConfigured(this))) {
            observePrinting(ReceiptPrinterManager.printKitchenAndBarItems(this, order, true, true).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)));
        }
    }

    protected void printReceipts(Order order) {
        observePrinting(ReceiptPrinterManager.printReceipt(this, order, menu.getReceiptOptions()));
    }

    protected void openCashDrawer() {
        observePrinting(ReceiptPrinterManager.openCashDrawer(this));
    }

    /**
     * A failed job offers a retry, which runs the job again.
     */
    private void observePrinting(Observable<ProcessPrintingJobResult> job) {
        job.observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            if (result.getType() != PrintingJobResult.SUCCESS) {
                DialogHelper.showPrinterErrorDialog(this, result, (dialog, which) -> observePrinting(job), null);
            }
        }, error -> DialogHelper.showPrinterErrorDialog(this, new ProcessPrintingJobResult(PrintingJobResult.UNKNOWN, error.getMessage()),
                (dialog, which) -> observePrinting(job), null));
    }

    @Override
    public void onPaymentCompleteDialogDismiss() {
        // A paid tab is closed: the tabs screen closes too, back to the menu.
        setResult(RESULT_OK, new Intent().putExtra(TabsHomeActivity.ARG_CLOSE_TABS, ShoppingCart.getInstance().isCurrentlyTab()));
        ShoppingCart.getInstance().clear();
        processing = false;
        finish();
    }

    @Override
    public void onEMVOrderApproved(Order order) {
        orderCompleted(order);
    }

    @Override
    public void onEMVCancelled() {
        resetPayment();
        clearCreditCardViews();
    }

    @Override
    public void onEMVOrderEmpty() {
        ShoppingCart.getInstance().clear();
        finish();
    }

    @Override
    public void onCreditCardSwiped(EmvSwipeData data, String email) {
        onCardSwiped(data, email);
        payWithSwipedCard();
    }

    // endregion
}
