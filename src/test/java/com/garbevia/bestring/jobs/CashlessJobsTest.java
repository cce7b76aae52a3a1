/*
 * End-to-end tests of the cashless screens, run against the local server. Every test starts from
 * the seed: the @Before method restarts the server and clears the static card-reader state left by
 * the test before. The static helpers chain in the order a person works: toCashlessLogin, login,
 * toSearch, then tap, which reaches a wristband's details screen; row, press and dialog then work
 * on the details list and its dialog fragments. Each test checks both what the screen shows and
 * what the server now holds, read through wristband under the server's lock. Activities are
 * started by hand from the intents the app records, so results and new intents are delivered by
 * helpers.
 */
package com.garbevia.bestring.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.acs.smartcard.Reader;
import com.bbpos.bbdevice.BBDeviceController;
import com.garbevia.bestring.Host;
import com.garbevia.bestring.Journeys;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.CashlessTagLookupActivity;
import com.garbevia.bestring.activities.CompanyLoginActivity;
import com.garbevia.bestring.activities.MenuActivity;
import com.garbevia.bestring.activities.cashless.CashlessLocationGroupsActivity;
import com.garbevia.bestring.activities.cashless.CashlessLoginActivity;
import com.garbevia.bestring.activities.cashless.CashlessSearchActivity;
import com.garbevia.bestring.activities.cashless.CashlessTagInformationActivity;
import com.garbevia.bestring.activities.cashless.CashlessTagLogsActivity;
import com.garbevia.bestring.daos.BatchedLogDao;
import com.garbevia.bestring.daos.CashlessTagDao;
import com.garbevia.bestring.models.BatchedLog;
import com.garbevia.bestring.models.cashlessapp.CashlessTag;
import com.garbevia.bestring.models.cashlessapp.OpenLoop;
import com.garbevia.bestring.models.cashlessapp.Patron;
import com.garbevia.bestring.models.cashlessapp.PatronLoadedFunds;
import com.garbevia.bestring.models.cashlessapp.SponsorItemTokenDetails;
import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFundsDetails;
import com.garbevia.bestring.services.BatchedLogUploadService;
import com.garbevia.bestring.services.CashlessTagListService;
import com.garbevia.tools.devices.impl.EmvSwipeReader;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import localserver.LocalServer;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Cashless administration, run from the launcher against the local server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CashlessJobsTest {

    /**
     * Set again before every test, so wristband always reads the server the current test talks to.
     */
    private static LocalServer server;

    /** Each job changes wristbands: each test starts from the seed, with no card reader yet. */
    @Before
    public void fresh() throws Exception {
        server = Host.freshServer();
        // The reader's controller and connection flag are static, so without this reset a later
        // test would start with a controller left from an earlier test.
        ReflectionHelpers.setStaticField(EmvSwipeReader.class, "bbDeviceController", null);
        ReflectionHelpers.setStaticField(EmvSwipeReader.class, "isConnected", false);
        BBDeviceController.reset();
    }

    @AfterClass
    public static void stop() {
        Host.stopServer();
    }

    /** From the launcher through the company login screen's Cashless item to the login screen. */
    static CashlessLoginActivity toCashlessLogin() throws Exception {
        CompanyLoginActivity company = Journeys.companyLogin();
        Journeys.action(company, R.id.action_open_cashless);
        // Only 2 s are allowed here; a different screen makes the cast throw, and no screen gives
        // null.
        return (CashlessLoginActivity) Host.follow(2000);
    }

    static CashlessLocationGroupsActivity login(CashlessLoginActivity login, String user, String password) throws Exception {
        Host.type(login.getWindow().getDecorView(), R.id.username, user);
        Host.type(login.getWindow().getDecorView(), R.id.password, password);
        // press fails when the login button is still disabled, for example before both fields hold
        // text.
        press(login.getWindow().getDecorView(), R.id.btn_login);
        return (CashlessLocationGroupsActivity) Host.follow(5000);
    }

    /** Launches the next activity the app starts, keeping its controller (for new intents). */
    static <T extends Activity> ActivityController<T> next(Class<T> cls, long millis) {
        Intent next = started(millis);
        // Unlike Host.follow, this keeps the controller, so tests can later call newIntent, pause
        // or resume on it.
        assertNotNull("no " + cls.getSimpleName() + " started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, next).setup();
        Host.idle();
        return controller;
    }

    /** The next activity the app starts within the time, or null. */
    static Intent started(long millis) {
        Intent[] next = new Intent[1];
        // Any started intent counts, including one without a component.
        Host.waitFor(millis, () -> (next[0] = shadowOf(Host.app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The intent that started the service of that class (the app starts several), or a failure. */
    static Intent startedService(Class<?> cls) {
        // Reading started services removes them from the queue, so services of other classes are
        // lost on the way; a second call for the same class then fails.
        for (Intent service; (service = shadowOf(Host.app()).getNextStartedService()) != null; ) {
            if (cls.getName().equals(service.getComponent().getClassName())) {
                return service;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    /** Logged in to cashless and on the search screen of the festival. */
    static ActivityController<CashlessSearchActivity> toSearch() throws Exception {
        CashlessLocationGroupsActivity groups = login(toCashlessLogin(), "cashier", "cash1234");
        // Row 0 is the seed's only event, the one cashlessLoginListsTheEventsAndOpensTheSearch
        // checks by name.
        shadowOf((ListView) groups.findViewById(R.id.list_location_group)).performItemClick(0);
        return next(CashlessSearchActivity.class, 2000);
    }

    /** An ACS RFID reader on the USB bus, with its permission granted. */
    static void plugRfidReader() {
        // The vendor id, product id and device path are what the plugged device reports to the
        // app.
        plugUsb(0x072F, 0x2200, "/dev/bus/usb/001/007");
    }

    /** A USB device on the bus, with its permission granted. */
    static void plugUsb(int vendor, int product, String name) {
        // UsbDevice has no public constructor, so a shadow instance is made and its private fields
        // are set by reflection.
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", name);
        ReflectionHelpers.setField(device, "mVendorId", vendor);
        ReflectionHelpers.setField(device, "mProductId", product);
        // An empty configuration array keeps code that walks the configurations from meeting null.
        ReflectionHelpers.setField(device, "mConfigurations", new UsbConfiguration[0]);
        UsbManager usb = (UsbManager) Host.app().getSystemService(Context.USB_SERVICE);
        // The true argument grants the USB permission, so the app opens the device without asking.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
    }

    /** Details screen of the wristband tapped (NFC) on the search screen. */
    static CashlessTagInformationActivity tap(String uid) throws Exception {
        // NFC hardware must exist before the search screen is built, or that screen gets no
        // adapter to register foreground dispatch with.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        ActivityController<CashlessSearchActivity> search = toSearch();
        // newIntent delivers the tag intent through onNewIntent, as foreground dispatch does to a
        // screen already on top.
        search.newIntent(nfcTag(uid));
        return next(CashlessTagInformationActivity.class, 5000).get();
    }

    /** The intent NFC foreground dispatch delivers for a tag with that UID. */
    static Intent nfcTag(String uid) {
        // Each two hex characters become one byte, so the 14-character UID "04A1B2C3D4E580" gives
        // 7 bytes starting 0x04, 0xA1; a trailing odd character is dropped.
        byte[] id = new byte[uid.length() / 2];
        for (int i = 0; i < id.length; i++) {
            id[i] = (byte) Integer.parseInt(uid.substring(2 * i, 2 * i + 2), 16);
        }
        // Only the action and the id extra are set, and no Tag object, so the screen must read the
        // UID from EXTRA_ID.
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, id);
    }

    /** The view of the first details row holding a T (tag, patron, open loop, funds ...). */
    static View row(CashlessTagInformationActivity info, Class<?> type) {
        ListView list = info.findViewById(R.id.cashless_details);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (type.isInstance(list.getAdapter().getItem(i))) {
                // A new row view is made from the adapter with no recycled view, so it shows the
                // item's current state when asked.
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " row");
    }

    /** Taps the button under the root as a person does: only when it is shown and enabled. */
    static void press(View root, int id) {
        View button = root.findViewById(id);
        // Only the button itself must be enabled, while every ancestor up to the root must be
        // VISIBLE.
        boolean shown = button.isEnabled();
        // The walk stops at the first parent that is not a View, such as the view root.
        for (View v = button; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            shown &= v.getVisibility() == View.VISIBLE;
        }
        assertTrue(root.getResources().getResourceEntryName(id) + " can't be tapped", shown);
        Host.click(button);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The dialog fragment shown under that tag, with its view. */
    static View dialog(Activity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        // Idling after the lookup lets the fragment create its dialog, so getDialog is not null.
        Host.idle();
        return fragment.getDialog().getWindow().getDecorView();
    }

    /** Waits for the alert with that title and taps its OK (positive) button. */
    static void confirm(String title) {
        // The failure message lists the texts showing at that moment, to tell a wrong title apart
        // from no alert at all.
        assertTrue("no alert " + title + ", " + Host.dialogTexts(), Host.waitFor(5000, () -> Host.dialogTexts().contains(title)));
        press(Host.latestDialog().getWindow().getDecorView(), R.id.btn_ok);
    }

    /** The wristband with that id or UID as the local server keeps it. */
    static JsonObject wristband(Object idOrUid) {
        // The server's data is read while holding the server object's lock.
        synchronized (server) {
            for (JsonElement e : server.data().getAsJsonArray("wristbands")) {
                JsonObject tag = e.getAsJsonObject();
                // A String argument is matched on "uid" and anything else on "id", so 5001 matches
                // id "5001" and "04A1B2C3D4E580" matches that uid.
                if (String.valueOf(idOrUid).equals(tag.get(idOrUid instanceof String ? "uid" : "id").getAsString())) {
                    // A deep copy is returned, so later changes on the server do not show in what
                    // a test holds.
                    return tag.deepCopy();
                }
            }
        }
        throw new AssertionError("no wristband " + idOrUid);
    }


    /** Types the card by hand in the card dialog, then the billing address; returns the summary. */
    static View enterCard(Activity info, String number) {
        View card = dialog(info, "EnterCreditCardDialog");
        // Manual entry must be chosen first; the card fields are typed after it.
        press(card, R.id.option_manual);
        Host.type(card, R.id.cc_number, number);
        Host.type(card, R.id.cc_first_name, "Grace");
        Host.type(card, R.id.cc_last_name, "Hopper");
        Host.type(card, R.id.cc_exp_month, "12");
        Host.type(card, R.id.cc_exp_year, "39");
        Host.type(card, R.id.cc_cvv, "123");
        press(card, R.id.btn_ok);
        View address = dialog(info, "EnterBillingAddressDialog");
        Host.type(address, R.id.cc_address, "1 Main St");
        Host.type(address, R.id.cc_zip_code, "90210");
        press(address, R.id.btn_ok);
        // Each dialog is looked up by its tag only after the button before it is pressed, so a
        // step that fails to open its dialog fails in dialog's assertNotNull.
        return dialog(info, "OpenLoopSummaryDialog");
    }


    /** Hands the finished screen's result to the screen that started it, as the system does. */
    static void returnResult(Activity finished, Activity caller) {
        // The finished activity must already have called finish(); this helper only delivers the
        // result.
        assertTrue(finished.isFinishing());
        // The caller receives the finished activity's own intent, result code and result data, as
        // onActivityResult would.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        Host.idle();
    }

    @Test
    public void cashlessLoginListsTheEventsAndOpensTheSearch() throws Exception {
        CashlessLoginActivity login = toCashlessLogin();
        // The login button starts disabled, while both fields are still empty.
        assertTrue(!login.findViewById(R.id.btn_login).isEnabled());
        CashlessLocationGroupsActivity groups = login(login, "cashier", "cash1234");
        assertNotNull(groups);
        // 300 is the user id the seed gives the cashier account; the app stores it in its
        // preferences on login.
        assertEquals(300, Host.prefs().getLong("com.garbevia.bestring.cashless.pref.USER_ID", 0));
        ListView list = groups.findViewById(R.id.list_location_group);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Summer Festival", Host.texts(list).get(0));
        shadowOf(list).performItemClick(0);
        Activity search = Host.follow(2000);
        assertTrue(String.valueOf(search), search instanceof CashlessSearchActivity);
    }

    @Test
    public void aWristbandTappedOnTheRfidReaderOpensItsDetails() throws Exception {
        // Readers of earlier tests' apps are gone with their apps.
        List<?> readers = ReflectionHelpers.getStaticField(Reader.class, "openReaders");
        // openReaders is locked while it is cleared, since reader threads may use the list.
        synchronized (readers) {
            readers.clear();
        }
        // Clearing pendingTag keeps an earlier test's tag from being read here.
        ReflectionHelpers.setStaticField(Reader.class, "pendingTag", null);
        plugRfidReader();
        ActivityController<CashlessSearchActivity> search = toSearch();
        Reader.presentTag("04B2C3D4E5F691");
        // The screen's resume runs the reader's init (which stops polling) and its start as two
        // tasks on a thread pool; when the init lands last the reader doesn't poll, and a person
        // leaves the screen and comes back (pause, resume) for the tag to be read.
        Intent started = null;
        // Up to five rounds of 2 s each; a pause and resume runs before each new round.
        for (int attempt = 0; attempt < 5 && (started = started(2000)) == null; attempt++) {
            search.pause().resume();
        }
        assertNotNull(started);
        // The search screen puts the read wristband into the intent's extra, and its id shows the
        // UID was matched to wristband 5002.
        CashlessTag tag = started.getParcelableExtra("com.garbevia.bestring.extra.CASHLESS_TAG");
        assertEquals(5002, tag.getId());
        assertEquals(CashlessTagInformationActivity.class.getName(), started.getComponent().getClassName());
        // Pausing at the end runs the screen's pause callback before the test ends.
        search.pause();
    }

    @Test
    public void aTextSearchListsTheMatchingWristbandsAndOpensOne() throws Exception {
        CashlessSearchActivity search = toSearch().get();
        Host.type(search.getWindow().getDecorView(), R.id.search_input, "lovelace");
        press(search.getWindow().getDecorView(), R.id.btn_search);
        ListView results = search.findViewById(R.id.results_list);
        // The results come back asynchronously, so the test waits until exactly one matching row
        // is listed.
        assertTrue(Host.waitFor(5000, () -> results.getAdapter().getCount() == 1));
        shadowOf(results).performItemClick(0);
        CashlessTagInformationActivity info = next(CashlessTagInformationActivity.class, 5000).get();
        CashlessTag tag = info.getIntent().getParcelableExtra("com.garbevia.bestring.extra.CASHLESS_TAG");
        assertEquals(5001, tag.getId());
    }

    @Test
    public void openPosLeavesEveryCashlessScreen() throws Exception {
        CashlessLoginActivity login = toCashlessLogin();
        CashlessLocationGroupsActivity groups = login(login, "cashier", "cash1234");
        shadowOf((ListView) groups.findViewById(R.id.list_location_group)).performItemClick(0);
        CashlessSearchActivity search = next(CashlessSearchActivity.class, 2000).get();
        Host.type(search.getWindow().getDecorView(), R.id.search_input, "000102");
        press(search.getWindow().getDecorView(), R.id.btn_search);
        ListView results = search.findViewById(R.id.results_list);
        assertTrue(Host.waitFor(5000, () -> results.getAdapter().getCount() == 1));
        shadowOf(results).performItemClick(0);
        CashlessTagInformationActivity info = next(CashlessTagInformationActivity.class, 5000).get();
        // The action finishes the details screen, and each returnResult then hands its result up
        // one screen.
        Journeys.action(info, R.id.action_open_pos);
        returnResult(info, search);
        returnResult(search, groups);
        returnResult(groups, login);
        // The result reaching the login screen makes it finish too, so every cashless screen
        // closes.
        assertTrue(login.isFinishing());
    }

    @Test
    public void posWristbandLookupShowsTheDownloadedWristband() throws Exception {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        // Null location and menu rely on the app opening the only ones in "Summer Festival" by
        // itself.
        MenuActivity menu = Journeys.toMenu("Summer Festival", "carol", "3333", null, null);
        // The system runs the wristband list service the menu screen starts.
        Robolectric.buildService(CashlessTagListService.class, startedService(CashlessTagListService.class))
                .create().startCommand(0, 1);
        // The service downloads on a background thread, so the test waits until all three of the
        // festival's wristbands are stored.
        assertTrue(Host.waitFor(10000, () -> new CashlessTagDao(menu).findAll().size() == 3));
        Journeys.action(menu, R.id.action_cashless_lookup);
        View code = dialog(menu, "AdminCodeEntryDialog");
        // The lookup screen opens only after the admin code is entered in this dialog.
        Host.type(code, R.id.admin_code_entry, "43210");
        press(code, R.id.btn_ok);
        ActivityController<CashlessTagLookupActivity> lookup = next(CashlessTagLookupActivity.class, 2000);
        // The tag reaches the open lookup screen as a new intent, the same way a second tap would.
        lookup.newIntent(nfcTag("04A1B2C3D4E580"));
        ListView details = lookup.get().findViewById(R.id.cashless_details);
        assertEquals("04A1B2C3D4E580", text(lookup.get().getWindow().getDecorView(), R.id.message));
        // Tag, patron, open loop, patron funds, item tokens, sponsor funds.
        assertEquals(6, details.getAdapter().getCount());
        // Row 0 is the wristband row; the PIN shows as "**" followed by its last two digits.
        assertEquals(List.of("Wristband", "Status", "In Use", "Number", "000101", "PIN", "**34"),
                Host.texts(details.getAdapter().getView(0, null, details)));
        assertEquals(List.of("Patron loaded funds", "Balance", "$50.00"), Host.texts(details.getAdapter().getView(3, null, details)));
        // A UID the server does not know clears the details list and shows a message instead.
        lookup.newIntent(nfcTag("04FFFFFFFFFF00"));
        assertEquals("No wristband found with UID 04FFFFFFFFFF00.", text(lookup.get().getWindow().getDecorView(), R.id.message));
        assertEquals(0, details.getAdapter().getCount());
    }

    @Test
    public void theDetailsScreenShowsTheWristbandPatronCardFundsAndPromotions() throws Exception {
        CashlessTagInformationActivity info = tap("04A1B2C3D4E580");
        // Only the first nine texts are compared, because the row shows more after them.
        assertEquals(List.of("Wristband", "Wristband UID", "04A1B2C3D4E580", "Number", "000101", "Status", "In Use", "PIN", "**34"),
                Host.texts(row(info, CashlessTag.class)).subList(0, 9));
        assertTrue(Host.texts(row(info, Patron.class)).containsAll(List.of("Ada Lovelace", "ada@example.com", "Peanuts")));
        assertTrue(Host.texts(row(info, OpenLoop.class)).containsAll(List.of("ACTIVE", "VISA", "Deactivate")));
        assertEquals("$50.00", text(row(info, PatronLoadedFunds.class), R.id.clp_current_balance));
        // Sponsor funds and tokens at their promotion's maximum: shown with Reload off.
        View sponsor = row(info, SponsorLoadedFundsDetails.class);
        assertTrue(Host.texts(sponsor).containsAll(List.of("Sponsor Brewery", "$10.00", "Reload")));
        // Sponsor funds already at the promotion's maximum leave Reload shown but disabled.
        assertTrue(!sponsor.findViewById(R.id.btn_load).isEnabled());
        View tokens = row(info, SponsorItemTokenDetails.class);
        assertTrue(Host.texts(tokens).containsAll(List.of("Free Festival Beer", "1", "2", "Reload")));
        assertTrue(!tokens.findViewById(R.id.btn_load).isEnabled());
    }

    @Test
    public void editAWristbandsStatusAndPin() throws Exception {
        CashlessTagInformationActivity info = tap("04A1B2C3D4E580");
        press(row(info, CashlessTag.class), R.id.btn_edit_wristband);
        View dialog = dialog(info, "EditWristbandDialog");
        ((Spinner) dialog.findViewById(R.id.status)).setSelection(2);
        // The PIN fields are filled after Change PIN is pressed.
        press(dialog, R.id.btn_change_pin);
        Host.type(dialog, R.id.pin, "5678");
        Host.type(dialog, R.id.confirm_pin, "5678");
        press(dialog, R.id.btn_ok);
        confirm("Wristband saved");
        JsonObject kept = wristband(5001);
        // The server keeps the status as a number; spinner position 2 becomes 4 there and shows as
        // "Disabled" on screen.
        assertEquals("4", kept.get("status").getAsString());
        assertEquals("5678", kept.get("pin").getAsString());
        View tag = row(info, CashlessTag.class);
        assertEquals("Disabled", text(tag, R.id.ct_status));
        // The row is built again from the adapter, so it shows the saved PIN masked as "**78".
        assertEquals("**78", text(tag, R.id.pin));
    }

    @Test
    public void editAPatron() throws Exception {
        CashlessTagInformationActivity info = tap("04B2C3D4E5F691");
        press(row(info, Patron.class), R.id.btn_edit_patron);
        View dialog = dialog(info, "EditPatronDialog");
        Host.type(dialog, R.id.first_name, "Grace");
        Host.type(dialog, R.id.last_name, "Hopper");
        Host.type(dialog, R.id.email, "grace@example.com");
        Host.type(dialog, R.id.phone, "555-0200");
        Host.type(dialog, R.id.allergies, "None");
        press(dialog, R.id.btn_ok);
        confirm("Patron saved");
        // The edit is checked on the server record of wristband 5002, and then on the details row.
        JsonObject patron = wristband(5002).getAsJsonObject("patron");
        assertEquals("grace@example.com", patron.get("email").getAsString());
        assertEquals("None", patron.get("allergies").getAsString());
        View shown = row(info, Patron.class);
        assertEquals("Grace Hopper", text(shown, R.id.name));
        assertEquals("grace@example.com", text(shown, R.id.email));
    }

    @Test
    public void registerACardOnAWristbandWithoutPinOrEmail() throws Exception {
        CashlessTagInformationActivity info = tap("04E5F6A7B8C9DA");
        press(row(info, OpenLoop.class), R.id.btn_register_ol);
        View email = dialog(info, "EnterEmailAndPinDialogForOL");
        Host.type(email, R.id.email, "grace@example.com");
        Host.type(email, R.id.pin, "2468");
        Host.type(email, R.id.confirm_pin, "2468");
        press(email, R.id.btn_ok);
        // This wristband has no PIN or patron email, so the email-and-PIN dialog comes before the
        // card dialogs.
        View summary = enterCard(info, "4000056655665556");
        assertEquals("5556", text(summary, R.id.cc_number));
        // The summary masks the PIN and shows only its last digit, so "2468" appears as "***8".
        assertEquals("***8", text(summary, R.id.pin));
        press(summary, R.id.btn_ok);
        confirm("Registration completed");
        JsonObject kept = wristband("04E5F6A7B8C9DA");
        assertEquals("5556", kept.getAsJsonObject("openLoop").get("lastFour").getAsString());
        assertEquals("90210", kept.getAsJsonObject("openLoop").get("billingZipCode").getAsString());
        assertEquals("2468", kept.get("pin").getAsString());
        assertEquals("grace@example.com", kept.getAsJsonObject("patron").get("email").getAsString());
        assertEquals("ACTIVE", text(row(info, OpenLoop.class), R.id.ol_status));
        // One batched log entry records the registration; a started BatchedLogUploadService shows
        // it was queued to upload.
        List<BatchedLog> logs = new BatchedLogDao(info).findAll();
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).getJson(), logs.get(0).getJson().contains("Open Loop registration successful"));
        startedService(BatchedLogUploadService.class);
    }

    @Test
    public void aCardSwipedOnTheReaderIsRegistered() throws Exception {
        // A second USB device with other ids, so the app finds a card reader for swiping.
        plugUsb(0x0483, 0x5750, "/dev/bus/usb/001/002");
        CashlessTagInformationActivity info = tap("04A1B2C3D4E580");
        press(row(info, OpenLoop.class), R.id.btn_register_ol);
        View card = dialog(info, "EnterCreditCardDialog");
        // A simulated swipe; the dialog's fields are filled from the swipe data asynchronously, so
        // the test waits for the first name.
        BBDeviceController.presentSwipe("4000056655665556", "HOPPER/GRACE", "3912");
        assertTrue(Host.waitFor(5000, () -> text(card, R.id.cc_first_name).equals("GRACE")));
        Host.type(card, R.id.cc_cvv, "123");
        press(card, R.id.btn_ok);
        View address = dialog(info, "EnterBillingAddressDialog");
        Host.type(address, R.id.cc_address, "1 Main St");
        Host.type(address, R.id.cc_zip_code, "90210");
        press(address, R.id.btn_ok);
        View summary = dialog(info, "OpenLoopSummaryDialog");
        assertEquals("5556", text(summary, R.id.cc_number));
        press(summary, R.id.btn_ok);
        confirm("Registration completed");
        JsonObject openLoop = wristband(5001).getAsJsonObject("openLoop");
        assertEquals("5556", openLoop.get("lastFour").getAsString());
        assertEquals("GRACE", openLoop.get("firstName").getAsString());
    }

    @Test
    public void deactivateAnOpenLoop() throws Exception {
        CashlessTagInformationActivity info = tap("04A1B2C3D4E580");
        press(row(info, OpenLoop.class), R.id.btn_deactivate_ol);
        confirm("Deactivate card");
        // The row updates after the server answers, so the test waits for the new status.
        assertTrue(Host.waitFor(5000, () -> "DE_REGISTERED".equals(text(row(info, OpenLoop.class), R.id.ol_status))));
        // The server keeps DE_REGISTERED as status 2.
        assertEquals("2", wristband(5001).getAsJsonObject("openLoop").get("status").getAsString());
    }

    @Test
    public void loadPatronFunds() throws Exception {
        CashlessTagInformationActivity info = tap("04A1B2C3D4E580");
        press(row(info, PatronLoadedFunds.class), R.id.btn_load_funds);
        View amount = dialog(info, "EnterPatronLoadedFundsDialog");
        Host.type(amount, R.id.amount, "2500");
        // The amount field reads digits as cents, so typing "2500" shows "25.00".
        assertEquals("25.00", text(amount, R.id.amount));
        Host.type(amount, R.id.reference, "Box office");
        press(amount, R.id.btn_ok);
        View summary = dialog(info, "PatronLoadFundsSummaryDialog");
        // The summary shows the balance before the load: $50.00 now, $75.00 after the $25.00 is
        // added.
        assertEquals("$50.00", text(summary, R.id.current_balance));
        press(summary, R.id.btn_ok);
        confirm("Funds loaded");
        assertEquals("$75.00", text(row(info, PatronLoadedFunds.class), R.id.clp_current_balance));
        JsonObject kept = wristband(5001);
        assertEquals(75.0, kept.getAsJsonObject("patronLoadedFunds").get("balance").getAsDouble(), 0.001);
        JsonArray logs = kept.getAsJsonArray("patronLoadedFundsLogs");
        JsonObject log = logs.get(logs.size() - 1).getAsJsonObject();
        String timestamp = Host.prefs().getString("com.garbevia.bestring.cashless.pref.SERVER_TIMESTAMP", null);
        // The log id joins the tablet number, the stored server timestamp and a request counter,
        // here "7-<timestamp>-1"; 7 is the seed's tablet for ANDROID_ID.
        assertEquals("7-" + timestamp + "-1", log.get("tabletGeneratedId").getAsString());
        assertEquals("Box office", log.get("reference").getAsString());
        // The stored counter has moved to 2 after the first request used 1.
        assertEquals(2, Host.prefs().getInt("com.garbevia.bestring.cashless.pref.REQUEST_COUNTER", 0));
    }

    @Test
    public void refundPatronFunds() throws Exception {
        CashlessTagInformationActivity info = tap("04A1B2C3D4E580");
        press(row(info, PatronLoadedFunds.class), R.id.btn_refund);
        View refund = dialog(info, "RefundPatronLoadedFundsDialog");
        // The refund field starts at the full balance of $50.00.
        assertEquals("50.00", text(refund, R.id.refund_amount));
        Host.type(refund, R.id.refund_amount, "500");
        // Typing "500" shows "5.00", as cents again, and a $5.00 refund leaves $45.00.
        assertEquals("5.00", text(refund, R.id.refund_amount));
        Host.type(refund, R.id.reference, "Leaving early");
        press(refund, R.id.btn_ok);
        confirm("Refund completed");
        assertEquals("$45.00", text(row(info, PatronLoadedFunds.class), R.id.clp_current_balance));
        assertEquals(45.0, wristband(5001).getAsJsonObject("patronLoadedFunds").get("balance").getAsDouble(), 0.001);
    }

    @Test
    public void loadSponsorFunds() throws Exception {
        CashlessTagInformationActivity info = tap("04B2C3D4E5F691");
        View sponsor = row(info, SponsorLoadedFundsDetails.class);
        assertTrue(Host.texts(sponsor).contains("Sponsor Brewery"));
        press(sponsor, R.id.btn_load);
        View dialog = dialog(info, "SponsorLoadedFundsDialog");
        Host.type(dialog, R.id.reason, "VIP guest");
        press(dialog, R.id.btn_ok);
        confirm("Funds loaded");
        JsonObject funds = wristband(5002).getAsJsonArray("sponsorLoadedFunds").get(0).getAsJsonObject();
        assertEquals(501, funds.get("sponsorId").getAsLong());
        assertEquals(10.0, funds.get("balance").getAsDouble(), 0.001);
        View shown = row(info, SponsorLoadedFundsDetails.class);
        assertTrue(Host.texts(shown).toString(), Host.texts(shown).contains("Reload"));
        assertTrue(!shown.findViewById(R.id.btn_load).isEnabled());
    }

    @Test
    public void loadSponsorItemTokens() throws Exception {
        CashlessTagInformationActivity info = tap("04B2C3D4E5F691");
        press(row(info, SponsorItemTokenDetails.class), R.id.btn_load);
        View dialog = dialog(info, "SponsorItemTokensDialog");
        Host.type(dialog, R.id.reason, "Volunteer");
        press(dialog, R.id.btn_ok);
        confirm("Tokens loaded");
        JsonObject tokens = wristband(5002).getAsJsonArray("itemTokens").get(0).getAsJsonObject();
        assertEquals(601, tokens.get("promotionId").getAsLong());
        assertEquals(1, tokens.get("quantity").getAsLong());
        assertEquals("Volunteer", wristband(5002).getAsJsonArray("itemTokenLogs").get(0).getAsJsonObject().get("reason").getAsString());
    }

    @Test
    public void wristbandLogs() throws Exception {
        CashlessTagInformationActivity info = tap("04A1B2C3D4E580");
        press(row(info, CashlessTag.class), R.id.btn_see_logs);
        CashlessTagLogsActivity logs = next(CashlessTagLogsActivity.class, 5000).get();
        List<String> texts = Host.texts(logs.findViewById(R.id.logs_list));
        assertEquals(List.of("Patron loaded funds", "Action", "Amount", "Reference", "Order", "Occurred", "Menu", "User"),
                texts.subList(0, 8));
        assertTrue(texts.toString(), texts.containsAll(List.of("Load", "$50.00", "Box office", "cashier")));
    }

    // Rules and error paths the jobs rest on

    @Test
    public void aWrongCashlessPasswordShowsTheLoginError() throws Exception {
        CashlessLoginActivity login = toCashlessLogin();
        Host.type(login.getWindow().getDecorView(), R.id.username, "cashier");
        // With only the username typed, the login button is still disabled.
        assertTrue(!login.findViewById(R.id.btn_login).isEnabled());
        Host.type(login.getWindow().getDecorView(), R.id.password, "wrong");
        press(login.getWindow().getDecorView(), R.id.btn_login);
        assertTrue(Host.waitFor(5000, () -> Host.dialogTexts().contains("Login error")));
        // A wait of 0 ms still idles once and checks, so this shows no screen was started.
        assertEquals(null, started(0));
        // No user id is stored after a failed login; 0 is the default read back.
        assertEquals(0, Host.prefs().getLong("com.garbevia.bestring.cashless.pref.USER_ID", 0));
    }

    @Test
    public void loadingFundsOnAnUnknownWristbandAsksEmailAndPinAndRegistersIt() throws Exception {
        CashlessTagInformationActivity info = tap("04D4E5F6A7B8C9");
        // A wristband the server does not know shows "No response" in place of its number.
        assertEquals(List.of("Wristband", "Wristband UID", "04D4E5F6A7B8C9", "Number", "No response"),
                Host.texts(row(info, CashlessTag.class)).subList(0, 5));
        press(row(info, PatronLoadedFunds.class), R.id.btn_load_funds);
        View email = dialog(info, "EnterEmailAndPinDialogForPLF");
        Host.type(email, R.id.email, "new@example.com");
        Host.type(email, R.id.pin, "1357");
        Host.type(email, R.id.confirm_pin, "1357");
        press(email, R.id.btn_ok);
        View amount = dialog(info, "EnterPatronLoadedFundsDialog");
        Host.type(amount, R.id.amount, "1000");
        press(amount, R.id.btn_ok);
        View summary = dialog(info, "PatronLoadFundsSummaryDialog");
        assertEquals("new@example.com", text(summary, R.id.email));
        // The new wristband starts at $0.00, and typing "1000" loads $10.00.
        assertEquals("$0.00", text(summary, R.id.current_balance));
        press(summary, R.id.btn_ok);
        confirm("Funds loaded");
        assertEquals("$10.00", text(row(info, PatronLoadedFunds.class), R.id.clp_current_balance));
        JsonObject created = wristband("04D4E5F6A7B8C9");
        assertEquals("1357", created.get("pin").getAsString());
        assertEquals("new@example.com", created.getAsJsonObject("patron").get("email").getAsString());
        assertEquals(10.0, created.getAsJsonObject("patronLoadedFunds").get("balance").getAsDouble(), 0.001);
    }

    @Test
    public void aDeclinedCardShowsTheServersMessageAndLogsTheFailure() throws Exception {
        CashlessTagInformationActivity info = tap("04A1B2C3D4E580");
        // The wristband has its PIN and patron email: the card is asked for at once.
        press(row(info, OpenLoop.class), R.id.btn_register_ol);
        View summary = enterCard(info, "4000056655665515");
        // The masked PIN and the email come from the patron stored on the server.
        assertEquals("***4", text(summary, R.id.pin));
        assertEquals("ada@example.com", text(summary, R.id.email));
        press(summary, R.id.btn_ok);
        assertTrue(Host.waitFor(5000, () -> Host.dialogTexts().contains("Registration failed")));
        assertTrue(Host.dialogTexts().toString(), Host.dialogTexts().contains("Registration failed: Declined: card ending in 5515"));
        // The declined card leaves the server's card unchanged, still ending in 4242.
        assertEquals("4242", wristband(5001).getAsJsonObject("openLoop").get("lastFour").getAsString());
        List<BatchedLog> logs = new BatchedLogDao(info).findAll();
        assertEquals(1, logs.size());
        // The failure is logged with the server's message, the same text the dialog shows.
        assertTrue(logs.get(0).getJson(), logs.get(0).getJson().contains("Open Loop registration failed in server: Declined: card ending in 5515"));
    }

    @Test
    public void aWristbandWithoutLogsSaysSo() throws Exception {
        CashlessTagInformationActivity info = tap("04B2C3D4E5F691");
        press(row(info, CashlessTag.class), R.id.btn_see_logs);
        assertTrue(Host.waitFor(5000, () -> Host.dialogTexts().contains("No logs")));
        // When there are no logs, the app shows an alert and does not open the logs screen.
        assertEquals(null, started(0));
    }

    @Test
    public void aRefundCannotBeTypedAboveTheBalance() throws Exception {
        CashlessTagInformationActivity info = tap("04A1B2C3D4E580");
        press(row(info, PatronLoadedFunds.class), R.id.btn_refund);
        View refund = dialog(info, "RefundPatronLoadedFundsDialog");
        Host.type(refund, R.id.refund_amount, "5001");
        // "5001" would be $50.01, above the $50.00 balance, so the field keeps showing "50.00".
        assertEquals("50.00", text(refund, R.id.refund_amount));
        Host.type(refund, R.id.refund_amount, "000");
        // A zero amount leaves the OK button disabled.
        assertTrue(!refund.findViewById(R.id.btn_ok).isEnabled());
    }
}
