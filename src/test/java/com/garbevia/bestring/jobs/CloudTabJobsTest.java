/*
 * Robolectric tests that drive the tablet's cloud tab screens against a fresh local server, then
 * check the result both in the server's JSON data and in the tab summaries stored on the tablet.
 * Each test builds tabs through the menu and cart with the TabSteps helpers. It then acts through
 * dialogs, the card reader stub or a second tablet that calls the server over HTTP, and asserts on
 * the server copy from serverTab and the local copy from stored. The static server field is
 * replaced before every test, so every helper reads the server of the test that is running. Sync
 * helpers run the started CloudTabService by hand, so the tablet's local tab list only changes
 * when a test asks it to.
 */
package com.garbevia.bestring.jobs;

import static com.garbevia.bestring.jobs.TabSteps.names;
import static com.garbevia.bestring.jobs.TabSteps.newTab;
import static com.garbevia.bestring.jobs.TabSteps.tabs;
import static com.garbevia.bestring.jobs.TabSteps.tapTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bbpos.bbdevice.BBDeviceController;
import com.garbevia.bestring.Host;
import com.garbevia.bestring.Journeys;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.CloudTabActivity;
import com.garbevia.bestring.activities.MenuActivity;
import com.garbevia.bestring.activities.TabsHomeActivity;
import com.garbevia.bestring.daos.CloudTabDao;
import com.garbevia.bestring.daos.HistoricalOrderDao;
import com.garbevia.bestring.dialogs.CashCalculatorInputDialog;
import com.garbevia.bestring.dialogs.ChooseTabActionDialog;
import com.garbevia.bestring.dialogs.CloudTabEMVDialog;
import com.garbevia.bestring.dialogs.CreditCardEntryDialog;
import com.garbevia.bestring.dialogs.GratuityDialog;
import com.garbevia.bestring.dialogs.MergeTabsDialog;
import com.garbevia.bestring.dialogs.ModifyCloudTabItemDialog;
import com.garbevia.bestring.dialogs.PaymentCompleteDialog;
import com.garbevia.bestring.dialogs.RenameTabDialog;
import com.garbevia.bestring.dialogs.TabDiscountDialog;
import com.garbevia.bestring.dialogs.TipDialog;
import com.garbevia.bestring.models.DisplayTab;
import com.garbevia.bestring.models.HistoricalOrder;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.Tab;
import com.garbevia.bestring.services.CloudTabService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

