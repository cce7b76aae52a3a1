/*
 * Robolectric tests that play the system's part for the app's background services. A journey
 * through the screens asks for a service, and nextStart takes that recorded start. runStarted then
 * runs the service until it stops itself. alarm and assertAlarmIn check the alarm it set to run
 * again, and fire triggers that alarm and runs the service once more. Before each test the local
 * server is fresh, and tests read what it received through list, under the server's lock.
 * anotherTabletPays posts orders over HTTP, so a later run has changes to fetch.
 */
package com.garbevia.bestring.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.garbevia.bestring.Host;
import com.garbevia.bestring.Journeys;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.BaseActivity;
import com.garbevia.bestring.activities.CompanyLoginActivity;
import com.garbevia.bestring.activities.MenuActivity;
import com.garbevia.bestring.daos.BatchedLogDao;
import com.garbevia.bestring.daos.CashlessTagDao;
import com.garbevia.bestring.daos.CreditCardDao;
import com.garbevia.bestring.daos.LastUpdatedDateDao;
import com.garbevia.bestring.dialogs.HeartbeatInfoDialog;
import com.garbevia.bestring.enums.CreditCardStatus;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.ServerStatus;
import com.garbevia.bestring.models.BatchedLog;
import com.garbevia.bestring.models.CreditCard;
import com.garbevia.bestring.models.LastUpdatedDate;
import com.garbevia.bestring.models.cashless.CashlessTag;
import com.garbevia.bestring.services.BatchedLogUploadService;
import com.garbevia.bestring.services.CashlessTagListService;
import com.garbevia.bestring.services.CreditCardInfoService;
import com.garbevia.bestring.services.HeartbeatService;
import com.garbevia.bestring.services.TabletStatusReportService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import localserver.LocalServer;

