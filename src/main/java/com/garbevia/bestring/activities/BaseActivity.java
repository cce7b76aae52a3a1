/*
 * Base for the app's screens: it builds a shared toolbar and keeps its status indicators current,
 * while each subclass supplies its layout, menu and screen setup. onCreate sets window flags,
 * orientation, the toolbar and a location listener shared by the whole process. onResume refreshes
 * the indicators, registers the broadcast receivers and starts the background services, and
 * onPause unregisters those receivers again. Static fields hold server statuses, battery, location
 * and Wi-Fi details across activity instances so other classes can read them. App-version
 * broadcasts can open an update-required dialog or start a reader firmware update, and a verified
 * asset id is turned into a stored tablet id by a server lookup.
 */
package com.garbevia.bestring.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.BatchedLogDao;
import com.garbevia.bestring.daos.BatchedOrderDao;
import com.garbevia.bestring.daos.utils.Accelerometer;
import com.garbevia.bestring.dialogs.BatchesInfoDialog;
import com.garbevia.bestring.dialogs.EnterTokenForAssetIdResetDialog;
import com.garbevia.bestring.dialogs.HeartbeatInfoDialog;
import com.garbevia.bestring.dialogs.LoginInformationDialog;
import com.garbevia.bestring.dialogs.RFIDStatusDialog;
import com.garbevia.bestring.dialogs.UpdateRequiredDialog;
import com.garbevia.bestring.dialogs.VerifyAssetIdDialog;
import com.garbevia.bestring.dialogs.WalkerStatusDialog;
import com.garbevia.bestring.enums.LogType;
import com.garbevia.bestring.enums.ServerStatus;
import com.garbevia.bestring.models.BatchedLog;
import com.garbevia.bestring.models.TabletStatusReport;
import com.garbevia.bestring.services.BatchedLogUploadService;
import com.garbevia.bestring.services.BatchedOrderUploadService;
import com.garbevia.bestring.services.CashlessTagListService;
import com.garbevia.bestring.services.CreditCardInfoService;
import com.garbevia.bestring.services.HeartbeatService;
import com.garbevia.bestring.services.TabletStatusReportService;
import com.garbevia.bestring.services.VoidedOrderUploadService;
import com.garbevia.bestring.utils.AssetIdUtils;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.DownloadUtils;
import com.garbevia.bestring.utils.NetworkUtils;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.TabletResponse;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.EmvSwipeReader;
import com.garbevia.tools.devices.impl.RFIDPeripheral;
import com.garbevia.tools.listeners.FirmwareUpdateListener;
import com.google.gson.Gson;

import java.io.IOException;

import org.keyczar.exceptions.KeyczarException;

/**
 * Implements VerifyAssetIdDialogListener so a verified asset id arrives in
 * onManualAssetIdVerified, and FirmwareUpdateListener so the firmware callbacks at the end can
 * clear blockFirmwareUpdate.
 */
