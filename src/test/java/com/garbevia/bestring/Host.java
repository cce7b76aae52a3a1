/*
 * Helpers that drive the app inside Robolectric, all acting on the main looper. All callers share
 * one static LocalServer, and the synchronized start, fresh and stop methods guard it. Every
 * launch goes through launch, which builds, sets up and idles an activity. follow and waitFor
 * repeat a cycle of idle, check and a short sleep, so work on background threads can post back to
 * the main looper between checks. click, type, dialog and latestDialog idle the looper themselves,
 * so callers see the state the app settles into.
 */
package com.garbevia.bestring;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/**
 * Plays the host for the app under Robolectric: starts the local server (stubs/server) on the
 * port the settings name, launches activities, follows the ones the app starts, and waits for the
 * app's background work (Volley, timers) to come back to the main thread.
 */
public final class Host {

    /**
     * The port both startServer and serverRunning use.
     */
    public static final int PORT = 8080;
    /**
     * Null until this class starts a server, and null again after stopServer; it also stays null
     * when another process already answers on PORT.
     */
    private static LocalServer server;

    private Host() {
    }

    /** Starts the local server unless one already answers on the settings' port. */
    public static synchronized LocalServer startServer() throws IOException {
        // Either condition is enough to skip starting: a server this class started earlier, or any
        // listener on the port.
        if (server == null && !serverRunning()) {
            server = LocalServer.start(PORT);
        }
        return server;
    }

    /** A local server started anew from its seed, for tests that count on its state. */
    public static synchronized LocalServer freshServer() throws IOException {
        // Unlike startServer, this always stops the server it holds and starts a new one, so
        // callers get the seed state even if an earlier test changed the data.
        stopServer();
        server = LocalServer.start(PORT);
        return server;
    }

    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public static boolean serverRunning() {
        // A plain TCP connect with a 500 ms timeout; any IOException, refused connection or
        // timeout alike, counts as not running.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", PORT), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The Android id of this device, as the local server's seed registers tablet 7. */
    public static final String ANDROID_ID = "5e7a0c0ffee00007";

    /** Plays a registered tablet: its Android id, and the permissions a person grants. */
    public static void device() {
        // The id is written into the shadow secure settings, where the app reads it when it
        // identifies the tablet.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        grantPermissions();
    }

    /** Grants what the launcher asks a person for. */
    public static void grantPermissions() {
        // Granted on the shadow application, so permission checks pass and no request dialog
        // appears.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible; the
        // idle afterwards runs the tasks those callbacks post.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller.get();
    }

    /** Launches the activity the launcher icon starts. */
    public static Activity launchLauncher() throws ClassNotFoundException {
        // The component in the launch intent names the launcher activity, which is then loaded by
        // reflection and launched like any other.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return launch(cls, intent);
    }

    /**
     * Waits until an activity is started and launches it, the way the system would. Returns null
     * when none is started within the time.
     */
    public static Activity follow(long millis) throws ClassNotFoundException {
        // A one-element array lets the lambda hand out the intent it read.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started activity is seen
        // once. An intent without a component does not end the wait.
        waitFor(millis, () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        // When the time runs out with nothing started, next[0] is still null.
        if (next[0] == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        return launch(cls, next[0]);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean waitFor(long millis, BooleanSupplier condition) {
        // The deadline is checked only after the condition, so the condition is checked at least
        // once even when millis is 0.
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            // Idling comes before the check, so tasks already posted to the main looper count
            // toward the condition.
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                // The 20 ms sleep gives background threads, such as network responses, time to
                // post to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is set again, and the wait reports false as if it had timed
                // out.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public static SharedPreferences prefs() {
        // The file name the app's own preferences use; values the app stores can be read back
        // here.
        return app().getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
    }

    /** Clicks the view as a person taps it (so only a visible, enabled one), then lets the main thread run. */
    public static void click(View view) {
        // Only the view's own visibility and enabled state are checked, not its parents'.
        if (view.getVisibility() != View.VISIBLE || !view.isEnabled()) {
            // When the view is enabled, it failed the visibility check, so the message says
            // hidden; otherwise it says disabled.
            throw new AssertionError("A person can't tap " + view + (view.isEnabled() ? ": hidden" : ": disabled"));
        }
        view.performClick();
        idle();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Types into the text field with the id under the root. */
    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
        idle();
    }

    /** The dialog fragment shown under its class's simple name (how the app tags them), or null. */
    public static <T extends android.app.DialogFragment> T dialog(Activity activity, Class<T> cls) {
        idle();
        // A missing fragment gives null, and Class.cast passes null through.
        return cls.cast(activity.getFragmentManager().findFragmentByTag(cls.getSimpleName()));
    }

    /** The most recent dialog window (alerts, progress and dialog fragments alike), or null. */
    public static Dialog latestDialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The texts the latest dialog shows, or an empty list. */
    public static List<String> dialogTexts() {
        Dialog dialog = latestDialog();
        // A dialog that exists but has been dismissed gives an empty list, the same as no dialog
        // at all.
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : texts(dialog.getWindow().getDecorView());
    }

    /** The visible texts under the view, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Both INVISIBLE and GONE views are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are left out; subclasses of TextView, such as buttons and edit fields,
        // count too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** A readable dump of the view tree: class, id name and text. */
    public static String dump(View view, String indent) {
        // Views that are not visible, and their children, produce no lines.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws Resources.NotFoundException, a RuntimeException, for
                // ids with no resource name.
                sb.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id made at run time has no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(" \"").append(((TextView) view).getText()).append('"');
        }
        sb.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level adds two spaces, so a child of the root passed with "  " starts with
                // four.
                sb.append(dump(group.getChildAt(i), indent + "  "));
            }
        }
        return sb.toString();
    }
}