/**
 * Section N of the jobs: the background services the screens start (heartbeat, tablet status
 * report, declined-card list, batched logs, wristband list), run as the system runs them and again
 * by the alarms they set, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    /**
     * Upper bound runStarted passes to Host.waitFor while waiting for a service to stop itself.
     */
    private static final long STEP = Journeys.STEP;
    private static final String HEARTBEAT = "com.garbevia.bestring.broadcast.BROADCAST_HEARTBEAT";

    /**
     * Replaced whenever a test restarts the server, so list and the synchronized blocks always use
     * the current instance.
     */
    private LocalServer server;

    @Before
    public void freshStart() throws Exception {
        // Each test gets a new server from Host.freshServer before StartJobsTest.newProcess runs,
        // so no journey runs against a stale server.
        server = Host.freshServer();
        StartJobsTest.newProcess();
    }

    @AfterClass
    public static void stop() {
        // Runs once after all tests, because a test may leave the server it restarted running.
        Host.stopServer();
    }

    // The system's part for services and alarms

    private static Application startsOf;
    /**
     * Starts of other services taken from Robolectric's queue while searching for one class. They
     * are kept here so later nextStart calls for those classes still find them. They are valid
     * only for the Application held in startsOf.
     */
    private static final List<Intent> startsSkipped = new ArrayList<>();

    /** The next start of the service the app asked for (Robolectric only records them), or null. */
    static Intent nextStart(Class<? extends Service> cls) {
        // When Host.app() is a different Application, the parked starts came from the previous
        // one, so they are dropped rather than handed to the new process.
        if (startsOf != Host.app()) {
            startsOf = Host.app();
            startsSkipped.clear();
        }
        // Parked starts are checked first, in the order they were recorded, so the earliest
        // pending start of the class wins. Removing it means each start is run at most once.
        for (Iterator<Intent> it = startsSkipped.iterator(); it.hasNext(); ) {
            Intent intent = it.next();
            if (cls.getName().equals(intent.getComponent().getClassName())) {
                it.remove();
                return intent;
            }
        }
        // getNextStartedService pops from the shadow's queue. For example, with queue [heartbeat,
        // status report], nextStart(TabletStatusReportService) parks the heartbeat start and
        // returns the report start. A later nextStart(HeartbeatService) then finds it in
        // startsSkipped.
        for (Intent intent; (intent = shadowOf(Host.app()).getNextStartedService()) != null; ) {
            if (cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
            startsSkipped.add(intent);
        }
        // Reached when no pending start of the class exists; runStarted turns this into an
        // assertion failure.
        return null;
    }

    /** Runs the service the app started: created, started, and destroyed once it stopped itself. */
    static <T extends Service> T runStarted(Class<T> cls) {
        Intent intent = nextStart(cls);
        assertNotNull(cls.getSimpleName() + " was not started", intent);
        // Built with the recorded intent, so whatever the app put in it reaches onStartCommand,
        // here with flags 0 and start id 1.
        ServiceController<T> service = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        // A run counts as finished only once the service called stopSelf within STEP; merely
        // returning from onStartCommand is not enough.
        assertTrue(cls.getSimpleName() + " did not finish",
                Host.waitFor(STEP, () -> shadowOf(service.get()).isStoppedBySelf()));
        // Destroying and then idling runs the service's teardown, so its effects can be checked
        // before the caller asserts.
        service.destroy();
        Host.idle();
        // The returned instance is already destroyed; callers may only inspect its state.
        return service.get();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm set to start the service again, or null. */
    static ScheduledAlarm alarm(Class<? extends Service> cls) {
        // Matches on the component of the intent saved in the alarm's PendingIntent. Alarms whose
        // intent names no component are skipped by the null check.
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /** Asserts the service's alarm is set for the given time from now (a second either way). */
    static void assertAlarmIn(Class<? extends Service> cls, long millis) {
        ScheduledAlarm alarm = alarm(cls);
        assertNotNull("no alarm for " + cls.getSimpleName(), alarm);
        // RTC means wall-clock time without waking the device; any other alarm type fails the
        // test.
        assertEquals(AlarmManager.RTC, alarm.type);
        // Tolerance is 1500 ms. For example, assertAlarmIn(cls, 60000) passes if the trigger lies
        // between now+58.5 s and now+61.5 s.
        assertEquals(System.currentTimeMillis() + millis, alarm.triggerAtTime, 1500);
    }

    /** The time of the service's alarm comes: the system starts the service and it runs. */
    static <T extends Service> T fire(Class<T> cls) {
        ScheduledAlarm alarm = alarm(cls);
        assertNotNull("no alarm for " + cls.getSimpleName(), alarm);
        // Firing sends the alarm's PendingIntent, which records a service start; runStarted
        // consumes that start and runs the service.
        alarms().fireAlarm(alarm);
        return runStarted(cls);
    }

    private JsonArray list(String name) {
        // Locks on the server while reading its data. deepCopy detaches the result, so later
        // writes by the server leave the caller's array unchanged.
        synchronized (server) {
            return server.data().getAsJsonArray(name).deepCopy();
        }
    }

    private static JsonObject byId(JsonArray array, long id) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + id);
    }

    /** Another tablet of the group sends an order with the payment to the order handler. */
    private static void anotherTabletPays(long locationGroupId, long menuId, String payment) throws Exception {
        // Posts straight to the server's order endpoint as another tablet would, bypassing the app
        // under test.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + Host.PORT + "/api/v2/orders").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Authorization", "order-handler-key");
        // The order id gets System.nanoTime so every call creates a distinct order. The payment
        // JSON is spliced in unchanged.
        http.getOutputStream().write(("{\"orderId\":\"other-tablet-" + System.nanoTime() + "\",\"locationGroupId\":" + locationGroupId
                + ",\"menuId\":" + menuId + ",\"items\":[{\"quantity\":1}],\"payments\":[" + payment + "]}").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, http.getResponseCode());
        // Reads the body to the end, so the exchange is complete before the test goes on.
        http.getInputStream().readAllBytes();
    }

    // Heartbeat

    @Test
    public void theHeartbeatTheScreensStartShowsTheServersAndRunsAgainEveryMinute() throws Exception {
        CompanyLoginActivity login = Journeys.companyLogin();
        runStarted(HeartbeatService.class);
        // All three servers answer, so each status is UP and the wifi icon shows full
        // connectivity.
        assertEquals(ServerStatus.UP, BaseActivity.getOrderHandlerStatus());
        assertEquals(ServerStatus.UP, BaseActivity.getPosServicesStatus());
        assertEquals(ServerStatus.UP, BaseActivity.getCashlessServerStatus());
        assertEquals(R.drawable.ic_action_wifi_on, StartJobsTest.icon(login, R.id.action_wifi));
        assertAlarmIn(HeartbeatService.class, 60000);

        // A minute later the servers are gone.
        Host.stopServer();
        // With the server stopped, the alarm run gets no answers. POS status becomes null, not a
        // down value, and the internet check fails too.
        fire(HeartbeatService.class);
        assertNull(BaseActivity.getPosServicesStatus());
        assertFalse(BaseActivity.isInternetConnected());
        assertEquals(R.drawable.ic_action_wifi_on_no_internet, StartJobsTest.icon(login, R.id.action_wifi));
        // A failed run still schedules the next one a minute ahead.
        assertAlarmIn(HeartbeatService.class, 60000);

        // A change of network starts it at once.
        server = Host.freshServer();
        // The connectivity broadcast makes the app start the heartbeat at once. Idling delivers it
        // so the start is recorded before runStarted looks for it.
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idle();
        runStarted(HeartbeatService.class);
        assertEquals(R.drawable.ic_action_wifi_on, StartJobsTest.icon(login, R.id.action_wifi));
    }

    @Test
    public void whenTheServersAnswerDownTheInternetCheckStillFindsTheInternet() throws Exception {
        synchronized (server) {
            // The servers answer, but report themselves down, while the network stays reachable.
            server.data().addProperty("health", "DOWN");
        }
        CompanyLoginActivity login = Journeys.companyLogin();
        runStarted(HeartbeatService.class);
        // The internet check succeeds, yet the icon still shows no internet because no server is
        // UP.
        assertTrue(BaseActivity.isInternetConnected());
        assertEquals(R.drawable.ic_action_wifi_on_no_internet, StartJobsTest.icon(login, R.id.action_wifi));
        // Tapping the wifi action opens HeartbeatInfoDialog, whose text lines are checked below.
        Journeys.action(login, R.id.action_wifi);
        List<String> texts = StartJobsTest.texts(Host.dialog(login, HeartbeatInfoDialog.class));
        assertTrue(texts.toString(), texts.containsAll(List.of("Internet: true", "Order handler: No response",
                "POS services: No response", "Cashless server: No response")));
    }

    // Tablet status report, batched log upload

    @Test
    public void theStatusReportReachesTheServerEveryMinute() throws Exception {
        Journeys.companyLogin();
        runStarted(TabletStatusReportService.class);
        JsonArray reports = list("statusReports");
        assertEquals(1, reports.size());
        JsonObject report = reports.get(0).getAsJsonObject();
        // Tablet id 7 comes from the company login journey.
        assertEquals(7, report.get("tabletId").getAsLong());
        assertEquals("AUTOMATIC_REPORT", report.get("eventType").getAsString());
        Intent versions = null;
        for (Intent intent : shadowOf(Host.app()).getBroadcastIntents()) {
            if ("com.garbevia.bestring.broadcast.APP_VERSION_CODE_RECEIVED".equals(intent.getAction())) {
                versions = intent;
            }
        }
        assertNotNull(versions);
        // The server's version answer is rebroadcast with the current and minimum version codes,
        // both 147 here.
        assertEquals(147, versions.getIntExtra("com.garbevia.bestring.extra.APP_VERSION_CODE", 0));
        assertEquals(147, versions.getIntExtra("com.garbevia.bestring.extra.MIN_APP_VERSION_CODE", 0));
        // A report the server accepted leaves nothing in the batched log store.
        assertEquals(0, new BatchedLogDao(Host.app()).getBatchedLogsCount());
        assertAlarmIn(TabletStatusReportService.class, 60000);

        fire(TabletStatusReportService.class);
        // The alarm run adds a second report rather than replacing the first.
        assertEquals(2, list("statusReports").size());
    }

    @Test
    public void aReportTheServerCantTakeIsKeptAndTheLogUploadSendsItLater() throws Exception {
        Journeys.companyLogin();
        // The server is stopped before the report runs, so the report cannot be delivered.
        Host.stopServer();
        runStarted(TabletStatusReportService.class);
        BatchedLogDao logs = new BatchedLogDao(Host.app());
        // The undelivered report is kept as one batched log holding the same JSON.
        assertEquals(1, logs.getBatchedLogsCount());
        assertTrue(logs.findAll().get(0).getJson().contains("\"eventType\":\"AUTOMATIC_REPORT\""));

        // The log upload the screen started finds the server still gone and tries again in five minutes.
        runStarted(BatchedLogUploadService.class);
        assertEquals(1, logs.getBatchedLogsCount());
        // The retry delay is 300000 ms, five minutes, unlike the one-minute report interval.
        assertAlarmIn(BatchedLogUploadService.class, 300000);

        server = Host.freshServer();
        fire(BatchedLogUploadService.class);
        assertEquals(0, logs.getBatchedLogsCount());
        JsonArray uploaded = list("logs");
        assertEquals(1, uploaded.size());
        assertEquals(7, uploaded.get(0).getAsJsonObject().get("tabletId").getAsLong());
        // Once the store is empty, the upload sets no further alarm.
        assertNull(alarm(BatchedLogUploadService.class));
    }

    @Test
    public void manyLogsGoUpTwentyAtATimeUntilNoneIsLeft() throws Exception {
        Journeys.companyLogin();
        BatchedLogDao logs = new BatchedLogDao(Host.app());
        // 45 logs need batches of 20, 20 and 5. All must go up within one run, in saved order, so
        // the last uploaded is "log 44".
        for (int i = 0; i < 45; i++) {
            logs.save(new BatchedLog("{\"tabletId\":7,\"eventType\":\"AUTOMATIC_REPORT\",\"eventTabletMessage\":\"log " + i + "\"}"));
        }
        runStarted(BatchedLogUploadService.class);
        assertEquals(0, logs.getBatchedLogsCount());
        JsonArray uploaded = list("logs");
        assertEquals(45, uploaded.size());
        assertEquals("log 44", uploaded.get(44).getAsJsonObject().get("eventTabletMessage").getAsString());
        assertNull(alarm(BatchedLogUploadService.class));
    }

    // Declined-card list

    @Test
    public void theDeclinedCardsOfTheGroupAreDownloadedAndThenTheirChanges() throws Exception {
        Journeys.userLogin(Journeys.GROUP);
        runStarted(CreditCardInfoService.class);
        CreditCardDao cards = new CreditCardDao(Host.app());
        List<CreditCard> saved = cards.findAll();
        assertEquals(1, saved.size());
        // Only the first six and last four digits of the card are stored, together with group 10.
        assertEquals("400000", saved.get(0).getFirstSix());
        assertEquals("0119", saved.get(0).getLastFour());
        assertEquals(CreditCardStatus.DECLINED, saved.get(0).getStatus());
        assertEquals(10, saved.get(0).getLocationGroupId());
        // The sync date is kept per company and group. The example matches company 1, group 10.
        LastUpdatedDate example = new LastUpdatedDate();
        example.setCompanyId(1);
        example.setLocationGroupId(10);
        String firstDate = new LastUpdatedDateDao(Host.app()).findOneByExample(example).getCreditCardListDate();
        assertNotNull(firstDate);
        // The saving flag is cleared when the run ends.
        assertFalse(CreditCardInfoService.isSavingToDB());
        // The card list is fetched again every 120000 ms, two minutes.
        assertAlarmIn(CreditCardInfoService.class, 120000);

        // Another tablet of the group has a card declined; the next run brings it.
        anotherTabletPays(10, 1000, "{\"type\":\"2\",\"amount\":5,\"emvSwipeData\":{\"maskedPAN\":\"411111******1111\","
                + "\"expiryDate\":\"3012\",\"cardholderName\":\"DOE/JANE\"}}");
        // The alarm run fetches only changes since firstDate. The new card is appended, and its
        // last four come from the masked PAN.
        fire(CreditCardInfoService.class);
        saved = cards.findAll();
        assertEquals(2, saved.size());
        assertEquals("1111", saved.get(1).getLastFour());
        // Dates are numeric strings, so they are compared as longs; a later sync must store a
        // larger value.
        assertTrue(Long.parseLong(new LastUpdatedDateDao(Host.app()).findOneByExample(example).getCreditCardListDate())
                > Long.parseLong(firstDate));
    }

    @Test
    public void withoutALocationGroupTheCardListIsNotFetchedNorScheduled() throws Exception {
        // A company login alone sets no location group.
        Journeys.companyLogin();
        runStarted(CreditCardInfoService.class);
        assertTrue(new CreditCardDao(Host.app()).findAll().isEmpty());
        // Without a group, the service stops without fetching and without setting an alarm.
        assertNull(alarm(CreditCardInfoService.class));
    }

    // Wristband list

    @Test
    public void theMenuDownloadsTheGroupsWristbandsAndThenTheirChanges() throws Exception {
        // The menu journey for this event works with location group 11.
        MenuActivity menu = Journeys.toMenu("Summer Festival", "carol", "3333", null, null);
        runStarted(CashlessTagListService.class);
        CashlessTagDao tags = new CashlessTagDao(menu, FetchType.EAGER);
        assertEquals(3, tags.getCashlessTagCountByLocationGroupId(11));
        CashlessTag example = new CashlessTag();
        example.setUid("04B2C3D4E5F691");
        // compareTo ignores scale, so a balance of 5.00 equals 5.
        assertEquals(0, new BigDecimal("5").compareTo(tags.findOneByExample(example).getClosedLoop().getPatronLoadedFunds().getBalance()));
        // The page preference is 0 after a full download. The default of -1 tells a missing value
        // apart from page 0.
        assertEquals(0, Host.prefs().getInt("com.garbevia.bestring.pref.CASHLESS_TAG_LIST_PAGE", -1));
        assertAlarmIn(CashlessTagListService.class, 120000);

        // The wristband pays at another tablet; the next run brings its new balance.
        anotherTabletPays(11, 1100, "{\"type\":\"7\",\"amount\":2,\"patronLoadedFundsInformation\":{\"uid\":\"04B2C3D4E5F691\"}}");
        fire(CashlessTagListService.class);
        // The count stays at 3, so the changed wristband was updated in place rather than added.
        assertEquals(3, tags.getCashlessTagCountByLocationGroupId(11));
        // The balance goes from 5 to 3 after the payment of 2 at the other tablet.
        assertEquals(0, new BigDecimal("3").compareTo(tags.findOneByExample(example).getClosedLoop().getPatronLoadedFunds().getBalance()));
    }
}
