/*
 * Drives the app's tab screens from a test the way a person would: it edits the local server's
 * seed data, taps products and rows, fills dialogs, and moves between activities by hand, since
 * Robolectric records activity and service starts without running them. Most steps end by running
 * the main looper (layout or Host.idle) so the views show what the step changed before the next
 * step reads them. The screen helpers work in pairs: openFrom pauses the tabs screen and launches
 * the started activity, and backTo hands that activity's result back and resumes the tabs screen.
 * Services and alarms the app schedules are found in the shadow records and run explicitly by
 * runStartedServices and fireAlarm.
 */
package com.garbevia.bestring.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bbpos.bbdevice.BBDeviceController;
import com.garbevia.bestring.Host;
import com.garbevia.bestring.Journeys;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.MenuActivity;
import com.garbevia.bestring.activities.TabsHomeActivity;
import com.garbevia.bestring.dialogs.CreateTabDialog;
import com.garbevia.bestring.models.DisplayTab;
import com.garbevia.bestring.services.HeartbeatService;
import com.garbevia.tools.devices.impl.EmvSwipeReader;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

/** Steps a person takes on the tabs screens, shared by the local and cloud tab job tests. */
final class TabSteps {

    /** The seed's menu admin and manager codes. */
    static final String ADMIN_CODE = "12345", MANAGER_CODE = "99999";

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private TabSteps() {
    }

    /** The seed's "Bar Menu" with cloud tabs on or off. */
    static void barMenu(LocalServer server, boolean cloudTabs) {
        // The seed is edited under the server's monitor, the same lock publish in UpdateJobsTest
        // takes, so this edit is not interleaved with other code holding that lock.
        synchronized (server) {
            for (JsonElement e : server.data().getAsJsonArray("menus")) {
                JsonObject menu = e.getAsJsonObject();
                // Only the menu whose id is 1000 is changed; if no menu has that id, the call
                // changes nothing and raises no error.
                if (menu.get("id").getAsLong() == 1000) {
                    menu.addProperty("cloudTabEnabled", cloudTabs);
                }
            }
        }
    }

