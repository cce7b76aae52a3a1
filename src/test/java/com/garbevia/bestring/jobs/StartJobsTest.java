/*
 * Robolectric tests that drive the app from its launcher, its boot and power broadcasts, and every
 * screen's toolbar, against a local server and scripted reader controllers. They check start-up
 * routing, asset id entry, database creation and upgrade, USB reader permission and status,
 * firmware updates and the toolbar's status items. Before each test a fresh server is started and
 * newProcess clears the static state a real process would start without. After each test any
 * connected reader is closed, so the next one begins unplugged. Because most of the app's work is
 * asynchronous, results are polled through Host.waitFor, bounded by STEP or an explicit number of
 * milliseconds.
 */
package com.garbevia.bestring.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.acs.smartcard.Reader;
import com.bbpos.bbdevice.BBDeviceController;
import com.bbpos.bbdevice.ota.BBDeviceOTAController;
import com.garbevia.bestring.Host;
import com.garbevia.bestring.Journeys;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.AppInitializationActivity;
import com.garbevia.bestring.activities.BaseActivity;
import com.garbevia.bestring.activities.CompanyLoginActivity;
import com.garbevia.bestring.activities.LocationGroupListActivity;
import com.garbevia.bestring.activities.UserLoginActivity;
import com.garbevia.bestring.daos.BatchedLogDao;
import com.garbevia.bestring.daos.BatchedOrderDao;
import com.garbevia.bestring.daos.CompanyDao;
import com.garbevia.bestring.daos.VoidedOrderDao;
import com.garbevia.bestring.dialogs.BatchesInfoDialog;
import com.garbevia.bestring.dialogs.EnterAssetIdDialog;
import com.garbevia.bestring.dialogs.EnterTokenForAssetIdResetDialog;
import com.garbevia.bestring.dialogs.HeartbeatInfoDialog;
import com.garbevia.bestring.dialogs.LocateAssetIdDialog;
import com.garbevia.bestring.dialogs.LoginInformationDialog;
import com.garbevia.bestring.dialogs.RFIDStatusDialog;
import com.garbevia.bestring.dialogs.SelectAssetIdPrefixDialog;
import com.garbevia.bestring.dialogs.UpdateRequiredDialog;
import com.garbevia.bestring.dialogs.VerifyAssetIdDialog;
import com.garbevia.bestring.dialogs.WalkerStatusDialog;
import com.garbevia.bestring.dialogs.WrongTokenDialog;
import com.garbevia.bestring.enums.VoidReason;
import com.garbevia.bestring.models.BatchedOrder;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.VoidedOrder;
import com.garbevia.bestring.receivers.PowerBroadcastReceiver;
import com.garbevia.bestring.services.HeartbeatService;
import com.garbevia.bestring.services.TabletStatusReportService;
import com.garbevia.bestring.utils.AssetIdUtils;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.FCSPeripheral;
import com.garbevia.tools.devices.impl.EmvSwipeReader;
import com.garbevia.tools.devices.impl.RFIDPeripheral;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

