/*
 * Drives the app's sign-in and data-sync screens end to end under Robolectric, from company login
 * through location-group choice, cashier login, location and menu choice, down to menu sync and
 * the data-integrity reset. Each test starts from a freshly created local server, walks the
 * screens with the Journeys and Host helpers, and then checks three things: the stored
 * preferences, the local DAOs and what the visible screens show. Tests change the server's JSON
 * data through change() while the app runs, so that the next request sees new server state.
 * Assertions on asynchronous work poll with Host.waitFor for up to Journeys.STEP instead of
 * reading the result once.
 */
package com.garbevia.bestring.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.garbevia.bestring.Host;
import com.garbevia.bestring.Journeys;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.CompanyLoginActivity;
import com.garbevia.bestring.activities.LocationGroupListActivity;
import com.garbevia.bestring.activities.LocationListActivity;
import com.garbevia.bestring.activities.MenuActivity;
import com.garbevia.bestring.activities.MenuListActivity;
import com.garbevia.bestring.activities.ShoppingCartActivity;
import com.garbevia.bestring.activities.UserLoginActivity;
import com.garbevia.bestring.daos.CompanyDao;
import com.garbevia.bestring.daos.LocationDao;
import com.garbevia.bestring.daos.MenuDao;
import com.garbevia.bestring.daos.UserDao;
import com.garbevia.bestring.models.Company;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.User;
import com.garbevia.bestring.services.TabletStatusReportService;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.keyczar.Crypter;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import localserver.LocalServer;

