/*
 * Drives the ordering screen. It shows a menu's categories and products, and it feeds the shared
 * ShoppingCart as products, combos and modifiers are picked. On a fresh start it loads the menu
 * from the local database. It then binds the tender options, active custom fees and fixed-tip
 * settings for the stored location, and initializes the cart with them. The static menu field and
 * the ShoppingCart instance are the state shared by lifecycle callbacks, dialogs, receivers and
 * the sync path. The processing flag keeps product flows, menu sync and the idle check from
 * overlapping. After 30 seconds without interaction, an idle check may prompt for an app update,
 * update the reader firmware, or resync the menu from the server through Volley. A resync saves
 * the new data and rebuilds the cart from it.
 */
package com.garbevia.bestring.activities;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.standalone.WelcomeActivity;
import com.garbevia.bestring.adapters.CategoryAdapter;
import com.garbevia.bestring.adapters.FlattenCategoryAdapter;
import com.garbevia.bestring.adapters.ProductAdapter;
import com.garbevia.bestring.adapters.ProductImageAdapter;
import com.garbevia.bestring.daos.CloudTabDao;
import com.garbevia.bestring.daos.CustomFeeDao;
import com.garbevia.bestring.daos.CustomFeeSettingsDao;
import com.garbevia.bestring.daos.LocationDao;
import com.garbevia.bestring.daos.LocationGroupDao;
import com.garbevia.bestring.daos.MenuDao;
import com.garbevia.bestring.daos.TabDao;
import com.garbevia.bestring.daos.TenderTypeOptionsDao;
import com.garbevia.bestring.dialogs.AdminCodeEntryDialog;
import com.garbevia.bestring.dialogs.CustomProductDialog;
import com.garbevia.bestring.dialogs.OrderNoteDialog;
import com.garbevia.bestring.dialogs.ProductAttributeSetDialog;
import com.garbevia.bestring.dialogs.TopBarMessageDialog;
import com.garbevia.bestring.dialogs.UpdateRequiredDialog;
import com.garbevia.bestring.dialogs.standalone.ComboDialog;
import com.garbevia.bestring.dialogs.standalone.CustomTabletIdDialog;
import com.garbevia.bestring.dialogs.standalone.ModifiersDialog;
import com.garbevia.bestring.enums.DiningPreference;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.OrderSendingType;
import com.garbevia.bestring.enums.ProductClass;
import com.garbevia.bestring.listeners.OnPageSelectedListener;
import com.garbevia.bestring.listeners.OnShoppingCartChangeListener;
import com.garbevia.bestring.models.Category;
import com.garbevia.bestring.models.ComboSelection;
import com.garbevia.bestring.models.CustomFee;
import com.garbevia.bestring.models.CustomFeeSettings;
import com.garbevia.bestring.models.DisplayProduct;
import com.garbevia.bestring.models.FlattenCategory;
import com.garbevia.bestring.models.Location;
import com.garbevia.bestring.models.LocationGroup;
import com.garbevia.bestring.models.Menu;
import com.garbevia.bestring.models.MenuLocationOptions;
import com.garbevia.bestring.models.Modifier;
import com.garbevia.bestring.models.Page;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.TenderTypeOptions;
import com.garbevia.bestring.services.CashlessTagListService;
import com.garbevia.bestring.services.CloudTabService;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.DisplayPriceFormatter;
import com.garbevia.bestring.utils.SecurityUtils;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.MenuSyncResponse;
import com.garbevia.bestring.webservices.responses.MenuSyncResponseContent;
import com.garbevia.bestring.widgets.AutoResizeTextView;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.EmvSwipeReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the listener for category and page selection, cart changes, custom products, order
 * notes, attribute sets and custom tablet ids. The dialogs and adapters created here report back
 * through these callbacks.
 */
