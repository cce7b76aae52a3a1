/*
 * Steps a person takes to log in, built from the helpers in Host, from the launcher down to the
 * menu screen. Each step calls the one before it, so toMenu goes through companyLogin,
 * loginCompany, locationGroups and userLogin in that order. The static live and resumed lists,
 * filled by the callbacks that track registers, let settle end activities that called finish(),
 * because Host.launch never tears them down. awaitRequests is for the end of a test: it waits
 * until the app's Volley queue is empty.
 */
package com.garbevia.bestring;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.volley.RequestQueue;
import com.garbevia.bestring.activities.CompanyLoginActivity;
import com.garbevia.bestring.activities.LocationGroupListActivity;
import com.garbevia.bestring.activities.LocationListActivity;
import com.garbevia.bestring.activities.MenuActivity;
import com.garbevia.bestring.activities.MenuListActivity;
import com.garbevia.bestring.activities.UserLoginActivity;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.webservices.VolleyHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The login journey a person takes from the launcher to the menu screen, against the local
 * server's seed (company demo/demo1234, group "Downtown Venue", cashier alice/1111, location
 * "Main Bar", menu "Bar Menu"). Each step types and taps on the real screens and follows the
 * activities the app starts; each returns the screen reached.
 */
public final class Journeys {

    /**
     * The seed values below must match what the local server's seed holds; the journeys type them
     * into the real screens.
     */
    public static final String COMPANY_USERNAME = "demo";
    public static final String COMPANY_PASSWORD = "demo1234";
    public static final String GROUP = "Downtown Venue";
    public static final String USER = "alice";
    public static final String USER_PASSWORD = "1111";
    public static final String LOCATION = "Main Bar";
    /** How long one step may take (a request to the local server, a screen to open). */
    public static final long STEP = 15000;

    /**
     * Shared by all journeys: live holds every created activity not yet destroyed, and resumed
     * every activity resumed and not yet paused, both for the application being tracked.
     */
    private static final List<Activity> live = new ArrayList<>(), resumed = new ArrayList<>();
    /**
     * Robolectric gives each test a new Application, so comparing against this field tells whether
     * the callbacks are already registered for the current test.
     */
    private static Application tracked;

    private Journeys() {
    }

    /** Plays the registered tablet, starts the launcher and follows it to the company login. */
    public static CompanyLoginActivity companyLogin() throws Exception {
        // Tracking must begin before the launch, or the launcher's own activities would never
        // enter live.
        track();
        Host.device();
        Host.launchLauncher();
        return followTo(CompanyLoginActivity.class);
    }

    /** Types the company login and taps login; returns the next screen (null when none opens). */
    public static Activity loginCompany(CompanyLoginActivity screen, String username, String password) throws Exception {
        Host.type(screen.getWindow().getDecorView(), R.id.username, username);
        Host.type(screen.getWindow().getDecorView(), R.id.password, password);
        Host.click(screen, R.id.btn_login);
        // The next screen comes from Host.follow, so a rejected login that opens no screen gives
        // null after STEP ms.
        return Host.follow(STEP);
    }

    /** From the launcher, logs the seed company in; returns the location group list. */
    public static LocationGroupListActivity locationGroups() throws Exception {
        Activity next = loginCompany(companyLogin(), COMPANY_USERNAME, COMPANY_PASSWORD);
        // The message includes the screen reached, or null, to show where the journey stopped.
        assertTrue("after company login: " + next, next instanceof LocationGroupListActivity);
        return (LocationGroupListActivity) next;
    }

    /** From the launcher to the cashier login of the named location group (its data downloaded). */
    public static UserLoginActivity userLogin(String locationGroup) throws Exception {
        // Tapping the group row starts the download; followTo then waits through any screens in
        // between until the cashier login opens.
        tapRow(locationGroups(), locationGroup);
        return followTo(UserLoginActivity.class);
    }

    /** From the launcher to the seed menu "Bar Menu" of "Main Bar", logged in as alice. */
    public static MenuActivity toMenu() throws Exception {
        return toMenu(GROUP, USER, USER_PASSWORD, LOCATION, null);
    }

    /**
     * From the launcher to the menu screen: company demo, then the named location group, cashier,
     * location and menu. A null location or menu is the only one there (the app opens it itself),
     * e.g. toMenu("Summer Festival", "carol", "3333", null, null) reaches menu 1100 of "Beer Tent".
     */
    public static MenuActivity toMenu(String locationGroup, String user, String password, String location,
                                      String menu) throws Exception {
        // ShoppingCart is a singleton that survives from one test to the next, so it is cleared
        // and initialized again before each journey to the menu.
        ShoppingCart.getInstance().clear();
        ShoppingCart.getInstance().initialize(null, null);
        UserLoginActivity login = userLogin(locationGroup);
        Host.type(login.getWindow().getDecorView(), R.id.username, user);
        Host.type(login.getWindow().getDecorView(), R.id.password, password);
        Host.click(login, R.id.btn_login);
        // A null location skips the list step, and followTo passes through whatever the app opens
        // by itself.
        if (location != null) {
            tapRow(followTo(LocationListActivity.class), location);
        }
        if (menu != null) {
            tapRow(followTo(MenuListActivity.class), menu);
        }
        MenuActivity menuScreen = followTo(MenuActivity.class);
        // Reaching MenuActivity is not enough on its own; the cart must also hold the downloaded
        // menu.
        assertTrue("menu not loaded", ShoppingCart.getInstance().getMenu() != null);
        return menuScreen;
    }

    /** Follows the started activities until one of the class opens; fails when another chain ends. */
    public static <T extends Activity> T followTo(Class<T> cls) throws Exception {
        return followTo(cls, null);
    }