public abstract class BaseActivity extends AppCompatActivity implements
        VerifyAssetIdDialog.VerifyAssetIdDialogListener, FirmwareUpdateListener
{
    private static final String TAG = BaseActivity.class.getCanonicalName();

    /**
     * Battery level at which the device will stop being kept awake.
     */
    private static final int MINIMUM_BATTERY_LVL_FOR_WAKE_LOCK = 10;

    // Some info needs to be kept between activities' onCreate calls rather than being re-constructed.
    private static ServerStatus orderHandlerStatus;
    /**
     * updateWifiIcon shows the full Wi-Fi icon only when all three server statuses equal
     * ServerStatus.UP. A status that has never been set is null, which counts as not up.
     */
    private static ServerStatus posServicesStatus;
    private static ServerStatus cashlessServerStatus;
    /**
     * Written and read only through the static accessors. updateWifiIcon does not read it and
     * queries ConnectivityManager instead.
     */
    private static boolean internetConnected;
    /**
     * Boxed, so getPowerConnected returns null until the battery receiver has handled a broadcast
     * while the battery view existed.
     */
    private static Boolean powerConnected;
    /**
     * Null until the battery receiver first runs. onCreate treats null as enough charge to keep
     * the screen on.
     */
    private static Integer batteryLevel;
    /**
     * Both stay null until the GPS listener receives its first fix, or for good if the location
     * request failed.
     */
    private static Double longitude, latitude;
    /**
     * Static, so only the first activity created in the process registers it. Every later onCreate
     * sees it non-null and skips the location request.
     */
    private static LocationListener listener;
    private static String wifiSSID;
    private static Integer wifiChannel;
    /**
     * Set by onFirmwareUpdateCancel. Nothing in this class resets it, so after one cancel
     * appUpdateListener starts no more firmware updates in this process.
     */
    public static boolean userBlockedWalkerUpdate;

    // Firmware upgrade variables
    protected String walkerFirmwareVersionToHave;
    /**
     * blockAPKUpdate is set in onCreate for portrait-only builds and stops both the
     * update-required dialog and firmware updates. blockFirmwareUpdate stays true while a firmware
     * update runs, so repeated broadcasts do not start a second one.
     */
    protected boolean blockAPKUpdate, blockFirmwareUpdate;

    /**
     * Bound in onCreate before buildScreen, so subclasses can fill them in while building their
     * screen.
     */
    protected TextView screenTitle, screenSubtitle;

    /**
     * Null until onCreateOptionsMenu runs, which is why onResume and batchCountListener check it
     * first.
     */
    private TextView batchedOrdersTextView;
    /**
     * All three stay null until the menu is inflated. assetIdMenu is used without a check in the
     * tablet-id success path.
     */
    private MenuItem wifiMenuItem, assetIdMenu, savingToDBMenuItem;
    private ImageView batteryImageView;
    /**
     * Sticky ACTION_BATTERY_CHANGED intent returned by registerReceiver in onResume.
     * onCreateOptionsMenu uses it to draw the first battery state before any broadcast arrives.
     */
    private Intent batteryStatusIntent;
    /**
     * The battery, walker and RFID receivers are built afresh on each resume and set to null on
     * pause. The other two receivers are final fields.
     */
    private BroadcastReceiver batteryStatusReceiver, walkerReceiver, rfidReaderReceiver;
    private MenuItem walkerMenuItem, rfidReaderMenuItem;
    private TextView batteryPercentageTextView;
    private MenuItem appUpdateMenuItem;

    /**
     * Non-null only on Android R and later when the build is not portrait-only.
     */
    private Accelerometer accelerometer;

    public static ServerStatus getOrderHandlerStatus() {
        return orderHandlerStatus;
    }
    public static void setOrderHandlerStatus(ServerStatus status) {
        BaseActivity.orderHandlerStatus = status;
    }
    public static ServerStatus getPosServicesStatus() {
        return posServicesStatus;
    }
    public static void setPosServicesStatus(ServerStatus status) {
        BaseActivity.posServicesStatus = status;
    }
    public static ServerStatus getCashlessServerStatus() {
        return cashlessServerStatus;
    }
    public static void setCashlessServerStatus(ServerStatus status) {
        BaseActivity.cashlessServerStatus = status;
    }
    public static boolean isInternetConnected() {
        return internetConnected;
    }
    public static void setInternetConnected(boolean connected) {
        BaseActivity.internetConnected = connected;
    }
    public static Boolean getPowerConnected() {
        return powerConnected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before the toolbar lookups below, which read views from this
        // layout.
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        int lockFlag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Example: on first launch batteryLevel is null, so the screen is kept on. If the last
        // reading was exactly 10, then 10 > 10 is false and only FLAG_FULLSCREEN is added.
        if (batteryLevel == null || batteryLevel > MINIMUM_BATTERY_LVL_FOR_WAKE_LOCK)
            // If battery level is above 10%, keep device awake, otherwise, device not kept awake.
            lockFlag |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().addFlags(lockFlag);

        // portrait_only is a boolean resource, so the orientation behaviour is fixed per build
        // rather than chosen at run time.
        if(getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Block APK updates when the orientation is forced to portrait.
            blockAPKUpdate = true;
        } else {
            // Below Android R the system picks the landscape side from the sensor. From R on, the
            // accelerometer listener below sets it directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                // Pick the landscape side from the accelerometer readings.
                accelerometer = new Accelerometer(this);
                accelerometer.setListener((x, y, z) -> {
                    // Readings of x between -2 and 0 change nothing. For example, x = -1 keeps the
                    // current side, so a device lying almost flat does not flip back and forth.
                    if (x > 0)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    else if (x < -2)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                });
            }
        }

        // Every layout from getLayoutId must contain R.id.toolbar with the app icon, title and
        // subtitle children, because the results are used without null checks.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView toolbarIcon = toolbar.findViewById(R.id.toolbar_app_icon);
        // The app icon opens the login information dialog only on portrait-only builds, and only
        // on the listed screen classes.
        if(getResources().getBoolean(R.bool.portrait_only) &&
                (this instanceof LocationGroupListActivity || this instanceof UserLoginActivity ||
                        this instanceof LocationListActivity || this instanceof MenuListActivity ||
                        this instanceof MenuActivity || this instanceof ShoppingCartActivity ||
                        this instanceof TabsHomeActivity || this instanceof CashlessTagLookupActivity ||
                        this instanceof SettingsActivity || this instanceof PrinterSetupActivity)) {
            toolbarIcon.setOnClickListener(v ->
                    LoginInformationDialog.newInstance().show(getFragmentManager(), "LoginInformationDialog"));
        }
        screenTitle = toolbar.findViewById(R.id.toolbar_title);
        screenSubtitle = toolbar.findViewById(R.id.toolbar_subtitle);
        // getSupportActionBar may return null, so the display options are applied only when it
        // exists.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
        }

        // Runs after the toolbar and title views are bound, so subclasses can use screenTitle and
        // screenSubtitle.
        buildScreen();

        // The null check means this runs only until the first activity has created the listener.
        if(listener == null) {
            // Only location changes are handled. Status and provider callbacks are left empty.
            listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // requestLocationUpdates throws without location permission. The exception is
            // swallowed so the screen still opens, and longitude and latitude stay null. Updates
            // are asked for at most every 5000 ms and after at least 10 m of movement.
            try {
                LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        5000, 10, listener);
            } catch (Exception ignored) {}
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The count is re-read here because batchCountListener is unregistered while paused and
        // misses changes in that time.
        if (batchedOrdersTextView != null) {
            BatchedOrderDao dao = new BatchedOrderDao(this);
            long numOfOrders = dao.getBatchedOrdersCount();
            if (numOfOrders == 0) {
                batchedOrdersTextView.setVisibility(View.INVISIBLE);
            }
            else {
                batchedOrdersTextView.setText(String.valueOf(numOfOrders));
                batchedOrdersTextView.setVisibility(View.VISIBLE);
            }
        }
        // batchCountListener, appUpdateListener, dbInUseReceiver and wiFiStatusReceiver are
        // unregistered unconditionally in onPause, so they must be registered on every resume.
        registerReceiver(batchCountListener,
                new IntentFilter("com.garbevia.bestring.broadcast.BATCHED_COUNT_CHANGED"));

        registerReceiver(appUpdateListener, new IntentFilter("com.garbevia.bestring.broadcast.APP_VERSION_CODE_RECEIVED"));
        // Refreshed here for the same reason: dbInUseReceiver heard nothing while the activity was
        // paused.
        if (savingToDBMenuItem != null) {
            savingToDBMenuItem.setVisible(CreditCardInfoService.isSavingToDB() ||
                    CashlessTagListService.isSavingToDB());
        }
        registerReceiver(dbInUseReceiver,
                new IntentFilter("com.garbevia.bestring.broadcast.BD_USAGE_CHANGE"));

        // One receiver handles both connectivity changes and heartbeat broadcasts.
        // wiFiStatusReceiver decides which of them also restarts the heartbeat service.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.garbevia.bestring.broadcast.BROADCAST_HEARTBEAT");
        registerReceiver(wiFiStatusReceiver, filter);
        // Has an effect only once the menu exists. Before that wifiMenuItem is null and the method
        // does nothing.
        updateWifiIcon();

        // Get initial Battery status.
        batteryStatusReceiver = getBatteryStatusReceiver();
        // Because ACTION_BATTERY_CHANGED is sticky, registerReceiver returns the current battery
        // state at once, and onCreateOptionsMenu reads it.
        batteryStatusIntent = registerReceiver(batteryStatusReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Reader icons are refreshed on resume because the matching receivers were unregistered
        // during the pause.
        if (walkerMenuItem != null) {
            if (EmvSwipeReader.isConnected()) {
                walkerMenuItem.setIcon(R.drawable.ic_cc_reader_connected);
            }
            else {
                walkerMenuItem.setIcon(R.drawable.ic_cc_reader_disconnected);
            }
        }
        walkerReceiver = getWalkerReceiver();
        registerReceiver(walkerReceiver, new IntentFilter("com.garbevia.tools.device.WALKER_CHANGED_STATUS"));

        if (rfidReaderMenuItem != null) {
            // The RFID indicator is hidden on portrait-only builds, the same rule
            // onCreateOptionsMenu applies.
            if(getResources().getBoolean(R.bool.portrait_only)) {
                rfidReaderMenuItem.setVisible(false);
            }
            else {
                rfidReaderMenuItem.setVisible(true);
                if (RFIDPeripheral.isConnected()) {
                    rfidReaderMenuItem.setIcon(R.drawable.ic_rfid_reader_connected);
                }
                else {
                    rfidReaderMenuItem.setIcon(R.drawable.ic_rfid_reader_disconnected);
                }
            }
        }
        rfidReaderReceiver = getRFIDReaderReceiver();
        registerReceiver(rfidReaderReceiver, new IntentFilter(
                "com.garbevia.tools.device.RFID_READER_CHANGED_STATUS"));

        // The services are started on every resume. Calling startService on a service that is
        // already running only delivers another start command to it.
        startService(new Intent(this, BatchedOrderUploadService.class));
        startService(new Intent(this, VoidedOrderUploadService.class));
        startService(new Intent(this, HeartbeatService.class));
        startService(new Intent(this, TabletStatusReportService.class));
        startService(new Intent(this, BatchedLogUploadService.class));
        startService(new Intent(this, CreditCardInfoService.class));
        // Paired with unregister in onPause, so orientation sensing runs only while the activity
        // is in the foreground.
        if (accelerometer != null)
            accelerometer.register();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(batchCountListener);
        unregisterReceiver(appUpdateListener);
        unregisterReceiver(wiFiStatusReceiver);
        unregisterReceiver(dbInUseReceiver);

        // The three nullable receivers are set to null after unregistering so each is unregistered
        // only once. onResume builds new ones.
        if (batteryStatusReceiver != null) {
            unregisterReceiver(batteryStatusReceiver);
            batteryStatusReceiver = null;
        }

        if (walkerReceiver != null) {
            unregisterReceiver(walkerReceiver);
            walkerReceiver = null;
        }

        if (rfidReaderReceiver != null) {
            unregisterReceiver(rfidReaderReceiver);
            rfidReaderReceiver = null;
        }
        if (accelerometer != null)
            accelerometer.unregister();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu from getActionBarMenuId must contain every item looked up below. Only the
        // database-in-use item is null-checked.
        getMenuInflater().inflate(getActionBarMenuId(), menu);

        appUpdateMenuItem = menu.findItem(R.id.action_update_app);

        wifiMenuItem = menu.findItem(R.id.action_wifi);
        // Called again here because, when onResume ran before the menu existed, its call did
        // nothing.
        updateWifiIcon();

        MenuItem batchedOrderItem = menu.findItem(R.id.action_batched_orders);
        // The badge lives in the item's action view. Tapping that view opens the batches dialog,
        // since a custom action view does not reach onOptionsItemSelected.
        View ordersImageView = batchedOrderItem.getActionView();
        batchedOrdersTextView = ordersImageView.findViewById(R.id.batched_orders_count);
        BatchedOrderDao dao = new BatchedOrderDao(this);
        long numOfOrders = dao.getBatchedOrdersCount();
        if (numOfOrders == 0) {
            batchedOrdersTextView.setVisibility(View.INVISIBLE);
        }
        else {
            batchedOrdersTextView.setText(String.valueOf(numOfOrders));
            batchedOrdersTextView.setVisibility(View.VISIBLE);
        }
        ordersImageView.setOnClickListener(v -> BatchesInfoDialog.newInstance()
                .show(getFragmentManager(), "BatchesInfoDialog"));

        EmvSwipeReader.isWisePOSE();
        // The stored asset id becomes the menu item title, with "N/A" until one is saved.
        // getTabletIdFromAssetId later replaces it.
        SharedPreferences prefs = getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        assetIdMenu = menu.findItem(R.id.action_asset_id);
        assetIdMenu.setTitle(prefs.getString("com.garbevia.bestring.pref.ASSET_ID", "N/A"));

        savingToDBMenuItem = menu.findItem(R.id.action_database_in_use);
        if (savingToDBMenuItem != null) {
            savingToDBMenuItem.setVisible(
                    CashlessTagListService.isSavingToDB() ||
                            CreditCardInfoService.isSavingToDB()
            );
        }

        MenuItem batteryMenu = menu.findItem(R.id.action_battery);
        View batteryImageView = batteryMenu.getActionView();
        batteryPercentageTextView = batteryImageView.findViewById(R.id.battery_percentage);
        this.batteryImageView = batteryImageView.findViewById(R.id.battery);
        // Initial battery status, later updates come from the battery status receiver.
        if (batteryStatusIntent != null) {
            int status = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status ==
                    BatteryManager.BATTERY_STATUS_FULL;
            if (isCharging) {
                this.batteryImageView.setBackgroundResource(R.drawable.ic_battery_charging);
            }
            else {
                this.batteryImageView.setBackgroundResource(R.drawable.ic_battery);
            }

            int level = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Example: level 45 with scale 100 gives 4500 / 100 = 45. Level 180 with scale 200
            // gives 18000 / 200 = 90.
            int percentage = (level * 100) / scale;
            batteryPercentageTextView.setText(getString(R.string.percentage_amount, percentage));
        }

        walkerMenuItem = menu.findItem(R.id.action_walker_status);
        if (EmvSwipeReader.isConnected()) {
            walkerMenuItem.setIcon(R.drawable.ic_cc_reader_connected);
        }
        else {
            walkerMenuItem.setIcon(R.drawable.ic_cc_reader_disconnected);
        }

        rfidReaderMenuItem = menu.findItem(R.id.action_rfid_reader_status);
        if(getResources().getBoolean(R.bool.portrait_only)) {
            rfidReaderMenuItem.setVisible(false);
        }
        else {
            rfidReaderMenuItem.setVisible(true);
            if (RFIDPeripheral.isConnected()) {
                rfidReaderMenuItem.setIcon(R.drawable.ic_rfid_reader_connected);
            }
            else {
                rfidReaderMenuItem.setIcon(R.drawable.ic_rfid_reader_disconnected);
            }
        }

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_update_app) {
            // From Android M on, storage permission must be granted at run time before the update
            // check. Request code 1 comes back in onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] {
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            } else {
                DownloadUtils.checkAppStatus(this);
            }
            // Only the update item reports the event as handled here. Every other item also falls
            // through to the superclass.
            return true;
        }
        else if (item.getItemId() == R.id.action_wifi) {
            HeartbeatInfoDialog.newInstance().show(getFragmentManager(), "HeartbeatInfoDialog");
        }
        else if (item.getItemId() == R.id.action_asset_id) {
            // The user first confirms an asset-id change, and only then is the token dialog shown.
            DialogHelper.showOKCancelAlert(this, R.string.dlg_msg_change_asset_id_confirmation, R.string.dlg_title_asset_id,
                    (dialog, which) ->
                            EnterTokenForAssetIdResetDialog.newInstance().show(getFragmentManager(), "EnterTokenForAssetIdResetDialog"));
        }
        else if (item.getItemId() == R.id.action_walker_status) {
            WalkerStatusDialog.newInstance().show(getFragmentManager(), "WalkerStatusDialog");
        }
        else if (item.getItemId() == R.id.action_rfid_reader_status) {
            RFIDStatusDialog.newInstance().show(getFragmentManager(), "RFIDStatusDialog");
        }
        else if (item.getItemId() == R.id.action_back) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request reports empty arrays; there is no answer to act on.
        if (permissions.length == 0 || grantResults.length == 0)
            return;

        // Only the first permission and result are inspected. A true rationale means the user
        // denied the request but may still be asked, so the dialog offers to request it again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            DialogHelper.showAlertDialog(this, getString(R.string.dlg_msg_storage_permission_needed),
                    R.string.dlg_title_storage_permission_needed,
                    (dialog, which) -> ActivityCompat.requestPermissions(this, new String[] {
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1),
                    R.string.btn_update_permissions,
                    null, 0);
        } else if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            DialogHelper.showAlertDialog(this, getString(R.string.dlg_msg_storage_permission_denied),
                    R.string.dlg_title_storage_permission_denied,
                    (dialog, which) -> {
                        // Open app settings
                        Intent intent = new Intent();
                        intent.setAction( Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    },
                    R.string.btn_open_settings,
                    null, 0);
        } else
            DownloadUtils.checkAppStatus(this);
    }

    @Override
    public void onManualAssetIdVerified(String assetId) {
        // The asset id typed in the dialog goes straight to the server lookup, which stores it
        // only if a valid tablet id comes back.
        getTabletIdFromAssetId(assetId);
    }

    public static Integer getBatteryLevel() {
        return batteryLevel;
    }
    public static Double getLongitude() {
        return longitude;
    }
    public static Double getLatitude() {
        return latitude;
    }
    public static String getWifiSSID() {
        return wifiSSID;
    }
    public static void setWifiSSID(String ssid) {
        BaseActivity.wifiSSID = ssid;
    }
    public static Integer getWifiChannel() {
        return wifiChannel;
    }
    public static void setWifiChannel(Integer channel) {
        BaseActivity.wifiChannel = channel;
    }

    /**
     * @return The menu Id of the options menu.
     */
    protected abstract int getActionBarMenuId();

    /**
     * @return The main layout each Activity uses.
     */
    protected abstract int getLayoutId();

    /**
     * Builds each activity specific button listeners, data structures and initialize Views using
     * the layout already inflated.
     */
    protected abstract void buildScreen();

    /**
     * Updates the WiFi icon in the action bar.
     */
    private void updateWifiIcon() {
        // Picks one of three icons. Off means there is no ConnectivityManager or no active
        // network. On means connected and all three servers UP. On-without-internet means
        // connected with any server not UP, for example when cashlessServerStatus is DOWN.
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (wifiMenuItem != null) {
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnectedOrConnecting();
                if (isConnected) {
                    if (orderHandlerStatus == ServerStatus.UP &&
                            posServicesStatus == ServerStatus.UP &&
                            cashlessServerStatus == ServerStatus.UP) {
                        wifiMenuItem.setIcon(R.drawable.ic_action_wifi_on);
                    }
                    else {
                        wifiMenuItem.setIcon(R.drawable.ic_action_wifi_on_no_internet);
                    }
                }
                else {
                    wifiMenuItem.setIcon(R.drawable.ic_action_wifi_off);
                }
            }
            else {
                wifiMenuItem.setIcon(R.drawable.ic_action_wifi_off);
            }
        }
    }

    /**
     * Shows a progress dialog, asks the server for the tablet matching the asset id, and on
     * success stores both ids. All four result paths dismiss the progress dialog.
     */
    private void getTabletIdFromAssetId(final String assetId) {
        // Show progress while the tablet ID is being fetched
        final ProgressDialog dlg = DialogHelper.showProgressDialog(this, "");
        // Now get the tablet ID from the server
        VolleyManager.executeNewGsonRequest(Request.Method.GET,
                NetworkUtils.getGetTabletApiPath(this, "", assetId),
                TabletResponse.class,
                response -> {
                    // Success needs an OK code, a content object and a positive id. A response
                    // with id 0 goes to the error alert along with the server's message.
                    if (response.code == FCSResponse.Code.OK && response.content != null &&
                            response.content.getId() > 0) {
                        // Now we got the tablet ID, store the asset ID locally so we
                        // don't try to get the tablet ID again
                        try {
                            // The asset id is stored through AssetIdUtils first. If that throws,
                            // the catch below runs and neither preference is written.
                            AssetIdUtils.storeAssetId(BaseActivity.this, assetId);
                            // Now store the ID in the application preferences
                            SharedPreferences.Editor editor = getSharedPreferences(
                                    "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).edit();
                            editor.putLong("com.garbevia.bestring.pref.TABLET_ID", response.content.getId());
                            editor.putString("com.garbevia.bestring.pref.ASSET_ID", assetId);
                            editor.apply();
                            // Shows the new id in the toolbar menu right away, without waiting for
                            // the menu to be rebuilt.
                            assetIdMenu.setTitle(assetId);
                            dlg.dismiss();
                        } catch (KeyczarException | IOException e) {
                            // Oops, something is horribly wrong if we get here
                            Log.e(TAG, "Unable to store the new asset id", e);
                            dlg.dismiss();
                            DialogHelper.showOKAlert(BaseActivity.this,
                                    R.string.dlg_msg_unable_to_store_asset_id,
                                    R.string.dlg_title_asset_id);
                        }
                    } else {
                        dlg.dismiss();
                        DialogHelper.showOKAlert(BaseActivity.this,
                                getString(R.string.dlg_msg_asset_id_server_error, response.message),
                                R.string.dlg_title_asset_id);
                    }
                }, e -> {
                    // Transport failures are kept apart from server-reported errors and shown
                    // through the Volley error dialog.
                    Log.e(TAG, "Unable to retrieve the tablet id", e);
                    dlg.dismiss();
                    DialogHelper.showVolleyError(BaseActivity.this, e);
                });
    }


    /*
     * Listener for batch order count change.
     */
    private final BroadcastReceiver batchCountListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // In case we get a broadcast and we don't have the UI thread ready to receive the broadcast
            if(batchedOrdersTextView != null) {
                // A missing extra reads as 0, which hides the badge just as an empty batch would.
                long batchedOrders = intent.getLongExtra(
                        "com.garbevia.bestring.extra.BATCHED_ORDERS_COUNT", 0L);
                if (batchedOrders == 0) {
                    batchedOrdersTextView.setVisibility(View.INVISIBLE);
                }
                else {
                    batchedOrdersTextView.setText(String.valueOf(batchedOrders));
                    batchedOrdersTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /*
     * Broadcast receiver for app update status.
     */
    protected final BroadcastReceiver appUpdateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing version extras read as 0. Since 0 is not above 147, no update item or dialog
            // is shown for them.
            int availableVersion = intent.getIntExtra(
                    "com.garbevia.bestring.extra.APP_VERSION_CODE", 0);
            int availableMinVersion = intent.getIntExtra(
                    "com.garbevia.bestring.extra.MIN_APP_VERSION_CODE", 0);
            String walkerFirmwareVersion = intent.getStringExtra(
                    "com.garbevia.bestring.extra.BBPOS_DEVICE_FIRMWARE_VERSION");
            walkerFirmwareVersionToHave = walkerFirmwareVersion;

            // Keep the most recent information to be consumed by other classes
            SharedPreferences.Editor editor = getSharedPreferences(
                    "com.garbevia.bestring.pref.PERMANENT_PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).edit();
            editor.putInt("com.garbevia.bestring.pref.VERSION_CODE_AVAILABLE", availableVersion);
            editor.putInt("com.garbevia.bestring.pref.MIN_APK_VERSION", availableMinVersion);
            editor.apply();

            // 147 is the version code of this build
            if (appUpdateMenuItem != null) {
                appUpdateMenuItem.setVisible(availableVersion > 147);
            }

            // The required-update dialog takes priority. Example: with minimum 150 on an active
            // screen, the dialog opens and no firmware update starts from this broadcast.
            if (availableMinVersion > 147 && !isFinishing() && !blockAPKUpdate) {
                // If the minimum required app version is higher than the current one,
                // show the update required dialog.
                UpdateRequiredDialog.newInstance().show(getFragmentManager(), "UpdateRequiredDialog");
            }
            else if (!userBlockedWalkerUpdate && !blockAPKUpdate && !blockFirmwareUpdate &&
                    EmvSwipeReader.isConnected() && EmvSwipeReader.getFirmwareVersion() != null &&
                    walkerFirmwareVersion != null &&
                    !walkerFirmwareVersion.equals(EmvSwipeReader.getFirmwareVersion())) {
                // Set before updateFirmware so a version broadcast arriving during the update does
                // not start a second one.
                blockFirmwareUpdate = true;
                FCSDeviceManager.getEmvSwipeReader().updateFirmware(BaseActivity.this, BaseActivity.this);
            }
        }
    };

    /*
     * Broadcast receiver for the WiFi connected results
     */
    private final BroadcastReceiver wiFiStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("WiFiBroadcast", "ACTION: " + intent.getAction());
            String action = intent.getAction();
            // The icon is refreshed for both the connectivity action and the heartbeat action.
            updateWifiIcon();
            // Kick the heart beat service to send the remaining heart beats
            if (action != null &&
                    !action.equals("com.garbevia.bestring.broadcast.BROADCAST_HEARTBEAT")) {
                Intent heartbeatIntent = new Intent(context, HeartbeatService.class);
                context.startService(heartbeatIntent);
            }
        }
    };

    private BroadcastReceiver getBatteryStatusReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent batteryStatus) {
                // Nothing happens until the menu's battery view exists, so batteryLevel and
                // powerConnected stay unchanged before that point.
                if (batteryImageView != null) {
                    int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    powerConnected = status == BatteryManager.BATTERY_STATUS_CHARGING || status ==
                            BatteryManager.BATTERY_STATUS_FULL;
                    if (powerConnected) {
                        batteryImageView.setBackgroundResource(R.drawable.ic_battery_charging);
                    }
                    else {
                        batteryImageView.setBackgroundResource(R.drawable.ic_battery);
                    }

                    int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    int percentage = (level * 100) / scale;
                    // This static value is what onCreate of the next activity checks when deciding
                    // whether to keep the screen on.
                    batteryLevel = percentage;
                    batteryPercentageTextView.setText(getString(R.string.percentage_amount, percentage));
                    // Only clears the flag. A later rise above 10 does not restore it in this
                    // activity; the next activity's onCreate adds it again.
                    if (percentage <= MINIMUM_BATTERY_LVL_FOR_WAKE_LOCK) {
                        // If battery level is below 10 % min, remove wake lock to preserve battery.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            }
        };
    }

    private BroadcastReceiver getWalkerReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (walkerMenuItem != null) {
                    if (EmvSwipeReader.isConnected()) {
                        walkerMenuItem.setIcon(R.drawable.ic_cc_reader_connected);

                        // A reconnect flagged as the end of a firmware update is recorded as a
                        // WALKER_FIRMWARE_UPDATED status report, saved locally as a JSON batched
                        // log.
                        if (intent != null && intent.getBooleanExtra(
                                "com.garbevia.tools.FINISHING_FIRMWARE_UPDATE", false)) {
                            // Build the status report
                            TabletStatusReport report = NetworkUtils.generateTabletStatusReport(
                                    BaseActivity.this, LogType.WALKER_FIRMWARE_UPDATED);
                            report.setEventTabletMessage("Walker connected after firmware update");
                            // Save the log locally
                            Gson gson = new Gson();
                            BatchedLog log = new BatchedLog(gson.toJson(report));
                            new BatchedLogDao(BaseActivity.this).save(log);
                        }
                    }
                    else {
                        walkerMenuItem.setIcon(R.drawable.ic_cc_reader_disconnected);
                    }
                }
            }
        };
    }

    private BroadcastReceiver getRFIDReaderReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The icon follows RFIDPeripheral.isConnected() rather than anything in the
                // intent.
                if (rfidReaderMenuItem != null) {
                    if (RFIDPeripheral.isConnected()) {
                        rfidReaderMenuItem.setIcon(R.drawable.ic_rfid_reader_connected);
                    }
                    else {
                        rfidReaderMenuItem.setIcon(R.drawable.ic_rfid_reader_disconnected);
                    }
                }
            }
        };
    }

    /*
     * Listener for changes in whether the services are currently saving to the database.
     */
    private final BroadcastReceiver dbInUseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The item is shown while either service reports that it is saving. The broadcast only
            // prompts a fresh check.
            if (savingToDBMenuItem != null) {
                savingToDBMenuItem.setVisible(CashlessTagListService.isSavingToDB() ||
                        CreditCardInfoService.isSavingToDB());
            }
        }
    };

    @Override
    public void onFirmwareUpdateSuccess() {
        // Clearing the block lets a later version broadcast start another update if the versions
        // still differ.
        blockFirmwareUpdate = false;
    }

    @Override
    public void onFirmwareUpdateCancel() {
        // Clears the in-progress block but also sets the static userBlockedWalkerUpdate, which
        // keeps appUpdateListener from retrying.
        blockFirmwareUpdate = false;
        userBlockedWalkerUpdate = true;
    }
}