/**
 * Company, location group, cashier, location and menu login
 * and sync, run from the launcher through the screens against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Every preference key the app writes carries this prefix, so each lookup is P plus the key
     * name; getLong defaults of 0 mean an absent key reads as 0.
     */
    private static final String P = "com.garbevia.bestring.pref.";
    /**
     * Replaced before every test, so each test edits only its own server's data; change() and the
     * user-creation check lock on this object while they touch its data.
     */
    private static LocalServer server;

    /**
     * Runs before each test, so edits made through change() in one test never reach another test's
     * server.
     */
    @Before
    public void freshServer() throws Exception {
        server = Host.freshServer();
    }

    /**
     * Runs after each test and blocks on Journeys until outstanding requests are answered, before
     * the next test replaces the server.
     */
    @After
    public void answersDelivered() throws Exception {
        Journeys.awaitRequests();
    }

    @AfterClass
    public static void stop() {
        Host.stopServer();
    }

    // Company login

    @Test
    public void companyLoginSavesTheCompanyAndListsItsLocationGroups() throws Exception {
        // Goes from the launcher through company login with the demo account and stops on the
        // location-group list.
        LocationGroupListActivity groups = Journeys.locationGroups();

        SharedPreferences prefs = Host.prefs();
        assertEquals(1, prefs.getLong(P + "COMPANY_ID", 0));
        assertEquals("Garbevia Demo Hospitality", prefs.getString(P + "COMPANY_NAME", null));
        assertTrue(prefs.getBoolean(P + "LOGGED_IN", false));
        // The order counter is asserted to be 1 right after a fresh company login.
        assertEquals(1, prefs.getLong(P + "ORDER_COUNTER", 0));
        // The saved credentials are stored encrypted, so decrypt() must turn them back into the
        // typed username and password.
        assertEquals("demo", decrypt(prefs.getString(P + "COMPANY_USERNAME", null)));
        assertEquals("demo1234", decrypt(prefs.getString(P + "COMPANY_PASSWORD", null)));
        // Exactly one company row exists locally after one login.
        assertEquals(1, new CompanyDao(Host.app()).findAll().size());
        assertEquals(Arrays.asList("Downtown Venue", "Summer Festival"), rows(groups));
        assertEquals(groups.getString(R.string.text_events_and_venues), title(groups));
    }

    @Test
    public void wrongCompanyPasswordShowsTheLoginError() throws Exception {
        CompanyLoginActivity login = Journeys.companyLogin();
        Host.type(login.getWindow().getDecorView(), R.id.username, "demo");
        // The login button stays disabled while only the username is filled, so the click below
        // only happens once both fields are typed.
        assertFalse("login needs both fields", login.findViewById(R.id.btn_login).isEnabled());

        Host.type(login.getWindow().getDecorView(), R.id.password, "wrong");
        Host.click(login, R.id.btn_login);

        assertTrue(Journeys.awaitAlert().contains(login.getString(R.string.dialog_message_login_error)));
        assertFalse(Host.prefs().getBoolean(P + "LOGGED_IN", false));
        // No activity was started, which shows the failed login left the user on the company login
        // screen.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void companyLoginWorksOfflineWithTheSavedLoginOnly() throws Exception {
        Journeys.action(Journeys.locationGroups(), R.id.action_logout);
        CompanyLoginActivity login = Journeys.followTo(CompanyLoginActivity.class);
        // From here every request fails, so only a check against the credentials stored by the
        // earlier login can succeed.
        Host.stopServer();

        // A password that differs from the saved one cannot be checked offline and gets the
        // no-connection message instead of a login error.
        typeCompanyLogin(login, "demo", "other");
        assertTrue(Journeys.awaitAlert().contains(login.getString(R.string.msg_error_no_connection)));
        assertFalse(Host.prefs().getBoolean(P + "LOGGED_IN", false));
        // The dialog has to be dismissed before the fields can be retyped.
        Journeys.tapDialog(R.id.btn_ok);

        // The saved credentials match, so login succeeds without the server and opens the group
        // list.
        typeCompanyLogin(login, "demo", "demo1234");
        Journeys.followTo(LocationGroupListActivity.class);
        assertTrue(Host.prefs().getBoolean(P + "LOGGED_IN", false));
    }

    @Test
    public void anotherCompanyReplacesTheStoredCompanyAndItsDeviceSettings() throws Exception {
        // A device setting stored before logout, used to see whether it survives the next company
        // login.
        Host.prefs().edit().putString(P + "PRINTER_IP_ADDRESS", "127.0.0.9").apply();
        Journeys.action(Journeys.locationGroups(), R.id.action_logout);
        // The same company again keeps the tablet's settings.
        Activity groups = Journeys.loginCompany(Journeys.followTo(CompanyLoginActivity.class), "demo", "demo1234");
        assertEquals("127.0.0.9", Host.prefs().getString(P + "PRINTER_IP_ADDRESS", null));

        Journeys.action(groups, R.id.action_logout);
        // The same credentials now return company id 2, so the app sees a different company than
        // the stored one.
        change(data -> data.getAsJsonObject("company").addProperty("id", 2));
        Journeys.followTo(LocationGroupListActivity.class,
                Journeys.loginCompany(Journeys.followTo(CompanyLoginActivity.class), "demo", "demo1234"));

        // Switching to another company removes the tablet's device settings and the stored company
        // id changes to 2.
        assertNull(Host.prefs().getString(P + "PRINTER_IP_ADDRESS", null));
        assertEquals(2, Host.prefs().getLong(P + "COMPANY_ID", 0));
        List<Company> companies = new CompanyDao(Host.app()).findAll();
        // The old company row is replaced rather than kept next to the new one.
        assertEquals(1, companies.size());
        assertEquals(2, companies.get(0).getId());
    }

    // Company screen refresh

    @Test
    public void companyScreenRefreshDownloadsThePreviousGroupsData() throws Exception {
        // Reaching cashier login first stores group 10 as the last chosen group, which the refresh
        // below downloads again.
        Journeys.userLogin(Journeys.GROUP);
        addServerUser(202, "dave", "4444", 100);
        // Location 100 is the one listed as "Main Bar" at first; renaming it on the server makes
        // the refresh observable locally.
        change(data -> location(data, 100).addProperty("name", "Main Bar & Grill"));

        // The company login as it shows after a company logout: the company and its last group stay.
        CompanyLoginActivity login = Host.launch(CompanyLoginActivity.class, new Intent(Host.app(), CompanyLoginActivity.class));
        Journeys.action(login, R.id.action_refresh);

        // The refresh runs asynchronously, so this polls the local locations until the renamed one
        // appears.
        assertTrue("data refreshed", Host.waitFor(Journeys.STEP, () -> locationNames(10).contains("Main Bar & Grill")));
        assertTrue(usernames().contains("dave"));
    }

    // Choose location group

    @Test
    public void choosingALocationGroupDownloadsItsUsersMenusAndLocations() throws Exception {
        // Journeys.GROUP selects group 10, "Downtown Venue", and ends on cashier login once the
        // group's data is downloaded.
        UserLoginActivity login = Journeys.userLogin(Journeys.GROUP);

        SharedPreferences prefs = Host.prefs();
        assertEquals(10, prefs.getLong(P + "LOCATION_GROUP_ID", 0));
        // After a first choice the previous-group id equals the current one.
        assertEquals(10, prefs.getLong(P + "PREVIOUS_LOCATION_GROUP_ID", 0));
        assertEquals("Downtown Venue", prefs.getString(P + "LOCATION_GROUP_NAME", null));
        assertTrue(prefs.getBoolean(P + "LOCATION_GROUP_CHOSEN", false));
        assertEquals(Arrays.asList("alice", "bob"), usernames());
        assertEquals(Arrays.asList("Main Bar", "Patio"), locationNames(10));
        List<String> menus = new ArrayList<>();
        new MenuDao(Host.app()).findByLocationGroupId(10).forEach(m -> menus.add(m.getName()));
        // Sorted with natural order so the check does not depend on the order the DAO returns.
        menus.sort(null);
        assertEquals(Arrays.asList("Bar Menu", "Patio Brunch"), menus);
        ListAdapter suggestions = ((AutoCompleteTextView) login.findViewById(R.id.username)).getAdapter();
        // The username field offers one suggestion per downloaded cashier, here alice and bob.
        assertEquals(2, suggestions.getCount());
    }

    @Test
    public void aSingleActiveLocationGroupIsDownloadedWithoutATap() throws Exception {
        // With group 11 inactive, group 10 is the only active group, so the app picks it by itself
        // and goes straight to cashier login.
        change(data -> group(data, 11).addProperty("active", false));

        Journeys.followTo(UserLoginActivity.class, Journeys.loginCompany(Journeys.companyLogin(), "demo", "demo1234"));

        assertEquals(10, Host.prefs().getLong(P + "LOCATION_GROUP_ID", 0));
    }

    @Test
    public void withoutConnectionOnlyAGroupWithCachedDataOpens() throws Exception {
        Journeys.userLogin(Journeys.GROUP);
        // Reopened with STAY_OPEN after group 10 is cached, so the list does not move on by itself
        // while the rows are tapped offline.
        LocationGroupListActivity groups = groupList();
        Host.stopServer();

        // Summer Festival was never downloaded, so offline it cannot open and the stored group
        // stays 10.
        Journeys.tapRow(groups, "Summer Festival");
        assertTrue(Journeys.awaitAlert().contains(groups.getString(R.string.msg_error_no_connection)));
        Journeys.tapDialog(R.id.btn_ok);
        assertEquals(10, Host.prefs().getLong(P + "LOCATION_GROUP_ID", 0));

        // Downtown Venue has cached data, so offline the app shows the restore message and then
        // opens cashier login from the cache.
        Journeys.tapRow(groups, "Downtown Venue");
        assertTrue(Journeys.awaitAlert().contains(groups.getString(R.string.dlg_msg_restore_info)));
        Journeys.tapDialog(R.id.btn_ok);
        Journeys.followTo(UserLoginActivity.class);
        assertTrue(Host.prefs().getBoolean(P + "LOCATION_GROUP_CHOSEN", false));
    }

    // Refresh location groups

    @Test
    public void refreshingLocationGroupsShowsTheServersActiveGroups() throws Exception {
        LocationGroupListActivity groups = Journeys.locationGroups();
        // The timestamp stored by the company login, compared after the refresh.
        String timestamp = Host.prefs().getString(P + "TIMESTAMP", null);
        change(data -> group(data, 11).addProperty("active", false));
        // Waits two milliseconds so the timestamp the refresh stores can differ from the one saved
        // at login.
        Thread.sleep(2);

        Journeys.action(groups, R.id.action_refresh);

        // The refresh is asynchronous; the list is polled until only the group that is still
        // active remains.
        assertTrue(Host.waitFor(Journeys.STEP, () -> rows(groups).equals(Arrays.asList("Downtown Venue"))));
        // With one group left, the title shows the test_venues text instead of the
        // events-and-venues text.
        assertEquals(groups.getString(R.string.test_venues), title(groups));
        assertFalse(timestamp.equals(Host.prefs().getString(P + "TIMESTAMP", null)));
    }

    @Test
    public void appStartWithoutNetworkWaitsForItUntilCancelled() throws Exception {
        Journeys.locationGroups();
        change(data -> group(data, 11).addProperty("active", false));
        // Connectivity now reports no active network while the server keeps running, so the app's
        // own network check is what fails.
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // Restarts the app from the launcher, which reopens the group list and shows a
        // network-wait dialog with a cancel button.
        Host.launchLauncher();
        LocationGroupListActivity groups = Journeys.followTo(LocationGroupListActivity.class);
        List<String> texts = Journeys.awaitAlert();
        // The dialog texts are used as the failure message, so a failing run shows what the dialog
        // said.
        assertTrue(texts.toString(), texts.contains(groups.getString(R.string.btn_cancel)));
        Journeys.tapDialog(R.id.btn_cancel);

        assertFalse(Host.latestDialog().isShowing());
        // After cancelling, the list keeps the cached two groups, although group 11 is already
        // inactive on the server, so no refresh took place.
        assertEquals(Arrays.asList("Downtown Venue", "Summer Festival"), rows(groups));
    }

    // Company logout

    @Test
    public void companyLogoutForgetsTheLoginButKeepsTheCompany() throws Exception {
        Journeys.action(Journeys.locationGroups(), R.id.action_logout);

        Journeys.followTo(CompanyLoginActivity.class);
        SharedPreferences prefs = Host.prefs();
        // Logout removes these keys rather than writing defaults, while the company id is kept for
        // the next login.
        assertFalse(prefs.contains(P + "LOGGED_IN"));
        assertFalse(prefs.contains(P + "LOCATION_GROUP_ID"));
        assertEquals(1, prefs.getLong(P + "COMPANY_ID", 0));
    }

    // Cashier login

    @Test
    public void cashierLoginStoresTheUserAndListsTheirLocations() throws Exception {
        // Alice is assigned two locations, so login lands on the location list and not on a menu.
        LocationListActivity locations = loginCashier(Journeys.GROUP, "alice", "1111", LocationListActivity.class);

        assertEquals(200, Host.prefs().getLong(P + "USER_ID", 0));
        assertEquals("alice", Host.prefs().getString(P + "USER_NAME", null));
        assertEquals(Arrays.asList("Main Bar", "Patio"), rows(locations));
    }

    @Test
    public void aWrongPasswordOrAnotherGroupsCashierIsRefused() throws Exception {
        UserLoginActivity login = Journeys.userLogin(Journeys.GROUP);

        // Alice with a wrong password, then carol, who is not among this group's downloaded users;
        // each attempt must show the login error and be dismissed before the next.
        for (String[] attempt : new String[][] {{"alice", "2222"}, {"carol", "3333"}}) {
            typeUserLogin(login, attempt[0], attempt[1]);
            assertTrue(Journeys.awaitAlert().contains(login.getString(R.string.dialog_message_login_error)));
            Journeys.tapDialog(R.id.btn_ok);
        }
        assertFalse(Host.prefs().contains(P + "USER_ID"));
        // Neither attempt stored a user or started another screen.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void refreshingUsersBringsCashiersAddedOnTheServer() throws Exception {
        UserLoginActivity login = Journeys.userLogin(Journeys.GROUP);
        // Dave is assigned only location 100, so a successful login skips the location list.
        addServerUser(202, "dave", "4444", 100);

        Journeys.action(login, R.id.action_refresh);
        assertTrue(Host.waitFor(Journeys.STEP, () -> usernames().contains("dave")));

        typeUserLogin(login, "dave", "4444");
        Journeys.followTo(MenuActivity.class);
        // With one location, login opens that location's only menu, id 1000, in the shopping cart.
        assertEquals(1000, ShoppingCart.getInstance().getMenu().getId());
    }

    // Create a user at the tablet

    @Test
    public void aCashierCreatedAtTheTabletCanLogIn() throws Exception {
        UserLoginActivity login = Journeys.userLogin(Journeys.GROUP);
        Host.type(login.getWindow().getDecorView(), R.id.username, "erin");
        Host.type(login.getWindow().getDecorView(), R.id.password, "5555");

        // Creating a user takes the name and password from the login fields that were just typed.
        Journeys.action(login, R.id.action_create_user);
        assertTrue(Host.waitFor(Journeys.STEP, () -> usernames().contains("erin")));
        // Reads the server data under the same lock that change() uses.
        synchronized (server) {
            // The name is checked with its quotes in the JSON text, so a match against another
            // name that contains it would not count.
            assertTrue(server.data().getAsJsonArray("users").toString().contains("\"erin\""));
        }

        // The fields still hold the new user's name and password, so login can be clicked
        // directly.
        Host.click(login, R.id.btn_login);
        assertEquals(Arrays.asList("Main Bar", "Patio"), rows(Journeys.followTo(LocationListActivity.class)));
    }

    @Test
    public void userCreationNeedsBothFieldsAndANewName() throws Exception {
        UserLoginActivity login = Journeys.userLogin(Journeys.GROUP);
        // Only the username is filled, which triggers the missing-fields message.
        Host.type(login.getWindow().getDecorView(), R.id.username, "frank");
        Journeys.action(login, R.id.action_create_user);
        assertTrue(Journeys.awaitAlert().contains(login.getString(R.string.dlg_msg_create_user_missing_fields)));
        Journeys.tapDialog(R.id.btn_ok);

        Host.type(login.getWindow().getDecorView(), R.id.username, "alice");
        Host.type(login.getWindow().getDecorView(), R.id.password, "9999");
        Journeys.action(login, R.id.action_create_user);
        // An existing name is refused with a message naming the user, and the local user list
        // stays alice and bob.
        assertTrue(Journeys.awaitAlert().toString().contains("Username alice already exists"));
        assertEquals(Arrays.asList("alice", "bob"), usernames());
    }

    @Test
    public void userCreationIsHiddenWhereTheGroupDisallowsIt() throws Exception {
        UserLoginActivity login = Journeys.userLogin("Summer Festival");
        // Lets pending main-thread work run so the toolbar menu has its final visibility before it
        // is read.
        Host.idle();
        Toolbar toolbar = login.findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.action_create_user).isVisible());
    }

    // Choose location

    @Test
    public void choosingALocationStoresItAndListsItsMenus() throws Exception {
        LocationListActivity locations = loginCashier(Journeys.GROUP, "alice", "1111", LocationListActivity.class);

        Journeys.tapRow(locations, "Patio");
        MenuListActivity menus = Journeys.followTo(MenuListActivity.class);

        // The Patio row is location 101.
        assertEquals(101, Host.prefs().getLong(P + "LOCATION_ID", 0));
        assertEquals(Arrays.asList("Bar Menu", "Patio Brunch"), rows(menus));
    }

    @Test
    public void aCashierWithOneLocationGoesStraightToItsOnlyMenu() throws Exception {
        // Bob has only location 100, so login skips both the location and menu lists.
        loginCashier(Journeys.GROUP, "bob", "2222", MenuActivity.class);

        assertEquals(100, Host.prefs().getLong(P + "LOCATION_ID", 0));
        assertEquals(1000, ShoppingCart.getInstance().getMenu().getId());
    }

    @Test
    public void changingLocationReSyncsTheGroupsData() throws Exception {
        MenuActivity menu = Journeys.toMenu();
        change(data -> {
            // Location 101 is renamed and menu 1001 is archived on the server, and changing
            // location must pick up both.
            location(data, 101).addProperty("name", "Garden");
            byId(data.getAsJsonArray("menus"), 1001).addProperty("archived", true);
        });

        Journeys.action(menu, R.id.action_change_location);
        LocationListActivity locations = Journeys.followTo(LocationListActivity.class);

        // The list is polled until the re-sync has replaced "Patio" with "Garden".
        assertTrue(Host.waitFor(Journeys.STEP, () -> rows(locations).equals(Arrays.asList("Garden", "Main Bar"))));
        // Waits for the sync dialog to close before the stored data is read.
        assertTrue(Host.waitFor(Journeys.STEP, () -> !Host.latestDialog().isShowing()));
        // The archived menu is gone, leaving one menu for group 10.
        assertEquals(1, new MenuDao(Host.app()).findByLocationGroupId(10).size());
        assertFalse(Host.prefs().contains(P + "LOCATION_ID"));
        // Changing location clears the stored location and the cart's menu.
        assertNull(ShoppingCart.getInstance().getMenu());
    }

    @Test
    public void reSyncReturnsToTheGroupsWhenTheGroupIsInactive() throws Exception {
        MenuActivity menu = Journeys.toMenu();
        // With group 10 inactive, the re-sync must send the cashier back to the group list.
        change(data -> group(data, 10).addProperty("active", false));

        Journeys.action(menu, R.id.action_change_location);
        LocationListActivity locations = Journeys.followTo(LocationListActivity.class);
        assertTrue(Journeys.awaitAlert().contains(locations.getString(R.string.dlg_msg_inactive_location_group, "venue")));
        Journeys.tapDialog(R.id.btn_ok);

        LocationGroupListActivity groups = Journeys.followTo(LocationGroupListActivity.class);
        assertFalse(Host.prefs().contains(P + "LOCATION_GROUP_CHOSEN"));
        assertFalse(Host.prefs().contains(P + "LOCATION_GROUP_ID"));
        // Only the still-active group is listed, and the group choice keys have been removed.
        assertEquals(Arrays.asList("Summer Festival"), rows(groups));
    }

    @Test
    public void reSyncReturnsToCashierLoginWhenTheCashierIsGone() throws Exception {
        MenuActivity menu = Journeys.toMenu();
        change(data -> {
            JsonObject alice = byId(data.getAsJsonArray("users"), 200);
            // Marking alice deleted with a newer update time makes the re-sync treat her as gone.
            alice.addProperty("deleted", true);
            alice.addProperty("updatedAt", System.currentTimeMillis() + 1000);
        });

        Journeys.action(menu, R.id.action_change_location);
        LocationListActivity locations = Journeys.followTo(LocationListActivity.class);
        assertTrue(Journeys.awaitAlert().contains(locations.getString(R.string.dlg_msg_inactive_user)));
        Journeys.tapDialog(R.id.btn_ok);

        Journeys.followTo(UserLoginActivity.class);
        // Only bob is left in the local user table.
        assertEquals(Arrays.asList("bob"), usernames());
    }

    @Test
    public void leavingTheLocationsLogsTheCashierOut() throws Exception {
        LocationListActivity locations = loginCashier(Journeys.GROUP, "alice", "1111", LocationListActivity.class);

        Journeys.action(locations, R.id.action_logout);

        // Logging out from the location list finishes that screen and removes the stored cashier
        // id and name.
        assertTrue(locations.isFinishing());
        assertFalse(Host.prefs().contains(P + "USER_ID"));
        assertFalse(Host.prefs().contains(P + "USER_NAME"));
    }

    // Choose menu

    @Test
    public void choosingAMenuOpensIt() throws Exception {
        // Picks Patio and Patio Brunch explicitly, so the cart's menu is 1001 at location 101.
        MenuActivity menu = Journeys.toMenu(Journeys.GROUP, "alice", "1111", "Patio", "Patio Brunch");

        assertEquals(1001, ShoppingCart.getInstance().getMenu().getId());
        assertEquals(101, ShoppingCart.getInstance().getMenu().getLocationId());
        assertTrue(Host.texts(menu.findViewById(R.id.toolbar)).contains("Patio"));
    }

    // Menu sync

    @Test
    public void menuSyncLoadsServerChangesThenSaysUpToDate() throws Exception {
        MenuActivity menu = Journeys.toMenu();
        // Renames product 10001 of menu 1000 so the sync has a change to load.
        change(data -> product(data, 1000, 10001).addProperty("displayName", "Draft Pils"));

        Journeys.action(menu, R.id.action_sync_menu);
        assertTrue(Journeys.awaitAlert().contains(menu.getString(R.string.dlg_msg_sync_menu_success)));
        Journeys.tapDialog(R.id.btn_ok);
        // Lets the product grid rebind after the dialog closes before its texts are read.
        Host.idle();
        assertTrue(Host.texts(menu.findViewById(R.id.product_list)).contains("Draft Pils"));

        Journeys.action(menu, R.id.action_sync_menu);
        // A second sync finds nothing new and reports the menu as up to date by name.
        assertTrue(Journeys.awaitAlert().contains(menu.getString(R.string.dlg_msg_up_to_date, "Bar Menu")));
    }

    @Test
    public void menuSyncAsksBeforeEmptyingTheCartAndWarnsOfAnInactiveGroup() throws Exception {
        MenuActivity menu = Journeys.toMenu();
        // An item in the cart makes the sync ask before emptying it.
        tapProduct(menu, "IPA");
        assertEquals(1, ShoppingCart.getInstance().getItemsCounter());
        change(data -> group(data, 10).addProperty("active", false));

        Journeys.action(menu, R.id.action_sync_menu);
        // The clear-cart question comes first; the sync runs only after it is confirmed and then
        // reports success.
        assertTrue(Journeys.awaitAlert().contains(menu.getString(R.string.dlg_msg_clear_cart_warning)));
        Journeys.tapDialog(R.id.btn_ok);
        assertTrue(Journeys.awaitAlert().contains(menu.getString(R.string.dlg_msg_sync_menu_success)));
        Journeys.tapDialog(R.id.btn_ok);

        assertEquals(0, ShoppingCart.getInstance().getItemsCounter());
        // The warning action now shows that the location group is inactive.
        Journeys.action(menu, R.id.action_warning);
        assertTrue(Host.dialogTexts().contains(menu.getString(R.string.msg_error_inactive_location_group)));
    }

    @Test
    public void aNewerMenuOnTheServerShowsSyncRequiredUntilSynced() throws Exception {
        MenuActivity menu = Journeys.toMenu();
        // A higher update checkpoint on the server marks menu 1000 as out of date.
        change(data -> byId(data.getAsJsonArray("menus"), 1000).addProperty("updateCheckpoint", 2));

        // The status report the screens start, run as the system runs a started service.
        Robolectric.buildService(TabletStatusReportService.class).create().startCommand(0, 1);
        // The sync-required toolbar item is read once and polled until the status report makes it
        // visible.
        MenuItem syncRequired = ((Toolbar) menu.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_sync_required);
        assertTrue(Host.waitFor(Journeys.STEP, syncRequired::isVisible));

        Journeys.action(menu, R.id.action_sync_menu);
        assertTrue(Journeys.awaitAlert().contains(menu.getString(R.string.dlg_msg_sync_menu_success)));
        Journeys.tapDialog(R.id.btn_ok);
        // A successful sync hides the sync-required item again.
        assertFalse(syncRequired.isVisible());
    }

    // Data-integrity reset

    @Test
    public void aLostLocationGroupWhileBuildingAnOrderResetsToTheGroupList() throws Exception {
        MenuActivity menu = Journeys.toMenu();
        tapProduct(menu, "IPA");
        Host.click(menu, R.id.btn_pay_here);
        ShoppingCartActivity cart = Journeys.followTo(ShoppingCartActivity.class);
        // Removing the group id while the cart is open breaks the data the cash payment relies on.
        Host.prefs().edit().remove(P + "LOCATION_GROUP_ID").apply();

        // Cash payment checks the stored data and shows the integrity error instead of paying.
        Host.click(cart, R.id.btn_cash);
        assertTrue(Journeys.awaitAlert().contains(cart.getString(R.string.dlg_msg_data_integrity_error)));
        // Group 11 is marked inactive before the dialog is confirmed, so the list can show that it
        // was refreshed from the server.
        change(data -> group(data, 11).addProperty("active", false));
        Journeys.tapDialog(R.id.btn_ok);

        LocationGroupListActivity groups = Journeys.followTo(LocationGroupListActivity.class);
        assertFalse(Host.prefs().contains(P + "LOCATION_GROUP_CHOSEN"));
        // The reset removed the group choice and its name from the preferences.
        assertFalse(Host.prefs().contains(P + "LOCATION_GROUP_NAME"));
        // The list stays open and refreshes from the server.
        assertTrue(Host.waitFor(Journeys.STEP, () -> rows(groups).equals(Arrays.asList("Downtown Venue"))));
    }

    // Helpers

    /** The location group list as the app reopens it (STAY_OPEN), e.g. after an inactive group. */
    private static LocationGroupListActivity groupList() {
        return Host.launch(LocationGroupListActivity.class, new Intent(Host.app(), LocationGroupListActivity.class)
                .putExtra("com.garbevia.bestring.extra.STAY_OPEN", true));
    }

    /**
     * Types both fields and clicks login; the button is only enabled once both fields hold text.
     */
    private static void typeCompanyLogin(CompanyLoginActivity login, String username, String password) {
        Host.type(login.getWindow().getDecorView(), R.id.username, username);
        Host.type(login.getWindow().getDecorView(), R.id.password, password);
        Host.click(login, R.id.btn_login);
    }

    private static void typeUserLogin(UserLoginActivity login, String username, String password) {
        Host.type(login.getWindow().getDecorView(), R.id.username, username);
        Host.type(login.getWindow().getDecorView(), R.id.password, password);
        Host.click(login, R.id.btn_login);
    }

    /**
     * Opens cashier login for the given group, logs in, and waits for whichever screen the login
     * is expected to open.
     */
    private static <T extends Activity> T loginCashier(String group, String user, String password, Class<T> next) throws Exception {
        typeUserLogin(Journeys.userLogin(group), user, password);
        return Journeys.followTo(next);
    }

    /**
     * Scans only the grid's current child cells for a matching product name and clicks that cell's
     * button.
     */
    private static void tapProduct(MenuActivity menu, String name) {
        ViewGroup grid = menu.findViewById(R.id.product_list);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (name.equals(((TextView) cell.findViewById(R.id.product_name)).getText().toString())) {
                Host.click(cell.findViewById(R.id.btn_product));
                return;
            }
        }
        // Reached only when no visible cell has the name, which fails the test.
        throw new AssertionError("no product " + name);
    }

    /** Changes the local server's state as its owner would between requests. */
    private static void change(Consumer<JsonObject> edit) {
        // The server object's monitor is held for the whole edit, so a reader that locks it never
        // sees a half-changed state.
        synchronized (server) {
            edit.accept(server.data());
        }
    }

    /**
     * Adds a cashier assigned to one location directly into the server's users array.
     */
    private static void addServerUser(long id, String username, String password, long location) {
        change(data -> {
            JsonObject user = new JsonObject();
            user.addProperty("id", id);
            user.addProperty("username", username);
            user.addProperty("password", password);
            JsonArray locations = new JsonArray();
            locations.add(location);
            user.add("locations", locations);
            // Stamped a second ahead of now so the record counts as newer than what the tablet has
            // already synced.
            user.addProperty("updatedAt", System.currentTimeMillis() + 1000);
            data.getAsJsonArray("users").add(user);
        });
    }

    private static JsonObject group(JsonObject data, long id) {
        // Looks up one server location group by id; fails the test when the id is absent.
        return byId(data.getAsJsonArray("locationGroups"), id);
    }

    private static JsonObject location(JsonObject data, long id) {
        return byId(data.getAsJsonArray("locations"), id);
    }

    private static JsonObject product(JsonObject data, long menuId, long productId) {
        // Finds the menu first, then the product inside that menu's own products array.
        return byId(byId(data.getAsJsonArray("menus"), menuId).getAsJsonArray("products"), productId);
    }

    /**
     * Linear scan that returns the first element whose numeric id matches; every element must be
     * an object with an id.
     */
    private static JsonObject byId(JsonArray array, long id) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        // A missing id fails the test instead of returning null.
        throw new AssertionError("no id " + id);
    }

    /**
     * Reads the tablet's local user table, not the server, sorted by name.
     */
    private static List<String> usernames() {
        List<String> names = new ArrayList<>();
        for (User user : new UserDao(Host.app()).findAll()) {
            names.add(user.getUsername());
        }
        names.sort(null);
        return names;
    }

    private static List<String> locationNames(long locationGroupId) {
        List<String> names = new ArrayList<>();
        // Company id 1 is the demo company stored by the first login.
        new LocationDao(Host.app()).findByCompanyByLocationGroup(1, locationGroupId).forEach(l -> names.add(l.getName()));
        names.sort(null);
        return names;
    }

    private static List<String> rows(Activity screen) {
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.list_view)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is its adapter item's string form, so these checks depend on what the
            // items' toString returns.
            rows.add(String.valueOf(adapter.getItem(i)));
        }
        return rows;
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString();
    }

    private static String decrypt(String text) throws Exception {
        // Builds a Keyczar Crypter from the keys folder in the app's resources and decrypts the
        // stored text with it.
        return new Crypter(new AndroidKeyczarReader(Host.app().getResources(), "keys")).decrypt(text);
    }
}