/**
 * Section A of the jobs: the app's start, its device setup and what every screen's toolbar does,
 * run from the launcher against the local server and the reader stand-ins (EMV: BBDeviceController,
 * RFID: the ACS Reader, UHF: a USB device of its ids).
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Prefix joined to every preference key read here, and also to the name of the permanent
     * preferences file checked after a required update.
     */
    private static final String PREFS = "com.garbevia.bestring.pref.";
    /**
     * Upper bound in milliseconds for most polls through Host.waitFor and nextStarted; tests that
     * only need a fixed pause pass their own smaller numbers instead.
     */
    private static final long STEP = Journeys.STEP;

    /**
     * Replaced by freshStart and by tests that stop the server and start a new one; setServerApp
     * edits the data of whichever instance is current.
     */
    private LocalServer server;

    @Before
    public void freshStart() throws Exception {
        // A new server per test, so data one test changes, such as an app setting or a newly
        // registered asset id, never reaches the next.
        server = Host.freshServer();
        // Statics are cleared here, not inside the tests, so every test starts as a new process,
        // including those that never launch a screen.
        newProcess();
    }

    @After
    public void unplugAll() {
        // Only a connected EMV reader is disconnected; the idle lets the main-looper work posted
        // by the disconnection run before the next test resets the statics.
        if (EmvSwipeReader.isConnected()) {
            FCSDeviceManager.disconnectEMVReader();
            Host.idle();
        }
        if (RFIDPeripheral.isConnected()) {
            FCSDeviceManager.closeRfidReader();
        }
        // Reset even when nothing was connected, and only after the disconnects above, which may
        // still call into the controller.
        BBDeviceController.reset();
    }

    @AfterClass
    public static void stop() {
        // The server is stopped once after all tests; each test gets its own server from
        // freshStart.
        Host.stopServer();
    }

    /**
     * Each test plays a new process: the statics a process starts without (the reader controllers,
     * their state, the screens' shared status and location listener) are set back.
     */
    static void newProcess() {
        // The controller starts at firmware 1.00.00 and any remote update succeeds, but no newer
        // remote version is offered until a test sets one; later assertions compare against these
        // values.
        BBDeviceController.reset();
        BBDeviceController.firmwareVersion = "1.00.00";
        BBDeviceOTAController.remoteFirmwareResult = BBDeviceOTAController.OTAResult.SUCCESS;
        BBDeviceOTAController.remoteFirmwareVersion = null;
        // Cached reader details are nulled and the flags below set to false by reflection, because
        // statics otherwise survive from one test to the next within the same JVM.
        for (String field : new String[]{"bbDeviceController", "otaController", "firmwareVersion", "serialNumber",
                "terminalSettingVersion", "firstFourKSN"}) {
            ReflectionHelpers.setStaticField(EmvSwipeReader.class, field, null);
        }
        for (String field : new String[]{"isConnected", "isOpen", "sendUSBConnectedBroadcast", "isFinishingUpdate",
                "validKey"}) {
            ReflectionHelpers.setStaticField(EmvSwipeReader.class, field, false);
        }
        // Without this, an RFID reader left open by an earlier test would read as connected before
        // this test plugs anything in.
        ReflectionHelpers.setStaticField(RFIDPeripheral.class, "isConnected", false);
        // The screens' shared heartbeat, power, battery, location and Wi-Fi values go back to
        // null, meaning nothing has been reported yet, and the stored location listener is
        // dropped.
        for (String field : new String[]{"orderHandlerStatus", "posServicesStatus", "cashlessServerStatus",
                "powerConnected", "batteryLevel", "longitude", "latitude", "listener", "wifiSSID", "wifiChannel"}) {
            ReflectionHelpers.setStaticField(BaseActivity.class, field, null);
        }
        // The remaining flags describe a process that is just starting: no internet, no refused
        // reader update, the company login in its app-start state and no known power state.
        BaseActivity.setInternetConnected(false);
        BaseActivity.userBlockedWalkerUpdate = false;
        CompanyLoginActivity.appStarting = true;
        PowerBroadcastReceiver.powerConnected = null;
        // The cart singleton is emptied and re-initialized with nulls, so a gratuity or items from
        // an earlier test can't show up; the screen-on test relies on its gratuity starting from
        // this state.
        ShoppingCart.getInstance().clear();
        ShoppingCart.getInstance().initialize(null, null);
    }

    // Devices on the USB bus

    static final int EMV_VENDOR = 0x0483, EMV_PRODUCT = 0x5750, ACS_VENDOR = 0x072F, UHF_VENDOR = 4901,
            UHF_PRODUCT = 49193;

    /**
     * Builds a UsbDevice without calling its constructor and sets by reflection the name and ids
     * the app reads; the empty configuration array keeps the device from holding a null array.
     */
    static UsbDevice usbDevice(String name, int vendorId, int productId) {
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", name);
        ReflectionHelpers.setField(device, "mVendorId", vendorId);
        ReflectionHelpers.setField(device, "mProductId", productId);
        ReflectionHelpers.setField(device, "mConfigurations", new UsbConfiguration[0]);
        return device;
    }

    static UsbDevice emvReader() {
        // Each reader gets its own bus path, so the three stay distinct devices when they are
        // plugged in together.
        return usbDevice("/dev/bus/usb/001/002", EMV_VENDOR, EMV_PRODUCT);
    }

    static UsbDevice rfidReader() {
        return usbDevice("/dev/bus/usb/001/003", ACS_VENDOR, 0x2200);
    }

    static UsbDevice uhfReader() {
        return usbDevice("/dev/bus/usb/001/004", UHF_VENDOR, UHF_PRODUCT);
    }

    static UsbManager usb() {
        // The app context's USB service; Robolectric backs it with a shadow, and the helpers below
        // plug devices into that shadow.
        return (UsbManager) Host.app().getSystemService(Context.USB_SERVICE);
    }

    /** Plugs the device in; with permission when the person allowed it before. */
    static UsbDevice plug(UsbDevice device, boolean permission) {
        // addOrUpdateUsbDevice attaches the device and sets its permission in one call; no
        // ACTION_USB_DEVICE_ATTACHED is broadcast, so tests send that themselves when they need
        // it.
        shadowOf(usb()).addOrUpdateUsbDevice(device, permission);
        return device;
    }

    /** The person answers the system's USB permission prompt with OK (the system then broadcasts the answer). */
    static void allowUsb(UsbDevice device) {
        // Permission is granted in the manager before the answer is broadcast, so the manager and
        // the answer already agree when the receiver runs.
        shadowOf(usb()).addOrUpdateUsbDevice(device, true);
        // The answer arrives on the app's own permission action and carries the device and the
        // granted flag; the idle then lets the receiver handle it.
        Host.app().sendBroadcast(new Intent("com.garbevia.internalrfid.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        Host.idle();
    }

    /** True while the app waits for the answer to a USB permission request. */
    static boolean permissionAsked() {
        // Works by looking for a registered receiver with the permission action; as the tests
        // show, the app registers one while it asks and drops it once every reader has answered or
        // a refusal arrives.
        return shadowOf(Host.app()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction("com.garbevia.internalrfid.USB_PERMISSION"));
    }

    static int broadcasts(String action) {
        // Counts every recorded broadcast with this action since the test began, so callers
        // compare against an earlier count or a minimum, never an exact new total.
        return (int) shadowOf(Host.app()).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
    }

    // Screens, toolbar and dialogs

    static MenuItem item(Activity screen, int id) {
        // Idling first lets pending menu updates run, so the item reflects the latest status
        // before it is read.
        Host.idle();
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    static int icon(Activity screen, int id) {
        // Returns the resource id the icon drawable was created from, so tests can compare it
        // directly with R.drawable ids.
        return shadowOf(item(screen, id).getIcon()).getCreatedFromResId();
    }

    static List<String> texts(DialogFragment dialog) {
        // Gives a readable failure instead of a NullPointerException when the fragment lookup
        // returned null.
        assertNotNull("dialog not shown", dialog);
        return Host.texts(dialog.getDialog().getWindow().getDecorView());
    }

    static void tap(DialogFragment dialog, int id) {
        Host.click(dialog.getDialog().findViewById(id));
    }

    static void tapAlertButton(int which) {
        Dialog dialog = Host.latestDialog();
        // Only an AlertDialog that is still showing is accepted, so a tap can never land on an
        // earlier alert that was already dismissed.
        assertTrue("no alert shown: " + dialog, dialog instanceof AlertDialog && dialog.isShowing());
        Host.click(((AlertDialog) dialog).getButton(which));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The system runs a service the app started (Robolectric only records startService). */
    static void runService(Class<? extends android.app.Service> cls) {
        // Creates the service and delivers one start command with flags 0 and start id 1, which
        // stands in for the system running a service the app only asked to start.
        Robolectric.buildService(cls, new Intent(Host.app(), cls)).create().startCommand(0, 1);
    }

    /** Waits for the next activity the app starts and returns its intent, without launching it. */
    static Intent nextStarted(long millis) {
        // A one-slot array lets the lambda store the intent it polled, since a lambda can't assign
        // a local variable; the result stays null if nothing starts within millis.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // activity, and a later call sees only activities started after it.
        Host.waitFor(millis, () -> (next[0] = shadowOf(Host.app()).getNextStartedActivity()) != null);
        return next[0];
    }

    static <T extends DialogFragment> T awaitDialog(Activity screen, Class<T> cls) {
        // Waits for the fragment to exist and its dialog to be showing, but returns the lookup
        // either way; after a timeout that is null or a hidden dialog, which callers catch with
        // assertNotNull.
        Host.waitFor(STEP, () -> {
            T dialog = Host.dialog(screen, cls);
            return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
        });
        return Host.dialog(screen, cls);
    }

    static void setAndroidId(String id) {
        // Changes the secure ANDROID_ID the app reads when it asks the server which tablet it is.
        Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    void setServerApp(String key, Object value) {
        // The edit holds the server's lock, so it can't interleave with other code that
        // synchronizes on the same server while reading its data.
        synchronized (server) {
            JsonObject app = server.data().getAsJsonObject("app");
            // Numbers stay JSON numbers, so 148 is stored as a number, while anything else, such
            // as "1.01.00", is stored as its String.valueOf text.
            if (value instanceof Number) {
                app.addProperty(key, (Number) value);
            } else {
                app.addProperty(key, String.valueOf(value));
            }
        }
    }


    @Test
    public void theAppWiresUsbPowerAndScreenBroadcastsToTheReadersAndTheCart() throws Exception {
        Host.device();
        UsbDevice rfid = plug(rfidReader(), true);
        plug(emvReader(), true);
        // A single attach broadcast naming only the RFID device brings up both readers, so attach
        // handling scans every plugged reader, not just the device in the intent.
        Host.app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, rfid));
        assertTrue("EMV reader connected on attach", Host.waitFor(STEP, EmvSwipeReader::isConnected));
        assertTrue("RFID reader opened on attach", Host.waitFor(STEP, RFIDPeripheral::isConnected));

        // The device leaves the manager before the detach broadcast, as it would on a real unplug,
        // so the detach handling finds it gone.
        shadowOf(usb()).removeUsbDevice(rfid);
        Host.app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, rfid));
        assertTrue("RFID reader closed on detach", Host.waitFor(STEP, () -> !RFIDPeripheral.isConnected()));

        // Screen off disconnects the EMV reader; the recorded calls show it cancels any pending
        // amount and card check and stops USB.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(Host.waitFor(STEP, () -> !EmvSwipeReader.isConnected()));
        assertTrue(BBDeviceController.calls.toString(), BBDeviceController.calls.containsAll(
                List.of("cancelSetAmount", "cancelCheckCard", "stopUsb")));

        // Power connected brings the reader back without any USB broadcast.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertTrue("power reconnects the reader", Host.waitFor(STEP, EmvSwipeReader::isConnected));

        // A non-zero gratuity set before screen on shows that the wake-up clears the cart:
        // afterwards getGratuity().signum() is 0.
        ShoppingCart.getInstance().setGratuity(new BigDecimal("2.00"));
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Intent start = nextStarted(STEP);
        assertEquals(AppInitializationActivity.class.getName(), start.getComponent().getClassName());
        // The restart intent must reuse and clear the task above the launcher; the flags are
        // compared exactly, so adding any other flag fails this check.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                start.getFlags());
        assertEquals(0, ShoppingCart.getInstance().getGratuity().signum());
    }


    /**
     * Every table both a fresh install and an upgrade must end with; checks use containsAll, so
     * the database may hold more.
     */
    private static final String[] TABLES = {"COMPANY", "LOCATION_GROUP", "LOCATION", "USER", "MENU", "CATEGORY",
            "PAGE", "PRODUCT", "TAB", "TAB_PRODUCTS", "CLOUD_TAB", "BATCHED_ORDER", "VOIDED_ORDER", "HISTORICAL_ORDER",
            "HISTORICAL_ORDER_PAYMENT", "BATCHED_LOGS", "CASHLESS_TAG", "CREDIT_CARD"};

    static SQLiteDatabase database() {
        // Opens the app's database file directly, after the app has created it, so the version and
        // schema can be read without the app's helpers.
        return SQLiteDatabase.openDatabase(Host.app().getDatabasePath("bestringpos.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    static List<String> tables(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        // sqlite_master also lists tables the app didn't define, such as Android's
        // android_metadata, which is another reason the checks use containsAll.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    @Test
    public void aFreshInstallCreatesTheWholeDatabase() throws Exception {
        Journeys.companyLogin();
        try (SQLiteDatabase db = database()) {
            // The user_version the app's database must end at; a fresh install has to land on it
            // directly.
            assertEquals(57, db.getVersion());
            assertTrue(tables(db).toString(), tables(db).containsAll(List.of(TABLES)));
        }
    }

    @Test
    public void anUpgradeFromAnOlderVersionKeepsThePastOrdersAndMarksTheTabs() throws Exception {
        // The database an older app version (17) left: its past orders, one of them a tab.
        Host.app().getDatabasePath("bestringpos.db").getParentFile().mkdirs();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(Host.app().getDatabasePath("bestringpos.db"), null)) {
            // CompanyDao.onUpgrade from 0 to 17 builds the tables up to version 17, and setVersion
            // records 17, so the app's next open upgrades from 17 to 57.
            new CompanyDao(Host.app()).onUpgrade(db, 0, 17);
            db.setVersion(17);
            // Only order_json tells whether an order was a tab: T-1 holds isTab true and R-1
            // false, with totals 12.5 and 4.
            db.execSQL("INSERT INTO HISTORICAL_ORDER (order_id, order_json, menu_id, location_id, status, timestamp, total)"
                    + " VALUES (?, ?, 1000, 100, 0, 1700000000000, 12.5)", new Object[]{"T-1", "{\"isTab\":true}"});
            db.execSQL("INSERT INTO HISTORICAL_ORDER (order_id, order_json, menu_id, location_id, status, timestamp, total)"
                    + " VALUES (?, ?, 1000, 100, 0, 1700000000000, 4)", new Object[]{"R-1", "{\"isTab\":false}"});
        }

        // Logging in opens the database through the app, which runs the upgrade from 17.
        Journeys.companyLogin();

        try (SQLiteDatabase db = database()) {
            assertEquals(57, db.getVersion());
            assertTrue(tables(db).toString(), tables(db).containsAll(List.of(TABLES)));
            // Ordering by order_id reads R-1 before T-1; the upgrade gives R-1 type 0 and T-1 type
            // 1, the LOCAL type, and keeps T-1's total as 12.5.
            try (Cursor c = db.rawQuery("SELECT order_id, type, total FROM HISTORICAL_ORDER ORDER BY order_id", null)) {
                assertTrue(c.moveToNext());
                assertEquals("R-1", c.getString(0));
                assertEquals(0, c.getInt(1));
                assertTrue(c.moveToNext());
                assertEquals("T-1", c.getString(0));
                assertEquals("a tab is LOCAL", 1, c.getInt(1));
                assertEquals("12.5", c.getString(2));
            }
        }
    }


    @Test
    public void theLauncherRoutesByWhatTheTabletRemembers() throws Exception {
        // A tablet whose company is logged in goes to the location groups, refreshing them.
        Host.device();
        // LOGGED_IN alone describes a company that is known but has no location group chosen yet.
        Host.prefs().edit().putBoolean(PREFS + "LOGGED_IN", true).apply();
        Host.launchLauncher();
        Intent next = nextStarted(STEP);
        assertEquals(LocationGroupListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("com.garbevia.bestring.extra.APP_STARTING", false));
        assertTrue(next.getBooleanExtra("com.garbevia.bestring.extra.RUN_REFRESH", false));
        // The launcher also looked the tablet up on the server and stored its id, which is 7 for
        // the fresh server's tablet.
        assertEquals(7, Host.prefs().getLong(PREFS + "TABLET_ID", 0));

        // With a location group chosen too, it goes to the cashier login; the ids it knows need no lookup.
        Host.prefs().edit().putBoolean(PREFS + "LOCATION_GROUP_CHOSEN", true).apply();
        synchronized (server) {
            // With the server tablet's androidId blanked, a lookup by device id would no longer
            // match, so reaching the user login shows that the ids already stored were used.
            server.data().getAsJsonArray("tablets").get(0).getAsJsonObject().addProperty("androidId", "");
        }
        Host.launchLauncher();
        next = nextStarted(STEP);
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("com.garbevia.bestring.extra.APP_STARTING", false));
    }

    @Test
    public void aSecondLauncherInstanceFinishesAndARequiredUpdateStopsTheStart() throws Exception {
        Host.device();
        Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        ActivityController<AppInitializationActivity> second = Robolectric.buildActivity(AppInitializationActivity.class, launcher);
        // Not being task root marks this as a second launcher on top of a running app; it has to
        // finish at once and start nothing.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.setup();
        assertTrue(second.get().isFinishing());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        // The server asks for a newer app: the screen says so and the next start stops there.
        setServerApp("minApkVersion", 148);
        CompanyLoginActivity login = Journeys.companyLogin();
        // The status report service, run by hand, brings the server's minApkVersion of 148 to the
        // app, which then shows UpdateRequiredDialog over the company login.
        runService(TabletStatusReportService.class);
        assertNotNull(awaitDialog(login, UpdateRequiredDialog.class));
        // The required version is kept in the permanent preferences file under the prefixed key,
        // so the next launch sees it and stops at the same dialog.
        assertEquals(148, Host.app().getSharedPreferences(PREFS + "PERMANENT_PREFERENCE_FILE_KEY", Context.MODE_PRIVATE)
                .getInt(PREFS + "MIN_APK_VERSION", 0));
        Activity start = Host.launchLauncher();
        assertNotNull(awaitDialog(start, UpdateRequiredDialog.class));
        // With an update required, the launcher starts no activity within a second.
        assertNull(nextStarted(1000));
    }

    @Test
    public void withoutANetworkItWaitsHalfAMinuteAndThenTriesAnyway() throws Exception {
        Host.device();
        ConnectivityManager connectivity =
                (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();
        // The active network is saved so it can be restored, then cleared so the launcher starts
        // its wait for a connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity start = Host.launchLauncher();
        // Ten seconds of simulated time take the countdown from 29 s to 19 s.
        assertEquals("Waiting for an internet connection (29 s)…", text(start, R.id.progress_text));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Waiting for an internet connection (19 s)…", text(start, R.id.progress_text));

        // The network returns, and 21 more seconds take the total to 31, past the thirty-second
        // wait; the launcher then reaches the server and the company login and stores tablet id 7.
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        Activity next = Host.follow(STEP);
        assertTrue(String.valueOf(next), next instanceof CompanyLoginActivity);
        assertEquals(7, Host.prefs().getLong(PREFS + "TABLET_ID", 0));
    }


    @Test
    public void retryAfterTheServerWasUnreachableFindsTheTablet() throws Exception {
        Host.device();
        // With the server down, the asset id lookup fails; the screen says so and shows the retry
        // and manual-entry buttons.
        Host.stopServer();
        Activity start = Host.launchLauncher();
        assertTrue(Host.waitFor(STEP, () -> text(start, R.id.progress_text).startsWith("Unable to get asset id")));
        assertEquals(View.VISIBLE, start.findViewById(R.id.buttons_holder).getVisibility());

        // The new server has to be stored in the field too, so that later edits in this test would
        // go to the running instance.
        server = Host.freshServer();
        Host.click(start, R.id.btn_retry);
        Activity next = Host.follow(STEP);
        assertTrue(String.valueOf(next), next instanceof CompanyLoginActivity);
        // ASTRO19-000001 is the asset id the fresh server returns for this tablet; the same value
        // appears in the toolbar tests below.
        assertEquals("ASTRO19-000001", Host.prefs().getString(PREFS + "ASSET_ID", null));
    }

    @Test
    public void retryWhileStillOfflineWaitsAgainAndTriesAgain() throws Exception {
        Host.device();
        Host.stopServer();
        ConnectivityManager connectivity =
                (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity start = Host.launchLauncher();
        // 31 seconds outlast the thirty-second wait; with the server also stopped, the attempt
        // that follows fails and the buttons appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(Host.waitFor(STEP, () -> start.findViewById(R.id.buttons_holder).getVisibility() == View.VISIBLE));

        Host.click(start, R.id.btn_retry);
        // Retry starts the same wait again while still offline, and another 31 seconds end in the
        // same failure.
        assertTrue(text(start, R.id.progress_text).startsWith("Waiting for an internet connection ("));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(Host.waitFor(STEP, () -> text(start, R.id.progress_text).startsWith("Unable to get asset id")));
        assertEquals(View.VISIBLE, start.findViewById(R.id.buttons_holder).getVisibility());
    }


    @Test
    public void anUnknownTabletTakesItsAssetIdByHand() throws Exception {
        Host.device();
        // An Android id the server has no tablet for, so the lookup fails with the server's
        // message and manual entry is offered.
        setAndroidId("0123456789abcdef");
        Activity start = Host.launchLauncher();
        assertTrue(Host.waitFor(STEP, () -> text(start, R.id.progress_text).startsWith("Unable to get asset id. Server message:")));

        Host.click(start, R.id.btn_input_asset_id);
        // Manual entry goes through LocateAssetIdDialog, the prefix choice, the number and a final
        // check, and each OK opens the next step.
        tap(Host.dialog(start, LocateAssetIdDialog.class), R.id.btn_ok);
        SelectAssetIdPrefixDialog prefix = Host.dialog(start, SelectAssetIdPrefixDialog.class);
        // OK stays disabled until a prefix is chosen.
        assertFalse(prefix.getDialog().findViewById(R.id.btn_ok).isEnabled());
        tap(prefix, R.id.btn_wsc22);
        tap(prefix, R.id.btn_ok);
        EnterAssetIdDialog number = Host.dialog(start, EnterAssetIdDialog.class);
        // An empty number also leaves OK disabled.
        Host.type(number.getDialog().getWindow().getDecorView(), R.id.asset_id, "");
        assertEquals("", ((TextView) number.getDialog().findViewById(R.id.asset_id)).getText().toString());
        assertFalse(number.getDialog().findViewById(R.id.btn_ok).isEnabled());
        // Seven typed characters, 0000002, leave six digits in the field: 000002.
        Host.type(number.getDialog().getWindow().getDecorView(), R.id.asset_id, "0000002");
        assertEquals("000002", ((TextView) number.getDialog().findViewById(R.id.asset_id)).getText().toString());
        tap(number, R.id.btn_ok);
        VerifyAssetIdDialog verify = Host.dialog(start, VerifyAssetIdDialog.class);
        // The check shows the prefix and the number joined by a dash, here WSC22-000002.
        assertTrue(texts(verify).toString(), texts(verify).contains("WSC22-000002"));
        tap(verify, R.id.btn_ok);

        Activity next = Host.follow(STEP);
        assertTrue(String.valueOf(next), next instanceof CompanyLoginActivity);
        // The server registers the new asset id as tablet 8, and the app also writes it to
        // asset_id.txt in the external documents folder.
        assertEquals(8, Host.prefs().getLong(PREFS + "TABLET_ID", 0));
        assertEquals("WSC22-000002", Host.prefs().getString(PREFS + "ASSET_ID", null));
        assertTrue(new File(Host.app().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "asset_id.txt").exists());
    }

    @Test
    public void anUnknownAssetIdShowsTheServerMessageAndChangingItNeedsTheToken() throws Exception {
        Host.device();
        setAndroidId("0123456789abcdef");
        Activity start = Host.launchLauncher();
        assertTrue(Host.waitFor(STEP, () -> start.findViewById(R.id.buttons_holder).getVisibility() == View.VISIBLE));
        Host.click(start, R.id.btn_input_asset_id);
        tap(Host.dialog(start, LocateAssetIdDialog.class), R.id.btn_ok);
        tap(Host.dialog(start, SelectAssetIdPrefixDialog.class), R.id.btn_astro20);
        tap(Host.dialog(start, SelectAssetIdPrefixDialog.class), R.id.btn_ok);
        EnterAssetIdDialog number = Host.dialog(start, EnterAssetIdDialog.class);
        Host.type(number.getDialog().getWindow().getDecorView(), R.id.asset_id, "0000009");
        tap(number, R.id.btn_ok);
        tap(Host.dialog(start, VerifyAssetIdDialog.class), R.id.btn_ok);

        // ASTRO20-000009 is unknown to the server; its message is shown word for word and no
        // screen is started.
        assertTrue(Host.waitFor(STEP, () -> text(start, R.id.progress_text)
                .equals("Unable to retrieve tablet id, server message: No tablet registered with asset id ASTRO20-000009")));
        assertEquals(View.VISIBLE, start.findViewById(R.id.buttons_holder).getVisibility());
        // The button now names the entered id followed by "(change)", and tapping it again asks
        // for confirmation before it asks for the token.
        assertEquals("Asset ID: ASTRO20-000009 (change)", text(start, R.id.btn_input_asset_id));
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        // Changing the id it now has asks first, then takes the support token; a wrong one offers
        // the date settings (the token follows the tablet's clock).
        Host.click(start, R.id.btn_input_asset_id);
        assertTrue(Host.dialogTexts().toString(), Host.dialogTexts().contains(
                start.getString(R.string.dlg_msg_change_asset_id_confirmation)));
        Journeys.tapDialog(R.id.btn_ok);
        // zzzzzz is treated as a wrong token, so WrongTokenDialog appears, and its date-and-time
        // button opens the system date settings.
        enterToken(start, "zzzzzz");
        tap(Host.dialog(start, WrongTokenDialog.class), R.id.btn_update_date_time);
        assertEquals(Settings.ACTION_DATE_SETTINGS, nextStarted(STEP).getAction());
    }

    @Test
    public void theNumberKeepsSixDigitsAndEachStepGoesBack() throws Exception {
        Host.device();
        setAndroidId("0123456789abcdef");
        Activity start = Host.launchLauncher();
        assertTrue(Host.waitFor(STEP, () -> start.findViewById(R.id.buttons_holder).getVisibility() == View.VISIBLE));
        Host.click(start, R.id.btn_input_asset_id);
        tap(Host.dialog(start, LocateAssetIdDialog.class), R.id.btn_ok);
        // Back on the prefix step returns to LocateAssetIdDialog, and OK there reopens the
        // prefixes.
        tap(Host.dialog(start, SelectAssetIdPrefixDialog.class), R.id.btn_back);
        tap(Host.dialog(start, LocateAssetIdDialog.class), R.id.btn_ok);
        tap(Host.dialog(start, SelectAssetIdPrefixDialog.class), R.id.btn_s6lite23);
        tap(Host.dialog(start, SelectAssetIdPrefixDialog.class), R.id.btn_ok);

        EnterAssetIdDialog number = Host.dialog(start, EnterAssetIdDialog.class);
        View root = number.getDialog().getWindow().getDecorView();
        TextView input = root.findViewById(R.id.asset_id);
        // The chosen prefix is shown with a trailing dash beside the number field.
        assertEquals("S6LITE23-", ((TextView) root.findViewById(R.id.asset_id_prefix)).getText().toString());
        Host.type(root, R.id.asset_id, "0000000");
        // An all-zero number keeps OK disabled.
        assertFalse("zero is no asset id", root.findViewById(R.id.btn_ok).isEnabled());
        // Typing 0123456 ends as 123456, yet typing 1234567 onto that is refused and leaves 123456
        // unchanged.
        Host.type(root, R.id.asset_id, "0123456");
        assertEquals("123456", input.getText().toString());
        Host.type(root, R.id.asset_id, "1234567");
        assertEquals("a seventh digit is refused", "123456", input.getText().toString());
        tap(number, R.id.btn_ok);

        // Cancel on the check goes back to the number under the same prefix; back there, to the prefixes.
        tap(Host.dialog(start, VerifyAssetIdDialog.class), R.id.btn_cancel);
        number = Host.dialog(start, EnterAssetIdDialog.class);
        assertEquals("S6LITE23-", ((TextView) number.getDialog().findViewById(R.id.asset_id_prefix)).getText().toString());
        tap(number, R.id.btn_back);
        assertNotNull(Host.dialog(start, SelectAssetIdPrefixDialog.class));
        assertNull(Host.dialog(start, EnterAssetIdDialog.class));
    }


    static void enterToken(Activity screen, String token) {
        // Types the token into the reset dialog and presses OK; whether the next dialog is
        // LocateAssetIdDialog or WrongTokenDialog depends on the match.
        EnterTokenForAssetIdResetDialog dialog = Host.dialog(screen, EnterTokenForAssetIdResetDialog.class);
        Host.type(dialog.getDialog().getWindow().getDecorView(), R.id.token, token);
        tap(dialog, R.id.btn_ok);
    }

    static String rightToken() throws Exception {
        // The expected token is the last six characters of AssetIdUtils.generateToken; it follows
        // the tablet's clock, so it is computed right before use.
        String token = AssetIdUtils.generateToken();
        return token.substring(token.length() - 6);
    }

    @Test
    public void theToolbarChangesTheAssetIdWithTheSupportToken() throws Exception {
        CompanyLoginActivity login = Journeys.companyLogin();
        // The asset id item's title is the stored asset id.
        assertEquals("ASTRO19-000001", item(login, R.id.action_asset_id).getTitle().toString());
        Journeys.action(login, R.id.action_asset_id);
        // This OK confirms the change and leads to the token dialog.
        Journeys.tapDialog(R.id.btn_ok);

        // A wrong token: the popup shows the tablet's time and offers its settings.
        String right = rightToken();
        // Picks a wrong token that can't equal the right one: 000000, or 111111 when the right
        // token itself is 000000.
        enterToken(login, right.equals("000000") ? "111111" : "000000");
        WrongTokenDialog wrong = Host.dialog(login, WrongTokenDialog.class);
        // The wrong-token popup lists the tablet's time in the form dd/dd/dddd dd:dd, matched by
        // pattern only.
        assertTrue(texts(wrong).toString(), texts(wrong).stream().anyMatch(t -> t.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d")));
        tap(wrong, R.id.btn_ok);

        // The upper-cased right token is still accepted, so letters in the token match regardless
        // of case.
        enterToken(login, right.toUpperCase());
        tap(Host.dialog(login, LocateAssetIdDialog.class), R.id.btn_ok);
        tap(Host.dialog(login, SelectAssetIdPrefixDialog.class), R.id.btn_wsc22);
        tap(Host.dialog(login, SelectAssetIdPrefixDialog.class), R.id.btn_ok);
        EnterAssetIdDialog number = Host.dialog(login, EnterAssetIdDialog.class);
        Host.type(number.getDialog().getWindow().getDecorView(), R.id.asset_id, "0000002");
        tap(number, R.id.btn_ok);
        tap(Host.dialog(login, VerifyAssetIdDialog.class), R.id.btn_ok);

        // The switch finishes asynchronously; waiting for tablet id 8 first keeps the asset id and
        // toolbar checks from reading the old values.
        assertTrue(Host.waitFor(STEP, () -> Host.prefs().getLong(PREFS + "TABLET_ID", 0) == 8));
        assertEquals("WSC22-000002", Host.prefs().getString(PREFS + "ASSET_ID", null));
        assertEquals("WSC22-000002", item(login, R.id.action_asset_id).getTitle().toString());
    }

    @Test
    public void anAssetIdTheServerDoesNotKnowLeavesTheOldOne() throws Exception {
        // From a screen's toolbar, an asset id the server doesn't know leaves the old one.
        CompanyLoginActivity login = Journeys.companyLogin();
        Journeys.action(login, R.id.action_asset_id);
        Journeys.tapDialog(R.id.btn_ok);
        enterToken(login, rightToken());
        tap(Host.dialog(login, LocateAssetIdDialog.class), R.id.btn_ok);
        tap(Host.dialog(login, SelectAssetIdPrefixDialog.class), R.id.btn_s6lite22);
        tap(Host.dialog(login, SelectAssetIdPrefixDialog.class), R.id.btn_ok);
        EnterAssetIdDialog number = Host.dialog(login, EnterAssetIdDialog.class);
        Host.type(number.getDialog().getWindow().getDecorView(), R.id.asset_id, "0000005");
        tap(number, R.id.btn_ok);
        tap(Host.dialog(login, VerifyAssetIdDialog.class), R.id.btn_ok);
        // The server's message is placed inside the app's asset-id error string, while the stored
        // id and the title stay ASTRO19-000001.
        List<String> alert = Journeys.awaitAlert();
        assertTrue(alert.toString(), alert.contains(login.getString(R.string.dlg_msg_asset_id_server_error,
                "No tablet registered with asset id S6LITE22-000005")));
        assertEquals("ASTRO19-000001", Host.prefs().getString(PREFS + "ASSET_ID", null));
        assertEquals("ASTRO19-000001", item(login, R.id.action_asset_id).getTitle().toString());
    }


    /**
     * Broadcast action counted to tell whether the device manager has reported every reader ready.
     */
    private static final String ALL_DEVICES_GOOD = "com.garbevia.tools.device.ALL_DEVICES_GOOD";

    @Test
    public void readersPluggedInWithoutPermissionStartOnceThePersonAllowsThem() throws Exception {
        UsbDevice emv = plug(emvReader(), false);
        UsbDevice rfid = plug(rfidReader(), false);
        CompanyLoginActivity login = Journeys.companyLogin();
        // The start asks for permission, but while that is unanswered nothing connects and no
        // all-good broadcast goes out.
        assertTrue("the start asks for USB permission", permissionAsked());
        assertFalse(EmvSwipeReader.isConnected());
        assertEquals(0, broadcasts(ALL_DEVICES_GOOD));

        // A refusal stands: the app asks again only when it next looks at the readers, as a screen
        // does when it starts.
        Host.app().sendBroadcast(new Intent("com.garbevia.internalrfid.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        // After the refusal the app stops waiting and doesn't ask again by itself;
        // FCSDeviceManager.refresh, which a screen start also triggers, asks anew.
        Host.idle();
        assertFalse(permissionAsked());
        assertEquals(0, broadcasts(ALL_DEVICES_GOOD));
        FCSDeviceManager.refresh(false);
        assertTrue(permissionAsked());

        // The person allows each reader the system asks about.
        allowUsb(emv);
        // Permission is asked for one reader at a time: after the EMV answer the app is still
        // waiting, now for the RFID reader.
        assertTrue("asked next for the RFID reader", permissionAsked());
        allowUsb(rfid);
        assertTrue(Host.waitFor(STEP, () -> EmvSwipeReader.isConnected() && RFIDPeripheral.isConnected()));
        assertFalse(permissionAsked());
        // At least one all-good broadcast is required, since both readers connecting may send more
        // than one.
        assertTrue(broadcasts(ALL_DEVICES_GOOD) >= 1);
        assertTrue(Host.waitFor(STEP, () -> icon(login, R.id.action_walker_status) == R.drawable.ic_cc_reader_connected
                && icon(login, R.id.action_rfid_reader_status) == R.drawable.ic_rfid_reader_connected));
    }


    @Test
    public void theCardReaderIconFollowsTheReaderConnectingAndDropping() throws Exception {
        plug(emvReader(), true);
        CompanyLoginActivity login = Journeys.companyLogin();
        assertTrue(Host.waitFor(STEP, () -> icon(login, R.id.action_walker_status) == R.drawable.ic_cc_reader_connected));
        // Firmware, serial number and key state come from the connected controller's device info.
        assertEquals("1.00.00", EmvSwipeReader.getFirmwareVersion());
        assertEquals("STANDIN0001", EmvSwipeReader.getSerialNumber());
        assertTrue(EmvSwipeReader.isValidKey());

        // An unplug from the controller side turns the icon to disconnected and clears the cached
        // firmware version.
        BBDeviceController.unplug();
        assertTrue(Host.waitFor(STEP, () -> icon(login, R.id.action_walker_status) == R.drawable.ic_cc_reader_disconnected));
        assertFalse(EmvSwipeReader.isConnected());
        assertNull(EmvSwipeReader.getFirmwareVersion());
    }


    static CompanyLoginActivity loginWithCardReader() throws Exception {
        // Plugs the EMV reader with permission before login so the start connects it, and waits
        // for that connection before returning.
        plug(emvReader(), true);
        CompanyLoginActivity login = Journeys.companyLogin();
        assertTrue(Host.waitFor(STEP, EmvSwipeReader::isConnected));
        return login;
    }

    static List<String> alertTexts() {
        // Waits for a showing AlertDialog, then returns the latest dialog's texts even if none
        // appeared in time, so callers assert on the contents.
        Host.waitFor(STEP, () -> Host.latestDialog() instanceof AlertDialog && Host.latestDialog().isShowing());
        return Host.dialogTexts();
    }

    @Test
    public void theCardReaderPopupShowsTheReaderAndRebootsIt() throws Exception {
        CompanyLoginActivity login = loginWithCardReader();
        Journeys.action(login, R.id.action_walker_status);
        WalkerStatusDialog status = Host.dialog(login, WalkerStatusDialog.class);
        assertTrue(texts(status).toString(), texts(status).containsAll(List.of("Connected: true",
                "Serial number: STANDIN0001", "Firmware version: 1.00.00", "Terminal setting version: 1", "KSN: 8033")));

        // Clearing the call log isolates the reboot, which stops USB, starts it again and reads
        // device info, in that order, and then closes the popup.
        BBDeviceController.calls.clear();
        tap(status, R.id.btn_reboot);
        assertTrue(Host.waitFor(STEP, EmvSwipeReader::isConnected));
        assertEquals(List.of("stopUsb", "startUsb", "getDeviceInfo"), new ArrayList<>(BBDeviceController.calls));
        assertNull(Host.dialog(login, WalkerStatusDialog.class));
        assertEquals(R.drawable.ic_cc_reader_connected, icon(login, R.id.action_walker_status));
    }

    @Test
    public void aFirmwareUpgradeShowsItsResultAndLogsTheReaderComingBack() throws Exception {
        CompanyLoginActivity login = loginWithCardReader();
        // Offering 1.01.00 lets the upgrade button run an update that, with the default SUCCESS
        // result, ends on the new version.
        BBDeviceOTAController.remoteFirmwareVersion = "1.01.00";
        Journeys.action(login, R.id.action_walker_status);
        tap(Host.dialog(login, WalkerStatusDialog.class), R.id.btn_upgrade);

        List<String> result = alertTexts();
        assertTrue(result.toString(), result.contains("Firmware update result: Success"));
        tapAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1.01.00", EmvSwipeReader.getFirmwareVersion());
        // A single batched log entry records the reader reconnecting after the update.
        assertEquals(1, new BatchedLogDao(login).getBatchedLogsCount());
        assertTrue(new BatchedLogDao(login).find20().get(0).getJson().contains("Walker connected after firmware update"));
    }

    @Test
    public void aFailedUpgradeSaysWhyAndRetries() throws Exception {
        CompanyLoginActivity login = loginWithCardReader();
        BBDeviceOTAController.remoteFirmwareResult = BBDeviceOTAController.OTAResult.FAILED;
        Journeys.action(login, R.id.action_walker_status);
        tap(Host.dialog(login, WalkerStatusDialog.class), R.id.btn_upgrade);

        List<String> result = alertTexts();
        // The failure text joins a support line, the result and the controller's response,
        // separated by newlines.
        assertTrue(result.toString(), result.contains("Please contact BestRing support.\nFirmware update result: Failed\n"
                + "Response: Firmware update FAILED"));
        // Switching to SUCCESS before pressing the positive button makes the retry succeed, and
        // the run still leaves only one log entry.
        BBDeviceOTAController.remoteFirmwareResult = BBDeviceOTAController.OTAResult.SUCCESS;
        tapAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.waitFor(STEP, () -> alertTexts().contains("Firmware update result: Success")));
        assertEquals(1, new BatchedLogDao(login).getBatchedLogsCount());
    }


    @Test
    public void theRfidPopupShowsTheReaderAndRebootsItWithoutPolling() throws Exception {
        plug(rfidReader(), true);
        CompanyLoginActivity login = Journeys.companyLogin();
        assertTrue(Host.waitFor(STEP, () -> RFIDPeripheral.isConnected()
                && icon(login, R.id.action_rfid_reader_status) == R.drawable.ic_rfid_reader_connected));
        Journeys.action(login, R.id.action_rfid_reader_status);
        RFIDStatusDialog status = Host.dialog(login, RFIDStatusDialog.class);
        assertTrue(texts(status).toString(), texts(status).contains("Connected: true"));

        // Counted before the reboot because broadcasts counts from the start of the test; the
        // reboot must add at least two status broadcasts on top of this.
        int before = broadcasts(FCSDeviceManager.BROADCAST_RFID_READER_CHANGED_STATUS);
        tap(status, R.id.btn_reboot);
        assertNull(Host.dialog(login, RFIDStatusDialog.class));
        // The icon follows the reader's last status broadcast, which may still be on its way.
        assertTrue(Host.waitFor(STEP, () -> broadcasts(FCSDeviceManager.BROADCAST_RFID_READER_CHANGED_STATUS) >= before + 2
                && RFIDPeripheral.isConnected()
                && icon(login, R.id.action_rfid_reader_status) == R.drawable.ic_rfid_reader_connected));

        // Outside the cashless screens the reader comes back with polling off: a tag is not read.
        Reader.presentTag("04A1B2C3");
        // A condition that never holds makes waitFor just let 500 ms pass, giving a tag read time
        // to happen.
        Host.waitFor(500, () -> false);
        assertEquals(0, broadcasts(FCSDeviceManager.BROADCAST_TAG_READ));
    }


    @Test
    public void aNewerFirmwareNamedByTheServerIsInstalledOnItsOwn() throws Exception {
        // The server names 1.01.00 and the controller offers it, so the status report finds the
        // reader still on 1.00.00 and updates it with no tap.
        setServerApp("walkerFirmwareVersion", "1.01.00");
        BBDeviceOTAController.remoteFirmwareVersion = "1.01.00";
        CompanyLoginActivity login = loginWithCardReader();
        runService(TabletStatusReportService.class);
        assertTrue(Host.waitFor(STEP, () -> alertTexts().contains("Firmware update result: Success")));
        tapAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1.01.00", EmvSwipeReader.getFirmwareVersion());

        // The reader has it now: the next report starts nothing.
        Dialog last = Host.latestDialog();
        // After another report and a 1.5 s pause, the latest dialog is still the dismissed result
        // alert, so no second update has started.
        runService(TabletStatusReportService.class);
        Host.waitFor(1500, () -> false);
        assertTrue(Host.latestDialog() == last && !last.isShowing());
    }

    @Test
    public void cancellingAFailedUpdateStopsTheAutomaticOnes() throws Exception {
        setServerApp("walkerFirmwareVersion", "1.01.00");
        // SERVER_COMM_ERROR makes the automatic update fail with the support message.
        BBDeviceOTAController.remoteFirmwareResult = BBDeviceOTAController.OTAResult.SERVER_COMM_ERROR;
        CompanyLoginActivity login = loginWithCardReader();
        runService(TabletStatusReportService.class);
        assertTrue(Host.waitFor(STEP, () -> alertTexts().stream().anyMatch(t -> t.startsWith("Please contact BestRing support."))));
        // The negative button sets userBlockedWalkerUpdate, which newProcess clears before each
        // test; after it, reports start no update and the firmware stays at 1.00.00.
        tapAlertButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(BaseActivity.userBlockedWalkerUpdate);

        Dialog last = Host.latestDialog();
        runService(TabletStatusReportService.class);
        Host.waitFor(1500, () -> false);
        assertTrue(Host.latestDialog() == last && !last.isShowing());
        assertEquals("1.00.00", EmvSwipeReader.getFirmwareVersion());
    }


    static Intent battery(int level, int scale, int status) {
        // Builds a battery intent; the app shows level divided by scale as a percentage, so 45 of
        // 50 reads 90% and 80 of 100 reads 80%.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    static int background(View view) {
        // The resource id the view's background drawable was created from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void everyScreenSetsUpItsWindowToolbarStatusItemsAndServices() throws Exception {
        // Sent sticky so the screen's battery receiver gets it as soon as it registers, as it
        // would with the system's battery status.
        Host.app().sendStickyBroadcast(battery(45, 50, BatteryManager.BATTERY_STATUS_CHARGING));
        SensorManager sensors = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
        // Added before login so the screen finds an accelerometer when it starts.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        CompanyLoginActivity login = Journeys.companyLogin();

        int flags = login.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("Company login", text(login, R.id.toolbar_title));
        assertEquals("ASTRO19-000001", item(login, R.id.action_asset_id).getTitle().toString());
        View battery = item(login, R.id.action_battery).getActionView();
        assertEquals("90%", ((TextView) battery.findViewById(R.id.battery_percentage)).getText().toString());
        assertEquals(R.drawable.ic_battery_charging, background(battery.findViewById(R.id.battery)));
        // No heartbeat has run yet, so Wi-Fi shows on with no internet and both readers show
        // disconnected; the batch count stays hidden while nothing is stored.
        assertEquals(R.drawable.ic_action_wifi_on_no_internet, icon(login, R.id.action_wifi));
        assertEquals(R.drawable.ic_cc_reader_disconnected, icon(login, R.id.action_walker_status));
        assertEquals(R.drawable.ic_rfid_reader_disconnected, icon(login, R.id.action_rfid_reader_status));
        assertEquals(View.INVISIBLE, item(login, R.id.action_batched_orders).getActionView()
                .findViewById(R.id.batched_orders_count).getVisibility());

        List<String> services = new ArrayList<>();
        // getNextStartedService consumes each recorded start, so the loop drains them all into
        // short class names.
        for (Intent started; (started = shadowOf(Host.app()).getNextStartedService()) != null; ) {
            services.add(started.getComponent().getShortClassName());
        }
        assertTrue(services.toString(), services.containsAll(List.of(".services.BatchedOrderUploadService",
                ".services.VoidedOrderUploadService", ".services.HeartbeatService", ".services.TabletStatusReportService",
                ".services.BatchedLogUploadService", ".services.CreditCardInfoService")));

        // The landscape side follows the accelerometer; the position comes from GPS.
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // x = -6 with z = 7 asks for reverse landscape; x = -1 is too slight to change it, so it
        // stays reverse landscape; x = 6 asks for plain landscape.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{-6f, 0f, 7f}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, login.getRequestedOrientation());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{-1f, 0f, 9f}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, login.getRequestedOrientation());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{6f, 0f, 7f}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, login.getRequestedOrientation());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.5);
        here.setLongitude(-73.6);
        // A simulated GPS location reaches the shared latitude and longitude once the looper
        // idles.
        shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Host.idle();
        assertEquals(45.5, BaseActivity.getLatitude(), 0.0001);
        assertEquals(-73.6, BaseActivity.getLongitude(), 0.0001);
    }

    @Test
    public void theStatusItemsFollowTheBatteryAndTheBatchCount() throws Exception {
        Host.app().sendStickyBroadcast(battery(80, 100, BatteryManager.BATTERY_STATUS_DISCHARGING));
        CompanyLoginActivity login = Journeys.companyLogin();
        View battery = item(login, R.id.action_battery).getActionView();
        assertEquals("80%", ((TextView) battery.findViewById(R.id.battery_percentage)).getText().toString());
        // Discharging shows the plain battery drawable rather than the charging one.
        assertEquals(R.drawable.ic_battery, background(battery.findViewById(R.id.battery)));

        // At 10 % the screen may sleep again, and the next screen opened doesn't keep it on.
        Host.app().sendStickyBroadcast(battery(10, 100, BatteryManager.BATTERY_STATUS_DISCHARGING));
        Host.idle();
        assertEquals("10%", ((TextView) battery.findViewById(R.id.battery_percentage)).getText().toString());
        // At 10% and discharging, the shown screen drops FLAG_KEEP_SCREEN_ON, the shared state
        // reads power false and level 10, and a newly launched screen also starts without the
        // flag.
        assertEquals(0, login.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(Boolean.FALSE, BaseActivity.getPowerConnected());
        assertEquals(Integer.valueOf(10), BaseActivity.getBatteryLevel());
        CompanyLoginActivity next = Host.launch(CompanyLoginActivity.class, new Intent(Host.app(), CompanyLoginActivity.class));
        assertEquals(0, next.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Test
    public void theWifiPopupShowsTheServersTheHeartbeatReached() throws Exception {
        CompanyLoginActivity login = Journeys.companyLogin();
        // One heartbeat run reaches the local server, so the icon turns to Wi-Fi on and the popup
        // reports each service UP.
        runService(HeartbeatService.class);
        assertTrue(Host.waitFor(STEP, () -> icon(login, R.id.action_wifi) == R.drawable.ic_action_wifi_on));
        Journeys.action(login, R.id.action_wifi);
        HeartbeatInfoDialog info = Host.dialog(login, HeartbeatInfoDialog.class);
        assertTrue(texts(info).toString(), texts(info).containsAll(List.of("Internet: true", "Order handler: UP",
                "POS services: UP", "Cashless server: UP")));
    }

    @Test
    public void withTheServersUnreachableThePopupShowsNoResponse() throws Exception {
        CompanyLoginActivity login = Journeys.companyLogin();
        Host.stopServer();
        runService(HeartbeatService.class);
        // Waits for the heartbeat broadcast instead of an icon change, because the icon keeps the
        // same no-internet drawable it started with.
        assertTrue(Host.waitFor(STEP, () -> broadcasts("com.garbevia.bestring.broadcast.BROADCAST_HEARTBEAT") > 0));
        assertEquals(R.drawable.ic_action_wifi_on_no_internet, icon(login, R.id.action_wifi));
        Journeys.action(login, R.id.action_wifi);
        HeartbeatInfoDialog info = Host.dialog(login, HeartbeatInfoDialog.class);
        // With no answers, each service reads No response and the Wi-Fi network shows N/A.
        assertTrue(texts(info).toString(), texts(info).containsAll(List.of("Internet: false", "Order handler: No response",
                "POS services: No response", "Cashless server: No response", "Wi-Fi network: N/A")));
    }


    static BatchedOrder batched(BatchedOrder order, String id) {
        // Fills the fields the DAOs store, with order JSON holding only the tablet order id, and
        // returns the same object, so a VoidedOrder can pass through and be cast back.
        order.setOrderId(id);
        order.setOrderJson("{\"tabletOrderId\":\"" + id + "\"}");
        order.setMenuId(1000);
        order.setLocationId(100);
        return order;
    }

    @Test
    public void theBatchBadgeCountsStoredOrdersAndItsPopupCountsTheVoidsToo() throws Exception {
        CompanyLoginActivity login = Journeys.companyLogin();
        View badge = item(login, R.id.action_batched_orders).getActionView();
        TextView count = badge.findViewById(R.id.batched_orders_count);
        assertEquals(View.INVISIBLE, count.getVisibility());

        // Orders the order handler couldn't take wait on the tablet.
        new BatchedOrderDao(login).save(batched(new BatchedOrder(), "7-1"));
        new BatchedOrderDao(login).save(batched(new BatchedOrder(), "7-2"));
        VoidedOrder voided = (VoidedOrder) batched(new VoidedOrder(), "7-0");
        voided.setVoidReason(VoidReason.COMMUNICATION_FAILED);
        new VoidedOrderDao(login).save(voided);
        Host.idle();
        assertEquals(View.VISIBLE, count.getVisibility());
        // Two batched orders show 2 on the badge; the voided order is not counted there.
        assertEquals("2", count.getText().toString());

        Host.click(badge);
        BatchesInfoDialog info = Host.dialog(login, BatchesInfoDialog.class);
        assertEquals("2", ((TextView) info.getDialog().findViewById(R.id.batched_orders_count)).getText().toString());
        // The popup counts voids separately: 2 batched orders and 1 void.
        assertEquals("1", ((TextView) info.getDialog().findViewById(R.id.batched_voids_count)).getText().toString());
    }


    /** A portrait build: the same code with R.bool.portrait_only true. */
    @Implements(Resources.class)
    public static class PortraitBuild extends ShadowResources {
        /**
         * The real Resources object behind this shadow, used to read every boolean other than
         * portrait_only.
         */
        @RealObject
        private Resources resources;

        @Implementation
        protected boolean getBoolean(int id) {
            // Only portrait_only is forced true; any other id is read as a TypedValue with
            // references resolved, and nonzero data means true.
            if (id == R.bool.portrait_only) {
                return true;
            }
            TypedValue value = new TypedValue();
            resources.getValue(id, value, true);
            return value.data != 0;
        }
    }

    @Test
    @Config(shadows = PortraitBuild.class)
    public void aPortraitBuildShowsWhoIsLoggedInUnderTheAppIcon() throws Exception {
        LocationGroupListActivity groups = Journeys.locationGroups();
        // The portrait build asks for portrait orientation and hides the RFID status item.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, groups.getRequestedOrientation());
        assertFalse(item(groups, R.id.action_rfid_reader_status).isVisible());

        // Tapping the app icon opens the login information; with only the company chosen so far,
        // the other entries read N/A.
        Host.click(groups, R.id.toolbar_app_icon);
        LoginInformationDialog info = Host.dialog(groups, LoginInformationDialog.class);
        assertTrue(texts(info).toString(), texts(info).containsAll(List.of("Company: Garbevia Demo Hospitality",
                "Event or venue: N/A", "Location: N/A", "Menu: N/A", "User: N/A", "Asset ID: ASTRO19-000001")));
    }


    @Test
    public void afterABootTheAppStartsOverToTheCompanyLogin() throws Exception {
        Host.device();
        // Boot starts the launcher in a new, cleared task; launching that intent by hand then
        // leads to the company login.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent start = nextStarted(STEP);
        assertEquals(AppInitializationActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, start.getFlags());
        Host.launch(AppInitializationActivity.class, start);
        Activity next = Host.follow(STEP);
        assertTrue(String.valueOf(next), next instanceof CompanyLoginActivity);
    }


    @Test
    public void powerInAndOutIsToldAndSetsUpTheUhfReader() throws Exception {
        // The UHF reader is plugged in before power connects; the power receiver records the
        // state, shows it in a toast and gives the UHF device to the device manager.
        UsbDevice uhf = plug(uhfReader(), true);
        Host.app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Host.idle();
        assertEquals(Boolean.TRUE, PowerBroadcastReceiver.powerConnected);
        assertEquals("Power connected: true", ShadowToast.getTextOfLatestToast());
        // The device manager's UHF peripheral is read by reflection to confirm it holds the
        // plugged device.
        FCSPeripheral uhfReader = ReflectionHelpers.getStaticField(FCSDeviceManager.class, "mUHFReader");
        assertEquals(uhf, uhfReader.getUsbDevice());

        Host.app().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        Host.idle();
        assertEquals(Boolean.FALSE, PowerBroadcastReceiver.powerConnected);
        assertEquals("Power connected: false", ShadowToast.getTextOfLatestToast());
    }
}