    /** As followTo(cls), counting the screen already reached. */
    public static <T extends Activity> T followTo(Class<T> cls, Activity current) throws Exception {
        // track() is idempotent within one test, so calling followTo directly still records the
        // activities it passes through.
        track();
        Activity screen = current;
        // When current is already of the class, the loop never runs and current is returned
        // without waiting.
        while (!cls.isInstance(screen)) {
            // Finished activities are ended before each wait, so their windows stop laying out
            // under the next screen.
            settle();
            Activity next = Host.follow(STEP);
            // A null from follow means no screen opened within STEP, and the message names the
            // screen the chain stopped on.
            assertTrue("waited for " + cls.getSimpleName() + ", stayed on " + screen, next != null);
            screen = next;
        }
        return cls.cast(screen);
    }

    /** Taps the row of the screen's list that shows the text, as a person does. */
    public static void tapRow(Activity screen, String text) {
        ListView list = screen.findViewById(R.id.list_view);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by the toString of the adapter item, so the text must equal what
            // the item's toString returns, not only what the row view shows.
            if (text.equals(String.valueOf(adapter.getItem(i)))) {
                // A fresh row view from the adapter is passed, as a real list would pass the
                // tapped child, together with its position and id.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                Host.idle();
                return;
            }
        }
        // Reached only when no row's item matches the text.
        throw new AssertionError("no row \"" + text + "\" on " + screen.getClass().getSimpleName());
    }

    /** Taps the toolbar action (shown or in the overflow) as a person does; fails when it is hidden. */
    public static void action(Activity screen, int id) {
        // Idling first lets an options menu that is invalidated by posted work be rebuilt before
        // the item is looked up.
        Host.idle();
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        MenuItem item = toolbar.getMenu().findItem(id);
        // A missing, hidden or disabled item all fail the same way, because a person could not tap
        // any of them.
        assertTrue("action " + screen.getResources().getResourceEntryName(id) + " not shown",
                item != null && item.isVisible() && item.isEnabled());
        // performIdentifierAction runs the item's action directly; settle and idle then let any
        // finished screen end and posted work run.
        toolbar.getMenu().performIdentifierAction(id, 0);
        settle();
        Host.idle();
    }

    /** Taps the button (R.id.btn_ok, R.id.btn_cancel ...) of the alert the app shows last. */
    public static void tapDialog(int buttonId) {
        Dialog dialog = Host.latestDialog();
        assertTrue("no dialog shown", dialog != null && dialog.isShowing());
        // Host.click rejects a button that is hidden or disabled, and a button id missing from the
        // dialog makes findViewById return null.
        Host.click(dialog.findViewById(buttonId));
        settle();
    }

    /** Waits until an alert (not a progress dialog) shows and returns its texts (title, message, buttons). */
    public static List<String> awaitAlert() {
        // latestDialog is called twice, and each call idles; the instanceof check keeps a progress
        // dialog from ending the wait.
        Host.waitFor(STEP, () -> Host.latestDialog() instanceof AlertDialog
                && Host.latestDialog().isShowing());
        // When the wait times out, this still returns the texts of whatever dialog shows, which
        // may be an empty list.
        return Host.dialogTexts();
    }

    /** Notes the activities of this test's app from now on, so settle() can end the finished ones. */
    public static void track() {
        // Compared by identity: the same Application means the callbacks are already registered.
        if (tracked == Host.app()) {
            return;
        }
        tracked = Host.app();
        // Activities of an earlier test's app are dropped from both lists, so settle never touches
        // them.
        live.clear();
        resumed.clear();
        tracked.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { live.add(activity); }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { resumed.add(activity); }
            @Override public void onActivityPaused(Activity activity) { resumed.remove(activity); }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { live.remove(activity); }
        });
    }

    /**
     * Ends the activities that called finish() as the system does (pause, stop, destroy, window
     * removed): Host.launch leaves them on screen, where their views would still lay out.
     */
    public static void settle() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The loop walks a copy, because the destroy callback removes entries from live while the
        // loop runs.
        for (Activity activity : new ArrayList<>(live)) {
            if (activity.isFinishing()) {
                live.remove(activity);
                // Only an activity that is still resumed is paused, matching the system's order of
                // pause, stop, destroy.
                if (resumed.contains(activity)) {
                    instrumentation.callActivityOnPause(activity);
                }
                instrumentation.callActivityOnStop(activity);
                instrumentation.callActivityOnDestroy(activity);
                // The window is removed only when still attached, since removeViewImmediate on a
                // detached view would fail.
                if (activity.getWindow().getDecorView().isAttachedToWindow()) {
                    activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
                }
            }
        }
    }

    /**
     * Waits until the app's Volley queue holds no request (all answers delivered), so that none is
     * answered into the next test; true when it emptied in time.
     */
    public static boolean awaitRequests() throws Exception {
        // requestQueue is a private static field of VolleyHelper, so it is read by reflection;
        // null means the app never built a queue, and nothing can be pending.
        Field field = VolleyHelper.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        RequestQueue queue = (RequestQueue) field.get(null);
        int[] pending = new int[1];
        // The waitFor idles on each pass, so delivered responses run their callbacks on the main
        // looper and leave the queue.
        return queue == null || Host.waitFor(STEP, () -> {
            pending[0] = 0;
            // The filter counts each queued request and returns false for all of them, so
            // cancelAll cancels nothing and only counts; with two requests queued, pending ends at
            // 2 and the wait goes on.
            queue.cancelAll(request -> ++pending[0] < 0);
            return pending[0] == 0;
        });
    }
}