/** Tabs held on the server ("Bar Menu", cloud tabs on as in the seed). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudTabJobsTest {

    /**
     * Static so the static helpers can reach it; it is reassigned in freshServer before every test
     * and is only valid between that call and stop.
     */
    private static LocalServer server;

    @Before
    public void freshServer() throws Exception {
        // Resets the card reader stub before the server is replaced, so every test starts with a
        // new reader state and an empty server.
        TabSteps.freshReader();
        server = Host.freshServer();
    }

    @After
    public void stop() {
        // Stops the server started in freshServer, so the next test's freshServer gets a new one.
        Host.stopServer();
    }

    /** The cloud tab summaries stored on the tablet for the Bar Menu. */
    static List<DisplayTab> stored() {
        // Queries with 1000 and 10, the same numbers that tabOfOtherTablet sends as menuId and
        // locationGroupId and that end the last-updated preference key checked in the sync test.
        return new CloudTabDao(Host.app()).getDisplayTabs(1000, 10);
    }

    /**
     * Returns the first summary whose name matches exactly, or null when none does. Tab names are
     * compared as stored, so callers pass the upper-case form, such as "ALPHA" for a tab typed as
     * "Alpha".
     */
    static DisplayTab stored(String name) {
        for (DisplayTab tab : stored()) {
            if (name.equals(tab.getTabName())) {
                return tab;
            }
        }
        return null;
    }

    /** A copy of the server's tab with the name. */
    static JsonObject serverTab(String name) {
        // Scans while holding the server object's monitor. It returns a deep copy, so later
        // changes to the live server data do not alter a tab a test is still asserting on.
        synchronized (server) {
            for (JsonElement e : tabsOnServer()) {
                if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
                    return e.getAsJsonObject().deepCopy();
                }
            }
        }
        // Null means no tab on the server has that exact name; callers that chain .get on the
        // result then fail with a NullPointerException instead of a clear assertion.
        return null;
    }

    /**
     * Reads the live array, with no copy and no lock. It gives an empty array before any tab
     * exists, so size() is 0 on a fresh server.
     */
    static JsonArray tabsOnServer() {
        JsonArray tabs = server.data().getAsJsonArray("tabs");
        return tabs != null ? tabs : new JsonArray();
    }

    static String status(JsonObject tab) {
        // Throws when the tab has no tabStatus. The value is compared as a string, so tests expect
        // codes such as "0" or "6" as text.
        return tab.get("tabStatus").getAsString();
    }

    /** Another tablet (8) talking to the order handler or the POS services of the local server. */
    static JsonObject otherTablet(String method, String path, String key, JsonObject body) throws Exception {
        // Always targets the local server on Host.PORT; the key goes in the Authorization header,
        // so which handler accepts the call depends only on the key the caller passes.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + Host.PORT + path).openConnection();
        http.setRequestMethod(method);
        http.setRequestProperty("Authorization", key);
        // Only requests with a body switch to output mode. GET and DELETE calls pass null and send
        // no body.
        if (body != null) {
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws an IOException for an HTTP error status, so a refused call fails
        // the test instead of returning a reply. Every reply must be a JSON object.
        try (InputStream in = http.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Tablet 8 opens a tab with one IPA on the Bar Menu. */
    static long tabOfOtherTablet(String name) throws Exception {
        // One IPA at 7.00 with taxRate 8.25: 7.00 × 0.0825 = 0.5775, shown as tax 0.58, so the
        // tab's grandTotal is 7.00 + 0.58 = 7.58, as set below.
        JsonObject item = JsonParser.parseString("{\"productId\":10002,\"productClass\":\"0\",\"customDescription\":\"IPA\","
                + "\"taxRate\":8.25,\"price\":7.00,\"status\":\"0\",\"quantity\":1,\"extendedFinalPrice\":7.00,\"discounts\":[],"
                + "\"modifiers\":[],\"subItems\":[],\"tax\":0.58,\"finalPrice\":7.00,\"totalPrice\":7.00}").getAsJsonObject();
        JsonObject tab = new JsonObject();
        tab.addProperty("name", name);
        // The generated id combines tablet 8 and the tab name, so two calls with the same name
        // send the same tabletGeneratedId.
        tab.addProperty("tabletGeneratedId", "8-1-" + name);
        tab.addProperty("tabletId", 8);
        tab.addProperty("menuId", 1000);
        tab.addProperty("locationId", 100);
        tab.addProperty("locationGroupId", 10);
        tab.addProperty("grandTotal", 7.58);
        tab.addProperty("subtotal", 7.00);
        tab.addProperty("taxesTotal", 0.58);
        tab.addProperty("totalItemsCount", 1);
        // Sent with status "0", the same status the created-tab test expects for a tab this tablet
        // opens, so the sync treats it as an open tab.
        tab.addProperty("tabStatus", "0");
        tab.addProperty("icon", "0");
        tab.addProperty("openTimestamp", System.currentTimeMillis());
        JsonArray items = new JsonArray();
        items.add(item);
        tab.add("items", items);
        JsonObject reply = otherTablet("POST", "/api/v1/tabs", "order-handler-key", tab);
        // The whole reply is the failure message, so a refusal shows the server's text. The tab id
        // comes from content.tabId and is later used in the DELETE path.
        assertEquals(reply.toString(), "OK", reply.get("code").getAsString());
        return reply.getAsJsonObject("content").get("tabId").getAsLong();
    }

    /** Runs the cloud tab sync the app started, as the system does. */
    static void sync() {
        // Fails when CloudTabService was never started. The sync therefore runs only when the app
        // has requested it, and does not run on its own.
        assertTrue("CloudTabService not started", TabSteps.runStartedServices(CloudTabService.class));
    }

    /** The sync that runs 30 s after the last one (its alarm). */
    static void nextSync() {
        // Fires the service's pending alarm first, so the service is started again before sync
        // runs it; sync alone would fail once the earlier run has finished.
        TabSteps.fireAlarm(CloudTabService.class);
        sync();
    }

    @Test
    public void createACloudTabFromTheCartSendsItToTheServer() throws Exception {
        // Creating a tab takes the cart's items (two Draft Lagers and an IPA), so the server tab
        // must hold 2 item lines and the cart must end empty.
        MenuActivity menu = TabSteps.menu();
        newTab(menu, "Alpha", "Draft Lager", "Draft Lager", "IPA");
        // The name typed as "Alpha" is looked up as "ALPHA", so the test also checks that names
        // are stored in upper case.
        JsonObject tab = serverTab("ALPHA");
        assertNotNull(tab);
        assertEquals("0", status(tab));
        assertEquals(2, tab.getAsJsonArray("items").size());
        assertEquals("20.57", tab.get("grandTotal").getAsString());
        DisplayTab summary = stored("ALPHA");
        // The local summary must carry the server's id and be marked as not local, which ties the
        // two copies together for later syncs.
        assertEquals(tab.get("id").getAsLong(), summary.getId());
        assertFalse(summary.isLocal());
        assertEquals(0, ShoppingCart.getInstance().getItemsCounter());
    }

    @Test
    public void aTabTheServerRefusesShowsItsMessage() throws Exception {
        MenuActivity menu = TabSteps.menu();
        TabsHomeActivity tabs = tabs(menu, "Soda");
        View dialog = TabSteps.createTabDialog(tabs);
        // A blank name is typed on purpose. The server rejects it, and its message must appear
        // inside the app's error text.
        Host.type(dialog, R.id.tab_name_entry, " ");
        Host.click(dialog.findViewById(R.id.btn_ok));
        assertTrue(Host.waitFor(Journeys.STEP, () -> Host.dialogTexts().contains(
                tabs.getString(R.string.dlg_msg_error_creating_tab, "A tab needs a name and a menu"))));
        // After the refusal the tabs screen stays open and no tab reaches the server.
        assertFalse(tabs.isFinishing());
        assertEquals(0, tabsOnServer().size());
    }

    @Test
    public void theSyncListsTheOpenTabsOfOtherTabletsAndDropsClosedOnes() throws Exception {
        MenuActivity menu = TabSteps.menu();
        // The first sync stores a last-updated value under a key built from the 10 and 1000 used
        // for this menu. The tab from tablet 8 is created after that value.
        sync();
        String lastUpdated = Host.prefs().getString("com.garbevia.bestring.pref.CLOUD_TAB_LAST_UPDATED_10_1000", null);
        assertNotNull(lastUpdated);
        long id = tabOfOtherTablet("BAR 8");
        // Picks up tablet 8's tab. Its total 7.58 (7.00 plus 0.58 tax) must show in the stored
        // summary, and the tab button must count 1 tab.
        nextSync();
        assertEquals("7.58", stored("BAR 8").getGrandTotal().toPlainString());
        assertEquals(menu.getString(R.string.btn_tabs_amount, 1L), ((TextView) menu.findViewById(R.id.btn_tab)).getText().toString());
        TabsHomeActivity tabs = tabs(menu);
        assertEquals(Arrays.asList("BAR 8"), names(tabs));
        // Tablet 8 closes its tab. The next sync must remove the local summary and then the open
        // tabs screen's list.
        otherTablet("DELETE", "/api/v1/tabs/" + id + "?userId=1&tabletId=8&timestamp=1", "order-handler-key", null);
        nextSync();
        assertNull(stored("BAR 8"));
        assertTrue(Host.waitFor(Journeys.STEP, () -> names(tabs).isEmpty()));
    }

    @Test
    public void addTheCartToACloudTabUpdatesItOnTheServer() throws Exception {
        MenuActivity menu = TabSteps.menu();
        newTab(menu, "Alpha", "Draft Lager");
        // Adds IPA and Soda to the cart on the way to the tabs screen; adding the cart to ALPHA
        // gives 1 + 2 = 3 items on the server.
        TabsHomeActivity tabs = tabs(menu, "IPA", "Soda");
        tapTab(tabs, "ALPHA");
        Host.click(tabs, R.id.btn_add_cart_tab);
        assertTrue(Host.waitFor(Journeys.STEP, tabs::isFinishing));
        JsonObject tab = serverTab("ALPHA");
        assertEquals(3, tab.getAsJsonArray("items").size());
        // lockedBy 0 means no tablet holds the tab after the update, which the stored summary
        // mirrors as not locked.
        assertEquals(0, tab.get("lockedBy").getAsLong());
        assertEquals("17.33", tab.get("grandTotal").getAsString());
        assertEquals("17.33", stored("ALPHA").getGrandTotal().toPlainString());
        assertFalse(stored("ALPHA").isLocked());
    }

    @Test
    public void addingToATabClosedOnAnotherTabletUnlocksItAndShowsWhy() throws Exception {
        MenuActivity menu = TabSteps.menu();
        newTab(menu, "Alpha", "Draft Lager");
        long id = serverTab("ALPHA").get("id").getAsLong();
        // Tablet 8 closes ALPHA before this tablet adds to it, so the add must fail with the
        // server's closed-tab message.
        otherTablet("DELETE", "/api/v1/tabs/" + id + "?userId=1&tabletId=8&timestamp=1", "order-handler-key", null);
        TabsHomeActivity tabs = tabs(menu, "IPA");
        tapTab(tabs, "ALPHA");
        Host.click(tabs, R.id.btn_add_cart_tab);
        assertTrue(Host.waitFor(Journeys.STEP, () -> Host.dialogTexts().contains(tabs.getString(
                R.string.dlg_msg_error_tab_change_status_response_message, "Tab ALPHA is already closed"))));
        assertFalse(tabs.isFinishing());
        // Nothing was added: the server still has the single Draft Lager, and the IPA stays in the
        // cart.
        assertEquals(1, serverTab("ALPHA").getAsJsonArray("items").size());
        assertEquals(1, ShoppingCart.getInstance().getItemsCounter());
    }

    @Test
    public void renameACloudTabOnTheServer() throws Exception {
        MenuActivity menu = TabSteps.menu();
        newTab(menu, "Alpha", "Draft Lager");
        // Opens TAKEN on tablet 8, so the rename below collides with a name that is open
        // elsewhere.
        tabOfOtherTablet("TAKEN");
        TabsHomeActivity tabs = tabs(menu);
        TabSteps.pressTab(tabs, "ALPHA");
        View dialog = TabSteps.view(tabs, RenameTabDialog.class.getSimpleName());
        // Typed in lower case but refused as TAKEN, so the collision check runs on the upper-case
        // name. ALPHA must still exist afterwards.
        Host.type(dialog, R.id.tab_name_entry, "taken");
        Host.click(dialog.findViewById(R.id.btn_ok));
        assertTrue(Host.waitFor(Journeys.STEP, () -> Host.dialogTexts().contains(
                tabs.getString(R.string.dlg_msg_error_creating_tab, "A tab named TAKEN is already open"))));
        assertNotNull(serverTab("ALPHA"));
        TabSteps.pressTab(tabs, "ALPHA");
        dialog = TabSteps.view(tabs, RenameTabDialog.class.getSimpleName());
        Host.type(dialog, R.id.tab_name_entry, "Omega");
        Host.click(dialog.findViewById(R.id.btn_ok));
        // The second rename succeeds. The server, the open tabs list and the stored summary must
        // all show OMEGA.
        assertTrue(Host.waitFor(Journeys.STEP, () -> serverTab("OMEGA") != null));
        assertTrue(Host.waitFor(Journeys.STEP, () -> names(tabs).contains("OMEGA")));
        assertNotNull(stored("OMEGA"));
    }

    static List<HistoricalOrder> historical() {
        // All historical orders on the tablet. Tests expect one after a comp or a payment, because
        // each test starts from a fresh server and reader.
        return new HistoricalOrderDao(Host.app()).findAll();
    }

    @Test
    public void compSpillAndDiscountChangeTheCloudTabOnTheServer() throws Exception {
        MenuActivity menu = TabSteps.menu();
        // Three tabs are made first, so each action below is checked on its own tab.
        newTab(menu, "Comp", "Draft Lager", "IPA");
        newTab(menu, "Spill", "Soda");
        newTab(menu, "Disc", "IPA");
        TabsHomeActivity compTabs = tabs(menu);
        tapTab(compTabs, "COMP");
        Host.click(compTabs, R.id.btn_comp_tab);
        // Comping needs the admin code. Afterwards the server tab has status "1" and no lock, and
        // the tab leaves the tablet's list and becomes a historical order.
        TabSteps.enterCode(compTabs, "AdminCodeCompTabDialog", TabSteps.ADMIN_CODE);
        assertTrue(Host.waitFor(Journeys.STEP, compTabs::isFinishing));
        JsonObject comp = serverTab("COMP");
        assertEquals("1", status(comp));
        assertEquals(0, comp.get("lockedBy").getAsLong());
        assertNull(stored("COMP"));
        assertEquals(1, historical().size());

        TabsHomeActivity spillTabs = tabs(menu);
        tapTab(spillTabs, "SPILL");
        Host.click(spillTabs, R.id.btn_spill_tab);
        TabSteps.enterCode(spillTabs, "AdminCodeSpillTabDialog", TabSteps.ADMIN_CODE);
        // After the code, a choice dialog appears; picking the spill option gives server status
        // "2".
        View choice = TabSteps.view(spillTabs, ChooseTabActionDialog.class.getSimpleName());
        Host.click(choice.findViewById(R.id.option_spill));
        Host.click(choice.findViewById(R.id.btn_ok));
        assertTrue(Host.waitFor(Journeys.STEP, spillTabs::isFinishing));
        assertEquals("2", status(serverTab("SPILL")));

        TabsHomeActivity discTabs = tabs(menu);
        tapTab(discTabs, "DISC");
        Host.click(discTabs, R.id.btn_tab_discount);
        View discount = TabSteps.view(discTabs, TabDiscountDialog.class.getSimpleName());
        Host.type(discount, R.id.admin_code_entry, TabSteps.ADMIN_CODE);
        // A 50 percent discount on the IPA tab gives status "7" and a total of 3.79, half of 7.58.
        // Unlike comp and spill, the tab stays open and ends as the only name listed.
        Host.type(discount, R.id.discount_percentage, "50");
        Host.click(discount.findViewById(R.id.btn_ok));
        assertTrue(Host.waitFor(Journeys.STEP, discTabs::isFinishing));
        assertEquals("7", status(serverTab("DISC")));
        assertEquals("3.79", stored("DISC").getGrandTotal().toPlainString());
        assertEquals(Arrays.asList("DISC"), names(tabs(menu)));
    }

    @Test
    public void deleteACloudTabWithTheManagerCode() throws Exception {
        MenuActivity menu = TabSteps.menu();
        newTab(menu, "Alpha", "Draft Lager");
        TabsHomeActivity tabs = tabs(menu);
        tapTab(tabs, "ALPHA");
        Host.click(tabs, R.id.btn_delete_tab);
        // Deleting needs the manager code and gives server status "3". The local summary stays
        // until the next sync removes it.
        TabSteps.enterCode(tabs, "AdminCodeDeleteTabDialog", TabSteps.MANAGER_CODE);
        assertTrue(Host.waitFor(Journeys.STEP, tabs::isFinishing));
        assertEquals("3", status(serverTab("ALPHA")));
        sync();
        assertNull(stored("ALPHA"));
    }

    @Test
    public void mergeCloudTabsIntoTheChosenOne() throws Exception {
        MenuActivity menu = TabSteps.menu();
        newTab(menu, "Alpha", "Draft Lager");
        newTab(menu, "Beta", "IPA", "Soda");
        // Merges ALPHA into BETA. BETA gains the Draft Lager for 3 items at 17.33, the same total
        // as the add-cart test, and ALPHA is closed with status "3".
        merge(tabs(menu), "BETA", "ALPHA");
        JsonObject beta = serverTab("BETA");
        assertEquals(3, beta.getAsJsonArray("items").size());
        assertEquals("17.33", beta.get("grandTotal").getAsString());
        assertEquals(0, beta.get("lockedBy").getAsLong());
        assertEquals("3", status(serverTab("ALPHA")));
        assertEquals(Arrays.asList("BETA"), names(tabs(menu)));
    }

    /** A tab kept on the tablet from before the menu had cloud tabs, which a menu sync then turns on. */
    static MenuActivity localTabThenCloudTabsOn(String name, String... products) throws Exception {
        // Cloud tabs are off while the tab is made, so it is kept only on the tablet. The menu
        // sync then turns them on, and the menu must report cloud tabs as enabled.
        TabSteps.barMenu(server, false);
        MenuActivity menu = TabSteps.menu();
        newTab(menu, name, products);
        TabSteps.barMenu(server, true);
        Journeys.action(menu, R.id.action_sync_menu);
        // The sync must show its success alert before OK is tapped, so the menu state is checked
        // only after a finished sync.
        assertTrue(Journeys.awaitAlert().contains(menu.getString(R.string.dlg_msg_sync_menu_success)));
        Journeys.tapDialog(R.id.btn_ok);
        assertTrue(ShoppingCart.getInstance().getMenu().isCloudTabEnabled());
        return menu;
    }

    static void merge(TabsHomeActivity tabs, String into, String... others) {
        // Selects the other tabs first and the target last. The merge dialog then lists the
        // selected tabs, and the row whose name equals the target is tapped.
        for (String other : others) {
            tapTab(tabs, other);
        }
        tapTab(tabs, into);
        Host.click(tabs, R.id.btn_merge_tabs);
        MergeTabsDialog merge = Host.dialog(tabs, MergeTabsDialog.class);
        ListView choices = merge.getDialog().findViewById(R.id.tabs_list);
        // Taps every row named like the target; names are expected to be unique in the list.
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (into.equals(((DisplayTab) choices.getAdapter().getItem(i)).getTabName())) {
                TabSteps.tapRow(choices, i);
            }
        }
        Host.click(merge.getDialog().findViewById(R.id.btn_ok));
        // A merge counts as done only when the tabs screen finishes. A refused merge fails here.
        assertTrue(Host.waitFor(Journeys.STEP, tabs::isFinishing));
    }

    @Test
    public void cloudTabsMergedIntoATabKeptOnTheTabletMoveTheirItemsThere() throws Exception {
        MenuActivity menu = localTabThenCloudTabsOn("Local", "Draft Lager");
        newTab(menu, "Cloud", "IPA", "Soda");
        TabsHomeActivity tabs = tabs(menu);
        // The list orders the cloud tab before the tab kept on the tablet.
        assertEquals(Arrays.asList("CLOUD", "LOCAL"), names(tabs));
        merge(tabs, "LOCAL", "CLOUD");
        // Merging a cloud tab into a local one closes the cloud tab on the server with status "3".
        // The 3 items and the 17.33 total end up in the local tab.
        assertEquals("3", status(serverTab("CLOUD")));
        assertNull(stored("CLOUD"));
        Tab local = LocalTabJobsTest.stored("LOCAL");
        assertEquals(3, local.getProductsCounter());
        assertEquals("17.33", local.getGrandTotal().toPlainString());
    }

    @Test
    public void aTabKeptOnTheTabletMergedIntoACloudTabGoesToTheServer() throws Exception {
        MenuActivity menu = localTabThenCloudTabsOn("Local", "Draft Lager");
        newTab(menu, "Cloud", "IPA", "Soda");
        // The reverse direction: the local tab's Draft Lager goes to the server tab. The local tab
        // disappears from the list, leaving only CLOUD.
        merge(tabs(menu), "CLOUD", "LOCAL");
        JsonObject cloud = serverTab("CLOUD");
        assertEquals(3, cloud.getAsJsonArray("items").size());
        assertEquals("17.33", cloud.get("grandTotal").getAsString());
        assertEquals(0, cloud.get("lockedBy").getAsLong());
        assertEquals(Arrays.asList("CLOUD"), names(tabs(menu)));
    }

    @Test
    public void aTabLockedByAnotherTabletIsUnlockedWithTheManagerCode() throws Exception {
        MenuActivity menu = TabSteps.menu();
        newTab(menu, "Alpha", "Draft Lager");
        long id = serverTab("ALPHA").get("id").getAsLong();
        // Tablet 8 reads the tab with readOnly=false, which leaves it locked by tablet 8 on the
        // server.
        otherTablet("GET", "/api/v3/tabs/" + id + "?tabletId=8&userId=1&timestamp=1&readOnly=false", "pos-services-key", null);
        TabsHomeActivity tabs = tabs(menu);
        tapTab(tabs, "ALPHA");
        Host.click(tabs, R.id.btn_close_tab);
        // Opening the tab here is refused with the server's lock message, and the stored summary
        // is marked locked.
        assertTrue(Host.waitFor(Journeys.STEP, () -> Host.dialogTexts().contains(
                tabs.getString(R.string.dlg_msg_error_fetching_tab, "Tab ALPHA is currently locked by tablet 8"))));
        assertTrue(stored("ALPHA").isLocked());
        TabSteps.okAlert();
        // After the alert, the manager code unlocks the tab. Both the server's lockedBy and the
        // local summary must clear.
        TabSteps.enterCode(tabs, "AdminCodeEntryDialog", TabSteps.MANAGER_CODE);
        assertTrue(Host.waitFor(Journeys.STEP, () -> serverTab("ALPHA").get("lockedBy").getAsLong() == 0));
        assertTrue(Host.waitFor(Journeys.STEP, () -> !stored("ALPHA").isLocked()));
    }

    /** Opens the tab: the cloud tab screen, the tab locked for this tablet. */
    static CloudTabActivity open(TabsHomeActivity tabs, String name) {
        tapTab(tabs, name);
        // The close-tab button opens the cloud tab screen, which locks the tab for this tablet on
        // the server.
        Host.click(tabs, R.id.btn_close_tab);
        return TabSteps.openFrom(tabs, CloudTabActivity.class);
    }

    @Test
    public void openAndEditACloudTabSavesAndUnlocksIt() throws Exception {
        MenuActivity menu = TabSteps.menu();
        newTab(menu, "Alpha", "Draft Lager", "IPA");
        TabsHomeActivity tabs = tabs(menu);
        CloudTabActivity screen = open(tabs, "ALPHA");
        // While this tablet has the tab open, the server records 7 as the lock holder, where
        // tablet 8's calls use 8.
        assertEquals(7, serverTab("ALPHA").get("lockedBy").getAsLong());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_apply_coupon).getVisibility());
        ListView items = screen.findViewById(R.id.items_list);
        TabSteps.tapRow(items, 0);
        View modify = TabSteps.view(screen, ModifyCloudTabItemDialog.class.getSimpleName());
        Host.click(modify.findViewById(R.id.btn_increase));
        Host.click(modify.findViewById(R.id.btn_ok));
        // An unsaved change shows the save button and disables cash, so no payment is taken on a
        // total the server does not have.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_save_tab).getVisibility());
        assertFalse(screen.findViewById(R.id.btn_cash).isEnabled());
        Host.click(screen, R.id.btn_save_tab);
        assertTrue(Host.waitFor(Journeys.STEP, () -> screen.findViewById(R.id.btn_save_tab).getVisibility() != View.VISIBLE));
        JsonObject tab = serverTab("ALPHA");
        // Saving keeps the lock and copies the server's new total into the stored summary. Only
        // leaving the screen releases the lock.
        assertEquals(7, tab.get("lockedBy").getAsLong());
        assertEquals(tab.get("grandTotal").getAsString(), stored("ALPHA").getGrandTotal().toPlainString());
        assertTrue(screen.findViewById(R.id.btn_cash).isEnabled());
        screen.onBackPressed();
        TabSteps.backTo(tabs, screen);
        assertEquals(0, serverTab("ALPHA").get("lockedBy").getAsLong());
    }

    @Test
    public void leavingUnsavedChangesAsksFirstAndTheMenuActionClosesTheTabsToo() throws Exception {
        MenuActivity menu = TabSteps.menu();
        newTab(menu, "Alpha", "Draft Lager");
        TabsHomeActivity tabs = tabs(menu);
        CloudTabActivity screen = open(tabs, "ALPHA");
        TabSteps.tapRow(screen.findViewById(R.id.items_list), 0);
        View modify = TabSteps.view(screen, ModifyCloudTabItemDialog.class.getSimpleName());
        Host.click(modify.findViewById(R.id.btn_increase));
        Host.click(modify.findViewById(R.id.btn_ok));
        // The menu action with unsaved changes asks first. Confirming discards the change, so the
        // quantity stays 1, releases the lock, and finishes the tabs screen as well.
        Journeys.action(screen, R.id.action_menu);
        assertTrue(Host.dialogTexts().contains(screen.getString(R.string.dlg_msg_pending_cloud_tab_changes)));
        TabSteps.okAlert();
        TabSteps.backTo(tabs, screen);
        assertTrue("the tabs screen closes too", tabs.isFinishing());
        JsonObject tab = serverTab("ALPHA");
        assertEquals(0, tab.get("lockedBy").getAsLong());
        assertEquals(1, tab.getAsJsonArray("items").get(0).getAsJsonObject().get("quantity").getAsInt());
    }

    /** The payment is complete: the summary dialog shows, the tab is paid on the server and gone here. */
    static void paid(CloudTabActivity screen, String name) {
        TabSteps.view(screen, PaymentCompleteDialog.class.getSimpleName());
        // A paid tab has server status "6" and no lock, is gone from the stored summaries, and has
        // left exactly one historical order.
        assertEquals("6", status(serverTab(name)));
        assertEquals(0, serverTab(name).get("lockedBy").getAsLong());
        assertNull(stored(name));
        assertEquals(1, historical().size());
    }

    static JsonObject paidPayment(String name) {
        JsonArray payments = serverTab(name).getAsJsonArray("paidPayments");
        // Requires exactly one paid payment, so a second payment or a missing one fails here.
        assertEquals(1, payments.size());
        return payments.get(0).getAsJsonObject();
    }

    static void typeCard(CloudTabActivity screen, String number) {
        Host.click(screen, R.id.btn_manual_cc);
        View entry = TabSteps.view(screen, CreditCardEntryDialog.class.getSimpleName());
        // Types the given number with a fixed holder and expiry, so only the number differs
        // between the declined and the accepted card.
        Host.type(entry, R.id.card_number, number);
        Host.type(entry, R.id.cardholder_name, "John Doe");
        Host.type(entry, R.id.expiration_month, "12");
        Host.type(entry, R.id.expiration_year, "30");
        Host.click(entry.findViewById(R.id.btn_ok));
    }

    static void noTip(CloudTabActivity screen) {
        // Taps OK without choosing a tip, so the payment amount is the tab total.
        Host.click(TabSteps.view(screen, TipDialog.class.getSimpleName()).findViewById(R.id.btn_ok));
    }

    @Test
    public void payACloudTabByCash() throws Exception {
        MenuActivity menu = TabSteps.menu();
        newTab(menu, "Alpha", "Draft Lager", "IPA");
        TabsHomeActivity tabs = tabs(menu);
        CloudTabActivity screen = open(tabs, "ALPHA");
        // Draft Lager plus IPA totals $14.08. Paying 20.00 in cash gives change of 20.00 − 14.08 =
        // 5.92, with payment type "0".
        assertEquals("$14.08", ((TextView) screen.findViewById(R.id.order_total)).getText().toString());
        Host.click(screen, R.id.btn_cash);
        View cash = TabSteps.view(screen, CashCalculatorInputDialog.class.getSimpleName());
        Host.type(cash, R.id.amount_entry, "20.00");
        Host.click(cash.findViewById(R.id.btn_ok));
        paid(screen, "ALPHA");
        JsonObject payment = paidPayment("ALPHA");
        assertEquals("0", payment.get("type").getAsString());
        assertEquals("14.08", payment.get("amount").getAsString());
        assertEquals("5.92", payment.get("changeDue").getAsString());
        // Cancelling the summary dialog leads back through the tab screen and also finishes the
        // tabs screen.
        Host.dialog(screen, PaymentCompleteDialog.class).getDialog().cancel();
        TabSteps.backTo(tabs, screen);
        assertTrue("back to the menu", tabs.isFinishing());
    }

    @Test
    public void aDeclinedTypedCardStaysOnTheTabAndAnotherCardPaysIt() throws Exception {
        MenuActivity menu = TabSteps.menu();
        newTab(menu, "Alpha", "Draft Lager");
        CloudTabActivity screen = open(tabs(menu), "ALPHA");
        typeCard(screen, "4000000000000077");
        noTip(screen);
        assertTrue(Host.waitFor(Journeys.STEP, () -> Host.dialogTexts().contains(screen.getString(R.string.dlg_msg_card_declined))));
        // The declined card leaves a payment whose status is "1", and the screen stays on the tab.
        assertEquals("1", serverTab("ALPHA").getAsJsonArray("payments").get(0).getAsJsonObject().get("status").getAsString());
        TabSteps.okAlert();
        typeCard(screen, "4000056655665556");
        noTip(screen);
        paid(screen, "ALPHA");
        // After the second card, payments still has one entry, and the paid payment has type "2".
        assertEquals(1, serverTab("ALPHA").getAsJsonArray("payments").size());
        assertEquals("2", paidPayment("ALPHA").get("type").getAsString());
    }

    @Test
    public void theCardSwipedToOpenTheTabPaysIt() throws Exception {
        TabSteps.plugCardReader();
        MenuActivity menu = TabSteps.menu();
        TabsHomeActivity tabs = tabs(menu, "Draft Lager");
        // Swiping with items in the cart and no tab chosen opens a tab named from the card. The
        // name "LOVELACE/ADA" becomes "ADA LOVELACE", and the tab gets a payment with status "0"
        // and icon "4".
        BBDeviceController.presentSwipe("4000056655665556", "LOVELACE/ADA", "3012");
        assertTrue(Host.waitFor(Journeys.STEP, tabs::isFinishing));
        JsonObject tab = serverTab("ADA LOVELACE");
        assertEquals("0", tab.getAsJsonArray("payments").get(0).getAsJsonObject().get("status").getAsString());
        assertEquals("4", tab.get("icon").getAsString());

        CloudTabActivity screen = open(tabs(menu), "ADA LOVELACE");
        // The card from the swipe pays the tab through the credit button, with no EMV dialog or
        // signature step.
        Host.click(screen, R.id.btn_credit);
        noTip(screen);
        paid(screen, "ADA LOVELACE");
    }

    @Test
    public void payACloudTabByChip() throws Exception {
        TabSteps.plugCardReader();
        MenuActivity menu = TabSteps.menu();
        newTab(menu, "Alpha", "Draft Lager");
        CloudTabActivity screen = open(tabs(menu), "ALPHA");
        Host.click(screen, R.id.btn_credit);
        noTip(screen);
        // The EMV dialog must be showing before the chip is inserted; the signature then completes
        // the payment.
        TabSteps.view(screen, CloudTabEMVDialog.class.getSimpleName());
        BBDeviceController.presentInsert("4000056655665556", "LOVELACE/ADA", "3012");
        TabSteps.sign(screen);
        paid(screen, "ALPHA");
        // Checks that the reader stub received this exact online process result.
        assertTrue(BBDeviceController.calls.contains("sendOnlineProcessResult 8A023030"));
    }

    @Test
    public void closeOutAFullyDiscountedCloudTab() throws Exception {
        MenuActivity menu = TabSteps.menu();
        newTab(menu, "Alpha", "Draft Lager");
        TabsHomeActivity tabs = tabs(menu);
        tapTab(tabs, "ALPHA");
        Host.click(tabs, R.id.btn_tab_discount);
        View discount = TabSteps.view(tabs, TabDiscountDialog.class.getSimpleName());
        Host.type(discount, R.id.admin_code_entry, TabSteps.ADMIN_CODE);
        // A 100 percent discount leaves nothing to pay, so the screen shows close out. Closing out
        // records a paid payment of type "11".
        Host.type(discount, R.id.discount_percentage, "100");
        Host.click(discount.findViewById(R.id.btn_ok));
        assertTrue(Host.waitFor(Journeys.STEP, tabs::isFinishing));
        CloudTabActivity screen = open(tabs(menu), "ALPHA");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_close_out).getVisibility());
        Host.click(screen, R.id.btn_close_out);
        paid(screen, "ALPHA");
        assertEquals("11", paidPayment("ALPHA").get("type").getAsString());
    }

    @Test
    public void compACloudTabKeepingTheGratuityPaysOnlyTheGratuity() throws Exception {
        TabSteps.plugCardReader();
        MenuActivity menu = TabSteps.menu();
        newTab(menu, "Alpha", "Draft Lager");
        TabsHomeActivity tabs = tabs(menu);
        CloudTabActivity screen = open(tabs, "ALPHA");
        Host.click(screen, R.id.btn_gratuity);
        View gratuity = TabSteps.view(screen, GratuityDialog.class.getSimpleName());
        // The second gratuity choice sets the tip to 2 once saved. The comp then reports $2.00
        // still due.
        Host.click(gratuity.findViewById(R.id.btn_second_amount));
        Host.click(gratuity.findViewById(R.id.btn_ok));
        Host.click(screen, R.id.btn_save_tab);
        assertTrue(Host.waitFor(Journeys.STEP, () -> screen.findViewById(R.id.btn_save_tab).getVisibility() != View.VISIBLE));
        assertEquals("2", serverTab("ALPHA").get("tip").getAsString());
        screen.onBackPressed();
        TabSteps.backTo(tabs, screen);

        Host.click(tabs, R.id.btn_comp_tab);
        TabSteps.enterCode(tabs, "AdminCodeCompTabDialog", TabSteps.ADMIN_CODE);
        assertTrue(Host.waitFor(Journeys.STEP, () -> Host.dialogTexts().contains(tabs.getString(R.string.dlg_msg_comp_tab_with_tips, "$2.00"))));
        TabSteps.okAlert();
        // After the alert, the cloud tab screen opens again to take the gratuity by chip. The only
        // paid payment must be 2.00, not the comped items.
        CloudTabActivity gratuityOnly = TabSteps.openFrom(tabs, CloudTabActivity.class);
        TabSteps.view(gratuityOnly, CloudTabEMVDialog.class.getSimpleName());
        BBDeviceController.presentInsert("4000056655665556", "LOVELACE/ADA", "3012");
        TabSteps.sign(gratuityOnly);
        paid(gratuityOnly, "ALPHA");
        JsonObject payment = paidPayment("ALPHA");
        assertEquals("2.00", payment.get("amount").getAsString());
    }
}
