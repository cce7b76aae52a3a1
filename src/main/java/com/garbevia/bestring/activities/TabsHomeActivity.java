/*
 * Runs the tabs screen of a point-of-sale app. It lists open tabs from the local database and,
 * when the menu enables them, cloud tab summaries, and lets staff filter and select them. It
 * applies actions such as close, print, rename, merge, discount, comp, spill, walk and delete.
 * Local tabs are read and written through TabDao and TabProductDao and closed out as orders sent
 * to OrderManager, while cloud tabs are downloaded, changed and sent back through VolleyManager
 * requests, with the summary rows in CloudTabDao kept in step. A card swipe broadcast can also
 * route the shopping cart into a matching or new tab, after which kitchen and bar printing clears
 * the cart and closes the screen.
 */
package com.garbevia.bestring.activities;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.bbpos.bbdevice.BBDeviceController;
import com.garbevia.bestring.R;
import com.garbevia.bestring.adapters.DisplayTabAdapter;
import com.garbevia.bestring.daos.CloudTabDao;
import com.garbevia.bestring.daos.LocationDao;
import com.garbevia.bestring.daos.TabDao;
import com.garbevia.bestring.daos.TabProductDao;
import com.garbevia.bestring.dialogs.AdminCodeEntryDialog;
import com.garbevia.bestring.dialogs.ChooseTabActionDialog;
import com.garbevia.bestring.dialogs.CreateTabDialog;
import com.garbevia.bestring.dialogs.MergeTabsDialog;
import com.garbevia.bestring.dialogs.ProgressDialogFragment;
import com.garbevia.bestring.dialogs.RenameTabDialog;
import com.garbevia.bestring.dialogs.SelectPrintItemsDialog;
import com.garbevia.bestring.dialogs.TabDiscountDialog;
import com.garbevia.bestring.enums.CloudTabIcon;
import com.garbevia.bestring.enums.CreditCardStatus;
import com.garbevia.bestring.enums.CreditCardValidationResult;
import com.garbevia.bestring.enums.DiscountType;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.OrderSendingType;
import com.garbevia.bestring.enums.ProcessOrderResultType;
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.enums.TabStatus;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.listeners.CloudTabUnlockListener;
import com.garbevia.bestring.models.CreditCard;
import com.garbevia.bestring.models.DisplayTab;
import com.garbevia.bestring.models.EmvSwipeData;
import com.garbevia.bestring.models.Location;
import com.garbevia.bestring.models.Menu;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.OrderTab;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.ShoppingCartItem;
import com.garbevia.bestring.models.Tab;
import com.garbevia.bestring.models.TabProduct;
import com.garbevia.bestring.models.cloudtabs.CloudTab;
import com.garbevia.bestring.models.cloudtabs.CloudTabItem;
import com.garbevia.bestring.models.cloudtabs.CloudTabPayment;
import com.garbevia.bestring.models.cloudtabs.CloudTabToCreate;
import com.garbevia.bestring.models.cloudtabs.CloudTabToRename;
import com.garbevia.bestring.models.cloudtabs.CloudTabToUpdate;
import com.garbevia.bestring.models.cloudtabs.SummarizedCloudTab;
import com.garbevia.bestring.printutils.PrintingJobResult;
import com.garbevia.bestring.printutils.ProcessPrintingJobResult;
import com.garbevia.bestring.printutils.ReceiptPrinterManager;
import com.garbevia.bestring.services.CloudTabService;
import com.garbevia.bestring.utils.CreditCardUtils;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.DisplayPriceFormatter;
import com.garbevia.bestring.utils.OrderManager;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.AddCloudTabResponse;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.FullCloudTabContent;
import com.garbevia.bestring.webservices.responses.FullCloudTabResponse;
import com.garbevia.bestring.webservices.responses.FullCloudTabsResponse;
import com.garbevia.bestring.webservices.responses.GenericResponse;
import com.garbevia.bestring.widgets.CheckableLinearLayout;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.EmvSwipeReader;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Each dialog is shown with this activity as its listener and calls back into one of the interface
 * methods below. Most of those callbacks act on a tab saved in a field before the dialog opened,
 * rather than on whatever row is checked when the callback arrives.
 */