public class MenuActivity extends BaseActivity implements OnPageSelectedListener, OnShoppingCartChangeListener, CustomProductDialog.CustomProductDialogListener,
        OrderNoteDialog.OrderNoteDialogListener, ProductAttributeSetDialog.ProductAttributeSetDialogListener, CustomTabletIdDialog.CustomTabletIdDialogListener {
    private static final String TAG = MenuActivity.class.getCanonicalName();
    /**
     * Request codes are passed to startActivityForResult on the paths that still use it, and
     * onActivityResult matches them to pick a branch. On SDK Q and above, the cart and modifiers
     * screens report through the launchers below instead.
     */
    private static final int REQUEST_CODE_SHOPPING_CART = 1;
    private static final int REQUEST_CODE_SETTINGS = 2;
    private static final int REQUEST_CODE_PAST_ORDERS = 3;
    private static final int REQUEST_CODE_PRODUCT_DETAILS = 4;
    private static final int REQUEST_CODE_MODIFIERS = 5;

    /**
     * Keys under which the processing and restore-menu flags are kept across recreation in
     * onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_PROCESSING = "processing";
    private static final String KEY_RESTORE_MENU = "restore_menu";
    
    /**
     * Idle period in milliseconds (30000 ms is 30 seconds) that resetDisconnectTimer waits after
     * the last interaction before inactivityCallback runs.
     */
    public static final long DISCONNECT_TIMEOUT = 30000;
    /**
     * Boolean result extra. In onActivityResult, when it comes back true for the settings request
     * code, updateMenuData refreshes the screen.
     */
    public static final String ARG_MENU_UPDATED = "menu_updated";
    /**
     * Static, so it is shared by every instance and read by the tab-count receiver. buildScreen
     * and updateMenuData overwrite it. reloadMenuInShoppingCart uses a local of the same name and
     * refreshes this field only through its final updateMenuData call.
     */
    private static Menu menu;

    /**
     * Its callback returns true, so any message sent to it is consumed. The handler is used only
     * to post and remove the delayed idle runnable on the thread that built the activity.
     */
    private final Handler inactivityHandler = new Handler(message -> true);
    /**
     * Idle check. It acts only when the cart is empty and nothing is processing. Otherwise it
     * re-arms itself so the check repeats every 30 seconds until both hold. The branches are tried
     * in order, and only the first that matches runs.
     */
    private final Runnable inactivityCallback = () -> {
        if (ShoppingCart.getInstance().getItemsCounter() == 0 && !this.processing) {
            SharedPreferences permanentPreferences = getSharedPreferences("com.garbevia.bestring.pref.PERMANENT_PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            // The default of 0 means that when no minimum has been stored, the update branch below
            // is never taken.
            int minVersion = permanentPreferences.getInt("com.garbevia.bestring.pref.MIN_APK_VERSION", 0);

            // The update and firmware branches do not re-arm the timer. After either one, the
            // check runs again only once resetDisconnectTimer is called, for example by the next
            // user interaction.
            if (minVersion > 147) {
                final UpdateRequiredDialog instance = UpdateRequiredDialog.newInstance();
                instance.show(getFragmentManager(), "UpdateRequiredDialog");
            } else if (walkerFirmwareVersionToHave != null
                    && EmvSwipeReader.isConnected() && EmvSwipeReader.getFirmwareVersion() != null
                    && !walkerFirmwareVersionToHave.equals(EmvSwipeReader.getFirmwareVersion())) {
                FCSDeviceManager.getEmvSwipeReader().updateFirmware(this, this);
            } else if (ShoppingCart.getInstance().getMenu().getUpdateCheckpoint() > ShoppingCart.getInstance().getMenu().getTenderTypes().getUpdateCheckpoint()) {
                // syncMenu removes the pending callback, and the next line arms it again. During
                // the sync the check keeps firing but falls into the else branch, because
                // processing stays true until the result dialog is acknowledged.
                syncMenu();
                resetDisconnectTimer();
            } else {
                resetDisconnectTimer();
            }
        } else {
            resetDisconnectTimer();
        }
    };

    /**
     * Backing list for the products grid. The adapters keep this same reference, so pages are
     * switched by clearing and refilling it, never by assigning a new list.
     */
    private List<DisplayProduct> displayProducts;
    private List<Category> categories;
    /**
     * Entries for the portrait page strip, built by flattenCategoryList: one entry per page, or
     * one per single-page category.
     */
    private ArrayList<FlattenCategory> flattenCategories;
    private CategoryAdapter categoriesAdapter;
    private FlattenCategoryAdapter flattenCategoryAdapter;
    /**
     * Holds either a ProductImageAdapter or a ProductAdapter, depending on the menu's
     * product-image flag. updateMenuData replaces it when the flag changes.
     */
    private ArrayAdapter productsAdapter;
    /**
     * The menu items stay null until onCreateOptionsMenu runs. onResume checks sendingTypeMenuItem
     * for null, while reloadMenuInShoppingCart and the sync listener use these items directly.
     */
    private MenuItem sendingTypeMenuItem;
    private MenuItem standaloneMenuItem;
    /**
     * Each receiver is registered in onResume, or in reloadMenuInShoppingCart for tab counts, and
     * is unregistered and nulled in onPause. A null value means it is not currently registered.
     */
    private BroadcastReceiver tabCountListener;
    private BroadcastReceiver forceMenuSyncReceiver;
    private MenuItem rfidLookupMenuItem;
    private MenuItem forceMenuSyncMenuItem;
    private MenuItem warningMenuItem;
    /**
     * Text shown by the warning action. It is set by the most recent successful sync response
     * whenever that response makes the warning icon visible.
     */
    private String warningMessage;

    /**
     * Busy guard. It is true while a modifiers or combo flow, an update prompt or a menu sync is
     * open. onProductClick ignores taps and the idle check waits while it is set, and every
     * completion or cancel path clears it.
     */
    private boolean processing;
    /**
     * False on a first launch, so buildScreen loads the menu from the database and reinitializes
     * the cart. buildScreen sets it to true at its end, and it is saved, so a recreated activity
     * reuses the cart's menu without clearing the cart.
     */
    private boolean getMenuFromCart;
    
    /**
     * The views are bound by ButterKnife.bind in buildScreen. The resource flag portrait_only
     * decides which of each pair is shown: the page strip or the category list, and the image
     * dining button or the text one.
     */
    @BindView(R.id.category_list)
    ListView categoriesView;

    @BindView(R.id.product_list)
    GridView productsView;

    @BindView(R.id.category_page_list)
    RecyclerView categoriesPagesView;

    @BindView(R.id.btn_dining_preference)
    Button btnDiningPreference;

    @BindView(R.id.btn_pay_here)
    LinearLayout btnPayHere;

    @BindView(R.id.btn_tab)
    Button btnTab;

    @BindView(R.id.btn_order_note)
    AutoResizeTextView btnOrderNote;

    @BindView(R.id.btn_pay_here_items)
    TextView payHereItems;

    @BindView(R.id.btn_pay_here_total)
    TextView payHereTotal;

    @BindView(R.id.ibtn_dining_preference)
    ImageButton ibtnDiningPreference;

    @BindView(R.id.ibtn_order_note)
    ImageView ibtnOrderNote;

    /**
     * Cart launcher used on SDK Q and above. Whatever the result, it turns the card reader lights
     * back off, matching the onActivityResult branch for older versions. It is registered at field
     * initialization because result launchers must be registered before the activity starts.
     */
    private ActivityResultLauncher<Intent> shoppingCartActivityResultLauncher =
            registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        FCSDeviceManager.setKeepACSLightsOn(false);
                    });

    /**
     * Modifiers launcher used on SDK Q and above. It always clears processing. Only when result
     * data is present does it look the product up by id in the cart's menu and add it with the
     * chosen modifiers. A result without data adds nothing.
     */
    private ActivityResultLauncher<Intent> modifiersActivityResultLauncher =
            registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        processing = false;

                        Intent modifiersResult = result.getData();

                        if (modifiersResult != null) {
                            ArrayList<Modifier> modifierList = modifiersResult.getParcelableArrayListExtra("com.garbevia.bestring.extra.SELECTED_MODIFIERS");
                            long productId = modifiersResult.getLongExtra("com.garbevia.bestring.extra.PRODUCT_ID", 0);

                            DisplayProduct displayProduct =
                                    ShoppingCart.getInstance().getMenu().getProductMap().get(productId);

                            onModifiersAccepted(modifierList, displayProduct);
                        }
                    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved flags are read before super.onCreate, so they are already in place if
        // buildScreen runs from within it.
        if (savedInstanceState != null) {
            getMenuFromCart = savedInstanceState.getBoolean(KEY_RESTORE_MENU);
            processing = savedInstanceState.getBoolean(KEY_PROCESSING);
        }

        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_menu;
    }

    @Override
    protected void buildScreen() {
        // buildScreen performs the one-time setup: it binds views, resolves the menu, builds the
        // category and product adapters and, on a first launch, prepares the cart. It ends by
        // marking the cart as the menu source for later recreation.
        ButterKnife.bind(this);
        
        blockAPKUpdate = true;

        // These lists are created once here and handed to the adapters. Every later refresh
        // mutates them in place.
        displayProducts = new ArrayList<>();
        categories = new ArrayList<>();
        flattenCategories = new ArrayList<>();

        // A recreated activity takes the menu already in the cart. A first launch loads it eagerly
        // from the database by the MENU_ID extra.
        if (getMenuFromCart) {
            menu = ShoppingCart.getInstance().getMenu();
        } else {
            MenuDao menuDao = new MenuDao(this, FetchType.EAGER);
            Menu filter = new Menu();
            // MENU_ID defaults to 0. When no stored menu matches, the lookup yields null and the
            // error branch below handles it.
            filter.setId(getIntent().getLongExtra("com.garbevia.bestring.extra.MENU_ID", 0));
            menu = menuDao.findOneByExample(filter);
        }

        // On a missing menu an error dialog is shown, and confirming it finishes the activity. The
        // early return leaves the adapters and the cart untouched.
        if (menu == null) {
            errorMessageLoadingMenu();
            return;
        }

        // Portrait layouts show a horizontal strip with one entry per page. Other layouts show a
        // vertical category list. The view that is not in use is set to GONE.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

            flattenCategoryAdapter = new FlattenCategoryAdapter(flattenCategories, this);
            categoriesPagesView.setAdapter(flattenCategoryAdapter);
            categoriesPagesView.setVisibility(View.VISIBLE);
            categoriesPagesView.setLayoutManager(layoutManager);
            categoriesView.setVisibility(View.GONE);
        } else {
            categoriesAdapter = new CategoryAdapter(this, R.layout.item_category, categories, this);
            categoriesView.setAdapter(categoriesAdapter);
            categoriesPagesView.setVisibility(View.GONE);
            categoriesView.setVisibility(View.VISIBLE);
        }

        if (menu.isProductImageEnabled()) {
            productsAdapter = new ProductImageAdapter(this, displayProducts, this);
        } else {
            productsAdapter = new ProductAdapter(this, R.layout.item_display_product, displayProducts, this);
        }

        productsView.setAdapter(productsAdapter);

        // Only a first launch prepares the cart. A recreated activity keeps the cart, its items
        // and its menu exactly as they were.
        if (!getMenuFromCart) {
            SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            long locationId = preferences.getLong("com.garbevia.bestring.pref.LOCATION_ID", 0);

            TenderTypeOptionsDao tenderTypeOptionsDao = new TenderTypeOptionsDao(this, FetchType.EAGER);
            TenderTypeOptions filterOptions = new TenderTypeOptions();
            filterOptions.setLocationId(locationId);
            filterOptions.setMenuId(menu.getId());

            // Tender options are matched on both the stored location id and this menu's id. With
            // no match the screen cannot proceed and shows the load error.
            TenderTypeOptions selectedOptions = tenderTypeOptionsDao.findOneByExample(filterOptions);

            if (selectedOptions == null) {
                errorMessageLoadingMenu();
                return;
            }

            // updateMenuData, called further down, sets the final visibility from the menu's
            // order-note flag.
            btnOrderNote.setVisibility(View.VISIBLE);

            LocationGroupDao locationGroupDao = new LocationGroupDao(this, FetchType.EAGER);
            LocationGroup filterLocationGroup = new LocationGroup();
            filterLocationGroup.setId(preferences.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
            LocationGroup locationGroup = locationGroupDao.findOneByExample(filterLocationGroup);

            // The location and tender options are attached to the menu before the cart is cleared
            // and initialized with it, so later reads through the cart's menu see them.
            menu.setLocationId(locationId);
            menu.setTenderTypes(selectedOptions);
            ShoppingCart.getInstance().clear();

            // Candidates are the enabled, non-deleted fees of the stored location group. Each is
            // then checked against its settings for this menu and location.
            CustomFeeDao customFeeDao = new CustomFeeDao(this);
            CustomFee filterCustomFee = new CustomFee();
            filterCustomFee.setLocationGroupId(locationGroup.getId());
            filterCustomFee.setEnabled(true);
            filterCustomFee.setDeleted(false);

            List<CustomFee> nonDeletedCustomFeeList = customFeeDao.findByExample(filterCustomFee);
            List<CustomFee> activeCustomFeeList = new ArrayList<>();

            if (nonDeletedCustomFeeList != null && nonDeletedCustomFeeList.size() > 0) {
                CustomFeeSettingsDao customFeeSettingsDao = new CustomFeeSettingsDao(this);
                Map<Long, CustomFeeSettings> customFeeSettingsMap =
                        customFeeSettingsDao.getCustomFeeSettingsByMenuLocationAsMap(locationId, menu.getId());

                // A fee is kept when it has no settings or its settings are enabled. Example: with
                // fees A, B and C, where B's settings are disabled and C's are enabled, the list
                // becomes A and C.
                for (CustomFee customFee : nonDeletedCustomFeeList) {
                    CustomFeeSettings settings = customFeeSettingsMap.get(customFee.getId());

                    if (settings == null || settings.isEnabled()) {
                        activeCustomFeeList.add(customFee);
                    }
                    //If settings are found and are disabled, do not add the custom fee to the list.
                }
            }

            // initialize runs after clear, and the fixed-tip values come from the location group
            // loaded above.
            ShoppingCart.getInstance().initialize(menu, activeCustomFeeList);
            ShoppingCart.getInstance().setFixedTipEnabled(locationGroup.isFixedTipEnabled());
            ShoppingCart.getInstance().setFixedTipPercentage(locationGroup.getFixedTipPercentage());
        }

        LocationDao locationDao = new LocationDao(this);
        Location locationFilter = new Location();
        locationFilter.setId(menu.getLocationId());

        // The location name goes into the subtitle. When no location matches, the subtitle is left
        // as it was.
        Location location = locationDao.findOneByExample(locationFilter);

        if (location != null) {
            screenSubtitle.setVisibility(View.VISIBLE);
            screenSubtitle.setText(location.getName());
        }

        // updateMenuData fills the title, the tab, dining and order-note buttons, the categories
        // and the first page of products from the cart's menu.
        updateMenuData();

        // The cashless tag-list service is started only when this menu's tender options enable
        // cashless.
        if (menu.getTenderTypes().isCashlessEnabled()) {
            //Start service
            Intent cashlessServiceIntent = new Intent(this, CashlessTagListService.class);
            startService(cashlessServiceIntent);
        }

        // From here on, a recreation of this activity restores the menu from the cart.
        getMenuFromCart = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A cart without a menu, as left by the change-menu, change-location, switch-user and back
        // actions, makes the screen finish instead of refreshing.
        if (ShoppingCart.getInstance().getMenu() != null) {
            forceMenuSyncReceiver = getForceMenuSyncReceiver();
            // Registered on every resume and removed in onPause, so it is live only while the
            // screen is in the foreground.
            registerReceiver(forceMenuSyncReceiver, new IntentFilter("com.garbevia.bestring.broadcast.FORCE_MENU_SYNC"));

            updatePayHereButton();
            // Redraws the product rows from the same list, so they show any cart changes made on
            // other screens.
            productsAdapter.notifyDataSetChanged();

            if (menu.isTabEnabled()) {
                TabDao tabDao = new TabDao(this);
                // The tab count is the local tabs for this menu and location. When cloud tabs are
                // on, it also includes the cloud tabs for the stored location group, and a
                // receiver is registered to keep the count current.
                long numberOfTabs = tabDao.getTabsCount(menu.getId(), menu.getLocationId());

                if (menu.isCloudTabEnabled()) {
                    CloudTabDao cloudTabDao = new CloudTabDao(this);
                    SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                    numberOfTabs += cloudTabDao.getTabsCount(menu.getId(), preferences.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
                    tabCountListener = getTabCountReceiver();
                    registerReceiver(tabCountListener, new IntentFilter("com.garbevia.bestring.broadcast.CLOUD_TABS_COUNT"));
                }

                btnTab.setText(getString(R.string.btn_tabs_amount, numberOfTabs));
            }

            // Restores the cart's order note on the button, or the default label when there is
            // none.
            if (ShoppingCart.getInstance().getOrderNote() != null) {
                btnOrderNote.setText(ShoppingCart.getInstance().getOrderNote());
            } else {
                btnOrderNote.setText(R.string.btn_order_note);
            }

            // On the first resume the options menu may not exist yet. onCreateOptionsMenu then
            // sets the same title from the local sending type.
            if (sendingTypeMenuItem != null) {
                OrderSendingType sendingType = menu.getLocalOrderSendingType(this);
                if (sendingType == OrderSendingType.REAL_TIME) {
                    sendingTypeMenuItem.setTitle(R.string.action_real_time);
                } else if (sendingType == OrderSendingType.BATCH) {
                    sendingTypeMenuItem.setTitle(R.string.action_batch);
                } else {
                    sendingTypeMenuItem.setTitle(R.string.action_auto);
                }
            }

            if (menu.isDiningPreferenceSelectionEnabled()) {
                // An unset or NOT_SPECIFIED preference defaults to DINE_IN whenever dining
                // selection is enabled.
                if (ShoppingCart.getInstance().getDiningPreference() == null
                        || ShoppingCart.getInstance().getDiningPreference() == DiningPreference.NOT_SPECIFIED) {
                    ShoppingCart.getInstance().setDiningPreference(DiningPreference.DINE_IN);
                }

                if (getResources().getBoolean(R.bool.portrait_only)) {
                    ibtnDiningPreference.setImageDrawable(getResources().getDrawable(ShoppingCart.getInstance().getDiningPreference().getDrawableResourceId()));
                } else {
                    DiningPreference diningPreference = ShoppingCart.getInstance().getDiningPreference();
                    btnDiningPreference.setText(diningPreference.getStringResourceId());

                    // Only DINE_IN and TO_GO change the background. Any other value keeps the
                    // current one.
                    if (diningPreference == DiningPreference.DINE_IN) {
                        btnDiningPreference.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_dine_in));
                    } else if (diningPreference == DiningPreference.TO_GO) {
                        btnDiningPreference.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_to_go));
                    }
                }
            }

            // When a menu sync is pending, the prompt sets processing so the idle check and
            // product taps wait. Sync hands off to syncMenu, which keeps the flag set until its
            // result is acknowledged. Cancel clears the flag and re-arms the idle timer.
            if (ShoppingCart.getInstance().getMenu().getUpdateCheckpoint() > ShoppingCart.getInstance().getMenu().getTenderTypes().getUpdateCheckpoint()) {
                processing = true;
                DialogHelper.showAlertDialog(this,
                        getString(R.string.dlg_msg_menu_update_available), R.string.dlg_title_menu_update_available,
                        (dialog, which) -> {
                            syncMenu();
                        }, R.string.btn_sync, (dialog, which) -> {
                            processing = false;
                            resetDisconnectTimer();
                        }, R.string.btn_cancel);
            }
        } else {
            if (!isFinishing()) {
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both flags survive recreation. processing keeps an open flow guarded, and
        // getMenuFromCart stops buildScreen from clearing the cart.
        outState.putBoolean(KEY_PROCESSING, processing);
        outState.putBoolean(KEY_RESTORE_MENU, getMenuFromCart);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering and nulling here keeps onResume and reloadMenuInShoppingCart from
        // registering a second copy.
        if (tabCountListener != null) {
            unregisterReceiver(tabCountListener);
            tabCountListener = null;
        }
        
        if (forceMenuSyncReceiver != null) {
            unregisterReceiver(forceMenuSyncReceiver);
            forceMenuSyncReceiver = null;
        }

        // Stops the idle check from firing while the screen is not in the foreground.
        stopDisconnectTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SETTINGS && data != null &&
                data.getBooleanExtra(ARG_MENU_UPDATED, false))
        {
            updateMenuData();
        } else if (requestCode == REQUEST_CODE_SHOPPING_CART  || requestCode == REQUEST_CODE_PAST_ORDERS) {
            FCSDeviceManager.setKeepACSLightsOn(false);
        } else if (requestCode == REQUEST_CODE_PRODUCT_DETAILS && resultCode == RESULT_OK) {
            // The extras are read only for RESULT_OK. The quantity defaults to 1, and an unknown
            // product id yields null, which skips the add.
            long productId = data.getLongExtra("com.garbevia.bestring.extra.PRODUCT_ID", 0);
            DisplayProduct displayProduct = ShoppingCart.getInstance().getMenu().getProductMap().get(productId);
            int quantity = data.getIntExtra("com.garbevia.bestring.extra.PRODUCT_QUANTITY", 1);

            if (displayProduct != null) {
                ShoppingCart.getInstance().addProductItem(displayProduct, quantity);
                // After the combo is added, each selection is reset so the next time the combo
                // starts empty. Modifiers are cleared through getSelectedProduct before the
                // selection is nulled, because nulling it first would lose the reference.
                for(ComboSelection comboSelection : displayProduct.getProduct().getSelections())
                {
                    comboSelection.getSelectedProduct().setSelectedModifiers(null);
                    comboSelection.setSelectedProduct(null);
                }
                updatePayHereButton();
            }
        } else if (requestCode == REQUEST_CODE_MODIFIERS) {
            // Cleared whether or not data came back, so a cancelled modifiers screen still
            // releases the guard.
            processing = false;
            if (data != null) {
                ArrayList<Modifier> modifiers = data.getParcelableArrayListExtra("com.garbevia.bestring.extra.SELECTED_MODIFIERS");
                long productId = data.getLongExtra("com.garbevia.bestring.extra.PRODUCT_ID", 0);
                DisplayProduct displayProduct = ShoppingCart.getInstance().getMenu().getProductMap().get(productId);
                onModifiersAccepted(modifiers, displayProduct);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        super.onCreateOptionsMenu(menu);

        warningMenuItem = menu.findItem(R.id.action_warning);

        forceMenuSyncMenuItem = menu.findItem(R.id.action_sync_required);
        // Visible when the menu checkpoint is newer than the tender-types checkpoint. The
        // force-sync broadcast can show it later, and a successful sync hides it again.
        forceMenuSyncMenuItem.setVisible(ShoppingCart.getInstance().getMenu().getUpdateCheckpoint() > ShoppingCart.getInstance().getMenu().getTenderTypes().getUpdateCheckpoint());

        rfidLookupMenuItem = menu.findItem(R.id.action_cashless_lookup);

        // This only ever shows the cashless item. updateMenuData later shows or hides it both
        // ways.
        if (ShoppingCart.getInstance().getMenu().getTenderTypes().isCashlessEnabled()) {
            rfidLookupMenuItem.setVisible(true);
        }

        sendingTypeMenuItem = menu.findItem(R.id.action_order_sending_type);
        OrderSendingType sendingType = ShoppingCart.getInstance().getMenu().getLocalOrderSendingType(this);
        if (sendingType == OrderSendingType.REAL_TIME) {
            sendingTypeMenuItem.setTitle(R.string.action_real_time);
        } else if (sendingType == OrderSendingType.BATCH) {
            sendingTypeMenuItem.setTitle(R.string.action_batch);
        } else {
            sendingTypeMenuItem.setTitle(R.string.action_auto);
        }

        standaloneMenuItem = menu.findItem(R.id.action_start_standalone);
        if (ShoppingCart.getInstance().getMenu().isStandaloneEnabled()) {
            standaloneMenuItem.setVisible(true);
        }

        return true;
    }

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled action returns true after the switch. Unknown ids go to the base class.
        switch (item.getItemId()) {
            case R.id.action_cashless_lookup:
                // A non-empty cashless admin code gates the lookup screen behind a code dialog. A
                // null or empty code opens it directly.
                if (menu.getCashlessAdminCode() != null && !menu.getCashlessAdminCode().isEmpty()) {
                    DialogFragment dialog = AdminCodeEntryDialog.newInstance(menu.getCashlessAdminCode(), R.string.dlg_title_cashless_code, getString(R.string.cashless_code),
                            (fragment) -> {
                                Intent intent = new Intent(MenuActivity.this, CashlessTagLookupActivity.class);
                                startActivity(intent);
                            });
                    dialog.show(getFragmentManager(), "AdminCodeEntryDialog");
                } else {
                    Intent intent = new Intent(this, CashlessTagLookupActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.action_change_menu:
                // clear followed by initialize(null, null) leaves the cart without a menu, the
                // state in which onResume finishes the screen.
                ShoppingCart.getInstance().clear();
                ShoppingCart.getInstance().initialize(null, null);

                // When the previous screen was closed, a menu list is opened with STAY_OPEN. In
                // either case this screen finishes.
                boolean stayOpen = getIntent().getBooleanExtra("com.garbevia.bestring.extra.PREVIOUS_ACTIVITY_CLOSED", false);

                if (stayOpen) {
                    Intent intent = new Intent(this, MenuListActivity.class);
                    intent.putExtra("com.garbevia.bestring.extra.STAY_OPEN", true);
                    startActivity(intent);
                }

                finish();
                break;
            case R.id.action_change_location:
                ShoppingCart.getInstance().clear();
                ShoppingCart.getInstance().initialize(null, null);

                // Dropping the stored location id forces a new location choice. The cleared task
                // and the CLOSE_LOCATION_LIST result let the location list replace everything
                // below it.
                SharedPreferences perRefs = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = perRefs.edit();
                editor.remove("com.garbevia.bestring.pref.LOCATION_ID");
                editor.apply();

                Intent intent = new Intent(this, LocationListActivity.class);
                intent.putExtra("com.garbevia.bestring.extra.STAY_OPEN", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                Intent resultIntent = new Intent();
                resultIntent.putExtra("com.garbevia.bestring.extra.CLOSE_LOCATION_LIST", true);
                setResult(MenuActivity.RESULT_OK, resultIntent);

                startActivity(intent);
                finish();
                break;

            case R.id.action_start_standalone:
                // Standalone mode requires the manager code, then a custom tablet id.
                // onCustomTabletIdEntered continues once the id is entered.
                DialogFragment dialog = AdminCodeEntryDialog.newInstance(menu.getManagerCode(), R.string.dlg_title_manager_code,
                        getString(R.string.manager_code), (fragment) -> {
                            CustomTabletIdDialog.newInstance().show(getFragmentManager(), "CustomTabletIdDialog");
                        });
                dialog.show(getFragmentManager(), "AdminCodeEntryDialog");
                break;
            case R.id.action_past_orders:
                // Opened with a request code, so its result turns the reader lights off in
                // onActivityResult.
                SecurityUtils.openPastOrdersScreen(this, REQUEST_CODE_PAST_ORDERS);
                break;
            case R.id.action_printer_setup:
                Intent printerSetupIntent = new Intent(this, PrinterSetupActivity.class);
                startActivity(printerSetupIntent);
                break;
            case R.id.action_settings:
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);
                break;
            case R.id.action_switch_tablet_user:
                // Switching user empties the cart, drops its menu, and restarts at login in a
                // cleared task with RUN_REFRESH set.
                ShoppingCart.getInstance().clear();
                ShoppingCart.getInstance().initialize(null, null);

                Intent switchUserIntent = new Intent(this, UserLoginActivity.class);
                switchUserIntent.putExtra("com.garbevia.bestring.extra.RUN_REFRESH", true);
                switchUserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(switchUserIntent);
                finish();
                break;
            case R.id.action_warning:
                // warningMessage is the text set by the last sync that made this action visible.
                TopBarMessageDialog dlg = TopBarMessageDialog.newInstance(warningMessage);
                dlg.show(getFragmentManager(), "TopBarMessageDialog");
                break;
            case R.id.action_sync_menu:
                // A sync clears the cart through onClearClick, so a cart with items first asks for
                // confirmation. The sync runs only on OK.
                if (ShoppingCart.getInstance().getItemsCounter() > 0) {
                    DialogHelper.showOKCancelAlert(this, R.string.dlg_msg_clear_cart_warning, R.string.dlg_title_warning, (dialog1, which) -> {
                        syncMenu();
                    });
                } else {
                    syncMenu();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back does nothing by itself. Only confirming the dialog empties the cart, drops its menu
        // and finishes. Cancel keeps the screen.
        DialogHelper.showOKCancelAlert(this, R.string.dialog_menu_message, R.string.dialog_menu_title, (dialog, which) -> {
            ShoppingCart.getInstance().clear();
            ShoppingCart.getInstance().initialize(null, null);

            finish();
        });
    }

    @OnClick(R.id.btn_tab)
    protected void onTabsClick() {
        Intent intent = new Intent(this, TabsHomeActivity.class);
        startActivity(intent);
    }

    @OnClick({R.id.btn_clear, R.id.ibtn_clear})
    protected void onClearClick() {
        ShoppingCart.getInstance().clear();
        productsAdapter.notifyDataSetChanged();
        payHereItems.setText(getResources().getQuantityString(R.plurals.btn_pay_here_items,
                ShoppingCart.getInstance().getItemsCounter(), ShoppingCart.getInstance().getItemsCounter()));
        payHereTotal.setText(DisplayPriceFormatter.format(0D, ShoppingCart.getInstance().getShoppingCartCurrency()));
        btnPayHere.setEnabled(false);
        btnOrderNote.setText(R.string.btn_order_note);
    }

    @OnClick(R.id.btn_pay_here)
    protected void onPayHereClick() {
        FCSDeviceManager.setKeepACSLightsOn(true);
        Intent intent = new Intent(this, ShoppingCartActivity.class);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
        {
            startActivityForResult(intent, REQUEST_CODE_SHOPPING_CART);
        } else
            shoppingCartActivityResultLauncher.launch(intent);
    }

    @OnClick({R.id.btn_order_note, R.id.ibtn_order_note})
    protected void onOrderNoteClick() {
        DialogFragment dialogFragment = OrderNoteDialog.newInstance(ShoppingCart.getInstance().getOrderNote());
        dialogFragment.show(getFragmentManager(), "OrderNoteDialog");
    }

    @OnClick({R.id.btn_dining_preference})
    protected void onDiningPreferenceClick() {
        if (ShoppingCart.getInstance().getDiningPreference() == DiningPreference.DINE_IN) {
            ShoppingCart.getInstance().setDiningPreference(DiningPreference.TO_GO);
            btnDiningPreference.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_to_go));
        } else {
            ShoppingCart.getInstance().setDiningPreference(DiningPreference.DINE_IN);
            btnDiningPreference.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_dine_in));
        }

        btnDiningPreference.setText(ShoppingCart.getInstance().getDiningPreference().getStringResourceId());
    }

    @OnClick({R.id.ibtn_dining_preference})
    protected void onIDiningPreferenceClick() {
        if (ShoppingCart.getInstance().getDiningPreference() == DiningPreference.DINE_IN) {
            ShoppingCart.getInstance().setDiningPreference(DiningPreference.TO_GO);
            btnDiningPreference.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_dine_in));
        } else {
            ShoppingCart.getInstance().setDiningPreference(DiningPreference.DINE_IN);
            btnDiningPreference.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_to_go));
        }

        ibtnDiningPreference.setImageDrawable(getResources().getDrawable(ShoppingCart.getInstance().getDiningPreference().getDrawableResourceId()));
    }

    @Override
    public void onPageSelected(Category category) {
        categoriesAdapter.notifyDataSetChanged();
        displayProducts.clear();
        displayProducts.addAll(category.getPages().get(category.getSelectedPageIndex()).getDisplayProducts());
        productsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageSelected(FlattenCategory category) {
        displayProducts.clear();
        displayProducts.addAll(category.getPage().getDisplayProducts());
        productsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onShoppingCartChange() {
        updatePayHereButton();
    }

    @Override
    public void onProductClick(final DisplayProduct displayProduct) {
        if (!processing) {
            processing = true;

            if (displayProduct.getProduct().getProductClass() == ProductClass.REGULAR
                    && displayProduct.getProduct().getModifiers() != null
                    && displayProduct.getProduct().getModifiers().size() > 0) {
                if (getResources().getBoolean(R.bool.portrait_only)) {
                    Intent intent = new Intent(this, ModifiersActivity.class);
                    // Portrait opens a full modifiers screen by product id. Its result arrives
                    // through the launcher on SDK Q and above, and through onActivityResult below
                    // that.
                    intent.putExtra("com.garbevia.bestring.extra.PRODUCT_ID", displayProduct.getProduct().getId());

                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                        startActivityForResult(intent, REQUEST_CODE_MODIFIERS);
                    else
                        modifiersActivityResultLauncher.launch(intent);
                } else {
                    ModifiersDialog dialog = ModifiersDialog.newInstance(
                            displayProduct.getProduct().getDisplayName(),
                            (ArrayList<Modifier>) displayProduct.getProduct().getModifiers(),
                            null,
                            new ModifiersDialog.ModifiersDialogListener() {
                                @Override
                                public void onModifiersCancelled() {
                                    // A cancelled modifiers dialog still adds the product, without
                                    // modifiers, and releases the guard.
                                    displayProduct.setCounter(displayProduct.getCounter()+1);
                                    ShoppingCart.getInstance().addProductItem(displayProduct);
                                    updatePayHereButton();
                                    processing = false;
                                }

                                @Override
                                public void onModifierAccepted(ArrayList<Modifier> selectedModifiers) {
                                    MenuActivity.this.onModifiersAccepted(selectedModifiers, displayProduct);
                                }
                            });
                    dialog.show(getFragmentManager(), "ModifiersDialog");
                }
            } else if (displayProduct.getProduct().getProductClass() == ProductClass.COMBO) {
                if (getResources().getBoolean(R.bool.portrait_only)) {
                    Intent intent = new Intent(this, SelectProductDetailsActivity.class);
                    intent.putExtra("com.garbevia.bestring.extra.PRODUCT_ID", displayProduct.getProduct().getId());
                    // The combo details screen always uses a request code. processing is released
                    // at once because the add happens later in onActivityResult.
                    startActivityForResult(intent, REQUEST_CODE_PRODUCT_DETAILS);
                    processing = false;
                } else {
                    ComboDialog comboDialog = ComboDialog.newInstance(displayProduct, new ComboDialog.ComboDialogListener() {
                        @Override
                        public void onComboSelected(DisplayProduct comboProduct) {
                            // Adds the configured combo, then resets its selections the same way
                            // as the product-details result path.
                            ShoppingCart.getInstance().addProductItem(comboProduct);
                            for(ComboSelection comboSelection : comboProduct.getProduct().getSelections())
                            {
                                comboSelection.getSelectedProduct().setSelectedModifiers(null);
                                comboSelection.setSelectedProduct(null);
                            }
                            updatePayHereButton();
                            processing = false;
                        }

                        @Override
                        public void onComboCancelled() {
                            processing = false;
                        }
                    });
                    comboDialog.show(getFragmentManager(), "ComboDialog");
                }
            } else {
                processing = false;
            }
        }
    }
    
    /**
     * Adds one unit of the product with the chosen modifiers. They are attached to the product
     * only around the addProductItem call and cleared right after, so the next add of the same
     * product starts without them. The counter goes up by one before the add.
     */
    private void onModifiersAccepted(ArrayList<Modifier> selectedModifiers, DisplayProduct displayProduct) {
        displayProduct.getProduct().setSelectedModifiers(selectedModifiers);
        displayProduct.setCounter(displayProduct.getCounter()+1);
        ShoppingCart.getInstance().addProductItem(displayProduct);
        displayProduct.getProduct().setSelectedModifiers(null);
        updatePayHereButton();
        processing = false;
    }

    @Override
    public void onCustomProductEntered(DialogFragment dialog, DisplayProduct displayProduct) {
        ShoppingCart.getInstance().addProductItem(displayProduct);
        updatePayHereButton();
        dialog.dismiss();
    }

    @Override
    public void onFilteredProductList(DialogFragment dialog, DisplayProduct displayProduct, int quantity) {
        ShoppingCart.getInstance().addProductItem(displayProduct, quantity);
        updatePayHereButton();
        dialog.dismiss();
    }

    @Override
    public void onOrderNoteEntered(String note) {
        // note must be non-null. An empty note restores the default label and stores null, and any
        // other text becomes both the label and the stored value.
        if (note.isEmpty()) {
            btnOrderNote.setText(R.string.btn_order_note);
            ShoppingCart.getInstance().setOrderName(null);
        } else {
            btnOrderNote.setText(note);
            ShoppingCart.getInstance().setOrderName(note);
        }
    }

    @Override
    public void onCustomTabletIdEntered() {
        // Empties the cart, keeping its menu, and opens the standalone welcome screen on top of
        // this one.
        ShoppingCart.getInstance().clear();
        Intent i = new Intent(this, WelcomeActivity.class);
        startActivity(i);
    }

    @Override
    public void onUserInteraction() {
        // Any touch or key press restarts the 30-second idle countdown.
        super.onUserInteraction();
        resetDisconnectTimer();
    }
    
    public void resetDisconnectTimer() {
        // Removing the callback first keeps at most one pending check, so the countdown always
        // runs from the latest call.
        inactivityHandler.removeCallbacks(inactivityCallback);
        inactivityHandler.postDelayed(inactivityCallback, DISCONNECT_TIMEOUT);
    }

    public void stopDisconnectTimer() {
        inactivityHandler.removeCallbacks(inactivityCallback);
    }
    
    /**
     * Shared load-failure path. Confirming the dialog finishes the screen.
     */
    private void errorMessageLoadingMenu() {
        DialogHelper.showOKAlert(MenuActivity.this, R.string.dialog_error_database_menu, R.string.dialog_error_title,
                (dialog, which) -> {
                    finish();
                });
    }

    /**
     * Refreshes the pay-here area from the cart. The item label uses the plural resource with the
     * count, the total includes custom fees, and the button is enabled only when the count is
     * above zero. Example: 3 items shows the plural form for 3.
     */
    private void updatePayHereButton() {
        payHereItems.setText(getResources().getQuantityString(R.plurals.btn_pay_here_items,
                ShoppingCart.getInstance().getItemsCounter(), ShoppingCart.getInstance().getItemsCounter()));
        payHereTotal.setText(DisplayPriceFormatter.format(ShoppingCart.getInstance().getGrandTotalWithCustomFees(),
                ShoppingCart.getInstance().getShoppingCartCurrency()));
        if (ShoppingCart.getInstance().getItemsCounter() > 0) {
            btnPayHere.setEnabled(true);
        } else {
            btnPayHere.setEnabled(false);
        }
    }

    private void updateMenuData() {
        // Refreshes the whole screen from the cart's menu and stores that menu in the static
        // field. It requires the menu to have at least one category and that category to have at
        // least one page.
        menu = ShoppingCart.getInstance().getMenu();
        SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        String userName = preferences.getString("com.garbevia.bestring.pref.USER_NAME", "");
        screenTitle.setText(getString(R.string.text_client_user, menu.getName(), userName));

        // With tabs on, the button shows the local tab count. When cloud tabs are also on, it adds
        // the cloud count for the stored location group and starts the cloud tab service.
        if (menu.isTabEnabled()) {
            btnTab.setVisibility(View.VISIBLE);
            TabDao tabDao = new TabDao(this);
            
            long numberOfTabs = tabDao.getTabsCount(menu.getId(), menu.getLocationId());
            
            if (menu.isCloudTabEnabled()) {
                CloudTabDao cloudTabDao = new CloudTabDao(this);
                numberOfTabs += cloudTabDao.getTabsCount(menu.getId(), preferences.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
                startService(new Intent(this, CloudTabService.class));
            }
            
            btnTab.setText(getString(R.string.btn_tabs_amount, numberOfTabs));
        } else {
            btnTab.setVisibility(View.GONE);
        }

        if (menu.isDiningPreferenceSelectionEnabled()) {
            // The same default as in onResume: an unset or NOT_SPECIFIED preference becomes
            // DINE_IN.
            if (ShoppingCart.getInstance().getDiningPreference() == null
                    || ShoppingCart.getInstance().getDiningPreference() == DiningPreference.NOT_SPECIFIED) {
                ShoppingCart.getInstance().setDiningPreference(DiningPreference.DINE_IN);
            }

            if (getResources().getBoolean(R.bool.portrait_only)) {
                ibtnDiningPreference.setVisibility(View.VISIBLE);
                ibtnDiningPreference.setImageDrawable(getResources().getDrawable(ShoppingCart.getInstance().getDiningPreference().getDrawableResourceId()));
            } else {
                btnDiningPreference.setVisibility(View.VISIBLE);
                btnDiningPreference.setText(ShoppingCart.getInstance().getDiningPreference().getStringResourceId());
                btnDiningPreference.setText(ShoppingCart.getInstance().getDiningPreference().getStringResourceId());

                // In this path any preference other than DINE_IN gets the to-go background.
                if (ShoppingCart.getInstance().getDiningPreference() == DiningPreference.DINE_IN) {
                    btnDiningPreference.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_dine_in));
                } else {
                    btnDiningPreference.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_to_go));
                }
            }
        } else {
            btnDiningPreference.setVisibility(View.GONE);
            ibtnDiningPreference.setVisibility(View.GONE);
        }

        if (menu.isOrderNoteEnabled()) {
            btnOrderNote.setVisibility(View.VISIBLE);
        } else {
            btnOrderNote.setVisibility(View.GONE);
        }

        // The category views are rebuilt in place and the selection is reset to the first entry,
        // matching the first page shown in the grid below.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            flattenCategories.clear();
            flattenCategories.addAll(flattenCategoryList(menu.getCategories()));

            flattenCategoryAdapter.setSelectedIndex(0);
            flattenCategoryAdapter.notifyDataSetChanged();
        } else {
            categories.clear();
            categories.addAll(menu.getCategories());

            categoriesAdapter.setSelectedIndex(0);
            categoriesAdapter.notifyDataSetChanged();
        }

        // The product adapter is replaced only when the image flag no longer matches its current
        // type. Both adapters share the same displayProducts list.
        if (menu.isProductImageEnabled() && productsAdapter instanceof ProductAdapter) {
            productsAdapter = new ProductImageAdapter(this, displayProducts, this);
            productsView.setAdapter((ProductImageAdapter)productsAdapter);
        } else if (!menu.isProductImageEnabled() && productsAdapter instanceof ProductImageAdapter) {
            productsAdapter = new ProductAdapter(this, R.layout.item_display_product, displayProducts, this);
            productsView.setAdapter((ProductAdapter)productsAdapter);
        }

        displayProducts.clear();
        // Starts on the first page of the first category.
        displayProducts.addAll(menu.getCategories().get(0).getPages().get(0).getDisplayProducts());
        productsAdapter.notifyDataSetChanged();

        // The menu item exists only after onCreateOptionsMenu. Until then the cashless visibility
        // is left to it.
        if (rfidLookupMenuItem != null) {
            if (!menu.getTenderTypes().isCashlessEnabled()) {
                rfidLookupMenuItem.setVisible(false);
            } else {
                rfidLookupMenuItem.setVisible(true);
            }
        }
    }

    private ArrayList<FlattenCategory> flattenCategoryList(List<Category> categories) {
        // Turns categories into one strip entry per page. Example: category A with 3 pages gives 3
        // entries, all with displayPage true and only the first with displayCategory true.
        // Category B with 1 page gives one entry with displayCategory true and displayPage false.
        // A category with no pages takes the single-page branch and fails at get(0).
        ArrayList<FlattenCategory> flattenCategories = new ArrayList<>();

        for(Category category : categories) {
            if (category.getPages().size() > 1) {
                boolean displayCategory = true;

                for(Page page : category.getPages()) {
                    FlattenCategory categoryPage = new FlattenCategory();
                    categoryPage.setCategory(category);
                    categoryPage.setDisplayCategory(displayCategory);
                    categoryPage.setPage(page);
                    categoryPage.setDisplayPage(true);
                    flattenCategories.add(categoryPage);
                    displayCategory = false;
                }
            } else {
                FlattenCategory categoryPage = new FlattenCategory();
                categoryPage.setCategory(category);
                categoryPage.setPage(category.getPages().get(0));
                categoryPage.setDisplayCategory(true);
                categoryPage.setDisplayPage(false);
                flattenCategories.add(categoryPage);
            }
        }

        return flattenCategories;
    }

    public void syncMenu() {
        // Fetches the menu from the server and, on success, saves it and rebuilds the cart. It
        // holds processing, stops the idle timer and clears the cart first. processing stays set
        // until the user acknowledges the result dialog, whichever outcome occurs.
        processing = true;
        inactivityHandler.removeCallbacks(inactivityCallback);
        onClearClick();
        final ProgressDialog dialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_progress_synchronizing_menu));

        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long locationGroupId = sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0);
        long locationId = sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_ID", 0);

        // Locale.US keeps the digits ASCII. Example: company 7, menu 12, location group 3,
        // location 5 and user 9 give
        // "/api/v5/companies/7/menus/12?locationGroupId=3&locationId=5&userId=9". Missing
        // preferences are sent as 0.
        String url = String.format(Locale.US, "/api/v5/companies/%d/menus/%d?locationGroupId=%d&locationId=%d&userId=%s",
                sharedPref.getLong("com.garbevia.bestring.pref.COMPANY_ID", 0),
                ShoppingCart.getInstance().getMenu().getId(),
                locationGroupId,
                locationId,
                String.valueOf(sharedPref.getLong("com.garbevia.bestring.pref.USER_ID", 0)));

        Response.Listener<MenuSyncResponse> listener =
                response -> {
                    EmvSwipeReader.isWisePOSE();

                    // OK saves the data and reloads the cart. UP_TO_DATE and any other code only
                    // dismiss the progress dialog and show a message.
                    if (response.code == FCSResponse.Code.OK) {
                        LocationGroupDao locationGroupDao = new LocationGroupDao(this);
                        // The location group is saved before the checks, and everything below is
                        // saved even when a warning is raised.
                        locationGroupDao.save(response.content.getLocationGroup());

                        // Warnings follow a fixed priority: an inactive group, then an invalid
                        // user, then an invalid location, then a missing pair for this menu and
                        // location, then an archived menu. The icon is hidden only when none
                        // apply.
                        if (!response.content.getLocationGroup().isActive()) {
                            warningMessage = getString(R.string.msg_error_inactive_location_group);
                            warningMenuItem.setVisible(true);
                        } else if (!response.content.isValidUser()) {
                            warningMessage = getString(R.string.msg_error_invalid_user);
                            warningMenuItem.setVisible(true);
                        } else if (!response.content.isValidLocation()) {
                            warningMessage = getString(R.string.msg_error_invalid_location);
                            warningMenuItem.setVisible(true);
                        } else {
                            boolean locationAndMenuPairFound = false;

                            // The pair counts as found only when one options entry has both this
                            // cart's menu id and the stored location id.
                            for(MenuLocationOptions menuLocationOptions : response.content.getMenuLocationOptions()) {
                                if (menuLocationOptions.getMenuId() == ShoppingCart.getInstance().getMenu().getId() &&
                                        menuLocationOptions.getLocationId() == locationId) {
                                    locationAndMenuPairFound = true;
                                    break;
                                }
                            }

                            if (!locationAndMenuPairFound) {
                                warningMessage = getString(R.string.msg_error_invalid_location);
                                warningMenuItem.setVisible(true);
                            } else if (response.content.getMenu().isArchived()) {
                                warningMessage = getString(R.string.dlg_error_menu_archived);
                                warningMenuItem.setVisible(true);
                            } else {
                                warningMenuItem.setVisible(false);
                            }
                        }

                        SharedPreferences.Editor editor = sharedPref.edit();
                        // Stores the group's reverse-UID flag and drops the saved EMV and
                        // order-sending setup values.
                        editor.putBoolean("com.garbevia.bestring.pref.REVERSE_UID_ENABLED", response.content.getLocationGroup().isReverseUIDEnabled())
                            .remove("com.garbevia.bestring.pref.EMV_SETUP")
                                .remove("com.garbevia.bestring.pref.ORDER_SENDING_SETUP");

                        editor.apply();

                        MenuDao menuDao = new MenuDao(this);
                        menuDao.save(response.content.getMenu());

                        List<TenderTypeOptions> tenderTypeOptionsList = new ArrayList<>();
                        // Each tender-types record is given its menu and location ids before
                        // saving, so reloadMenuInShoppingCart can find it by example with those
                        // two ids.
                        for(MenuLocationOptions menuLocationOptions : response.content.getMenuLocationOptions()) {
                            menuLocationOptions.getTenderTypes().setMenuId(menuLocationOptions.getMenuId());
                            menuLocationOptions.getTenderTypes().setLocationId(menuLocationOptions.getLocationId());
                            tenderTypeOptionsList.add(menuLocationOptions.getTenderTypes());
                        }

                        TenderTypeOptionsDao tenderTypeOptionsDao = new TenderTypeOptionsDao(this, FetchType.EAGER);
                        tenderTypeOptionsDao.saveList(tenderTypeOptionsList);

                        reloadMenuInShoppingCart();

                        SharedPreferences.Editor timestampEditor = sharedPref.edit();
                        timestampEditor.putString("com.garbevia.bestring.pref.TIMESTAMP", response.timestamp);
                        // Stores the server timestamp and resets the order counter to 1.
                        timestampEditor.putLong("com.garbevia.bestring.pref.ORDER_COUNTER", 1).apply();

                        dialog.dismiss();
                        // Only acknowledging success releases processing and hides the
                        // sync-required item.
                        DialogHelper.showOKAlert(this, R.string.dlg_msg_sync_menu_success, R.string.dlg_title_sync_menu_success,
                                (dialog1, which) -> {
                                    processing = false;
                                    forceMenuSyncMenuItem.setVisible(false);
                                });
                    } else if (response.code == FCSResponse.Code.UP_TO_DATE) {
                        dialog.dismiss();
                        // The message names the menu currently held in the static field.
                        DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_up_to_date, menu.getName()), R.string.dlg_title_up_to_date,
                                (dialog12, which) -> {
                                    processing = false;
                                });
                    } else {
                        Log.e(TAG, "Server message: " + response.message);
                        dialog.dismiss();
                        DialogHelper.showOKAlert(this, R.string.dlg_msg_sync_menu_failed, R.string.dlg_title_sync_menu_failed,
                                (dialog13, which) -> {
                                    processing = false;
                                });
                    }
                };

        // Network or parsing failures land here. They also release processing only when the error
        // dialog is acknowledged.
        Response.ErrorListener errorListener = error -> {
            Log.e(TAG, error.toString());
            dialog.dismiss();
            DialogHelper.showVolleyError(this, R.string.dialog_error_title, error, (dialog14, which) -> {
                processing = false;
            });
        };

        // A GET request whose body is parsed with Gson into MenuSyncResponse and delivered to the
        // listener above.
        VolleyManager.executeNewGsonRequest(Request.Method.GET, url, MenuSyncResponse.class, listener, errorListener);
    }

    private void reloadMenuInShoppingCart() {
        // Rebuilds the cart from the freshly saved database rows, following the fresh-load path of
        // buildScreen. The menu id is read from the cart after clear(), so this depends on clear()
        // leaving the cart's menu in place.
        ShoppingCart.getInstance().clear();

        MenuDao menuDao = new MenuDao(this, FetchType.EAGER);
        Menu menuExample = new Menu();

        long menuId = ShoppingCart.getInstance().getMenu().getId();

        menuExample.setId(menuId);
        Menu menu = menuDao.findOneByExample(menuExample);

        SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long locationId = preferences.getLong("com.garbevia.bestring.pref.LOCATION_ID", 0);

        TenderTypeOptionsDao tenderTypeOptionsDao = new TenderTypeOptionsDao(this, FetchType.EAGER);
        TenderTypeOptions filterOptions = new TenderTypeOptions();
        filterOptions.setLocationId(locationId);
        filterOptions.setMenuId(menuId);

        TenderTypeOptions selectedOptions = tenderTypeOptionsDao.findOneByExample(filterOptions);

        // The location and tender options are attached to the reloaded menu before the cart is
        // initialized with it.
        menu.setLocationId(locationId);
        menu.setTenderTypes(selectedOptions);

        LocationGroupDao locationGroupDao = new LocationGroupDao(this);
        LocationGroup filterLocationGroup = new LocationGroup();
        filterLocationGroup.setId(preferences.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
        LocationGroup locationGroup = locationGroupDao.findOneByExample(filterLocationGroup);

        CustomFeeDao customFeeDao = new CustomFeeDao(this);
        CustomFee filterCustomFee = new CustomFee();
        filterCustomFee.setLocationGroupId(locationGroup.getId());
        filterCustomFee.setEnabled(true);
        filterCustomFee.setDeleted(false);

        List<CustomFee> nonDeletedCustomFeeList = customFeeDao.findByExample(filterCustomFee);
        List<CustomFee> activeCustomFeeList = new ArrayList<>();

        if (nonDeletedCustomFeeList != null && nonDeletedCustomFeeList.size() > 0) {
            CustomFeeSettingsDao customFeeSettingsDao = new CustomFeeSettingsDao(this);
            Map<Long, CustomFeeSettings> customFeeSettingsMap =
                    customFeeSettingsDao.getCustomFeeSettingsByMenuLocationAsMap(locationId, menu.getId());

            // Same fee rule as in buildScreen: a fee is kept unless its settings exist and are
            // disabled.
            for (CustomFee customFee : nonDeletedCustomFeeList) {
                CustomFeeSettings settings = customFeeSettingsMap.get(customFee.getId());

                if (settings == null || settings.isEnabled()) {
                    activeCustomFeeList.add(customFee);
                }
                //If settings are found and are disabled, do not add the custom fee to the list.
            }
        }

        ShoppingCart.getInstance().initialize(menu, activeCustomFeeList);
        ShoppingCart.getInstance().setFixedTipEnabled(locationGroup.isFixedTipEnabled());
        ShoppingCart.getInstance().setFixedTipPercentage(locationGroup.getFixedTipPercentage());

        // The title comes from the menu's own sending type, where onResume and onCreateOptionsMenu
        // use the local one.
        OrderSendingType sendingType = menu.getOrderSendingType();
        if (sendingType == OrderSendingType.REAL_TIME) {
            sendingTypeMenuItem.setTitle(R.string.action_real_time);
        } else if (sendingType == OrderSendingType.BATCH) {
            sendingTypeMenuItem.setTitle(R.string.action_batch);
        } else {
            sendingTypeMenuItem.setTitle(R.string.action_auto);
        }

        // Registers the cloud tab receiver only if none is registered yet. onPause unregisters it.
        if (menu.isTabEnabled() && menu.isCloudTabEnabled() && tabCountListener == null) {
            tabCountListener = getTabCountReceiver();
            registerReceiver(tabCountListener, new IntentFilter("com.garbevia.bestring.broadcast.CLOUD_TABS_COUNT"));
        }

        if (menu.isStandaloneEnabled()) {
            standaloneMenuItem.setVisible(true);
        } else {
            standaloneMenuItem.setVisible(false);
        }

        // Finally refreshes the screen, which also stores the reloaded menu in the static field.
        updateMenuData();
    }

    private BroadcastReceiver getTabCountReceiver() {
        // Recomputes the tab count on each cloud-tab broadcast. Local tabs count only when tabs
        // are enabled, and cloud tabs for the stored location group are always added. It does
        // nothing once the button or the menu is null.
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (btnTab != null && menu != null) {
                    long numberOfTabs = 0;

                    if (menu.isTabEnabled()) {
                        TabDao tabDao = new TabDao(context);
                        numberOfTabs = tabDao.getTabsCount(menu.getId(), menu.getLocationId());
                    }

                    CloudTabDao cloudTabDao = new CloudTabDao(context);
                    SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                    numberOfTabs += cloudTabDao.getTabsCount(menu.getId(), preferences.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
                    btnTab.setText(getString(R.string.btn_tabs_amount, numberOfTabs));
                }
            }
        };
    }
    
    private BroadcastReceiver getForceMenuSyncReceiver() {
        // Shows the sync-required item when a force-sync broadcast arrives. Before
        // onCreateOptionsMenu has run, the broadcast is ignored.
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (forceMenuSyncMenuItem != null) {
                    forceMenuSyncMenuItem.setVisible(true);
                }
            }
        };
    }
}