    /** Taps the product's cell on the menu screen's page, as a person adds one to the cart. */
    static void tapProduct(MenuActivity menu, String name) {
        GridView grid = menu.findViewById(R.id.product_list);
        // The grid is laid out first because getChildAt only sees cells that have been created, so
        // a product scrolled out of the grid is not found.
        layout();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (name.equals(((TextView) cell.findViewById(R.id.product_name)).getText().toString())) {
                Host.click(cell.findViewById(R.id.btn_product));
                return;
            }
        }
        // The message lists every text in the grid, which shows the products that were on the
        // page.
        throw new AssertionError("no product " + name + " in " + Host.texts(grid));
    }

    /** Lets the screens lay out what changed (a frame passes). */
    static void layout() {
        // Advances the paused main looper's clock by 50 ms and runs everything due by then,
        // including posted layout passes and delayed runnables.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Taps the products, then the Tabs button: the tabs screen. */
    static TabsHomeActivity tabs(MenuActivity menu, String... products) {
        for (String product : products) {
            tapProduct(menu, product);
        }
        Host.click(menu, R.id.btn_tab);
        // Tapping Tabs only records the start of TabsHomeActivity; open launches it and checks its
        // class.
        return open(TabsHomeActivity.class);
    }

    /** From the launcher to the "Bar Menu" screen; the heartbeat the app starts has found the internet. */
    static MenuActivity menu() throws Exception {
        MenuActivity menu = Journeys.toMenu();
        // Journeys.toMenu leaves the HeartbeatService start recorded but not run; running it to
        // completion here puts its result in place before the menu is used, and the boolean result
        // is ignored.
        runStartedServices(HeartbeatService.class);
        return menu;
    }

    /**
     * The screen the tabs screen starts for a result: the tabs screen goes to the background
     * (paused) and the new one opens.
     */
    static <T extends Activity> T openFrom(Activity below, Class<T> cls) {
        // peekNextStartedActivity leaves the recorded intent in the queue, so open below can still
        // take it.
        assertTrue(cls.getSimpleName() + " not started",
                Host.waitFor(Journeys.STEP, () -> shadowOf(Host.app()).peekNextStartedActivity() != null));
        // The screen below is paused before the new one launches, the same order the system uses.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(below);
        return open(cls);
    }

    /** The screen closed: its result goes to the tabs screen below, which comes back (resumed). */
    static void backTo(Activity below, Activity closed) {
        // finish() sets isFinishing at once; settle then lets the closing screen's remaining
        // posted work run before its result is read.
        assertTrue(closed + " still open", Host.waitFor(Journeys.STEP, closed::isFinishing));
        Journeys.settle();
        // The request code is fixed at 1 here, whatever code the screen was started with.
        shadowOf(below).callOnActivityResult(1, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        // As the system does, a screen that finished itself on the result is not resumed.
        if (!below.isFinishing()) {
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(below);
        }
        Host.idle();
    }

    /** Launches the next activity started, which must be of the class, as the system does. */
    static <T extends Activity> T open(Class<T> cls) {
        try {
            // Journeys.followTo's checked exceptions become an AssertionError, so callers need not
            // declare them.
            return Journeys.followTo(cls);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens a new tab with the products as the cart; the tabs screen closes itself. */
    static void newTab(MenuActivity menu, String name, String... products) throws Exception {
        TabsHomeActivity tabs = tabs(menu, products);
        // The dialog is opened on the tabs screen that tabs() returns, after the products have
        // been added to the cart.
        View dialog = createTabDialog(tabs);
        Host.type(dialog, R.id.tab_name_entry, name);
        Host.click(dialog.findViewById(R.id.btn_ok));
        // Confirming a new tab is expected to close the tabs screen; the step fails if it is still
        // open after Journeys.STEP.
        assertTrue("tabs screen still open", Host.waitFor(Journeys.STEP, tabs::isFinishing));
    }

    /**
     * Taps Create Tab and returns the dialog window, found under the fragment tag that equals
     * CreateTabDialog's simple class name.
     */
    static View createTabDialog(TabsHomeActivity tabs) {
        Host.click(tabs, R.id.btn_create_tab);
        return view(tabs, CreateTabDialog.class.getSimpleName());
    }

    /** The window of the dialog fragment shown under the tag. */
    static View view(Activity screen, String tag) {
        // The result of the wait is ignored here; if the dialog never appears, the assertNotNull
        // below fails with the tag in its message.
        Host.waitFor(Journeys.STEP, () -> screen.getFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " not shown", dialog);
        // The decor view is the root of the dialog's own window, so findViewById on it searches
        // the whole dialog rather than the activity.
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** Types the code into the code dialog under the tag and taps OK, which must be enabled. */
    static void enterCode(Activity screen, String tag, String code) {
        View dialog = view(screen, tag);
        Host.type(dialog, R.id.admin_code_entry, code);
        // Checking first makes a disabled OK fail here with its own message instead of showing up
        // later as a missing effect.
        assertTrue("OK disabled", dialog.findViewById(R.id.btn_ok).isEnabled());
        Host.click(dialog.findViewById(R.id.btn_ok));
    }

    static ListView list(Activity tabs) {
        // Lays out first so the list's child views match the adapter's current data.
        layout();
        return tabs.findViewById(R.id.tab_list);
    }

    /** Taps the row of the list at the position, as shown on screen. */
    static void tapRow(ListView list, int position) {
        layout();
        // getChildAt takes an index relative to the first visible row: for position 5 with rows 3
        // and up shown, child 2 is the row.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertTrue("row " + position + " not shown", row != null && row.isShown());
        // performItemClick calls the list's item click listener with the adapter's id for that
        // position, as a real tap does.
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        Host.idle();
    }

    /** The tab names listed, in order. */
    static List<String> names(Activity tabs) {
        // Reads the adapter, not the views, so rows scrolled out of view are listed too; every
        // item must be a DisplayTab or the cast fails.
        ListAdapter adapter = list(tabs).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((DisplayTab) adapter.getItem(i)).getTabName());
        }
        return names;
    }

    /** The row text of the tab (name and description) as listed. */
    static List<String> row(Activity tabs, String name) {
        ListView list = list(tabs);
        // indexOf takes the first match, so with two tabs of the same name the first row is always
        // used.
        int i = names(tabs).indexOf(name);
        assertTrue("no tab " + name + " in " + names(tabs), i >= 0);
        // getView with a null convertView builds a fresh row for position i, so its text can be
        // read even when the row is not on screen.
        return Host.texts(list.getAdapter().getView(i, null, list));
    }

    /** Taps the row of the tab, which checks or unchecks it. */
    static void tapTab(Activity tabs, String name) {
        int i = names(tabs).indexOf(name);
        assertTrue("no tab " + name + " in " + names(tabs), i >= 0);
        tapRow(list(tabs), i);
    }

    /** Long-presses the row of the tab. */
    static void pressTab(Activity tabs, String name) {
        ListView list = list(tabs);
        int i = names(tabs).indexOf(name);
        assertTrue("no tab " + name, i >= 0);
        // Unlike row, a long press needs the on-screen child; i is passed as both position and id,
        // so unlike tapRow the adapter's item id is not used.
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        assertTrue("row " + i + " not shown", row != null && row.isShown());
        // Calls the long-click listener directly rather than going through touch events.
        list.getOnItemLongClickListener().onItemLongClick(list, row, i, i);
        Host.idle();
    }

    /** Signs on the pad of the signature dialog the screen shows and taps OK. */
    static void sign(Activity screen) {
        View root = view(screen, "SignatureDialog");
        // The drawing pad is taken as the first child of the signature holder.
        View pad = ((ViewGroup) root.findViewById(R.id.signature_holder)).getChildAt(0);
        // One stroke: down at (10,10), move to (60,40) 10 ms later, up at (120,30) at 20 ms, all
        // with downTime t so the pad sees a single gesture.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 30, 0));
        Host.click(root.findViewById(R.id.btn_ok));
    }

    /** Taps the first button (OK, Unlock, Keep ...) of the alert shown last. */
    static void okAlert() {
        // Acts on the most recent dialog only; a hidden or missing OK fails with its own message
        // instead of a silent click.
        View ok = Host.latestDialog().findViewById(R.id.btn_ok);
        assertTrue("no OK on the alert", ok != null && ok.getVisibility() == View.VISIBLE);
        Host.click(ok);
    }

    static boolean enabled(Activity screen, int id) {
        return screen.findViewById(id).isEnabled();
    }

    /** The card reader as a new process finds it: not yet opened (its statics outlive a test). */
    static void freshReader() {
        // Fields are named as strings, so each must match a static field declared on
        // EmvSwipeReader.
        for (String field : new String[]{"bbDeviceController", "otaController", "firmwareVersion"}) {
            ReflectionHelpers.setStaticField(EmvSwipeReader.class, field, null);
        }
        for (String field : new String[]{"isConnected", "isOpen", "isFinishingUpdate", "validKey"}) {
            ReflectionHelpers.setStaticField(EmvSwipeReader.class, field, false);
        }
        BBDeviceController.reset();
    }

    /** Plugs the card reader (the EMV reader over USB) in, with permission. */
    static void plugCardReader() {
        // Shadow.newInstanceOf creates the device without running its constructor, so the private
        // fields it reads are filled by reflection.
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(device, "mVendorId", 0x0483);
        ReflectionHelpers.setField(device, "mProductId", 0x5750);
        // An empty configuration array rather than null, so code that reads the configurations
        // finds none instead of null.
        ReflectionHelpers.setField(device, "mConfigurations", new UsbConfiguration[0]);
        UsbManager usb = (UsbManager) Host.app().getSystemService(Context.USB_SERVICE);
        // The true argument grants the app permission for this device, so no permission prompt is
        // needed.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
    }

    /**
     * Runs the started services of the class the way the system does, until each stops itself;
     * true when one was started.
     */
    static boolean runStartedServices(Class<? extends Service> cls) {
        int found = 0;
        Intent intent;
        List<Intent> others = new ArrayList<>();
        // Drains every recorded service start: starts of cls are counted and all others are kept
        // aside.
        while ((intent = shadowOf(Host.app()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                found++;
            } else {
                others.add(intent);
            }
        }
        // The other starts are recorded again in their original order, so later steps still find
        // them.
        for (Intent other : others) {
            Host.app().startService(other);
        }
        if (found > 0) {
            // One instance is created and receives each start in turn with start ids 1 to found,
            // as the system sends repeated starts to one running service.
            ServiceController<? extends Service> service = Robolectric.buildService(cls, new Intent(Host.app(), cls)).create();
            for (int i = 1; i <= found; i++) {
                service.startCommand(0, i);
            }
            // Waits until the service has called stopSelf, then destroys it to end its lifecycle
            // as the system would.
            assertTrue(cls.getSimpleName() + " still running", Host.waitFor(Journeys.STEP, () -> shadowOf(service.get()).isStoppedBySelf()));
            service.destroy();
        }
        return found > 0;
    }

    /** The system fires the alarm the service set for its next run: the service is started. */
    static void fireAlarm(Class<? extends Service> cls) {
        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm;
        // getNextScheduledAlarm removes each alarm it returns, so alarms for other services met
        // before the match are consumed and not put back.
        while ((alarm = shadowOf(alarms).getNextScheduledAlarm()) != null) {
            // Alarms with no PendingIntent are skipped; the match is by the component class of the
            // intent the PendingIntent wraps.
            if (alarm.operation != null && cls.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                try {
                    // send() delivers the wrapped intent as firing the alarm would, which records
                    // a start of the service.
                    alarm.operation.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new AssertionError(e);
                }
                Host.idle();
                return;
            }
        }
        // Reached only when no remaining alarm targets the class.
        throw new AssertionError("no alarm set for " + cls.getSimpleName());
    }
}