public class TabsHomeActivity extends BaseActivity implements CreateTabDialog.CreateTabDialogListener,
        AdminCodeEntryDialog.AdminCodeEntryDialogListener,
        MergeTabsDialog.MergeTabsDialogListener,
        TabDiscountDialog.TabDiscountDialogListener,
        ChooseTabActionDialog.ChooseTabActionListener,
        SelectPrintItemsDialog.SelectPrintItemsListener,
        RenameTabDialog.RenameTabDialogListener {

    // region Constants
    public static final String ARG_CLOSE_TABS = "close_tabs";
    /**
     * Tags for the code-entry dialogs. onAdminCodeEntered reads the tag of the dialog that
     * accepted a code to decide which action it unlocks, so each tag must stay distinct from the
     * others.
     */
    private static final String ADMIN_CODE_DELETE_TAB_DIALOG = "AdminCodeDeleteTabDialog";
    private static final String ADMIN_CODE_EDIT_TAB_DIALOG = "AdminCodeEditTabDialog";
    private static final String ADMIN_CODE_COMP_TAB_DIALOG = "AdminCodeCompTabDialog";
    private static final String ADMIN_CODE_VOIDED_TAB_DIALOG = "AdminCodeVoidTabDialog";
    /**
     * Used by the spill button. Accepting this code does not change the tab by itself;
     * adminCodeTabPositiveClick opens ChooseTabActionDialog with false, and the change comes from
     * that dialog's choice callbacks.
     */
    private static final String ADMIN_CODE_SPILL_OR_WALKED_TAB_DIALOG = "AdminCodeSpillTabDialog";
    private static final String ADMIN_CODE_WALKED_TAB_DIALOG = "AdminCodeWalkedTabDialog";
    /**
     * Tags for CreateTabDialog. onCreateTabPositiveClick receives the tag back and treats the
     * walker-no-name one as a tab created from a card swipe with no cardholder name, so the stored
     * swipe is attached as payment.
     */
    public static final String TAG_CREATE_TAB_DIALOG = "CreateTabDialog";
    public static final String TAG_CREATE_TAB_WALKER_NO_NAME = "CreateTabDialogWalkerNoName";
    /**
     * Request code used when opening ShoppingCartActivity and CloudTabActivity. onActivityResult
     * treats results with this code as returns from a cart screen. onCloseClick passes the literal
     * 1, which equals this value, so its result takes the same branch.
     */
    private static final int REQUEST_CODE_SHOPPING_CART = 1;
    private static final String TAG = TabsHomeActivity.class.getCanonicalName();
    // endregion

    // region Attributes
    private DisplayTabAdapter displayTabAdapter;
    /**
     * Holds the list object the ShoppingCart singleton returns, so items changed through the cart
     * are seen here. createTab and generateCloudTabToCreate fetch it again from the cart before
     * building a tab, and printKitchenAndBarNewItems reads it afterwards.
     */
    private List<ShoppingCartItem> shoppingCartItemList;
    /**
     * Swipe data kept while CreateTabDialog asks for a name because the card carried none. It is
     * set only in createTabWithPaymentAndExit and read in onCreateTabPositiveClick when the dialog
     * tag is TAG_CREATE_TAB_WALKER_NO_NAME.
     */
    private EmvSwipeData emvSwipeData;
    /**
     * Original DisplayTab objects that were checked when the merge dialog opened. The dialog
     * itself gets copies, and the all-local merge path walks this list to uncheck and delete the
     * source tabs.
     */
    private List<DisplayTab> selectedDisplayTabs;
    /**
     * Target of a pending dialog. It is set before the manager or admin code, rename or
     * choose-action dialog is shown, and read back in that dialog's callback. Nothing clears it,
     * so it keeps the last target between actions.
     */
    private DisplayTab selectedTabForAdminCodeEntry;
    /**
     * Progress dialog shared with processOrder and the cloud rename callback, which dismiss it.
     * Callers must assign it before starting those calls, or the callbacks dismiss a stale or null
     * dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * allTabs holds every tab loaded for the screen. filteredTabs is the list handed to the
     * adapter constructor, so it is refilled in place with clear and addAll rather than replaced.
     * Searches copy from allTabs into it.
     */
    private List<DisplayTab> allTabs;
    private List<DisplayTab> filteredTabs;
    /**
     * Set while a card error dialog is open so that further swipe broadcasts are ignored.
     * ccErrorDialogDismissListener clears it. A valid swipe never sets it.
     */
    private boolean processing;
    // endregion

    // region UI
    @BindView(R.id.tab_list)
    ListView tabsListView;
    /**
     * Most actions have a text Button and an ImageButton twin, and changeButtonsState toggles both
     * of a pair together. The edit icon has no text twin, and comp, spill and discount have only
     * text buttons.
     */
    @BindView(R.id.btn_close_tab)
    Button btnCloseTab;
    @BindView(R.id.ibtn_close_tab)
    ImageButton ibtnCloseTab;
    @BindView(R.id.btn_print_tab)
    Button btnPrintTab;
    @BindView(R.id.ibtn_print_tab)
    ImageButton ibtnPrintTab;
    @BindView(R.id.btn_merge_tabs)
    Button btnMergeTabs;
    @BindView(R.id.ibtn_merge_tabs)
    ImageButton ibtnMergeTabs;
    @BindView(R.id.btn_create_tab)
    Button btnCreateTab;
    @BindView(R.id.ibtn_create_tab)
    ImageButton ibtnCreateTab;
    @BindView(R.id.btn_comp_tab)
    Button btnCompTab;
    @BindView(R.id.btn_spill_tab)
    Button btnSpillTab;
    @BindView(R.id.btn_tab_discount)
    Button btnTabDiscount;
    @BindView(R.id.btn_delete_tab)
    Button btnDeleteTab;
    @BindView(R.id.ibtn_delete_tab)
    ImageButton ibtnDeleteTab;
    /**
     * Name and last-four fields read by onSearchTabsClick. Both are matched against the tab name,
     * since a DisplayTab exposes no separate card field here.
     */
    @BindView(R.id.tab_name_entry)
    TextView tabNameEntry;
    @BindView(R.id.last_four_entry)
    TextView lastFourEntry;
    @BindView(R.id.btn_add_cart_tab)
    Button btnAddCartTab;
    @BindView(R.id.ibtn_add_cart_to_tab)
    ImageButton ibtnAddCartTab;
    @BindView(R.id.ibtn_edit_tab)
    ImageButton ibtnEditTab;
    /**
     * Live filter field. Every edit reruns the filter in the TextWatcher's afterTextChanged set up
     * in buildScreen.
     */
    @BindView(R.id.input_search)
    EditText searchEntry;
    // endregion

    // region Receivers
    private BroadcastReceiver emvSwipeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Swipes are skipped while a card error dialog is up, so a run of bad reads raises one
            // dialog instead of stacking several.
            if (!processing) {
                // The result kind and the card data arrive as serializable extras on the
                // EMV_SWIPE_CREDIT_CARD_READ broadcast registered in onResume. Either extra may be
                // absent, which leaves the value null and falls through every branch below.
                BBDeviceController.CheckCardResult checkCardResult = (BBDeviceController.CheckCardResult) intent.getSerializableExtra("com.garbevia.tools.device.EMV_SWIPE_RESULT");
                Serializable serializable = intent.getSerializableExtra("com.garbevia.tools.device.EMV_SWIPE_CREDIT_CARD_DATA");
                Map<String, String> tlvData = null;
                if (serializable != null) {
                    try {
                        // The cast checks only that the extra is a Map. Its key and value types
                        // are not checked at runtime, so a map of other types would fail later,
                        // when values are read, rather than here.
                        tlvData = (Map<String, String>) serializable;
                    } catch (ClassCastException e) {
                        Log.e(TAG, "Unable to cast the C2X Walker answer", e);
                    }
                }
                // Only a magnetic-stripe result that came with card data is processed. BAD_SWIPE
                // shows an error and blocks further swipes until the dialog is dismissed, and any
                // other result is dropped without feedback.
                if (checkCardResult == BBDeviceController.CheckCardResult.MSR && tlvData != null) {
                    // This local variable is not the emvSwipeData field. The field is set later
                    // only if the card has no cardholder name.
                    EmvSwipeData emvSwipeData = new EmvSwipeData(tlvData);
                    validateTracks(emvSwipeData);
                } else if (checkCardResult == BBDeviceController.CheckCardResult.BAD_SWIPE) {
                    processing = true;
                    DialogHelper.showCreditCardErrorDialog(TabsHomeActivity.this, CreditCardValidationResult.BAD_SWIPE, ccErrorDialogDismissListener);
                }
            }
        }
    };

    private BroadcastReceiver tabCountListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The checks skip the rebuild if the list view or allTabs is not set up yet. Otherwise
            // the whole list is reloaded from both DAOs and the checked rows are cleared.
            if (tabsListView != null && allTabs != null) {
                refreshTabListView();
            }
        }
    };
    /**
     * Clears the processing flag when any card error dialog closes, so the next swipe is handled
     * again.
     */
    DialogInterface.OnClickListener ccErrorDialogDismissListener = (dialog, which) -> processing = false;
    // endregion

    // region Override Methods

    @Override
    protected void buildScreen() {
        // Binding must come first. The @BindView fields stay null until it runs, and everything
        // below uses them.
        ButterKnife.bind(this);

        // Tab ListView
        filteredTabs = new ArrayList<>();
        allTabs = new ArrayList<>();
        // From here on filteredTabs backs the adapter. allTabs starts empty and is filled in
        // onResume.
        displayTabAdapter = new DisplayTabAdapter(this, R.layout.item_tabs_home, filteredTabs);
        tabsListView.setAdapter(displayTabAdapter);
        // By the time this listener runs, the row view already reports its new checked state. That
        // state picks white or black text and the selected or plain lock icon.
        tabsListView.setOnItemClickListener((parent, view, position, id) -> {
            TextView name = (TextView) view.findViewById(R.id.tab_name);
            TextView openTime = (TextView) view.findViewById(R.id.tab_description);
            ImageView image = (ImageView) view.findViewById(R.id.cloud_tab_icon);
            DisplayTab tab = filteredTabs.get(position);
            if (((CheckableLinearLayout) view).isChecked()) {
                name.setTextColor(getResources().getColor(android.R.color.white));
                openTime.setTextColor(getResources().getColor(android.R.color.white));
                if (tab.isLocked()) {
                    image.setImageResource(R.drawable.ic_cloud_tab_locked_selected);
                } else {
                    image.setImageResource(R.drawable.ic_cloud_tab_unlocked_selected);
                }
            } else {
                name.setTextColor(getResources().getColor(android.R.color.black));
                openTime.setTextColor(getResources().getColor(android.R.color.black));
                if (tab.isLocked()) {
                    image.setImageResource(R.drawable.ic_cloud_tab_locked);
                } else {
                    image.setImageResource(R.drawable.ic_cloud_tab_unlocked);
                }
            }
            // Copies the row's checked state onto its DisplayTab, then recomputes which action
            // buttons apply to the new selection.
            filteredTabs.get(position).setChecked(((CheckableLinearLayout) view).isChecked());
            changeButtonsState();
        });
        tabsListView.setOnItemLongClickListener((parent, view, position, id) -> {
            ArrayList<String> tabNames = new ArrayList<>();
            // Only filteredTabs is scanned. When a search is active, names of tabs it hides are
            // not passed to the rename dialog.
            if (filteredTabs.size() > 0) {
                for (int i = 0; i < filteredTabs.size(); i++) {
                    if (i != position) {
                        tabNames.add(filteredTabs.get(i).getTabName());
                    }
                }
            }
            // Let the user rename the long-pressed tab; the other names are passed to avoid duplicates
            selectedTabForAdminCodeEntry = filteredTabs.get(position);
            RenameTabDialog dialog = RenameTabDialog.newInstance(filteredTabs.get(position).getId(), tabNames,
                    selectedTabForAdminCodeEntry.getTabName());
            dialog.show(getFragmentManager(), "RenameTabDialog");
            // Returning false leaves the long press unconsumed.
            return false;
        });

        // The list object is shared with the ShoppingCart singleton, so later cart changes show
        // through it.
        shoppingCartItemList = ShoppingCart.getInstance().getShoppingCartItems();

        SharedPreferences sharedPreferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);
        // The location id comes from preferences with 0 as the fallback. The subtitle is set only
        // when a stored Location matches that id, and the title is set only when an action bar
        // exists.
        long locationId = sharedPreferences.getLong("com.garbevia.bestring.pref.LOCATION_ID", 0);
        // Set screen title
        if (getSupportActionBar() != null) {
            screenTitle.setText(R.string.title_tabs_home);
            LocationDao locationDao = new LocationDao(this);
            Location location = new Location();
            location.setId(locationId);
            location = locationDao.findOneByExample(location);
            if (location != null) {
                screenSubtitle.setText(location.getName());
            }
        }

        // With no receipt printer configured, both print controls are hidden rather than just
        // disabled. changeButtonsState still toggles their enabled flag.
        if (!ReceiptPrinterManager.isPrinterConfigured(this)) {
            btnPrintTab.setVisibility(View.INVISIBLE);
            ibtnPrintTab.setVisibility(View.INVISIBLE);
        }

        searchEntry.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable searchEntryText) {
                // The query is upper-cased, but names are matched with a case-sensitive contains.
                // Query "bob" becomes "BOB" and matches "BOB'S TAB" but not "Bob's tab".
                String filterText = searchEntry.getText().toString().toUpperCase();
                // A blank or whitespace-only query restores the full list. The test trims the
                // text, but the match itself uses the untrimmed upper-cased text, so surrounding
                // spaces are part of the search.
                if (!searchEntry.getText().toString().trim().isEmpty()) {
                    filteredTabs.clear();
                    for (DisplayTab displayTab : allTabs) {
                        if (displayTab.getTabName().contains(filterText)) {
                            filteredTabs.add(displayTab);
                        }
                    }
                    displayTabAdapter.notifyDataSetChanged();
                    // Button state is recomputed because the rows under the checked positions may
                    // differ after the list changes.
                    changeButtonsState();
                } else {
                    filteredTabs.clear();
                    filteredTabs.addAll(allTabs);
                    displayTabAdapter.notifyDataSetChanged();
                    changeButtonsState();
                }
            }


            @Override
            public void beforeTextChanged(CharSequence searchEntryText, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence searchEntryText, int start, int before,
                                      int count) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tabs are reloaded on every resume, so returning from a cart or cloud tab screen shows
        // current totals. Local tabs are read for the current menu and location.
        allTabs.clear();
        TabDao tabDao = new TabDao(this);
        allTabs.addAll(tabDao.getDisplayTabs(ShoppingCart.getInstance().getMenu().getId(), ShoppingCart.getInstance().getMenu().getLocationId()));
        // Cloud summaries are keyed by location group instead of location. Only the combined list
        // is sorted, so with cloud tabs off the order TabDao returns is kept.
        if (ShoppingCart.getInstance().getMenu().isCloudTabEnabled()) {
            CloudTabDao cloudTabDao = new CloudTabDao(this);
            SharedPreferences sharedPreferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);
            allTabs.addAll(cloudTabDao.getDisplayTabs(ShoppingCart.getInstance().getMenu().getId(), sharedPreferences.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0)));
            Collections.sort(allTabs);
            // Registered under the same cloud-tab check that onPause uses to unregister. The two
            // checks must stay equal, because unregisterReceiver throws for a receiver that was
            // never registered.
            registerReceiver(tabCountListener, new IntentFilter("com.garbevia.bestring.broadcast.CLOUD_TABS_COUNT"));
        }
        filteredTabs.clear();
        filteredTabs.addAll(allTabs);
        displayTabAdapter.notifyDataSetChanged();
        changeButtonsState();

        // With card swipe enabled, the reader is refreshed and started, and swipe broadcasts are
        // listened for until onPause stops the reader and unregisters.
        if (ShoppingCart.getInstance().getMenu().getTenderTypes().getCredit().getSwipe().isEnabled()) {
            FCSDeviceManager.refresh(false);
            FCSDeviceManager.startEmvSwipeReader();
            registerReceiver(emvSwipeReceiver, new IntentFilter("com.garbevia.tools.device.EMV_SWIPE_CREDIT_CARD_READ"));
            // A connected reader whose keys fail validation only triggers an alert. The receiver
            // stays registered either way.
            if (EmvSwipeReader.isConnected()) {
                if (!EmvSwipeReader.isValidKey()) {
                    DialogHelper.showOKAlert(TabsHomeActivity.this, R.string.dlg_msg_device_has_wrong_keys, R.string.dialog_error_title);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Mirrors the conditions in onResume, so each receiver is unregistered only when it was
        // registered.
        if (ShoppingCart.getInstance().getMenu().getTenderTypes().getCredit().getSwipe().isEnabled()) {
            unregisterReceiver(emvSwipeReceiver);
            FCSDeviceManager.stopEMVReader();
        }
        if (ShoppingCart.getInstance().getMenu().isCloudTabEnabled()) {
            unregisterReceiver(tabCountListener);
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a cart or cloud tab screen returns RESULT_OK with ARG_CLOSE_TABS set, this screen
        // closes too. Any other return from those screens only switches off the kept-on lights,
        // and the onResume that follows reloads the list.
        if (requestCode == REQUEST_CODE_SHOPPING_CART && resultCode == RESULT_OK &&
                data != null && data.getBooleanExtra(ARG_CLOSE_TABS, false)) {
            FCSDeviceManager.setKeepACSLightsOn(false);
            finish();
        } else if (requestCode == REQUEST_CODE_SHOPPING_CART) {
            FCSDeviceManager.setKeepACSLightsOn(false);
        } else {
            // Results for other request codes reload local tabs only. Cloud summaries come back
            // with the onResume that runs after this.
            TabDao tabDao = new TabDao(this);
            allTabs.clear();
            allTabs.addAll(tabDao.getDisplayTabs(ShoppingCart.getInstance().getMenu().getId(), ShoppingCart.getInstance().getMenu().getLocationId()));
            filteredTabs.clear();
            filteredTabs.addAll(allTabs);
            displayTabAdapter.notifyDataSetChanged();
        }
    }

    // endregion

    // region Methods
    @OnClick(R.id.btn_search_tabs)
    void onSearchTabsClick() {
        // Three cases. With both fields filled, the name must contain the upper-cased name text
        // and the last-four text as typed. With one field filled, that field is matched alone.
        // With both empty, nothing changes. A last four of "4242" matches only names that contain
        // "4242", such as "JOHN 4242".
        if (!tabNameEntry.getText().toString().isEmpty() && !lastFourEntry.getText().toString().isEmpty()) {
            filteredTabs.clear();
            for (DisplayTab displayTab : allTabs) {
                if (displayTab.getTabName().contains(tabNameEntry.getText().toString().toUpperCase()) && displayTab.getTabName().contains(lastFourEntry.getText().toString())) {
                    filteredTabs.add(displayTab);
                }
            }
            displayTabAdapter.notifyDataSetChanged();
            hideSoftKeyboard();
            changeButtonsState();
        } else if (!tabNameEntry.getText().toString().isEmpty()) {
            filteredTabs.clear();
            for (DisplayTab displayTab : allTabs) {
                if (displayTab.getTabName().contains(tabNameEntry.getText().toString().toUpperCase())) {
                    filteredTabs.add(displayTab);
                }
            }
            displayTabAdapter.notifyDataSetChanged();
            hideSoftKeyboard();
            changeButtonsState();
        } else if (!lastFourEntry.getText().toString().isEmpty()) {
            filteredTabs.clear();
            for (DisplayTab displayTab : allTabs) {
                if (displayTab.getTabName().contains(lastFourEntry.getText().toString())) {
                    filteredTabs.add(displayTab);
                }
            }
            displayTabAdapter.notifyDataSetChanged();
            hideSoftKeyboard();
            changeButtonsState();
        }
    }

    @OnClick({R.id.ibtn_show_all_tabs, R.id.btn_show_all_tabs})
    void onShowAllTabsClick() {
        // Clearing searchEntry fires its watcher, which already restores the full list before this
        // method does the same again.
        searchEntry.setText("");
        tabNameEntry.setText("");
        lastFourEntry.setText("");
        filteredTabs.clear();
        filteredTabs.addAll(allTabs);
        displayTabAdapter.notifyDataSetChanged();
        hideSoftKeyboard();
        changeButtonsState();
    }

    @OnClick({R.id.ibtn_create_tab, R.id.btn_create_tab})
    void onCreateTabClick() {
        // Every loaded tab name is passed, including those hidden by a filter, so the new name can
        // be compared against all of them. createTabWithPaymentAndExit builds the same list.
        ArrayList<String> tabNames = new ArrayList<>();
        if (allTabs.size() > 0) {
            for (DisplayTab tab : allTabs) {
                tabNames.add(tab.getTabName());
            }
        }
        CreateTabDialog dialog = CreateTabDialog.newInstance(tabNames);
        dialog.show(getFragmentManager(), TAG_CREATE_TAB_DIALOG);
    }

    @OnClick({R.id.ibtn_delete_tab, R.id.btn_delete_tab})
    void onDeleteTabClick() {
        // The target is saved now and read in adminCodeDeleteTabPositiveClick once the code is
        // accepted. Delete asks for the manager code, while comp, spill and edit ask for the admin
        // code.
        selectedTabForAdminCodeEntry = getSelectedTab();
        Menu menu = ShoppingCart.getInstance().getMenu();
        AdminCodeEntryDialog dialog = AdminCodeEntryDialog.newInstance(menu.getManagerCode(), R.string.dlg_title_manager_code, getString(R.string.manager_code), this);
        dialog.show(getFragmentManager(), ADMIN_CODE_DELETE_TAB_DIALOG);
    }

    @OnClick({R.id.ibtn_add_cart_to_tab, R.id.btn_add_cart_tab})
    void onAddCartToTabClick() {
        DisplayTab tab = getSelectedTab();
        // A local tab gets the cart merged in the database at once. A cloud tab is first
        // downloaded in editable mode, which flags its summary as locked.
        if (getSelectedTab().isLocal()) {
            saveCartToTabAnExit(tab);
        } else {
            downloadTabAndAddCart(tab);
        }
    }

    @OnClick({R.id.ibtn_merge_tabs, R.id.btn_merge_tabs})
    void onMergeTabsClick() {
        // getCheckedItemPositions can hold entries whose value is false for rows that were
        // unchecked, hence the valueAt test before using a key.
        SparseBooleanArray checked = tabsListView.getCheckedItemPositions();
        ArrayList<DisplayTab> displayTabs = new ArrayList<>();
        selectedDisplayTabs = new ArrayList<>();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                selectedDisplayTabs.add(filteredTabs.get(checked.keyAt(i)));
                // The dialog receives copies while the originals stay in selectedDisplayTabs.
                // onMergeTabsPositiveClick needs the originals to find their rows in the adapter.
                displayTabs.add(filteredTabs.get(checked.keyAt(i)).copy());
            }
        }
        MergeTabsDialog dialog = MergeTabsDialog.newInstance(displayTabs);
        dialog.show(getFragmentManager(), "MergeTabsDialog");
    }

    @OnClick(R.id.btn_comp_tab)
    void onCompTabClick() {
        selectedTabForAdminCodeEntry = getSelectedTab();
        Menu menu = ShoppingCart.getInstance().getMenu();
        AdminCodeEntryDialog dialog = AdminCodeEntryDialog.newInstance(menu.getAdminCode(), R.string.dlg_title_admin_code, getString(R.string.admin_code), this);
        dialog.show(getFragmentManager(), ADMIN_CODE_COMP_TAB_DIALOG);
    }

    @OnClick(R.id.btn_spill_tab)
    void onSpilledTabClick() {
        selectedTabForAdminCodeEntry = getSelectedTab();
        Menu menu = ShoppingCart.getInstance().getMenu();
        AdminCodeEntryDialog dialog = AdminCodeEntryDialog.newInstance(menu.getAdminCode(), R.string.dlg_title_admin_code, getString(R.string.admin_code), this);
        dialog.show(getFragmentManager(), ADMIN_CODE_SPILL_OR_WALKED_TAB_DIALOG);

    }

    /**
     * Discount opens straight away with no code. onDiscountSelected opens the same dialog for
     * selectedTabForAdminCodeEntry instead.
     */
    @OnClick(R.id.btn_tab_discount)
    void onTabDiscountClick() {
        DisplayTab displayTab = getSelectedTab();
        TabDiscountDialog dialog = TabDiscountDialog.newInstance(displayTab);
        dialog.show(getFragmentManager(), "TabDiscountDialog");
    }

    @OnClick({R.id.ibtn_close_tab, R.id.btn_close_tab})
    void onCloseClick() {
        DisplayTab selectedTab = getSelectedTab();
        // A local tab is loaded eagerly with its products and added to the cart, then
        // ShoppingCartActivity takes over. Its result comes back through onActivityResult.
        if (selectedTab.isLocal()) {
            TabDao tabDao = new TabDao(TabsHomeActivity.this, FetchType.EAGER);
            Tab tab = new Tab();
            tab.setId(selectedTab.getId());
            tab.setLocal(true);
            tab = tabDao.findOneByExample(tab);
            ShoppingCart.getInstance().addTab(tab);
            Intent intent = new Intent(TabsHomeActivity.this, ShoppingCartActivity.class);
            FCSDeviceManager.setKeepACSLightsOn(true);
            // The literal 1 equals REQUEST_CODE_SHOPPING_CART, so this result takes the cart
            // branch in onActivityResult.
            startActivityForResult(intent, 1);
        } else {
            // The cloud tab is fetched with readOnly false, which flags its summary locked, then
            // opened in CloudTabActivity. The listener dismisses the progress dialog it was
            // handed.
            downloadCloudTab(selectedTab, new CloudTabDownloadListener() {
                @Override
                public void onCloudTabDownloaded(CloudTab tab, ProgressDialog dialog) {
                    ShoppingCart.getInstance().addTab(tab);
                    Intent intent = new Intent(TabsHomeActivity.this, CloudTabActivity.class);
                    FCSDeviceManager.setKeepACSLightsOn(true);
                    startActivityForResult(intent, REQUEST_CODE_SHOPPING_CART);
                    dialog.dismiss();
                }
            }, false);
        }
    }

    @OnClick({R.id.ibtn_print_tab, R.id.btn_print_tab})
    void onPrintTabClick() {
        DisplayTab selectedTab = getSelectedTab();
        // Printing only reads the tab. A local tab is loaded from the database, and a cloud tab is
        // fetched with readOnly true so its summary is not marked locked.
        if (selectedTab.isLocal()) {
            SelectPrintItemsDialog selectPrintItemsDialog = SelectPrintItemsDialog.newInstance(loadTab(selectedTab));
            selectPrintItemsDialog.show(getFragmentManager(), "SelectPrintItemsDialog");
        } else {
            downloadCloudTab(selectedTab, (tab, dialog) -> {
                dialog.dismiss();
                SelectPrintItemsDialog selectPrintItemsDialog = SelectPrintItemsDialog.newInstance(tab);
                selectPrintItemsDialog.show(getFragmentManager(), "SelectPrintItemsDialog");
            }, true);
        }
    }

    @OnClick(R.id.ibtn_edit_tab)
    void onEditTabClick() {
        selectedTabForAdminCodeEntry = getSelectedTab();
        Menu menu = ShoppingCart.getInstance().getMenu();
        AdminCodeEntryDialog dialog = AdminCodeEntryDialog.newInstance(menu.getAdminCode(), R.string.dlg_title_admin_code, getString(R.string.admin_code), this);
        dialog.show(getFragmentManager(), ADMIN_CODE_EDIT_TAB_DIALOG);
    }

    @Override
    public void onCreateTabPositiveClick(String tag, String newTabName) {
        if (ShoppingCart.getInstance().getMenu().isCloudTabEnabled()) { // Cloud tabs are created in the server instead of the tablet local DB
            // Building the request uses up one order counter value for the tab's tablet-generated
            // id.
            CloudTabToCreate cloudTabToCreate = generateCloudTabToCreate();
            cloudTabToCreate.setName(newTabName);
            if (TAG_CREATE_TAB_WALKER_NO_NAME.equals(tag)) { // This tab is created from a swipe that didn't have names, so we need to create a Payment (auth) for this transaction
                CloudTabPayment payment = new CloudTabPayment();
                SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);
                // The payment id appends the tablet id and a fixed suffix to the tab's id. Tab id
                // "7-1000-3" on tablet 7 gives "7-1000-3-7-1".
                payment.setOrderPaymentTabletGeneratedId(cloudTabToCreate.getTabletGeneratedId() + "-" + preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0) + "-1");
                payment.setSendType(Order.SendType.REAL_TIME);
                payment.setType(TenderType.CREDIT_SWIPE);
                payment.setEmvSwipeData(emvSwipeData);
                // The payment starts at the cart grand total as both amount and amount before tip.
                // With a surcharge enabled, the percentage is set on the payment before
                // calculateSurcharge, which receives only the payment.
                payment.setAmount(cloudTabToCreate.getGrandTotal());
                payment.setAmountBeforeTip(cloudTabToCreate.getGrandTotal());
                if (ShoppingCart.getInstance().getMenu().getTenderTypes().getCredit().isSurchargeEnabled()) {
                    payment.setSurchargePercentage(ShoppingCart.getInstance().getMenu().getTenderTypes().getCredit().getSurchargePercentage());
                    CreditCardUtils.calculateSurcharge(payment);
                }
                cloudTabToCreate.setPayments(new ArrayList<>());
                cloudTabToCreate.getPayments().add(payment);
                // Card brands other than these four keep the CASH icon set as the default in
                // generateCloudTabToCreate.
                switch (payment.getEmvSwipeData().getType()) {
                    case AMERICAN_EXPRESS:
                        cloudTabToCreate.setIcon(CloudTabIcon.AMERICAN_EXPRESS);
                        break;
                    case DISCOVER:
                        cloudTabToCreate.setIcon(CloudTabIcon.DISCOVER);
                        break;
                    case MASTER_CARD:
                        cloudTabToCreate.setIcon(CloudTabIcon.MASTER_CARD);
                        break;
                    case VISA:
                        cloudTabToCreate.setIcon(CloudTabIcon.VISA);
                        break;
                }
            }
            sendNewCloudTab(cloudTabToCreate);
        } else { // Create tabs in local DB on the tablet
            // The tab is built from the cart and saved here. Printing then decides when the cart
            // is cleared and the screen closes.
            Tab tab = createTab();
            tab.setName(newTabName);
            if (TAG_CREATE_TAB_WALKER_NO_NAME.equals(tag)) {
                // Attaches the swipe kept in the field since createTabWithPaymentAndExit opened
                // the name dialog.
                tab.setEmvPayment(emvSwipeData);
            }
            TabDao tabDao = new TabDao(TabsHomeActivity.this);
            tabDao.save(tab);
            printKitchenAndBarNewItems(tab);

        }
    }

    @Override
    public void onNewTabName(long tabId, String unsafeTabName) {
        // selectedTabForAdminCodeEntry was set by the long-click listener that opened
        // RenameTabDialog, and it picks the local or cloud path. tabId comes back from the dialog.
        if (selectedTabForAdminCodeEntry.isLocal()) {
            Tab tab = new Tab();
            tab.setId(tabId);
            TabDao tabDao = new TabDao(TabsHomeActivity.this, FetchType.EAGER);
            tab = tabDao.findOneByExample(tab);
            tab.setName(unsafeTabName);
            tabDao.update(tab);
            // Choices are cleared before reloading so that no checked position points at a row
            // that moved.
            tabsListView.clearChoices();
            tabsListView.requestLayout();
            allTabs.clear();
            // Reloads from TabDao alone, then shows every loaded tab with any search filter
            // dropped.
            allTabs.addAll(tabDao.getDisplayTabs(ShoppingCart.getInstance().getMenu().getId(), ShoppingCart.getInstance().getMenu().getLocationId()));
            filteredTabs.clear();
            filteredTabs.addAll(allTabs);
            displayTabAdapter.notifyDataSetChanged();
            changeButtonsState();
        } else {
            // Cloud rename is a single-try PUT. The local summary and the on-screen name change
            // only after the server answers OK.
            progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_msg_renaming_tab));
            SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);
            CloudTabToRename cloudTabToRename = new CloudTabToRename();
            cloudTabToRename.setName(unsafeTabName);
            cloudTabToRename.setTabletId(preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0));
            cloudTabToRename.setUserId(preferences.getLong("com.garbevia.bestring.pref.USER_ID", 0));
            cloudTabToRename.setTimestamp(Calendar.getInstance().getTimeInMillis());
            cloudTabToRename.setAppVersion("6.1.8");
            VolleyManager.executeSingleTryOrderServerRequest(Request.Method.PUT,
                                                             String.format(Locale.US, "/api/v1/tabs/%d/rename", selectedTabForAdminCodeEntry.getId()),
                                                             GenericResponse.class,
                                                             cloudTabToRename,
                                                             response -> {
                                                                 // On OK the summary row is fetched by id and
                                                                 // renamed. The DisplayTab is renamed in place, so
                                                                 // the adapter refresh shows the new name without a
                                                                 // reload.
                                                                 if (response.code == FCSResponse.Code.OK) {
                                                                     CloudTabDao cloudTabDao = new CloudTabDao(TabsHomeActivity.this);
                                                                     SummarizedCloudTab tab = new SummarizedCloudTab();
                                                                     tab.setId(tabId);
                                                                     tab = cloudTabDao.findOneByExample(tab);
                                                                     tab.setName(unsafeTabName);
                                                                     cloudTabDao.update(tab);
                                                                     selectedTabForAdminCodeEntry.setTabName(unsafeTabName);
                                                                     displayTabAdapter.notifyDataSetChanged();
                                                                     progressDialog.dismiss();
                                                                 } else {
                                                                     progressDialog.dismiss();
                                                                     DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_error_creating_tab, response.message), R.string.dlg_title_error_creating_tab);
                                                                 }
                                                             },
                                                             e -> {
                                                                 // A network failure only closes the progress dialog
                                                                 // and shows the Volley error. The summary and the
                                                                 // list keep the old name.
                                                                 Log.e(TAG, "Error renaming the cloud tab", e);
                                                                 progressDialog.dismiss();
                                                                 DialogHelper.showVolleyError(TabsHomeActivity.this, e);
                                                             });
        }
    }

    @Override
    public void onAdminCodeEntered(DialogFragment dialog) {
        // Routes an accepted code by dialog tag. The delete tag has its own path, the other known
        // tags go to adminCodeTabPositiveClick, and an unknown tag is ignored.
        String tag = dialog.getTag();
        if (tag.equals(ADMIN_CODE_DELETE_TAB_DIALOG)) {
            adminCodeDeleteTabPositiveClick();
        } else if (tag.equals(ADMIN_CODE_COMP_TAB_DIALOG) || tag.equals(ADMIN_CODE_VOIDED_TAB_DIALOG)
                || tag.equals(ADMIN_CODE_SPILL_OR_WALKED_TAB_DIALOG) || tag.equals(ADMIN_CODE_WALKED_TAB_DIALOG)
                || tag.equals(ADMIN_CODE_EDIT_TAB_DIALOG)) {
            adminCodeTabPositiveClick(tag);
        }
    }

    private void adminCodeDeleteTabPositiveClick() {
        DisplayTab selectedDisplayTab = selectedTabForAdminCodeEntry;
        // A local tab with products is not removed outright. It becomes a DELETED order carrying a
        // NO_PAYMENT_NEEDED payment, so its items still reach OrderManager, and processOrder
        // removes it when that succeeds. An empty local tab is simply deleted, and a cloud tab is
        // deleted on the server.
        if (selectedDisplayTab.isLocal()) {

            TabDao tabDao = new TabDao(TabsHomeActivity.this, FetchType.EAGER);
            Tab tab = new Tab();
            tab.setId(selectedDisplayTab.getId());
            tab = tabDao.findOneByExample(tab);
            if (tab.getTabProducts() != null && tab.getTabProducts().size() > 0) {
                tab.setStatus(TabStatus.DELETED);
                tab.changeTabProductsStatus();
                // The shared progressDialog must be showing before processOrder, whose callbacks
                // dismiss it.
                progressDialog = DialogHelper.showProgressDialog(TabsHomeActivity.this, getString(R.string.dlg_msg_processing_order));
                Order order = createOrderFromTab(tab);
                OrderPayment orderPayment = new OrderPayment();
                orderPayment.setType(TenderType.NO_PAYMENT_NEEDED);
                order.getPayments().add(orderPayment);
                processOrder(selectedDisplayTab, tab, order);
            } else {
                tabDao.delete(tab);
                // The row is unchecked while the adapter still holds the tab, so getPosition can
                // find it.
                tabsListView.setItemChecked(displayTabAdapter.getPosition(selectedDisplayTab), false);
                displayTabAdapter.remove(selectedDisplayTab);
                // allTabs is updated separately, so a later filter or show-all does not bring the
                // deleted tab back.
                allTabs.remove(selectedDisplayTab);
                displayTabAdapter.notifyDataSetChanged();
                changeButtonsState();
            }
        } else {
            sendCloudTabToDelete(selectedDisplayTab);
        }
    }

    private void adminCodeTabPositiveClick(String tag) {
        // Spill and edit codes only open ChooseTabActionDialog, with false for spill and true for
        // edit. The actual change comes from that dialog's callbacks. Any other tag becomes a comp
        // if it is the comp tag and a void otherwise.
        if (tag.equals(ADMIN_CODE_SPILL_OR_WALKED_TAB_DIALOG)) {
            ChooseTabActionDialog chooseTabActionDialog = ChooseTabActionDialog.newInstance(false);
            chooseTabActionDialog.show(getFragmentManager(), "ChooseTabActionDialog");
        } else if (tag.equals(ADMIN_CODE_EDIT_TAB_DIALOG)) {
            ChooseTabActionDialog chooseTabActionDialog = ChooseTabActionDialog.newInstance(true);
            chooseTabActionDialog.show(getFragmentManager(), "ChooseTabActionDialog");
        } else {
            DisplayTab selectedDisplayTab = selectedTabForAdminCodeEntry;
            TabStatus status = null;
            if (tag.equals(ADMIN_CODE_COMP_TAB_DIALOG)) {
                status = TabStatus.COMPLEMENTARY;
                if (selectedDisplayTab.isLocal()) {
                    TabDao tabDao = new TabDao(TabsHomeActivity.this, FetchType.EAGER);
                    Tab example = new Tab();
                    example.setId(selectedDisplayTab.getId());
                    Tab tab = tabDao.findOneByExample(example);
                    // A comp on a local tab with tips asks what to do with the gratuity first.
                    // Without tips, the tips are zeroed and the tab is closed as an order at once.
                    if (tab.getTips().compareTo(BigDecimal.ZERO) > 0) {
                        DialogHelper.showAlertDialog(this,
                                                     getString(R.string.dlg_msg_comp_tab_with_tips,
                                                               DisplayPriceFormatter.format(tab.getTips(),
                                                                                            ShoppingCart.getInstance().getShoppingCartCurrency())),
                                                     R.string.dlg_title_close_tab_without_tips,
                                                     (dialog, which) -> {
                                                         // Keep gratuity. The status is COMPLEMENTARY while
                                                         // changeTabProductsStatus runs, since that call
                                                         // takes no status of its own. The tab is then set
                                                         // back to REGULAR_PRICE, saved, and opened in
                                                         // ShoppingCartActivity with the
                                                         // COMP_AND_PAY_GRATUITY extra.
                                                         tab.setStatus(TabStatus.COMPLEMENTARY);
                                                         tab.changeTabProductsStatus();
                                                         tab.setStatus(TabStatus.REGULAR_PRICE);
                                                         tabDao.update(tab);
                                                         ShoppingCart.getInstance().addTab(tab);
                                                         Intent intent = new Intent(TabsHomeActivity.this, ShoppingCartActivity.class);
                                                         FCSDeviceManager.setKeepACSLightsOn(true);
                                                         intent.putExtra("com.garbevia.bestring.extra.COMP_AND_PAY_GRATUITY", true);
                                                         startActivityForResult(intent, REQUEST_CODE_SHOPPING_CART);
                                                     },
                                                     R.string.btn_keep_gratuity,
                                                     (dialog, which) -> {
                                                         // Discard gratuity. Tips are zeroed before the
                                                         // status change, so the closing order carries no
                                                         // tip.
                                                         tab.setTips(BigDecimal.ZERO);
                                                         tab.setStatus(TabStatus.COMPLEMENTARY);
                                                         tab.changeTabProductsStatus();
                                                         progressDialog = DialogHelper.showProgressDialog(TabsHomeActivity.this, getString(R.string.dlg_msg_processing_order));
                                                         Order order = createOrderFromTab(tab);
                                                         processOrder(selectedDisplayTab, tab, order);
                                                     },
                                                     R.string.btn_discard_gratuity,
                                                     (dialog, which) -> {
                                                         // Ignore action so dialog is closed
                                                     },
                                                     R.string.cancel);
                    } else {
                        tab.setTips(BigDecimal.ZERO);
                        tab.setStatus(TabStatus.COMPLEMENTARY);
                        tab.changeTabProductsStatus();
                        progressDialog = DialogHelper.showProgressDialog(TabsHomeActivity.this, getString(R.string.dlg_msg_processing_order));
                        Order order = createOrderFromTab(tab);
                        processOrder(selectedDisplayTab, tab, order);
                    }
                } else {
                    downloadTabAndApplyStatus(selectedDisplayTab, TabStatus.COMPLEMENTARY);
                }
            } else {
                // Void path. A tab with tips first asks for confirmation to drop them. In both
                // branches the tips are zeroed before the order is built and processed.
                status = TabStatus.VOIDED;
                if (selectedDisplayTab.isLocal()) {
                    TabDao tabDao = new TabDao(TabsHomeActivity.this, FetchType.EAGER);
                    Tab example = new Tab();
                    example.setId(selectedDisplayTab.getId());
                    Tab tab = tabDao.findOneByExample(example);
                    if (tab.getTips().compareTo(BigDecimal.ZERO) > 0) {
                        DialogHelper.showOKCancelAlert(this,
                                                       getString(R.string.dlg_msg_comp_tab_with_tips,
                                                                 DisplayPriceFormatter.format(tab.getTips(),
                                                                                              ShoppingCart.getInstance().getShoppingCartCurrency())),
                                                       R.string.dlg_title_close_tab_without_tips,
                                                       (dialog, which) -> {
                                                           tab.setTips(BigDecimal.ZERO);
                                                           tab.setStatus(TabStatus.VOIDED);
                                                           tab.changeTabProductsStatus();
                                                           progressDialog = DialogHelper.showProgressDialog(TabsHomeActivity.this, getString(R.string.dlg_msg_processing_order));
                                                           Order order = createOrderFromTab(tab);
                                                           processOrder(selectedDisplayTab, tab, order);
                                                       },
                                                       (dialog, which) -> {
                                                           // Ignore action so dialog is closed
                                                       });
                    } else {
                        tab.setTips(BigDecimal.ZERO);
                        tab.setStatus(status);
                        tab.changeTabProductsStatus();
                        progressDialog = DialogHelper.showProgressDialog(TabsHomeActivity.this, getString(R.string.dlg_msg_processing_order));
                        Order order = createOrderFromTab(tab);
                        processOrder(selectedDisplayTab, tab, order);
                    }
                }
            }
        }
    }

    @Override
    public void onMergeTabsPositiveClick(ArrayList<DisplayTab> oldTabs, DisplayTab chosenTab) {
        // localTabsToMerge becomes true when cloud tabs are on and either the chosen tab or any
        // source is not local. True routes to getDestinationTabForMerge, and false keeps the
        // all-local path below.
        boolean localTabsToMerge = false;
        if (ShoppingCart.getInstance().getMenu().isCloudTabEnabled()) {
            if (!chosenTab.isLocal()) {
                localTabsToMerge = true;
            } else {
                for (DisplayTab tab : oldTabs) {
                    if (!tab.isLocal()) {
                        localTabsToMerge = true;
                        break;
                    }
                }
            }
        }
        if (!localTabsToMerge) {
            // All-local merge. The chosen tab is loaded with its products, each other selected tab
            // hands over its items and is deleted, then the chosen tab and its products are saved
            // and the list is reloaded.
            TabDao tabDao = new TabDao(this, FetchType.EAGER);
            Tab tab = new Tab();
            tab.setId(chosenTab.getId());
            tab = tabDao.findOneByExample(tab);
            // Walks selectedDisplayTabs rather than the copies in oldTabs, so getPosition is given
            // the same objects the adapter holds.
            for (DisplayTab tabToBeDeleted : selectedDisplayTabs) {
                tabsListView.setItemChecked(displayTabAdapter.getPosition(tabToBeDeleted), false);
                if (tab.getId() != tabToBeDeleted.getId()) {
                    Tab dbTab = new Tab();
                    dbTab.setId(tabToBeDeleted.getId());
                    // A source tab with no items is deleted by id alone, without being loaded.
                    if (tabToBeDeleted.getTotalItemsCount() != 0) {
                        dbTab = tabDao.findOneByExample(dbTab);
                        tab.addTabItemsToTab(dbTab.getTabProducts());
                    }
                    tabDao.delete(dbTab);
                }
            }
            tabDao.update(tab);
            // Updating the tab row does not store its products. saveAndUpdateTabProducts inserts
            // or updates each one.
            saveAndUpdateTabProducts(tab);
            allTabs.clear();
            allTabs.addAll(tabDao.getDisplayTabs(ShoppingCart.getInstance().getMenu().getId(), ShoppingCart.getInstance().getMenu().getLocationId()));
            filteredTabs.clear();
            filteredTabs.addAll(allTabs);
            displayTabAdapter.notifyDataSetChanged();
            tabsListView.clearChoices();
            tabsListView.requestLayout();
            changeButtonsState();
        } else {
            getDestinationTabForMerge(oldTabs, chosenTab);
        }
    }

    @Override
    public void onTabDiscountPositiveClick(DisplayTab selectedTab, BigDecimal discountAmount) {
        if (selectedTab.isLocal()) {
            Tab tab = loadTab(selectedTab);
            tab.setStatus(TabStatus.DISCOUNTED);
            for (TabProduct tabProduct : tab.getTabProducts()) {
                // Only products at REGULAR_PRICE get the tab discount. Products in any other
                // status are left as they are.
                if (tabProduct.getStatus() == ProductStatus.REGULAR_PRICE) {
                    tabProduct.addDiscount(DiscountType.TAB_DISCOUNTED, discountAmount);
                }
            }
            TabDao tabDao = new TabDao(this);
            tabDao.update(tab);
            saveAndUpdateTabProducts(tab);
            // The row is unchecked and its DisplayTab updated in place with the new total and
            // DISCOUNTED status, rather than reloading the list.
            int position = displayTabAdapter.getPosition(selectedTab);
            tabsListView.setItemChecked(position, false);
            selectedTab.setChecked(false);
            selectedTab.setGrandTotal(tab.getGrandTotal());
            selectedTab.setStatus(TabStatus.DISCOUNTED);
            changeButtonsState();
            displayTabAdapter.notifyDataSetChanged();
        } else {
            // Cloud discounts need the full tab, so it is downloaded in editable mode and sent
            // back with the discount applied.
            downloadTabAndApplyDiscount(selectedTab, discountAmount);
        }
    }

    @Override
    public void onSpillSelected() {
        DisplayTab selectedDisplayTab = selectedTabForAdminCodeEntry;
        if (selectedDisplayTab.isLocal()) {
            Tab tab = loadTab(selectedDisplayTab);
            tab.setStatus(TabStatus.SPILLED);
            // Spilled and walked tabs have their tips zeroed before product statuses change and
            // the order is built. Only the walked order gets a NO_PAYMENT_NEEDED payment added.
            tab.setTips(BigDecimal.ZERO);
            tab.changeTabProductsStatus();
            progressDialog = DialogHelper.showProgressDialog(TabsHomeActivity.this, getString(R.string.dlg_msg_processing_order));
            Order order = createOrderFromTab(tab);
            processOrder(selectedDisplayTab, tab, order);
        } else {
            downloadTabAndApplyStatus(selectedDisplayTab, TabStatus.SPILLED);
        }
    }

    @Override
    public void onWalkedSelected() {
        DisplayTab selectedDisplayTab = selectedTabForAdminCodeEntry;
        if (selectedDisplayTab.isLocal()) {
            Tab tab = loadTab(selectedDisplayTab);
            tab.setStatus(TabStatus.WALKED);
            tab.setTips(BigDecimal.ZERO);
            tab.changeTabProductsStatus();
            progressDialog = DialogHelper.showProgressDialog(TabsHomeActivity.this, getString(R.string.dlg_msg_processing_order));
            Order order = createOrderFromTab(tab);
            OrderPayment orderPayment = new OrderPayment();
            orderPayment.setType(TenderType.NO_PAYMENT_NEEDED);
            order.getPayments().add(orderPayment);
            processOrder(selectedDisplayTab, tab, order);
        } else {
            downloadTabAndApplyStatus(selectedDisplayTab, TabStatus.WALKED);
        }
    }

    @Override
    public void onCompSelected() {
        // Comp picked from the choice dialog reuses the comp-code path, acting on
        // selectedTabForAdminCodeEntry.
        adminCodeTabPositiveClick(ADMIN_CODE_COMP_TAB_DIALOG);
    }

    @Override
    public void onDiscountSelected() {
        TabDiscountDialog dialog = TabDiscountDialog.newInstance(selectedTabForAdminCodeEntry);
        dialog.show(getFragmentManager(), "TabDiscountDialog");
    }

    @Override
    public void printItems(Tab tab, List<ShoppingCartItem> shoppingCartItemList) {
        // Print callback. The items chosen in the print dialog are printed as an order for the
        // given tab.
        printNewTabItems(tab, shoppingCartItemList);
    }


    private void changeButtonsState() {
        // Enables actions by how many rows are checked. With none, only create is enabled. With
        // exactly one, delete is enabled, add-cart when the cart has items, and close, print,
        // spill and comp when the tab has items, with discount and edit only for REGULAR_PRICE.
        // With more than one, only merge is enabled.
        int itemsChecked = tabsListView.getCheckedItemCount();
        itemsChecked = tabsListView.getCheckedItemCount();
        if (itemsChecked == 0) {
            btnCloseTab.setEnabled(false);
            btnPrintTab.setEnabled(false);
            btnSpillTab.setEnabled(false);
            btnTabDiscount.setEnabled(false);
            btnDeleteTab.setEnabled(false);
            btnCompTab.setEnabled(false);
            btnMergeTabs.setEnabled(false);
            btnAddCartTab.setEnabled(false);

            ibtnCloseTab.setEnabled(false);
            ibtnPrintTab.setEnabled(false);
            ibtnEditTab.setEnabled(false);
            ibtnDeleteTab.setEnabled(false);
            ibtnMergeTabs.setEnabled(false);
            ibtnAddCartTab.setEnabled(false);

            btnCreateTab.setEnabled(true);
            ibtnCreateTab.setEnabled(true);

        } else if (itemsChecked == 1) {
            btnDeleteTab.setEnabled(true);
            btnCreateTab.setEnabled(false);
            btnMergeTabs.setEnabled(false);

            ibtnDeleteTab.setEnabled(true);
            ibtnCreateTab.setEnabled(false);
            ibtnMergeTabs.setEnabled(false);

            // Add-cart reads the shared cart list, which other screens can change, so it is
            // re-checked on every call.
            boolean hasCartItems = shoppingCartItemList.size() > 0;
            btnAddCartTab.setEnabled(hasCartItems);
            ibtnAddCartTab.setEnabled(hasCartItems);

            // getSelectedTab returns the first checked row, which in this branch is the only one.
            DisplayTab selected = getSelectedTab();
            if (selected.getTotalItemsCount() == 0) {
                btnCloseTab.setEnabled(false);
                btnPrintTab.setEnabled(false);
                btnSpillTab.setEnabled(false);
                btnTabDiscount.setEnabled(false);
                btnCompTab.setEnabled(false);

                ibtnCloseTab.setEnabled(false);
                ibtnPrintTab.setEnabled(false);
                ibtnEditTab.setEnabled(false);
            } else {
                btnCloseTab.setEnabled(true);
                btnCompTab.setEnabled(true);
                btnPrintTab.setEnabled(true);
                btnSpillTab.setEnabled(true);

                ibtnCloseTab.setEnabled(true);
                ibtnEditTab.setEnabled(true);
                ibtnPrintTab.setEnabled(true);
                if (selected.getStatus() == TabStatus.REGULAR_PRICE) {
                    btnTabDiscount.setEnabled(true);
                    ibtnEditTab.setEnabled(true);
                } else {
                    btnTabDiscount.setEnabled(false);
                    ibtnEditTab.setEnabled(false);
                }
            }
        } else if (itemsChecked > 1) {
            btnCloseTab.setEnabled(false);
            btnPrintTab.setEnabled(false);
            btnSpillTab.setEnabled(false);
            btnTabDiscount.setEnabled(false);
            btnDeleteTab.setEnabled(false);
            btnCompTab.setEnabled(false);
            btnCreateTab.setEnabled(false);
            btnAddCartTab.setEnabled(false);

            ibtnCloseTab.setEnabled(false);
            ibtnPrintTab.setEnabled(false);
            ibtnEditTab.setEnabled(false);
            ibtnDeleteTab.setEnabled(false);
            ibtnCreateTab.setEnabled(false);
            ibtnAddCartTab.setEnabled(false);

            btnMergeTabs.setEnabled(true);
            ibtnMergeTabs.setEnabled(true);
        }
    }

    /**
     * Products with id 0 have not been stored yet and are inserted, and any other id is updated.
     * Ids [12, 0] update product 12 and insert the new one.
     */
    public void saveAndUpdateTabProducts(Tab tab) {
        TabProductDao dao = new TabProductDao(this);
        for (TabProduct tabProduct : tab.getTabProducts()) {
            if (tabProduct.getId() != 0) {
                dao.update(tabProduct);
            } else {
                dao.save(tabProduct);
            }
        }
    }

    /**
     * Returns the first checked row through the adapter, that is, in filteredTabs order. Position
     * 0 is used when nothing is checked, so callers rely on their buttons being enabled only with
     * one checked row.
     */
    private DisplayTab getSelectedTab() {
        SparseBooleanArray checked = tabsListView.getCheckedItemPositions();
        int position = 0;
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                position = checked.keyAt(i);
                break;
            }
        }
        return (DisplayTab) tabsListView.getAdapter().getItem(position);
    }

    /**
     * Builds a closing order from a stored tab, taking every total from the tab. The id is
     * tabletId-timestamp-counter, and the stored counter is then bumped. Tablet 7, timestamp
     * "1000" and counter 3 give "7-1000-3" and store 4.
     */
    private Order createOrderFromTab(Tab tab) {
        SharedPreferences pref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);
        Order order = new Order();
        long orderCounter = pref.getLong("com.garbevia.bestring.pref.ORDER_COUNTER", 0);
        String orderId = pref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0L) + "-" + pref.getString("com.garbevia.bestring.pref.TIMESTAMP", "0") + "-" + orderCounter;
        order.setOrderId(orderId);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("com.garbevia.bestring.pref.ORDER_COUNTER", ++orderCounter);
        // apply writes to disk in the background, but the in-memory preferences see the new
        // counter at once, so the next id built does not repeat it.
        editor.apply();
        order.setMenuId(ShoppingCart.getInstance().getMenu().getId());
        order.setLocationId(ShoppingCart.getInstance().getMenu().getLocationId());
        order.setLocationGroupId(pref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
        order.setUserId(pref.getLong("com.garbevia.bestring.pref.USER_ID", 0));
        order.setUsername(pref.getString("com.garbevia.bestring.pref.USER_NAME", ""));
        order.setCurrency(ShoppingCart.getInstance().getShoppingCartCurrency());
        order.setTimestamp(Calendar.getInstance().getTimeInMillis());
        order.setIsTab(true);
        order.setTab(new OrderTab(tab.getName(), tab.getStatus(), tab.getOpenTimestamp(), tab.getCloseTimestamp(), tab.isLocal()));
        order.setGrandTotal(tab.getGrandTotal());
        order.setGrandTotalBeforeVariableCharges(order.getGrandTotal());
        order.setTaxesTotal(tab.getTaxesTotal());
        order.setSubtotal(tab.getItemsTotal());
        // The same list passed to getCustomFeesAmount is copied into the order afterwards.
        ArrayList customFees = new ArrayList<>();
        order.setCustomFeeTotal(tab.getCustomFeesAmount(customFees));
        order.setCustomFees(new ArrayList<>(customFees));
        order.setItemsFromTab(tab.getTabProducts());
        order.setTabletId(pref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0));
        if (tab.getDiningPreference() != null) {
            order.setDiningPreference(tab.getDiningPreference());
        }
        return order;
    }

    /**
     * Sends the order as BATCH and handles the result on the main thread. The tab is removed only
     * when the order is processed or batched; any other result or an error keeps it and shows an
     * alert. The shared progressDialog must already be showing.
     */
    private void processOrder(DisplayTab selectedTab, Tab tab, Order order) {
        OrderManager orderManager = new OrderManager(this);
        orderManager.processOrder(this, order, OrderSendingType.BATCH)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.getType() == ProcessOrderResultType.RESPONSE_ORDER_PROCESSED ||
                            result.getType() == ProcessOrderResultType.RESPONSE_ORDER_BATCHED) {
                        TabDao tabDao = new TabDao(TabsHomeActivity.this);
                        // The local row is deleted only after OrderManager accepts the order, so a
                        // failure leaves the tab open and listed.
                        tabDao.delete(tab);
                        tabsListView.setItemChecked(displayTabAdapter.getPosition(selectedTab), false);
                        displayTabAdapter.remove(selectedTab);
                        allTabs.remove(selectedTab);
                        displayTabAdapter.notifyDataSetChanged();
                        changeButtonsState();
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                        DialogHelper.showOKAlert(TabsHomeActivity.this, R.string.dlg_msg_order_not_batched, R.string.dlg_title_order_not_batched);
                    }
                }, e -> {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e(TAG, "Error saving Batched Order to database", e);
                    progressDialog.dismiss();
                    DialogHelper.showOKAlert(TabsHomeActivity.this, R.string.dlg_msg_order_not_batched, R.string.dlg_title_order_not_batched);
                });
    }

    private void printKitchenAndBarNewItems(Tab tab) {
        // With an empty cart there is nothing new to print, so the cart is cleared and the screen
        // closes. Otherwise an order built from the cart items alone, not the whole tab, goes to
        // the kitchen and bar printers.
        if (shoppingCartItemList.size() > 0) {
            printKitchenBarReceipts(createOrderFromList(tab, shoppingCartItemList));
        } else {
            ShoppingCart.getInstance().clear();
            TabsHomeActivity.this.finish();
        }
    }

    protected void printKitchenBarReceipts(Order order) {
        // With neither printer configured, the same close-out happens without printing.
        if (ReceiptPrinterManager.isKitchenPrinterConfigured(this) || ReceiptPrinterManager.isBarPrinterConfigured(this)) {
            printKitchenBarReceipts(order, true, true);
        } else {
            ShoppingCart.getInstance().clear();
            TabsHomeActivity.this.finish();
        }
    }

    /**
     * Prints on the AsyncTask pool and handles the result on the main thread. Success clears the
     * cart and closes the screen. A failed job offers a retry to only the printers flagged as
     * failed: kitchen fine and bar failed retries with false, true. The other choice closes out
     * without printing.
     */
    protected void printKitchenBarReceipts(Order order, boolean kitchenPrinting, boolean barPrinting) {
        ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance(getString(R.string.dlg_msg_printing_kitchen_bar_receipts));
        progressDialogFragment.show(getFragmentManager(), "KitchenBarProgressDialogFragment");
        ReceiptPrinterManager.printKitchenAndBarItems(this, order, kitchenPrinting, barPrinting).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(processPrintingJobResult -> {
                    progressDialogFragment.dismiss();
                    if (processPrintingJobResult.getType() == PrintingJobResult.SUCCESS) {
                        ShoppingCart.getInstance().clear();
                        TabsHomeActivity.this.finish();
                    } else {
                        DialogHelper.showPrinterErrorDialog(TabsHomeActivity.this, processPrintingJobResult,
                                                            (dialog, which) -> printKitchenBarReceipts(order,
                                                                                                       processPrintingJobResult.isPrintKitchenFailed(),
                                                                                                       processPrintingJobResult.isPrintBarFailed()),
                                                            (dialog, which) -> {
                                                                ShoppingCart.getInstance().clear();
                                                                TabsHomeActivity.this.finish();
                                                            });
                    }
                }, throwable -> {
                    // An exception carries no per-printer result, so retry reuses the same printer
                    // flags as this attempt.
                    progressDialogFragment.dismiss();
                    DialogHelper.showPrinterErrorDialog(TabsHomeActivity.this,
                                                        new ProcessPrintingJobResult(PrintingJobResult.UNKNOWN, throwable.getMessage()),
                                                        (dialog, which) -> printKitchenBarReceipts(order, kitchenPrinting, barPrinting),
                                                        (dialog, which) -> {
                                                            ShoppingCart.getInstance().clear();
                                                            TabsHomeActivity.this.finish();
                                                        });
                    Log.e(TAG, "Unable to print", throwable);
                });
    }

    /**
     * Prints the chosen items for the tab. Success and the give-up choice both clear the whole
     * cart and finish the screen, and retry reprints the same items.
     */
    private void printNewTabItems(Tab tab, List<ShoppingCartItem> shoppingCartItemList) {
        ProgressDialog progressDialog = DialogHelper.showProgressDialog(TabsHomeActivity.this, getString(R.string.dlg_msg_printing));
        ReceiptPrinterManager.printItems(this, createOrderFromList(tab, shoppingCartItemList),
                                         ShoppingCart.getInstance().getMenu().getReceiptOptions()).observeOn(AndroidSchedulers.mainThread()).subscribe(processPrintingJobResult -> {
            progressDialog.dismiss();
            if (processPrintingJobResult.getType() == PrintingJobResult.SUCCESS) {
                ShoppingCart.getInstance().clear();
                TabsHomeActivity.this.finish();
            } else {
                DialogHelper.showPrinterErrorDialog(TabsHomeActivity.this, processPrintingJobResult,
                                                    (dialog, which) -> printNewTabItems(tab, shoppingCartItemList),
                                                    ((dialog, which) -> {
                                                        ShoppingCart.getInstance().clear();
                                                        TabsHomeActivity.this.finish();
                                                    }));
            }
        }, throwable -> {
            progressDialog.dismiss();
            DialogHelper.showPrinterErrorDialog(TabsHomeActivity.this,
                                                new ProcessPrintingJobResult(PrintingJobResult.UNKNOWN, throwable.getMessage()),
                                                (dialog, which) -> printNewTabItems(tab, shoppingCartItemList),
                                                ((dialog, which) -> {
                                                    ShoppingCart.getInstance().clear();
                                                    TabsHomeActivity.this.finish();
                                                }));
            Log.e(TAG, "Unable to print", throwable);
        });
    }

    /**
     * Builds a print-only order from the cart items. Totals come from the three helpers over those
     * items, and the grand total equals the order total. No order id is assigned, so preferences
     * are only read and the counter is untouched.
     */
    private Order createOrderFromList(Tab tab, List<ShoppingCartItem> shoppingCartItemList) {
        SharedPreferences pref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);
        Menu menu = ShoppingCart.getInstance().getMenu();
        Order order = new Order();
        order.setTimestamp(Calendar.getInstance().getTimeInMillis());
        order.setMenuId(menu.getId());
        order.setCurrency(ShoppingCart.getInstance().getShoppingCartCurrency());
        order.setLocationId(menu.getLocationId());
        order.setLocationGroupId(pref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
        order.setIsTab(true);
        order.setTab(new OrderTab(tab.getName(), tab.getStatus(), tab.getOpenTimestamp(), tab.getCloseTimestamp(), tab.isLocal()));
        order.setItemsCounter(shoppingCartItemList.size());
        order.setTaxesTotal(getTaxesTotal(shoppingCartItemList));
        order.setSubtotal(getItemsTotal(shoppingCartItemList));
        order.setOrderTotal(getOrderTotal(shoppingCartItemList));
        order.setGrandTotal(order.getOrderTotal());
        order.setItemsFromShoppingCart(shoppingCartItemList);
        order.setUserId(pref.getLong("com.garbevia.bestring.pref.USER_ID", 0));
        order.setUsername(pref.getString("com.garbevia.bestring.pref.USER_NAME", ""));
        order.setTabletId(pref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0));
        order.setOrderNote(tab.getOrderNote());
        if (tab.getDiningPreference() != null) {
            order.setDiningPreference(tab.getDiningPreference());
        }
        return order;
    }

    /**
     * A valid swipe on a card stored with DECLINED status shows an error. Otherwise the swipe's
     * tab name picks an existing tab, local or cloud, or a new tab is created with the swipe as
     * payment. An invalid swipe shows the error for its result.
     */
    private void validateTracks(EmvSwipeData emvSwipeData) {
        CreditCardValidationResult result = CreditCardUtils.validateWalkerC2XData(emvSwipeData);
        if (result == CreditCardValidationResult.VALID) {
            SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);
            long locationGroupId = preferences.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0);
            CreditCard creditCard = CreditCardUtils.findCreditCard(this, locationGroupId, emvSwipeData);
            if (creditCard != null && creditCard.getStatus() == CreditCardStatus.DECLINED) { // The credit card of the user is in the blacklist
                processing = true;
                DialogHelper.showCreditCardErrorDialog(this, CreditCardValidationResult.DECLINED, ccErrorDialogDismissListener);
            } else {
                DisplayTab displayTab = getTabFromName(emvSwipeData.getTabName());
                if (displayTab != null) {
                    if (displayTab.isLocal()) {
                        // The DisplayTab carries the swipe to saveCartToTabAnExit, which copies it
                        // onto the tab only if the tab has no payment yet.
                        displayTab.setEmvPayment(emvSwipeData);
                        saveCartToTabAnExit(displayTab);
                    } else {
                        // A matching cloud tab gets the cart added, but the swipe is not attached
                        // to it.
                        downloadTabAndAddCart(displayTab);
                    }
                } else {
                    createTabWithPaymentAndExit(emvSwipeData);
                }
            }
        } else {
            processing = true;
            DialogHelper.showCreditCardErrorDialog(this, result, ccErrorDialogDismissListener);
        }
    }

    private void saveCartToTabAnExit(DisplayTab displayTab) {
        // Loads the tab, keeps any payment it already has, adds the cart items, saves the tab and
        // its products, then prints and exits.
        Tab tab = loadTab(displayTab);
        if ((displayTab.getEmvPayment() != null) && (tab.getEmvPayment() == null)) {
            tab.setEmvPayment(displayTab.getEmvPayment());
        }
        tab.addCurrentShoppingCartItemsToTab(shoppingCartItemList);
        TabDao tabDao = new TabDao(TabsHomeActivity.this);
        tabDao.update(tab);
        saveAndUpdateTabProducts(tab);
        printKitchenAndBarNewItems(tab);
    }

    private Tab createTab() {
        Tab tab = new Tab();
        // Refreshes the shared field from the cart, which printKitchenAndBarNewItems reads
        // afterwards. The returned tab is not saved here.
        shoppingCartItemList = ShoppingCart.getInstance().getShoppingCartItems();
        List<TabProduct> tabProducts = new ArrayList<>();
        for (ShoppingCartItem item : shoppingCartItemList) {
            tabProducts.add(new TabProduct(item));
        }
        tab.setTabProducts(tabProducts);
        tab.setMenuId(ShoppingCart.getInstance().getMenu().getId());
        tab.setLocationId(ShoppingCart.getInstance().getMenu().getLocationId());
        tab.setServiceFeeTaxRate(ShoppingCart.getInstance().getMenu().getServiceFeeTaxRate());
        tab.setOpenTimestamp(Calendar.getInstance().getTimeInMillis());
        if (ShoppingCart.getInstance().getDiningPreference() != null) {
            tab.setDiningPreference(ShoppingCart.getInstance().getDiningPreference());
        }
        tab.setOrderNote(ShoppingCart.getInstance().getOrderNote());
        return tab;
    }

    /**
     * Fills a creation request from the cart and preferences. It uses up one counter value with
     * the same id format as createOrderFromTab.
     */
    private CloudTabToCreate generateCloudTabToCreate() {
        SharedPreferences pref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);
        CloudTabToCreate tabToSend = new CloudTabToCreate();
        long orderCounter = pref.getLong("com.garbevia.bestring.pref.ORDER_COUNTER", 0);
        String orderId = pref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0L) + "-" + pref.getString("com.garbevia.bestring.pref.TIMESTAMP", "0") + "-" + orderCounter;
        tabToSend.setTabletGeneratedId(orderId);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("com.garbevia.bestring.pref.ORDER_COUNTER", ++orderCounter);
        editor.apply();
        tabToSend.setTabletId(pref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0));
        tabToSend.setOrderNote(ShoppingCart.getInstance().getOrderNote());
        tabToSend.setMenuId(ShoppingCart.getInstance().getMenu().getId());
        tabToSend.setLocationId(ShoppingCart.getInstance().getMenu().getLocationId());
        tabToSend.setLocationGroupId(pref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
        tabToSend.setUserId(pref.getLong("com.garbevia.bestring.pref.USER_ID", 0));
        tabToSend.setGrandTotal(ShoppingCart.getInstance().getGrandTotal());
        tabToSend.setTotalItemsCount(ShoppingCart.getInstance().getItemsCounter());
        tabToSend.setTaxesTotal(ShoppingCart.getInstance().getTaxesTotal());
        tabToSend.setSubtotal(ShoppingCart.getInstance().getItemsTotal());
        tabToSend.setIcon(CloudTabIcon.CASH); // Default icon, replaced by the card brand when a swipe payment is attached
        tabToSend.setTabStatus(TabStatus.REGULAR_PRICE); // A Tab when we first create from the tablet is always REGULAR_PRICE
        // Service fee amounts start at zero, but the menu's service fee tax rate is still sent.
        tabToSend.setServiceFee(BigDecimal.ZERO);
        tabToSend.setServiceFeeRate(0);
        tabToSend.setServiceFeeTax(BigDecimal.ZERO);
        tabToSend.setServiceFeeTaxRate(ShoppingCart.getInstance().getMenu().getServiceFeeTaxRate());
        tabToSend.setOpenTimestamp(Calendar.getInstance().getTimeInMillis());
        if (ShoppingCart.getInstance().getDiningPreference() != null) {
            tabToSend.setDiningPreference(ShoppingCart.getInstance().getDiningPreference());
        }
        shoppingCartItemList = ShoppingCart.getInstance().getShoppingCartItems();
        List<CloudTabItem> tabProducts = new ArrayList<>();
        for (ShoppingCartItem item : shoppingCartItemList) {
            // Each item's prices are recalculated before conversion, so the CloudTabItem copies
            // current values.
            item.recalculateSubItemsPriceAndModifiersPriceAndDiscounts();
            tabProducts.add(new CloudTabItem(item));
        }
        tabToSend.setItems(tabProducts);
        return tabToSend;
    }

    private void createTabWithPaymentAndExit(EmvSwipeData emvSwipeData) {
        // A blank cardholder name stores the swipe and asks for a tab name under the walker tag.
        // With cloud tabs on, a cloud tab with a card payment is sent. Otherwise a local tab
        // holding the swipe is saved and printed.
        if (emvSwipeData.getCardholderName().trim().isEmpty()) {
            this.emvSwipeData = emvSwipeData;
            ArrayList<String> tabNames = new ArrayList<>();
            if (allTabs.size() > 0) {
                for (DisplayTab tab : allTabs) {
                    tabNames.add(tab.getTabName());
                }
            }
            CreateTabDialog dialog = CreateTabDialog.newInstance(tabNames);
            dialog.show(getFragmentManager(), TAG_CREATE_TAB_WALKER_NO_NAME);
        } else if (ShoppingCart.getInstance().getMenu().isCloudTabEnabled()) { // Cloud tabs are created in the server instead of the tablet local DB
            CloudTabToCreate tabToSend = generateCloudTabToCreate();
            tabToSend.setName(emvSwipeData.getTabName());

            // This tab is created from a swipe. A Payment (auth) for this transaction is needed
            CloudTabPayment payment = new CloudTabPayment();
            SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);
            // This path takes a second counter value for the payment. With counter 3 on tablet 7
            // and timestamp "1000", the tab gets "7-1000-3", the payment "7-1000-4-7-1", and the
            // counter ends at 5.
            long orderCounter = preferences.getLong("com.garbevia.bestring.pref.ORDER_COUNTER", 0);
            String orderTabletGeneratedId = preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0) + "-" + preferences.getString("com.garbevia.bestring.pref.TIMESTAMP", "0") + "-" + orderCounter;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("com.garbevia.bestring.pref.ORDER_COUNTER", ++orderCounter);
            editor.apply();
            payment.setOrderPaymentTabletGeneratedId(orderTabletGeneratedId + "-" + preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0) + "-1");
            payment.setSendType(Order.SendType.REAL_TIME);
            payment.setType(TenderType.CREDIT_SWIPE);
            payment.setEmvSwipeData(emvSwipeData);
            payment.setAmount(tabToSend.getGrandTotal());
            payment.setAmountBeforeTip(tabToSend.getGrandTotal());
            if (ShoppingCart.getInstance().getMenu().getTenderTypes().getCredit().isSurchargeEnabled()) {
                payment.setSurchargePercentage(ShoppingCart.getInstance().getMenu().getTenderTypes().getCredit().getSurchargePercentage());
                CreditCardUtils.calculateSurcharge(payment);
            }
            tabToSend.setPayments(new ArrayList<>());
            tabToSend.getPayments().add(payment);
            switch (payment.getEmvSwipeData().getType()) {
                case AMERICAN_EXPRESS:
                    tabToSend.setIcon(CloudTabIcon.AMERICAN_EXPRESS);
                    break;
                case DISCOVER:
                    tabToSend.setIcon(CloudTabIcon.DISCOVER);
                    break;
                case MASTER_CARD:
                    tabToSend.setIcon(CloudTabIcon.MASTER_CARD);
                    break;
                case VISA:
                    tabToSend.setIcon(CloudTabIcon.VISA);
                    break;
            }
            sendNewCloudTab(tabToSend);
        } else { // Create tabs in local DB on the tablet
            Tab tab = createTab();
            tab.setName(emvSwipeData.getTabName());
            tab.setEmvPayment(emvSwipeData);
            TabDao tabDao = new TabDao(TabsHomeActivity.this);
            tabDao.save(tab);
            printKitchenAndBarNewItems(tab);

        }
    }

    /**
     * Exact, case-insensitive match over allTabs, where the first hit wins and none gives null.
     * "jane doe" finds "JANE DOE" but not "JANE DOE 2".
     */
    private DisplayTab getTabFromName(String tabName) {
        for (DisplayTab tab : allTabs) {
            if (tab.getTabName().equalsIgnoreCase(tabName)) {
                return tab;
            }
        }
        return null;
    }

    private Tab loadTab(DisplayTab displayTab) {
        // EAGER fetching loads the tab together with its products, which callers change and save.
        TabDao tabDao = new TabDao(TabsHomeActivity.this, FetchType.EAGER);
        Tab tab = new Tab();
        tab.setId(displayTab.getId());
        tab = tabDao.findOneByExample(tab);
        return tab;
    }

    /**
     * Sums first and rounds once to cents, half up. 1.005 + 2.004 = 3.009 becomes 3.01, and an
     * empty list gives 0.00.
     */
    public BigDecimal getTaxesTotal(List<ShoppingCartItem> shoppingCartItemList) {
        BigDecimal total = BigDecimal.ZERO;
        for (ShoppingCartItem item : shoppingCartItemList) {
            total = total.add(item.getTotalTax());
        }
        total = total.setScale(2, RoundingMode.HALF_UP);
        return total;
    }

    /**
     * Same summing and rounding as the tax total, over each item's total price.
     */
    public BigDecimal getItemsTotal(List<ShoppingCartItem> shoppingCartItemList) {
        BigDecimal total = BigDecimal.ZERO;
        for (ShoppingCartItem item : shoppingCartItemList) {
            total = total.add(item.getTotalPrice());
        }
        total = total.setScale(2, RoundingMode.HALF_UP);
        return total;
    }

    /**
     * Adds the already rounded items and tax totals. Items 10.004 and tax 0.825 give 10.00 + 0.83
     * = 10.83, and the final setScale keeps two places.
     */
    public BigDecimal getOrderTotal(List<ShoppingCartItem> shoppingCartItemList) {
        BigDecimal total = getItemsTotal(shoppingCartItemList);
        total = total.add(getTaxesTotal(shoppingCartItemList));
        total = total.setScale(2, BigDecimal.ROUND_HALF_UP);
        return total;
    }

    private void sendNewCloudTab(CloudTabToCreate tabToSend) {
        // Posts the new cloud tab. On OK with content, an unlocked summary row is saved locally
        // with the server's tab and order ids. An unsaved local Tab built from the cart then
        // carries the name and note to printing. Other replies show the server message, and
        // network errors show the Volley error.
        ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.wait_creating_tab));
        VolleyManager.executeSingleTryOrderServerRequest(Request.Method.POST,
                                                         "/api/v1/tabs",
                                                         AddCloudTabResponse.class,
                                                         tabToSend,
                                                         response -> {
                                                             if (response.code == FCSResponse.Code.OK && response.content != null) {
                                                                 SummarizedCloudTab cloudTab = new SummarizedCloudTab();
                                                                 cloudTab.setId(response.content.getTabId());
                                                                 cloudTab.setOrderId(response.content.getOrderId());
                                                                 cloudTab.setName(tabToSend.getName());
                                                                 cloudTab.setIcon(tabToSend.getIcon());
                                                                 cloudTab.setGrandTotal(tabToSend.getGrandTotal().doubleValue());
                                                                 cloudTab.setLocationGroupId(tabToSend.getLocationGroupId());
                                                                 cloudTab.setMenuId(tabToSend.getMenuId());
                                                                 cloudTab.setLocked(false);
                                                                 cloudTab.setStatus(tabToSend.getTabStatus());
                                                                 cloudTab.setTotalItemsCount(tabToSend.getTotalItemsCount());

                                                                 CloudTabDao cloudTabDao = new CloudTabDao(TabsHomeActivity.this);
                                                                 cloudTabDao.save(cloudTab);

                                                                 // createTab rereads the cart, so printing uses the
                                                                 // same items that were just sent.
                                                                 Tab tab = createTab();
                                                                 tab.setId(cloudTab.getId());
                                                                 tab.setName(cloudTab.getName());
                                                                 tab.setOrderNote(tabToSend.getOrderNote());

                                                                 progressDialog.dismiss();
                                                                 printKitchenAndBarNewItems(tab);
                                                             } else {
                                                                 progressDialog.dismiss();
                                                                 DialogHelper.showOKAlert(this,
                                                                                          getString(R.string.dlg_msg_error_creating_tab,
                                                                                                    response.message),
                                                                                          R.string.dlg_title_error_creating_tab);
                                                             }
                                                         },
                                                         e -> {
                                                             Log.e(TAG, "Error sending the cloud tab", e);
                                                             progressDialog.dismiss();
                                                             DialogHelper.showVolleyError(TabsHomeActivity.this, e);
                                                         });
    }


    private void downloadTabAndAddCart(DisplayTab displayTab) {
        // Downloads the tab in editable mode and merges the cart into it. Only the items the merge
        // returns are sent. The progress dialog travels along and is dismissed by
        // sendCloudTabToUpdate.
        downloadCloudTab(displayTab, (tab, dialog) -> {
            List<TabProduct> itemsToAdd = tab.addCurrentShoppingCartItemsToCloudTab(shoppingCartItemList);
            sendCloudTabToAddItems(tab, itemsToAdd, dialog);
        }, false);
    }

    private void sendCloudTabToAddItems(CloudTab tab, List<TabProduct> itemsToAdd, ProgressDialog progressDialog) {
        boolean itemWithoutTaxAdded = false;
        SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);
        CloudTabToUpdate tabToUpdate = new CloudTabToUpdate(tab, preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0), preferences.getLong("com.garbevia.bestring.pref.USER_ID", 0));
        // Items with a positive id update existing lines and id 0 creates new ones, so a negative
        // id lands in neither list. The zero-tax finding is reported once per tab, after the loop.
        // Sending finishes with printing on.
        for (TabProduct itemToAdd : itemsToAdd) {
            CloudTabItem item = new CloudTabItem(itemToAdd);
            if (itemToAdd.getId() > 0) {
                tabToUpdate.getItemsToUpdate().add(item);
            } else if (itemToAdd.getId() == 0) {
                tabToUpdate.getItemsToCreate().add(item);
            }
            if ((itemToAdd.getProduct().getTaxRate() > 0.0) && (item.getTotalPrice().compareTo(BigDecimal.ZERO) > 0) && (item.getTax().compareTo(BigDecimal.ZERO) == 0)) { // We detected some items with tax in 0. This shouldn't be happening
                itemWithoutTaxAdded = true;
            }
        }
        if (itemWithoutTaxAdded) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Cloud tab with id " + tab.getId() + " has order items with tax in 0"));
        }
        sendCloudTabToUpdate(tabToUpdate, tab, progressDialog, true);
    }

    /**
     * Releases a cloud tab's lock with a PUT, dismissing the progress dialog first on any outcome.
     * On OK the local summary, if found, is marked unlocked and the listener runs. Otherwise an
     * alert asks to contact an admin and the listener does not run.
     */
    private void unlockTab(long tabId, ProgressDialog dialog, CloudTabUnlockListener unlockListener) {
        SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);
        String tabUrl = String.format(Locale.US, "/api/v2/tabs/%d?tabletId=%d&timestamp=%d",
                                      tabId,
                                      preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0),
                                      Calendar.getInstance().getTimeInMillis());
        VolleyManager.executeNewGsonRequest(Request.Method.PUT, tabUrl, GenericResponse.class, response -> {
            dialog.dismiss();
            if (response.code == FCSResponse.Code.OK) {
                CloudTabDao cloudTabDao = new CloudTabDao(this);
                SummarizedCloudTab tab = new SummarizedCloudTab();
                tab.setId(tabId);
                tab = cloudTabDao.findOneByExample(tab);
                if (tab != null) {
                    tab.setLocked(false);
                    cloudTabDao.update(tab);
                }
                unlockListener.onTabUnlocked();
            } else {
                DialogHelper.showOKAlert(this, R.string.dlg_msg_unlock_error_contact_admin, R.string.dlg_title_unlock_error);
            }
        }, error -> {
            Log.e(TAG, "Unable to unlock tab", error);
            dialog.dismiss();
            DialogHelper.showOKAlert(this, R.string.dlg_msg_unlock_error_contact_admin, R.string.dlg_title_unlock_error);
        });
    }

    private void downloadTabAndApplyDiscount(DisplayTab displayTab, BigDecimal discountAmount) {
        // Applies DISCOUNTED and the discount to REGULAR_PRICE products of the downloaded tab,
        // then sends every product back without printing.
        downloadCloudTab(displayTab, (tab, dialog) -> {
            tab.setStatus(TabStatus.DISCOUNTED);
            for (TabProduct tabProduct : tab.getTabProducts()) {
                if (tabProduct.getStatus() == ProductStatus.REGULAR_PRICE) {
                    tabProduct.addDiscount(DiscountType.TAB_DISCOUNTED, discountAmount, true);
                }
            }
            sendCloudTabToChangeStatus(tab, dialog);
        }, false);
    }

    /**
     * Unlike sendCloudTabToAddItems, every product of the tab is sent, split by id, without the
     * zero-tax check. Printing is off, so success closes the screen.
     */
    private void sendCloudTabToChangeStatus(CloudTab tab, ProgressDialog dialog) {
        SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);
        CloudTabToUpdate tabToUpdate = new CloudTabToUpdate(tab, preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0), preferences.getLong("com.garbevia.bestring.pref.USER_ID", 0));

        for (TabProduct itemToAdd : tab.getTabProducts()) {
            CloudTabItem item = new CloudTabItem(itemToAdd);
            if (itemToAdd.getId() > 0) {
                tabToUpdate.getItemsToUpdate().add(item);
            } else if (itemToAdd.getId() == 0) {
                tabToUpdate.getItemsToCreate().add(item);
            }
        }
        sendCloudTabToUpdate(tabToUpdate, tab, dialog, false);
    }

    private void downloadTabAndApplyStatus(DisplayTab displayTab, TabStatus newStatus) {
        downloadCloudTab(displayTab, (tab, dialog) -> {
            // A comp on a cloud tab with tips offers three choices. Keep opens CloudTabActivity to
            // collect the gratuity, discard applies the status and sends it, and cancel only
            // dismisses the progress dialog. Other statuses, or comp with no tips, are applied and
            // sent at once.
            if ((newStatus == TabStatus.COMPLEMENTARY) && (tab.getTips().compareTo(BigDecimal.ZERO) > 0)) {

                DialogHelper.showAlertDialog(this,
                                             getString(R.string.dlg_msg_comp_tab_with_tips,
                                                       DisplayPriceFormatter.format(tab.getTips(),
                                                                                    ShoppingCart.getInstance().getShoppingCartCurrency())),
                                             R.string.dlg_title_close_tab_without_tips,
                                             (dialog1, which) -> sendCloudTabToCompAndPayGratuity(tab, dialog),
                                             R.string.btn_keep_gratuity,
                                             (dialog1, which) -> {
                                                 tab.setStatus(newStatus);
                                                 tab.changeTabProductsStatus();
                                                 sendCloudTabToChangeStatus(tab, dialog);
                                             },
                                             R.string.btn_discard_gratuity,
                                             (dialog1, which) -> dialog.dismiss(),
                                             R.string.cancel);
            } else {
                tab.setStatus(newStatus);
                tab.changeTabProductsStatus();
                sendCloudTabToChangeStatus(tab, dialog);
            }
        }, false);
    }

    private void sendCloudTabToDelete(DisplayTab tab) {
        // Deletes a cloud tab by id. CloudTabService starts on any server reply, OK or not, and an
        // OK reply closes the screen rather than editing the list.
        ProgressDialog dialog = DialogHelper.showProgressDialog(this, getString(R.string.dialog_please_wait_title));
        SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);
        VolleyManager.executeSingleTryOrderServerRequest(Request.Method.DELETE,
                                                         String.format(Locale.US,
                                                                       "/api/v1/tabs/%d?userId=%d&tabletId=%d&timestamp=%d",
                                                                       tab.getId(),
                                                                       preferences.getLong("com.garbevia.bestring.pref.USER_ID", 0),
                                                                       preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0),
                                                                       Calendar.getInstance().getTimeInMillis()),
                                                         GenericResponse.class,
                                                         null,
                                                         response -> {
                                                             Intent serviceIntent = new Intent(TabsHomeActivity.this, CloudTabService.class);
                                                             startService(serviceIntent);
                                                             if (response.code == FCSResponse.Code.OK) {
                                                                 dialog.dismiss();
                                                                 finish();
                                                             } else {
                                                                 dialog.dismiss();
                                                                 DialogHelper.showOKAlert(this,
                                                                                          getString(R.string.dlg_msg_error_deleting_tab, response.message),
                                                                                          R.string.dlg_title_error_deleting_tab);
                                                             }
                                                         },
                                                         e -> {
                                                             dialog.dismiss();
                                                             DialogHelper.showVolleyError(this, e);
                                                         });
    }

    private void sendCloudTabToUpdate(CloudTabToUpdate tabToUpdate, CloudTab tab, ProgressDialog dialog, boolean printReceipts) {
        // Sends the changed tab with unlock set and a fresh timestamp. On OK the tab's status
        // decides whether the summary is updated or removed. CloudTabService then starts, and
        // printReceipts chooses between printing the cart and closing the screen.
        tabToUpdate.setTimestamp(Calendar.getInstance().getTimeInMillis());
        VolleyManager.executeSingleTryOrderServerRequest(Request.Method.PUT,
                                                         String.format(Locale.US, "/api/v1/tabs/%d?unlock=%b", tab.getId(), true),
                                                         GenericResponse.class,
                                                         tabToUpdate,
                                                         response -> {
                                                             if (response.code == FCSResponse.Code.OK) {
                                                                 // DISCOUNTED and REGULAR_PRICE tabs stay open, so
                                                                 // their summary is updated and unlocked. Any other
                                                                 // status closes the tab: its summary is deleted and
                                                                 // a historical order is saved under the tab's own
                                                                 // tablet-generated id. createOrderFromTab still
                                                                 // advances the counter before that id replaces its
                                                                 // own.
                                                                 if ((tab.getStatus() == TabStatus.DISCOUNTED) || (tab.getStatus() == TabStatus.REGULAR_PRICE)) {
                                                                     SummarizedCloudTab cloudTab = new SummarizedCloudTab();
                                                                     cloudTab.setId(tab.getId());
                                                                     CloudTabDao cloudTabDao = new CloudTabDao(TabsHomeActivity.this);
                                                                     cloudTab = cloudTabDao.findOneByExample(cloudTab);
                                                                     cloudTab.setGrandTotal(tab.getGrandTotal().doubleValue());
                                                                     cloudTab.setLocked(false);
                                                                     cloudTab.setStatus(tab.getStatus());
                                                                     cloudTab.setTotalItemsCount(tab.getProductsCounter());
                                                                     cloudTabDao.update(cloudTab);
                                                                 } else {
                                                                     SummarizedCloudTab cloudTab = new SummarizedCloudTab();
                                                                     cloudTab.setId(tab.getId());
                                                                     CloudTabDao cloudTabDao = new CloudTabDao(TabsHomeActivity.this);
                                                                     cloudTabDao.delete(cloudTab);
                                                                     Order order = createOrderFromTab(tab);
                                                                     order.setOrderId(tab.getOrderTabletGeneratedId());
                                                                     OrderManager orderManager = new OrderManager(TabsHomeActivity.this);
                                                                     orderManager.saveRealTimeHistoricalOrder(this, order);
                                                                 }
                                                                 Intent serviceIntent = new Intent(TabsHomeActivity.this, CloudTabService.class);
                                                                 startService(serviceIntent);
                                                                 if (printReceipts) {
                                                                     dialog.dismiss();
                                                                     printKitchenAndBarNewItems(tab);
                                                                 } else {
                                                                     dialog.dismiss();
                                                                     finish();
                                                                 }
                                                             } else {
                                                                 // On failure the tab is unlocked on the server
                                                                 // before the error is shown, with the progress
                                                                 // message changed meanwhile. The server's message
                                                                 // appears only if the unlock succeeds.
                                                                 dialog.setMessage(getString(R.string.dlg_msg_error_tab_change_status_unlock_tab));
                                                                 unlockTab(tab.getId(),
                                                                           dialog,
                                                                           () -> DialogHelper.showOKAlert(this,
                                                                                                          getString(R.string.dlg_msg_error_tab_change_status_response_message,
                                                                                                                    response.message),
                                                                                                          R.string.dlg_title_error_updating_tab));
                                                             }
                                                         },
                                                         error -> {
                                                             Log.e(TAG, "Failed to send the items", error);
                                                             // A transport error takes the same
                                                             // unlock-then-report route, showing the Volley error
                                                             // once the unlock succeeds.
                                                             dialog.setMessage(getString(R.string.dlg_msg_error_tab_change_status_unlock_tab));
                                                             unlockTab(tab.getId(), dialog,
                                                                       () -> DialogHelper.showVolleyError(this,
                                                                                                          R.string.dlg_title_error_updating_tab,
                                                                                                          error));
                                                         });
    }

    private void downloadCloudTab(DisplayTab displayTab, CloudTabDownloadListener listener, boolean readOnly) {
        // Starts a generic progress dialog and hands it to the overload below.
        ProgressDialog dialog = DialogHelper.showProgressDialog(this, getString(R.string.dialog_please_wait_title));
        downloadCloudTab(displayTab, listener, dialog, readOnly);
    }

    /**
     * GETs the full tab. With readOnly false, success also flags the local summary locked. On
     * success the listener takes over the progress dialog and must dismiss it, while every failure
     * dismisses it here.
     */
    private void downloadCloudTab(DisplayTab displayTab, CloudTabDownloadListener listener, ProgressDialog dialog, boolean readOnly) {
        SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);
        String tabUrl = String.format(Locale.US, "/api/v3/tabs/%d?tabletId=%d&userId=%d&timestamp=%d&readOnly=%b",
                                      displayTab.getId(),
                                      preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0),
                                      preferences.getLong("com.garbevia.bestring.pref.USER_ID", 0),
                                      Calendar.getInstance().getTimeInMillis(),
                                      readOnly);
        VolleyManager.executeNewGsonRequest(Request.Method.GET, tabUrl,
                                            FullCloudTabResponse.class,
                                            response -> {
                                                if (response.code == FCSResponse.Code.OK) {
                                                    CloudTab cloudTab = new CloudTab(TabsHomeActivity.this, response.content);
                                                    if (!readOnly) {
                                                        updateSummarizedCloudTabLockFlag(displayTab, true);
                                                    }
                                                    listener.onCloudTabDownloaded(cloudTab, dialog);
                                                } else {
                                                    // A lock is detected only by the server's message
                                                    // containing "currently locked". The summary is
                                                    // flagged locked and an unlock offer follows.
                                                    if ((response.message != null) && (response.message.contains("currently locked"))) {
                                                        if (!displayTab.isLocked()) {
                                                            updateSummarizedCloudTabLockFlag(displayTab, true);
                                                        }
                                                        dialog.dismiss();
                                                        showUnlockOptionDialog(displayTab, response.message);
                                                    } else {
                                                        dialog.dismiss();
                                                        DialogHelper.showOKAlert(this,
                                                                                 getString(R.string.dlg_msg_error_fetching_tab, response.message),
                                                                                 R.string.dlg_title_error_fetching_tab);
                                                    }
                                                }
                                            }, error -> {
                    dialog.dismiss();
                    DialogHelper.showVolleyError(this, error);
                });
    }

    /**
     * Unlock needs the manager code. After unlockTab succeeds, the summary's lock flag is written
     * back to false through updateSummarizedCloudTabLockFlag.
     */
    private void showUnlockOptionDialog(DisplayTab displayTab, String errorMessage) {
        DialogHelper.showAlertDialog(this,
                                     getString(R.string.dlg_msg_error_fetching_tab, errorMessage),
                                     R.string.dlg_title_error_fetching_tab,
                                     (dialog, which) -> {
                                         Menu menu = ShoppingCart.getInstance().getMenu();
                                         AdminCodeEntryDialog adminCodeEntryDialog = AdminCodeEntryDialog.newInstance(menu.getManagerCode(),
                                                                                                                      R.string.dlg_title_manager_code,
                                                                                                                      getString(R.string.manager_code),
                                                                                                                      dialog12 -> {
                                                                                                                          ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, "");
                                                                                                                          unlockTab(displayTab.getId(), progressDialog, () -> updateSummarizedCloudTabLockFlag(displayTab, false));
                                                                                                                      });
                                         adminCodeEntryDialog.show(getFragmentManager(), "AdminCodeEntryDialog");
                                     },
                                     R.string.btn_unlock,
                                     (dialog, which) -> {
                                         // Don't do anything
                                     },
                                     R.string.btn_cancel);
    }

    /**
     * Looks up the summary by id. The new value is written only while the stored row reads
     * unlocked, and the DisplayTab and adapter are updated in the same step. A missing row changes
     * nothing.
     */
    private void updateSummarizedCloudTabLockFlag(DisplayTab displayTab, boolean lockedValue) {
        CloudTabDao cloudTabDao = new CloudTabDao(this);
        SummarizedCloudTab summarizedCloudTab = new SummarizedCloudTab();
        summarizedCloudTab.setId(displayTab.getId());
        summarizedCloudTab = cloudTabDao.findOneByExample(summarizedCloudTab);
        if ((summarizedCloudTab != null) && (!summarizedCloudTab.isLocked())) {
            summarizedCloudTab.setLocked(lockedValue);
            cloudTabDao.update(summarizedCloudTab);
            displayTab.setLocked(lockedValue);
            displayTabAdapter.notifyDataSetChanged();
        }
    }

    private void getDestinationTabForMerge(ArrayList<DisplayTab> oldTabs, DisplayTab chosenTab) {
        // A local destination is loaded with its products and gets a new progress dialog here. A
        // cloud destination is downloaded in editable mode, and the download's dialog is reused
        // for the rest of the merge.
        if (chosenTab.isLocal()) {
            TabDao tabDao = new TabDao(this, FetchType.EAGER);
            Tab tab = new Tab();
            tab.setId(chosenTab.getId());
            tab = tabDao.findOneByExample(tab);
            ProgressDialog dialog = DialogHelper.showProgressDialog(this, getString(R.string.dialog_please_wait_title));
            downloadSourceTabsForMerge(oldTabs, tab, dialog);
        } else {
            downloadCloudTab(chosenTab, (destinationTab, dialog) -> downloadSourceTabsForMerge(oldTabs, destinationTab, dialog), false);
        }
    }

    private void downloadSourceTabsForMerge(ArrayList<DisplayTab> oldTabs, Tab destinationTab, ProgressDialog progressDialog) {
        // Splits the sources into local and cloud. Local ones are loaded from the database, and
        // all cloud ones are fetched in one GET with comma-joined ids before merging. With no
        // cloud sources the merge runs at once. The list is final because the response lambda adds
        // to it.
        ArrayList<DisplayTab> localTabs = new ArrayList<>();
        ArrayList<DisplayTab> cloudTabs = new ArrayList<>();
        ArrayList<Long> tabIdsToMergeLocal = new ArrayList<>();
        ArrayList<Long> tabIdsToMergeCloud = new ArrayList<>();
        for (DisplayTab tab : oldTabs) {
            if (tab.isLocal()) {
                localTabs.add(tab);
                tabIdsToMergeLocal.add(tab.getId());
            } else {
                cloudTabs.add(tab);
                tabIdsToMergeCloud.add(tab.getId());
            }
        }

        final ArrayList<Tab> finalTabsToMerge = new ArrayList<>();
        if (localTabs.size() > 0) {
            TabDao tabDao = new TabDao(this, FetchType.EAGER);
            for (DisplayTab tabToBeDeleted : localTabs) {
                Tab dbTab = new Tab();
                dbTab.setId(tabToBeDeleted.getId());
                dbTab = tabDao.findOneByExample(dbTab);
                finalTabsToMerge.add(dbTab);
            }
        }

        if (cloudTabs.size() > 0) {
            SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);
            String url = String.format(Locale.US, "/api/v2/tabs?tabIds=%s&tabletId=%d&userId=%d&timestamp=%d",
                                       getIdsForUri(tabIdsToMergeCloud),
                                       preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0),
                                       preferences.getLong("com.garbevia.bestring.pref.USER_ID", 0),
                                       Calendar.getInstance().getTimeInMillis());

            VolleyManager.executeNewGsonRequest(Request.Method.GET, url,
                                                FullCloudTabsResponse.class, null,
                                                response -> {
                                                    if (response.code == FCSResponse.Code.OK) {
                                                        for (FullCloudTabContent fullCloudTabContent : response.content) {
                                                            CloudTab tabToBeDeleted = new CloudTab(TabsHomeActivity.this, fullCloudTabContent);
                                                            finalTabsToMerge.add(tabToBeDeleted);
                                                        }
                                                        doMergeTabs(destinationTab, finalTabsToMerge, tabIdsToMergeLocal, tabIdsToMergeCloud, progressDialog);
                                                    } else {
                                                        progressDialog.dismiss();
                                                        DialogHelper.showOKAlert(TabsHomeActivity.this, getString(R.string.dlg_msg_error_fetching_tab, response.message), R.string.dlg_title_error_fetching_tab);
                                                    }
                                                }, error -> {
                        progressDialog.dismiss();
                        DialogHelper.showVolleyError(TabsHomeActivity.this, error);
                    });
        } else {
            doMergeTabs(destinationTab, finalTabsToMerge, tabIdsToMergeLocal, tabIdsToMergeCloud, progressDialog);
        }
    }

    private void doMergeTabs(Tab destinationTab, ArrayList<Tab> finalTabsToMerge, ArrayList<Long> tabIdsToMergeLocal, ArrayList<Long> tabIdsToMergeCloud, ProgressDialog progressDialog) {
        // Moves products from every non-empty source into the destination before anything is saved
        // or deleted.
        for (Tab tab : finalTabsToMerge) {
            if (tab.getProductsCounter() > 0) {
                destinationTab.addTabItemsToTab(tab.getTabProducts());
            }
        }

        // A local destination is saved with its products and the local sources are deleted. The
        // cloud sources are then deleted on the server.
        if (destinationTab.isLocal()) {
            TabDao tabDao = new TabDao(TabsHomeActivity.this);
            tabDao.update(destinationTab);
            saveAndUpdateTabProducts(destinationTab);
            for (Long tabId : tabIdsToMergeLocal) {
                Tab dbTab = new Tab();
                dbTab.setId(tabId);
                tabDao.delete(dbTab);
            }
            deleteCloudTabsAfterMerge(tabIdsToMergeCloud, progressDialog);
        } else {
            // A cloud destination is PUT with unlock set. On OK its summary is refreshed, local
            // sources are deleted, and then cloud sources are deleted or the screen closes.
            CloudTabToUpdate tabToUpdate = generateCloudTabToUpdate((CloudTab) destinationTab);
            VolleyManager.executeSingleTryOrderServerRequest(Request.Method.PUT,
                                                             String.format(Locale.US, "/api/v1/tabs/%d?unlock=%b", destinationTab.getId(), true),
                                                             GenericResponse.class,
                                                             tabToUpdate,
                                                             response -> {
                                                                 if (response.code == FCSResponse.Code.OK) {
                                                                     SummarizedCloudTab cloudTab = new SummarizedCloudTab();
                                                                     cloudTab.setId(destinationTab.getId());
                                                                     CloudTabDao cloudTabDao = new CloudTabDao(TabsHomeActivity.this);
                                                                     cloudTab = cloudTabDao.findOneByExample(cloudTab);
                                                                     cloudTab.setGrandTotal(destinationTab.getGrandTotal().doubleValue());
                                                                     cloudTab.setLocked(false);
                                                                     cloudTab.setStatus(destinationTab.getStatus());
                                                                     cloudTab.setTotalItemsCount(destinationTab.getProductsCounter());
                                                                     cloudTabDao.update(cloudTab);
                                                                     TabDao tabDao = new TabDao(TabsHomeActivity.this);
                                                                     for (Long tabId : tabIdsToMergeLocal) {
                                                                         Tab dbTab = new Tab();
                                                                         dbTab.setId(tabId);
                                                                         tabDao.delete(dbTab);
                                                                     }
                                                                     if (tabIdsToMergeCloud.size() > 0) {
                                                                         deleteCloudTabsAfterMerge(tabIdsToMergeCloud, progressDialog);
                                                                     } else {
                                                                         progressDialog.dismiss();
                                                                         finish();
                                                                     }
                                                                 } else {
                                                                     progressDialog.setMessage(getString(R.string.dlg_msg_error_tab_change_status_unlock_tab));
                                                                     // On a failed PUT, the destination's id joins the
                                                                     // cloud source ids so that every tab locked for this
                                                                     // merge is released together.
                                                                     if (!destinationTab.isLocal()) {
                                                                         tabIdsToMergeCloud.add(destinationTab.getId());
                                                                     }
                                                                     unlockTabs(tabIdsToMergeCloud, progressDialog);
                                                                 }
                                                             },
                                                             error -> {
                                                                 Log.e(TAG, "Failure doing the cloud tabs merge", error);
                                                                 progressDialog.setMessage(getString(R.string.dlg_msg_error_tab_change_status_unlock_tab));
                                                                 if (!destinationTab.isLocal()) {
                                                                     tabIdsToMergeCloud.add(destinationTab.getId());
                                                                 }
                                                                 unlockTabs(tabIdsToMergeCloud, progressDialog);
                                                             });
        }
    }


    /**
     * Deletes the merged cloud tabs in one request, with the ids in the query and also as the
     * body. On OK their summaries are removed, the list refreshed and the screen closed. Otherwise
     * the list is refreshed and a message says the merge worked but the deletion failed.
     */
    private void deleteCloudTabsAfterMerge(ArrayList<Long> cloudTabIds, ProgressDialog dialog) {
        SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);
        VolleyManager.executeSingleTryOrderServerRequest(Request.Method.DELETE,
                                                         String.format(Locale.US, "/api/v1/tabs?tabIds=%s&userId=%d&tabletId=%d&timestamp=%d",
                                                                       getIdsForUri(cloudTabIds),
                                                                       preferences.getLong("com.garbevia.bestring.pref.USER_ID", 0),
                                                                       preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0),
                                                                       Calendar.getInstance().getTimeInMillis()),
                                                         GenericResponse.class,
                                                         cloudTabIds,
                                                         response -> {
                                                             if (response.code == FCSResponse.Code.OK) {
                                                                 CloudTabDao cloudTabDao = new CloudTabDao(TabsHomeActivity.this);
                                                                 List<SummarizedCloudTab> tabsToDelete = new ArrayList<>();
                                                                 for (Long tabId : cloudTabIds) {
                                                                     SummarizedCloudTab tabToBeDeleted = new SummarizedCloudTab();
                                                                     tabToBeDeleted.setId(tabId);
                                                                     tabsToDelete.add(tabToBeDeleted);
                                                                 }
                                                                 cloudTabDao.deleteList(tabsToDelete);
                                                                 refreshTabListView();
                                                                 dialog.dismiss();
                                                                 finish();
                                                             } else {
                                                                 refreshTabListView();
                                                                 dialog.dismiss();
                                                                 DialogHelper.showOKAlert(this,
                                                                                          R.string.dlg_msg_merge_success_delete_failed,
                                                                                          R.string.dlg_title_merge_success_delete_failed);
                                                             }
                                                         }, error -> {
                    refreshTabListView();
                    dialog.dismiss();
                    DialogHelper.showOKAlert(this,
                                             R.string.dlg_msg_merge_success_delete_failed,
                                             R.string.dlg_title_merge_success_delete_failed);
                });
    }

    /**
     * Reached after a failed merge. Unlocks every listed tab in one PUT, clears their local lock
     * flags on OK and then reports the merge failure. A failed unlock gets the contact-admin alert
     * instead.
     */
    private void unlockTabs(ArrayList<Long> cloudTabIds, ProgressDialog dialog) {
        SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);
        String tabUrl = String.format(Locale.US, "/api/v2/tabs?tabIds=%s&tabletId=%d&timestamp=%d",
                                      getIdsForUri(cloudTabIds),
                                      preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0),
                                      Calendar.getInstance().getTimeInMillis());
        VolleyManager.executeNewGsonRequest(Request.Method.PUT, tabUrl, GenericResponse.class, response -> {
            dialog.dismiss();
            if (response.code == FCSResponse.Code.OK) {
                CloudTabDao cloudTabDao = new CloudTabDao(TabsHomeActivity.this);
                for (Long tabId : cloudTabIds) {
                    SummarizedCloudTab tab = new SummarizedCloudTab();
                    tab.setId(tabId);
                    tab = cloudTabDao.findOneByExample(tab);
                    if (tab != null) {
                        tab.setLocked(false);
                        cloudTabDao.update(tab);
                    }
                }
                DialogHelper.showOKAlert(this, R.string.dlg_msg_merge_failed, R.string.dlg_title_merge_failed);
            } else {
                DialogHelper.showOKAlert(this, R.string.dlg_msg_unlock_error_contact_admin, R.string.dlg_title_unlock_error);
            }
        }, error -> {
            Log.e(TAG, "Unable to unlock tab", error);
            dialog.dismiss();
            DialogHelper.showOKAlert(this, R.string.dlg_msg_unlock_error_contact_admin, R.string.dlg_title_unlock_error);
        });
    }

    /**
     * Full reload of local and cloud summaries, sorted, with choices cleared so no stale checked
     * rows remain. It reads cloud summaries whether or not the menu enables cloud tabs.
     */
    private void refreshTabListView() {
        tabsListView.clearChoices();
        allTabs.clear();
        TabDao tabDao = new TabDao(TabsHomeActivity.this);
        allTabs.addAll(tabDao.getDisplayTabs(ShoppingCart.getInstance().getMenu().getId(), ShoppingCart.getInstance().getMenu().getLocationId()));
        CloudTabDao cloudTabDao = new CloudTabDao(TabsHomeActivity.this);
        SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);
        allTabs.addAll(cloudTabDao.getDisplayTabs(ShoppingCart.getInstance().getMenu().getId(), preferences.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0)));
        Collections.sort(allTabs);
        filteredTabs.clear();
        filteredTabs.addAll(allTabs);
        displayTabAdapter.notifyDataSetChanged();
        changeButtonsState();
    }

    /**
     * Same split and zero-tax check as sendCloudTabToAddItems over all products. The timestamp is
     * set here because doMergeTabs sends the result directly.
     */
    private CloudTabToUpdate generateCloudTabToUpdate(CloudTab tab) {
        boolean itemWithoutTaxAdded = false;
        SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);
        CloudTabToUpdate tabToUpdate = new CloudTabToUpdate(tab, preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0), preferences.getLong("com.garbevia.bestring.pref.USER_ID", 0));

        tabToUpdate.setTimestamp(Calendar.getInstance().getTimeInMillis());
        for (TabProduct itemToAdd : tab.getTabProducts()) {
            CloudTabItem item = new CloudTabItem(itemToAdd);
            if (itemToAdd.getId() > 0) {
                tabToUpdate.getItemsToUpdate().add(item);
            } else if (itemToAdd.getId() == 0) {
                tabToUpdate.getItemsToCreate().add(item);
            }
            if ((itemToAdd.getProduct().getTaxRate() > 0.0) && (item.getTotalPrice().compareTo(BigDecimal.ZERO) > 0) && (item.getTax().compareTo(BigDecimal.ZERO) == 0)) { // We detected some items with tax in 0. This shouldn't be happening
                itemWithoutTaxAdded = true;
            }
        }
        if (itemWithoutTaxAdded) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Cloud tab with id " + tab.getId() + " has order items with tax in 0"));
        }
        return tabToUpdate;
    }

    private void sendCloudTabToCompAndPayGratuity(CloudTab tab, ProgressDialog dialog) {
        // Products are marked comp through the status argument while the tab's own status is left
        // as it is. The tab then opens in CloudTabActivity with COMP_AND_PAY_GRATUITY, and its
        // result returns through onActivityResult.
        tab.changeTabProductsStatus(TabStatus.COMPLEMENTARY);
        ShoppingCart.getInstance().addTab(tab);
        Intent intent = new Intent(TabsHomeActivity.this, CloudTabActivity.class);
        intent.putExtra("com.garbevia.bestring.extra.COMP_AND_PAY_GRATUITY", true);
        FCSDeviceManager.setKeepACSLightsOn(true);
        startActivityForResult(intent, REQUEST_CODE_SHOPPING_CART);
        dialog.dismiss();
    }

    /**
     * Joins ids with commas for a query parameter, so [12, 40, 7] gives "12,40,7". The first
     * element is read unconditionally, so the list must hold at least one id.
     */
    private String getIdsForUri(List<Long> cloudTabids) {
        StringBuilder builder = new StringBuilder();
        builder.append(cloudTabids.get(0));
        for (int i = 1; i < cloudTabids.size(); i++) {
            builder.append(",");
            builder.append(cloudTabids.get(i));
        }
        return builder.toString();
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the window supplies the token, so tabNameEntry serves for all three search
        // fields.
        if (imm != null) {
            imm.hideSoftInputFromWindow(tabNameEntry.getWindowToken(), 0);
        }
    }


    // endregion

    // region Classes
    private interface CloudTabDownloadListener {

        /**
         * Called only after a successful download. The receiver takes over the progress dialog and
         * is responsible for dismissing it, directly or by passing it on.
         */
        void onCloudTabDownloaded(CloudTab tab, ProgressDialog dialog);
    }
    // endregion

    // region Inherited Methods
    @Override
    protected int getLayoutId() {
        // Layout resource for this screen, returned to the base class.
        return R.layout.activity_tabs_home;
    }

    @Override
    protected int getActionBarMenuId() {
        // App-bar menu with only a back action.
        return R.menu.app_bar_back_only;
    }
    // endregion
}
