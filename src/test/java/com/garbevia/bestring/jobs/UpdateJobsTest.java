/*
 * Tests the app's update flow against a fresh local server: each test writes a version into the
 * server's seed data, sets the signatures the package manager reports, drives CompanyLoginActivity
 * to run the status report or tap the update item, then checks the installer intent and the
 * downloaded file. freshStart rebuilds the server and clears process-wide singletons before every
 * test, so a previous test's download or transfer state cannot carry over. Order matters inside a
 * test: publish and signatures come before the screen opens, and a status report must run before
 * the update item can appear.
 */
package com.garbevia.bestring.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.garbevia.bestring.Host;
import com.garbevia.bestring.Journeys;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.CompanyLoginActivity;
import com.garbevia.bestring.dialogs.UpdateRequiredDialog;
import com.garbevia.bestring.services.TabletStatusReportService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

/**
 * Section O of the jobs: the update signal of the status report, the update check and the APK
 * download from the local server's bucket (DownloadUtils' S3 client), and the required-update
 * gate, run from the launcher's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {

    /**
     * The file name the download is saved under in Downloads, and the last segment expected in the
     * installer's content URI.
     */
    private static final String APK = "bestring-6.1.8.apk";
    /**
     * The preferences file where the first test reads the version code the status report recorded.
     */
    private static final String PERMANENT = "com.garbevia.bestring.pref.PERMANENT_PREFERENCE_FILE_KEY";
    /**
     * The signature given to the installed app; a download whose archive reports this same
     * signature is accepted, and any other is rejected.
     */
    private static final Signature OUR_KEY = new Signature("3082010a02820101");

    /**
     * Replaced before each test by Host.freshServer and stopped once after all tests.
     */
    private LocalServer server;

    @Before
    public void freshStart() throws Exception {
        server = Host.freshServer();
        StartJobsTest.newProcess();
        // As on a device, the public folders (Downloads) are in the external storage root, which
        // the file provider's "external" path names; Robolectric keeps the two apart.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // A new process starts without the file provider's and the AWS transfer library's singletons.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Each pair names a class in TransferUtility's package and its static singleton field; the
        // class name is built from that package, so the classes must live there.
        for (String[] field : new String[][]{{"TransferDBUtil", "transferDBBase"},
                {"TransferStatusUpdater", "transferStatusUpdater"}, {"TransferStatusUpdater", "dbUtil"},
                {"TransferNetworkLossHandler", "transferNetworkLossHandler"}}) {
            ReflectionHelpers.setStaticField(Class.forName(TransferUtility.class.getPackage().getName() + "." + field[0]),
                    field[1], null);
        }
    }

    @AfterClass
    public static void stop() {
        // failedChecksAndDownloadsShowTheirMessage stops the server partway through; the next
        // test's freshServer provides a new one.
        Host.stopServer();
    }

    /** The server publishes a version: its number, the minimum the tablets need, and the APK file in its bucket. */
    private void publish(int version, int minVersion, byte[] apk) throws Exception {
        // The APK is written to a temp file and only its path goes into the seed; deleteOnExit
        // removes it when the JVM exits, not at the end of the test.
        File file = File.createTempFile("published", ".apk");
        file.deleteOnExit();
        Files.write(file.toPath(), apk);
        // All three fields are set under the server's lock so they change together.
        synchronized (server) {
            // The tests use 148 over a minimum of 147 for an optional update, 148 over 148 for a
            // required one, and 147 for none newer.
            server.data().getAsJsonObject("app").addProperty("apkVersion", version);
            server.data().getAsJsonObject("app").addProperty("minApkVersion", minVersion);
            server.data().getAsJsonObject("app").addProperty("apkFile", file.getPath());
        }
    }

    private static byte[] apkBytes() {
        // 64 KiB where byte i is the low 8 bits of i * 31, e.g. i = 9 gives 279, stored as 23; the
        // varying pattern makes a truncated or reordered download fail assertArrayEquals.
        byte[] bytes = new byte[64 * 1024];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31);
        }
        return bytes;
    }

    private static File downloaded() {
        // Where the app is expected to save the download: the public Downloads folder under the
        // APK name.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), APK);
    }

    /**
     * The device's part: this app is installed signed with OUR_KEY, and the package parser reads
     * the downloaded archive as this package signed with the key given.
     */
    private static void signatures(Signature archiveKey) {
        PackageManager pm = Host.app().getPackageManager();
        // The installed package's signatures are set on the shadow's mutable package info, which
        // the app's signature check reads.
        shadowOf(pm).getInternalMutablePackageInfo(Host.app().getPackageName()).signatures = new Signature[]{OUR_KEY};
        PackageInfo archive = new PackageInfo();
        archive.packageName = Host.app().getPackageName();
        archive.signatures = new Signature[]{archiveKey};
        // The archive info is keyed by the download's path, so it applies only to a file saved at
        // downloaded().
        shadowOf(pm).setPackageArchiveInfo(downloaded().getPath(), archive);
    }

    private static MenuItem updateItem(Activity screen) {
        // Runs the looper first so any pending change to the toolbar menu is applied before the
        // item is read.
        Host.idle();
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_update_app);
    }

    /** The status report the screens start, run as the system runs it. */
    private static void statusReport() {
        ServiceJobsTest.runStarted(TabletStatusReportService.class);
    }

    /** The person taps the update item (shown once a status report names a newer version). */
    private static void checkForUpdate(Activity screen) {
        // The status report runs only when the item is not shown yet; the wait's result is not
        // checked, so a missing item surfaces in the action below.
        if (!updateItem(screen).isVisible()) {
            statusReport();
            Host.waitFor(Journeys.STEP, () -> updateItem(screen).isVisible());
        }
        Journeys.action(screen, R.id.action_update_app);
    }

    /** The installer the app opened, or null. */
    private static Intent installer() {
        // A one-element array lets the lambda keep the last intent it took.
        Intent[] started = new Intent[1];
        // (Robolectric records the system's permission prompt as a started activity.)
        Host.waitFor(Journeys.STEP, () -> (started[0] = shadowOf(Host.app()).getNextStartedActivity()) != null
                && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(started[0].getAction()));
        return started[0];
    }

    private static void assertInstallerFor(Intent intent, byte[] apk) throws Exception {
        assertNotNull("no installer opened", intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The file provider's "external" root plus Download/ and the APK name, which is why
        // freshStart points external storage at the public folders' root.
        assertEquals("content://com.garbevia.bestring.fileprovider/external/Download/" + APK, intent.getData().toString());
        // Without this flag the installer could not read the content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The saved file must hold exactly the published bytes.
        assertArrayEquals(apk, Files.readAllBytes(downloaded().toPath()));
    }


    @Test
    public void aPublishedVersionShowsTheUpdateItemWhichDownloadsItAndOpensTheInstaller() throws Exception {
        byte[] apk = apkBytes();
        publish(148, 147, apk);
        signatures(OUR_KEY);
        CompanyLoginActivity login = Journeys.companyLogin();
        // Before any status report the app knows of no newer version, so the item starts hidden.
        assertFalse(updateItem(login).isVisible());

        statusReport();
        assertTrue(Host.waitFor(Journeys.STEP, () -> updateItem(login).isVisible()));
        assertEquals(148, Host.app().getSharedPreferences(PERMANENT, Context.MODE_PRIVATE)
                .getInt("com.garbevia.bestring.pref.VERSION_CODE_AVAILABLE", 0));
        // A minimum of 147 does not make the update required, so no blocking dialog appears.
        assertNull(Host.dialog(login, UpdateRequiredDialog.class));

        Journeys.action(login, R.id.action_update_app);
        assertInstallerFor(installer(), apk);
    }

    @Test
    public void theUpdateItemHidesAgainWhenTheServerNamesNoNewerVersion() throws Exception {
        publish(148, 147, apkBytes());
        CompanyLoginActivity login = Journeys.companyLogin();
        statusReport();
        assertTrue(Host.waitFor(Journeys.STEP, () -> updateItem(login).isVisible()));

        publish(147, 147, apkBytes());
        // Fires the report's scheduled alarm, so the second report sees only version 147.
        ServiceJobsTest.fire(TabletStatusReportService.class);
        assertTrue(Host.waitFor(Journeys.STEP, () -> !updateItem(login).isVisible()));
    }

    @Test
    public void withNoNewerVersionTheRefreshSaysUpToDate() throws Exception {
        CompanyLoginActivity login = Journeys.companyLogin();
        Journeys.action(login, R.id.action_refresh);
        assertTrue(Host.waitFor(Journeys.STEP, () -> login.getString(R.string.msg_app_up_to_date)
                .equals(ShadowToast.getTextOfLatestToast())));
        // With nothing newer published, the refresh downloads nothing and opens nothing.
        assertFalse(downloaded().exists());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void aDownloadSignedWithAnotherKeyIsDeletedAndNotInstalled() throws Exception {
        publish(148, 147, apkBytes());
        // The archive reports a key other than OUR_KEY, so the download is rejected and deleted.
        signatures(new Signature("0badc0de"));
        CompanyLoginActivity login = Journeys.companyLogin();
        checkForUpdate(login);
        assertTrue(Journeys.awaitAlert().contains(login.getString(R.string.dialog_msg_unable_to_download_app)));
        assertFalse(downloaded().exists());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void failedChecksAndDownloadsShowTheirMessage() throws Exception {
        // The version is published, but its file is not in the bucket.
        synchronized (server) {
            // Only apkVersion is set; minApkVersion and apkFile keep their seeded values.
            server.data().getAsJsonObject("app").addProperty("apkVersion", 148);
        }
        CompanyLoginActivity login = Journeys.companyLogin();
        checkForUpdate(login);
        assertTrue(Journeys.awaitAlert().contains(login.getString(R.string.dialog_msg_unable_to_download_app)));
        Journeys.tapDialog(R.id.btn_ok);

        // The server can't be reached: the check says so, and OK closes the message.
        Host.stopServer();
        checkForUpdate(login);
        assertTrue(Journeys.awaitAlert().contains(login.getString(R.string.msg_error_no_connection)));
        Journeys.tapDialog(R.id.btn_ok);
        // OK must close the message rather than leave it showing.
        assertFalse(Host.latestDialog().isShowing());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void theUpdateItemAsksForStorageFirst() throws Exception {
        publish(148, 147, apkBytes());
        signatures(OUR_KEY);
        CompanyLoginActivity login = Journeys.companyLogin();
        statusReport();
        Host.waitFor(Journeys.STEP, () -> updateItem(login).isVisible());
        // WRITE_EXTERNAL_STORAGE is denied so that tapping the item makes the app ask for storage.
        shadowOf(Host.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Journeys.action(login, R.id.action_update_app);
        assertEquals(List.of(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                List.of(shadowOf(login).getLastRequestedPermission().requestedPermissions));
        // Denied: the message leads to the app's settings.
        login.onRequestPermissionsResult(1, shadowOf(login).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        String denied = login.getString(R.string.dlg_msg_storage_permission_denied);
        assertTrue(Journeys.awaitAlert().contains(denied));
        // The denial message must appear exactly once; showing it twice fails here.
        assertEquals("alerts shown", 1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> Host.texts(d.getWindow().getDecorView()).contains(denied)).count());
        Journeys.tapDialog(R.id.btn_ok);
        // installer() returns the next start that is not a permission prompt, here the app's
        // settings screen.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, installer().getAction());

        // Allowed: the download follows, once.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is made before the result is delivered, so the app sees the permission as held
        // when it continues.
        login.onRequestPermissionsResult(1, shadowOf(login).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertInstallerFor(installer(), apkBytes());
    }


    @Test
    public void aRequiredVersionBlocksTheScreenUntilItsUpdateIsInstalled() throws Exception {
        byte[] apk = apkBytes();
        // The version equals its minimum, which makes the update required.
        publish(148, 148, apk);
        signatures(OUR_KEY);
        CompanyLoginActivity login = Journeys.companyLogin();
        statusReport();
        assertTrue(Host.waitFor(Journeys.STEP, () -> Host.dialog(login, UpdateRequiredDialog.class) != null));
        UpdateRequiredDialog required = Host.dialog(login, UpdateRequiredDialog.class);
        // The required-update dialog cannot be dismissed with back or an outside tap.
        assertFalse(required.isCancelable());
        assertTrue(Host.texts(required.getDialog().getWindow().getDecorView())
                .contains(login.getString(R.string.dlg_message_update_required)));

        Host.click(required.getDialog().findViewById(R.id.btn_ok));
        assertInstallerFor(installer(), apk);
        // The dialog stays shown after the installer opens, so the screen stays blocked until the
        // update is installed.
        assertTrue(required.getDialog().isShowing());
    }
}
