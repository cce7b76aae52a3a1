/*
 * Drives the tab screens of the Bar Menu with cloud tabs off, so tabs live in the tablet's
 * database and are read back through TabDao. Tests build tabs with TabSteps.newTab, open
 * TabsHomeActivity with a cart, and act through selection, admin or manager codes and action
 * dialogs. Results are checked on three sides: the rows shown, the stored Tab records, and the
 * orders batched locally or received by the local server. The server is started once for the
 * class, so its order list grows across tests, and orders are always found by id or by their
 * position in the batched list.
 */
package com.garbevia.bestring.jobs;

import static com.garbevia.bestring.jobs.TabSteps.enabled;
import static com.garbevia.bestring.jobs.TabSteps.names;
import static com.garbevia.bestring.jobs.TabSteps.newTab;
import static com.garbevia.bestring.jobs.TabSteps.row;
import static com.garbevia.bestring.jobs.TabSteps.tabs;
import static com.garbevia.bestring.jobs.TabSteps.tapTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bbpos.bbdevice.BBDeviceController;
import com.garbevia.bestring.Host;
import com.garbevia.bestring.Journeys;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.MenuActivity;
import com.garbevia.bestring.activities.ShoppingCartActivity;
import com.garbevia.bestring.activities.TabsHomeActivity;
import com.garbevia.bestring.daos.BatchedOrderDao;
import com.garbevia.bestring.daos.TabDao;
import com.garbevia.bestring.dialogs.CashCalculatorInputDialog;
import com.garbevia.bestring.dialogs.ChooseTabActionDialog;
import com.garbevia.bestring.dialogs.EMVDialog;
import com.garbevia.bestring.dialogs.GratuityDialog;
import com.garbevia.bestring.dialogs.MergeTabsDialog;
import com.garbevia.bestring.dialogs.PaymentCompleteDialog;
import com.garbevia.bestring.dialogs.RenameTabDialog;
import com.garbevia.bestring.dialogs.TabDiscountDialog;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.TabStatus;
import com.garbevia.bestring.models.BatchedOrder;
import com.garbevia.bestring.models.DisplayTab;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.Tab;
import com.garbevia.bestring.services.BatchedOrderUploadService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

/** Tabs kept in the tablet's database ("Bar Menu" with cloud tabs off). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LocalTabJobsTest {

    private static LocalServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = Host.freshServer();
        // Sets the Bar Menu up once for the whole class; the false argument keeps tabs on the
        // tablet rather than in the cloud.
        TabSteps.barMenu(server, false);
    }

    @Before
    public void freshReader() {
        // Runs before each test, since several tests plug in the card reader and script swipes or
        // inserts on it.
        TabSteps.freshReader();
    }

    @AfterClass
    public static void stop() {
        Host.stopServer();
    }

    /** The tabs stored for the Bar Menu at Main Bar. */
    static List<DisplayTab> stored() {
        return new TabDao(Host.app()).getDisplayTabs(1000, 100);
    }

    /**
     * Finds the tab by its exact stored name, which is upper case, and then reloads it eagerly by
     * id. The display row carries no products, totals or payment, so the reload is what makes
     * getProductsCounter, getGrandTotal and getEmvPayment usable. An unknown name fails the test
     * instead of returning null.
     */
    static Tab stored(String name) {
        for (DisplayTab displayTab : stored()) {
            if (name.equals(displayTab.getTabName())) {
                Tab tab = new Tab();
                tab.setId(displayTab.getId());
                return new TabDao(Host.app(), FetchType.EAGER).findOneByExample(tab);
            }
        }
        throw new AssertionError("no stored tab " + name);
    }

    @Test
    public void createTabFromTheCartChecksTheNameAndStoresTheItems() throws Exception {
        MenuActivity menu = TabSteps.menu();
        // ALPHA exists first so the dialog's duplicate-name check has something to hit.
        newTab(menu, "alpha", "Draft Lager");
        TabsHomeActivity tabs = tabs(menu, "Draft Lager", "Draft Lager", "IPA");
        View dialog = TabSteps.createTabDialog(tabs);
        TextView name = dialog.findViewById(R.id.tab_name_entry);
        // A single character is refused as too short, and OK stays disabled while the error shows.
        Host.type(dialog, R.id.tab_name_entry, "b");
        assertEquals(tabs.getString(R.string.error_message_tab_name_size), String.valueOf(name.getError()));
        assertFalse(dialog.findViewById(R.id.btn_ok).isEnabled());
        // "Alpha" clashes with the stored "ALPHA", so the duplicate check ignores case.
        Host.type(dialog, R.id.tab_name_entry, "Alpha");
        assertEquals(tabs.getString(R.string.error_message_tab_name_exists), String.valueOf(name.getError()));
        assertFalse(dialog.findViewById(R.id.btn_ok).isEnabled());
        Host.type(dialog, R.id.tab_name_entry, "Beta");
        assertTrue(dialog.findViewById(R.id.btn_ok).isEnabled());
        Host.click(dialog.findViewById(R.id.btn_ok));

        // Creating the tab closes the tabs screen and empties the shared cart.
        assertTrue(tabs.isFinishing());
        assertEquals(0, ShoppingCart.getInstance().getItemsCounter());
        // The name typed as "Beta" is stored upper-cased. It holds the three cart products (Draft
        // Lager twice and IPA) at a total of 20.57, and ALPHA keeps its single product.
        Tab beta = stored("BETA");
        assertEquals(3, beta.getProductsCounter());
        assertEquals("20.57", beta.getGrandTotal().toPlainString());
        assertEquals(1, stored("ALPHA").getProductsCounter());
    }

    @Test
    public void tabsHomeListsTheTabsAndEnablesTheActionsForTheSelection() throws Exception {
        MenuActivity menu = TabSteps.menu();
        newTab(menu, "Alpha", "Draft Lager");
        newTab(menu, "Beta", "IPA", "IPA");
        TabsHomeActivity tabs = tabs(menu);
        // Rows are listed alphabetically, and each row's second line shows the product count and
        // the total; BETA's two IPAs come to $15.16.
        assertEquals(Arrays.asList("ALPHA", "BETA"), names(tabs));
        assertEquals(Arrays.asList("BETA", "2 items - Total: $15.16"), row(tabs, "BETA"));
        // These actions need exactly one selected tab: all are off with nothing selected, on with
        // one, and off again once a second tab joins the selection.
        int[] single = {R.id.btn_close_tab, R.id.btn_comp_tab, R.id.btn_spill_tab, R.id.btn_tab_discount, R.id.btn_delete_tab, R.id.ibtn_edit_tab};
        assertTrue(enabled(tabs, R.id.btn_create_tab));
        for (int id : single) {
            assertFalse(enabled(tabs, id));
        }
        tapTab(tabs, "ALPHA");
        for (int id : single) {
            assertTrue(enabled(tabs, id));
        }
        // With a selection, creating a tab is off; adding the cart is off too, since this screen
        // was opened with an empty cart.
        assertFalse(enabled(tabs, R.id.btn_create_tab));
        assertFalse("empty cart", enabled(tabs, R.id.btn_add_cart_tab));
        assertFalse(enabled(tabs, R.id.btn_merge_tabs));
        tapTab(tabs, "BETA");
        // Merging needs at least two selected tabs.
        assertTrue(enabled(tabs, R.id.btn_merge_tabs));
        for (int id : single) {
            assertFalse(enabled(tabs, id));
        }
    }

    /** The batched orders, oldest first. */
    static List<JsonObject> batched() {
        // Each batched row holds its order as a JSON string, parsed here in the DAO's order.
        List<JsonObject> orders = new ArrayList<>();
        for (BatchedOrder order : new BatchedOrderDao(Host.app()).findAll()) {
            orders.add(JsonParser.parseString(order.getOrderJson()).getAsJsonObject());
        }
        return orders;
    }

    /** The admin code, then the choice of the tab action dialog. */
    static void chooseAction(TabsHomeActivity tabs, String codeTag, int option) {
        // Enters the admin code in the dialog tagged codeTag, then picks the option and confirms
        // in the tab action dialog that follows.
        TabSteps.enterCode(tabs, codeTag, TabSteps.ADMIN_CODE);
        View dialog = TabSteps.view(tabs, ChooseTabActionDialog.class.getSimpleName());
        Host.click(dialog.findViewById(option));
        Host.click(dialog.findViewById(R.id.btn_ok));
    }

    /**
     * Waits up to Journeys.STEP for at least count orders to be batched, because batching is
     * asynchronous, and returns the count-th one, counting from 1. On timeout the failure message
     * reports how many orders were found.
     */
    static JsonObject waitBatched(int count) {
        assertTrue("orders batched: " + batched().size(), Host.waitFor(Journeys.STEP, () -> batched().size() >= count));
        return batched().get(count - 1);
    }

    @Test
    public void searchFiltersTheListByNameAndLastFour() throws Exception {
        MenuActivity menu = TabSteps.menu();
        newTab(menu, "Alpha 4242", "Draft Lager");
        newTab(menu, "Bravo", "IPA");
        newTab(menu, "Charlie 1881", "Soda");
        TabsHomeActivity tabs = tabs(menu);
        // The live filter ignores case: "ra" matches only BRAVO, since neither ALPHA 4242 nor
        // CHARLIE 1881 contains it. Clearing the field brings all three back.
        Host.type(tabs.getWindow().getDecorView(), R.id.input_search, "ra");
        assertEquals(Arrays.asList("BRAVO"), names(tabs));
        Host.type(tabs.getWindow().getDecorView(), R.id.input_search, "");
        assertEquals(3, names(tabs).size());
        // The name search on its own, "a", matches all three names. Adding a last four of 1881
        // narrows the same search to CHARLIE 1881, so the two fields combine.
        Host.type(tabs.getWindow().getDecorView(), R.id.tab_name_entry, "a");
        Host.click(tabs, R.id.btn_search_tabs);
        assertEquals(Arrays.asList("ALPHA 4242", "BRAVO", "CHARLIE 1881"), names(tabs));
        Host.type(tabs.getWindow().getDecorView(), R.id.last_four_entry, "1881");
        Host.click(tabs, R.id.btn_search_tabs);
        assertEquals(Arrays.asList("CHARLIE 1881"), names(tabs));
        // Showing all tabs restores the list and clears the last-four field.
        Host.click(tabs, R.id.btn_show_all_tabs);
        assertEquals(3, names(tabs).size());
        assertEquals("", ((TextView) tabs.findViewById(R.id.last_four_entry)).getText().toString());
    }

    @Test
    public void aSwipedCardOpensATabInTheCardholdersNameAndFillsIt() throws Exception {
        TabSteps.plugCardReader();
        MenuActivity menu = TabSteps.menu();
        TabsHomeActivity tabs = tabs(menu, "Draft Lager");
        // A bad swipe only raises an alert; after it is dismissed, the next swipe is read
        // normally.
        BBDeviceController.presentBadSwipe();
        assertTrue(Host.waitFor(Journeys.STEP, () -> Host.dialogTexts().contains(tabs.getString(R.string.dlg_msg_bad_swipe))));
        TabSteps.okAlert();
        // The track name is given as "last/first", and the tab is named "JOHN DOE", with the parts
        // swapped and upper-cased. substring(12) of the 16-character masked PAN is the last four
        // digits.
        BBDeviceController.presentSwipe("4242424242424242", "DOE/JOHN", "3012");
        assertTrue("tabs screen still open", Host.waitFor(Journeys.STEP, tabs::isFinishing));
        assertEquals("4242", stored("JOHN DOE").getEmvPayment().getMaskedPAN().substring(12));

        TabsHomeActivity again = tabs(menu, "IPA");
        // Swiping the same card again adds the new cart to John Doe's existing tab instead of
        // opening a second one, so it now holds 2 products.
        BBDeviceController.presentSwipe("4242424242424242", "DOE/JOHN", "3012");
        assertTrue(Host.waitFor(Journeys.STEP, again::isFinishing));
        assertEquals(2, stored("JOHN DOE").getProductsCounter());

        TabsHomeActivity noName = tabs(menu, "Soda");
        // A blank cardholder name opens the no-name dialog. The typed name is used, and the card
        // is still attached to the tab.
        BBDeviceController.presentSwipe("5555555555554444", " ", "3012");
        View dialog = TabSteps.view(noName, TabsHomeActivity.TAG_CREATE_TAB_WALKER_NO_NAME);
        Host.type(dialog, R.id.tab_name_entry, "Bar 2");
        Host.click(dialog.findViewById(R.id.btn_ok));
        assertTrue(Host.waitFor(Journeys.STEP, noName::isFinishing));
        assertEquals("4444", stored("BAR 2").getEmvPayment().getMaskedPAN().substring(12));
        assertEquals(Arrays.asList("BAR 2", "JOHN DOE"), names(tabs(menu)));
    }

    @Test
    public void addTheCartToTheSelectedTab() throws Exception {
        MenuActivity menu = TabSteps.menu();
        newTab(menu, "Alpha", "Draft Lager");
        // The cart holds Draft Lager and Soda. Adding it to ALPHA, which already has a Draft
        // Lager, gives 3 products totalling 16.24 and empties the cart.
        TabsHomeActivity tabs = tabs(menu, "Draft Lager", "Soda");
        tapTab(tabs, "ALPHA");
        assertTrue(enabled(tabs, R.id.btn_add_cart_tab));
        Host.click(tabs, R.id.btn_add_cart_tab);
        assertTrue(tabs.isFinishing());
        assertEquals(0, ShoppingCart.getInstance().getItemsCounter());
        Tab alpha = stored("ALPHA");
        assertEquals(3, alpha.getProductsCounter());
        assertEquals("16.24", alpha.getGrandTotal().toPlainString());
    }

    @Test
    public void renameATabByLongPressRefusesAnotherTabsName() throws Exception {
        MenuActivity menu = TabSteps.menu();
        newTab(menu, "Alpha", "Draft Lager");
        newTab(menu, "Beta", "IPA");
        TabsHomeActivity tabs = tabs(menu);
        // A long press opens the rename dialog, filled in with the current name.
        TabSteps.pressTab(tabs, "ALPHA");
        View dialog = TabSteps.view(tabs, RenameTabDialog.class.getSimpleName());
        assertEquals("ALPHA", ((TextView) dialog.findViewById(R.id.tab_name_entry)).getText().toString());
        // "beta" matches the other tab's name regardless of case, so OK stays disabled; renaming a
        // tab to its own name is not tested here.
        Host.type(dialog, R.id.tab_name_entry, "beta");
        assertFalse(dialog.findViewById(R.id.btn_ok).isEnabled());
        Host.type(dialog, R.id.tab_name_entry, "Window 3");
        Host.click(dialog.findViewById(R.id.btn_ok));
        assertEquals(Arrays.asList("BETA", "WINDOW 3"), names(tabs));
        // The rename keeps the tab's product, and the list re-sorts under the new name.
        assertEquals(1, stored("WINDOW 3").getProductsCounter());
    }

    @Test
    public void mergeTabsMovesTheItemsToTheChosenTab() throws Exception {
        MenuActivity menu = TabSteps.menu();
        newTab(menu, "Alpha", "Draft Lager");
        newTab(menu, "Beta", "IPA", "Soda");
        newTab(menu, "Empty");
        TabsHomeActivity tabs = tabs(menu);
        tapTab(tabs, "ALPHA");
        tapTab(tabs, "BETA");
        // Three tabs are selected, one of them with no products, so the merge has to cope with an
        // empty source.
        tapTab(tabs, "EMPTY");
        Host.click(tabs, R.id.btn_merge_tabs);
        MergeTabsDialog merge = Host.dialog(tabs, MergeTabsDialog.class);
        ListView choices = merge.getDialog().findViewById(R.id.tabs_list);
        // OK stays disabled until a target is picked. Row 1 of the choices ends up as BETA, which
        // is the tab left after the merge.
        assertFalse(merge.getDialog().findViewById(R.id.btn_ok).isEnabled());
        TabSteps.tapRow(choices, 1);
        Host.click(merge.getDialog().findViewById(R.id.btn_ok));
        assertEquals(Arrays.asList("BETA"), names(tabs));
        Tab beta = stored("BETA");
        // BETA now holds its own IPA and Soda plus ALPHA's Draft Lager: 3 products totalling
        // 17.33. The merged tabs are removed from storage as well, and the cleared selection
        // re-enables Create.
        assertEquals(3, beta.getProductsCounter());
        assertEquals("17.33", beta.getGrandTotal().toPlainString());
        assertEquals(1, stored().size());
        assertTrue(enabled(tabs, R.id.btn_create_tab));
    }

    @Test
    public void deleteATabTakesTheManagerCodeAndRecordsItsItems() throws Exception {
        MenuActivity menu = TabSteps.menu();
        newTab(menu, "Empty");
        newTab(menu, "Full", "Draft Lager");
        TabsHomeActivity tabs = tabs(menu);
        tapTab(tabs, "EMPTY");
        Host.click(tabs, R.id.btn_delete_tab);
        View code = TabSteps.view(tabs, "AdminCodeDeleteTabDialog");
        // A wrong code leaves the dialog open with the invalid-password error on the entry, so the
        // same dialog is used again on the next line.
        Host.type(code, R.id.admin_code_entry, "11111");
        Host.click(code.findViewById(R.id.btn_ok));
        assertEquals(tabs.getString(R.string.dialog_admin_code_invalid_password),
                String.valueOf(((TextView) code.findViewById(R.id.admin_code_entry)).getError()));
        TabSteps.enterCode(tabs, "AdminCodeDeleteTabDialog", TabSteps.MANAGER_CODE);
        assertEquals(Arrays.asList("FULL"), names(tabs));
        // Deleting a tab with no products batches no order. It also stays gone after Show all, so
        // it is removed rather than hidden.
        assertEquals(0, batched().size());
        Host.click(tabs, R.id.btn_show_all_tabs);
        assertEquals(Arrays.asList("FULL"), names(tabs));

        tapTab(tabs, "FULL");
        Host.click(tabs, R.id.btn_delete_tab);
        TabSteps.enterCode(tabs, "AdminCodeDeleteTabDialog", TabSteps.MANAGER_CODE);
        // Deleting a tab with products records them as a batched order, with tab status "3" and a
        // first payment of type "11", and removes the stored tab.
        JsonObject order = waitBatched(1);
        assertTrue(Host.waitFor(Journeys.STEP, () -> names(tabs).isEmpty()));
        Host.click(tabs, R.id.btn_show_all_tabs);
        assertTrue(names(tabs).isEmpty());
        assertEquals("3", order.getAsJsonObject("tab").get("status").getAsString());
        assertEquals("11", order.getAsJsonArray("payments").get(0).getAsJsonObject().get("type").getAsString());
        assertEquals(0, stored().size());
    }

    @Test
    public void compATabWithoutTipsClosesItAsComplementary() throws Exception {
        MenuActivity menu = TabSteps.menu();
        newTab(menu, "Alpha", "Draft Lager", "IPA");
        TabsHomeActivity tabs = tabs(menu);
        tapTab(tabs, "ALPHA");
        Host.click(tabs, R.id.btn_comp_tab);
        TabSteps.enterCode(tabs, "AdminCodeCompTabDialog", TabSteps.ADMIN_CODE);
        // Comping a tab with no tips closes it at once: one batched order with tab status "1", and
        // nothing left in storage.
        JsonObject order = waitBatched(1);
        assertEquals("1", order.getAsJsonObject("tab").get("status").getAsString());
        assertTrue(Host.waitFor(Journeys.STEP, () -> names(tabs).isEmpty()));
        assertEquals(0, stored().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGratuityKeptOnACompedTabIsPaidAloneAndADiscardedOneIsDropped() throws Exception {
        TabSteps.plugCardReader();
        MenuActivity menu = TabSteps.menu();
        newTab(menu, "Alpha", "Draft Lager", "IPA");
        newTab(menu, "Beta", "Soda");
        TabsHomeActivity tabs = tabs(menu);
        // Both tabs get the same gratuity, checked inside gratuity() as 2.00, so the comp prompt
        // below can look for "$2.00".
        gratuity(tabs, "ALPHA");
        gratuity(tabs, "BETA");

        // For ALPHA the kept-gratuity answer is chosen. That opens the cart with the EMV dialog so
        // the gratuity alone is paid by card.
        compWithTips(tabs, "ALPHA");
        TabSteps.okAlert();
        ShoppingCartActivity cart = TabSteps.openFrom(tabs, ShoppingCartActivity.class);
        TabSteps.view(cart, EMVDialog.class.getSimpleName());
        BBDeviceController.presentInsert("4000056655665556", "LOVELACE/ADA", "3012");
        TabSteps.sign(cart);
        String orderId = PaymentJobsTest.completed(cart).getOrderId();
        // The paid order is looked up on the server by its id, which is independent of whatever
        // other tests have posted there. Only the $2 tip is charged, and every item's finalPrice
        // is 0.
        assertTrue("order on the server", Host.waitFor(Journeys.STEP, () -> serverOrder(orderId) != null));
        JsonObject kept = serverOrder(orderId).getAsJsonObject("order");
        assertEquals(2, kept.get("tip").getAsDouble(), 0);
        assertEquals(2, kept.getAsJsonArray("payments").get(0).getAsJsonObject().get("amount").getAsDouble(), 0);
        for (JsonElement item : kept.getAsJsonArray("items")) {
            assertEquals(0, item.getAsJsonObject().get("finalPrice").getAsDouble(), 0);
        }
        Host.dialog(cart, PaymentCompleteDialog.class).getDialog().cancel();
        // Leaving the cart returns through the tabs screen to the menu, so a new tabs screen is
        // opened for the second case.
        TabSteps.backTo(tabs, cart);
        assertTrue("back to the menu", tabs.isFinishing());

        TabsHomeActivity reopened = tabs(menu);
        assertEquals(Arrays.asList("BETA"), names(reopened));
        compWithTips(reopened, "BETA");
        // The neutral button drops the gratuity. BETA is then batched like a plain comp, with tip
        // 0 and tab status "1", and removed from storage.
        Host.click(Host.latestDialog().findViewById(R.id.btn_neutral));
        JsonObject discarded = waitBatched(1);
        assertEquals(0, discarded.get("tip").getAsDouble(), 0);
        assertEquals("1", discarded.getAsJsonObject("tab").get("status").getAsString());
        assertTrue(Host.waitFor(Journeys.STEP, () -> names(reopened).isEmpty()));
        assertEquals(0, stored().size());
    }

    /** Closes the tab to the cart screen, adds the gratuity's second amount, goes back and unselects it. */
    static void gratuity(TabsHomeActivity tabs, String name) {
        tapTab(tabs, name);
        Host.click(tabs, R.id.btn_close_tab);
        ShoppingCartActivity cart = TabSteps.openFrom(tabs, ShoppingCartActivity.class);
        Host.click(cart, R.id.btn_gratuity);
        View gratuity = TabSteps.view(cart, GratuityDialog.class.getSimpleName());
        Host.click(gratuity.findViewById(R.id.btn_second_amount));
        Host.click(gratuity.findViewById(R.id.btn_ok));
        cart.onBackPressed();
        TabSteps.backTo(tabs, cart);
        assertEquals(2, stored(name).getTips().doubleValue(), 0);
        tapTab(tabs, name);
    }

    /** Comp with the admin code: a tab with tips asks whether to keep the gratuity. */
    static void compWithTips(TabsHomeActivity tabs, String name) {
        tapTab(tabs, name);
        Host.click(tabs, R.id.btn_comp_tab);
        TabSteps.enterCode(tabs, "AdminCodeCompTabDialog", TabSteps.ADMIN_CODE);
        assertTrue(Host.waitFor(Journeys.STEP, () -> Host.dialogTexts().contains(tabs.getString(R.string.dlg_msg_comp_tab_with_tips, "$2.00"))));
    }

    @Test
    public void spilledAndWalkedTabsAreClosedWithoutPayment() throws Exception {
        MenuActivity menu = TabSteps.menu();
        newTab(menu, "Spill", "Draft Lager");
        newTab(menu, "Walk", "IPA");
        TabsHomeActivity tabs = tabs(menu);
        tapTab(tabs, "SPILL");
        Host.click(tabs, R.id.btn_spill_tab);
        View choice = chooseDialog(tabs, "AdminCodeSpillTabDialog");
        // The comp option is hidden when the action dialog comes from Spill, but visible when it
        // comes from Edit; both paths share this dialog.
        assertEquals(View.GONE, choice.findViewById(R.id.option_comp).getVisibility());
        chooseAndOk(choice, R.id.option_spill);
        JsonObject spilled = waitBatched(1);
        assertTrue(Host.waitFor(Journeys.STEP, () -> names(tabs).equals(Arrays.asList("WALK"))));
        tapTab(tabs, "WALK");
        Host.click(tabs, R.id.btn_spill_tab);
        chooseAndOk(chooseDialog(tabs, "AdminCodeSpillTabDialog"), R.id.option_walked);
        // Each closure batches its own order, so the spilled tab is the first and the walked tab
        // the second. Their statuses are "2" and "5", and the walked order carries a payment of
        // type "11".
        JsonObject walked = waitBatched(2);
        assertEquals("2", spilled.getAsJsonObject("tab").get("status").getAsString());
        assertEquals("5", walked.getAsJsonObject("tab").get("status").getAsString());
        assertEquals("11", walked.getAsJsonArray("payments").get(0).getAsJsonObject().get("type").getAsString());
        assertTrue(Host.waitFor(Journeys.STEP, () -> names(tabs).isEmpty()));
    }

    /**
     * Enters the admin code in the dialog tagged codeTag and returns the action dialog it opens,
     * so the caller can inspect it before choosing.
     */
    static View chooseDialog(TabsHomeActivity tabs, String codeTag) {
        TabSteps.enterCode(tabs, codeTag, TabSteps.ADMIN_CODE);
        return TabSteps.view(tabs, ChooseTabActionDialog.class.getSimpleName());
    }

    static void chooseAndOk(View dialog, int option) {
        Host.click(dialog.findViewById(option));
        Host.click(dialog.findViewById(R.id.btn_ok));
    }

    @Test
    public void editATabOffersCompAndDiscountAndDiscountsIt() throws Exception {
        MenuActivity menu = TabSteps.menu();
        newTab(menu, "Alpha", "Draft Lager", "IPA");
        TabsHomeActivity tabs = tabs(menu);
        tapTab(tabs, "ALPHA");
        Host.click(tabs, R.id.ibtn_edit_tab);
        View choice = chooseDialog(tabs, "AdminCodeEditTabDialog");
        assertEquals(View.VISIBLE, choice.findViewById(R.id.option_comp).getVisibility());
        chooseAndOk(choice, R.id.option_discount);
        View discount = TabSteps.view(tabs, TabDiscountDialog.class.getSimpleName());
        // The discount dialog asks for the admin code again, in addition to the percentage, before
        // OK can be used.
        Host.type(discount, R.id.admin_code_entry, TabSteps.ADMIN_CODE);
        Host.type(discount, R.id.discount_percentage, "10");
        assertTrue(discount.findViewById(R.id.btn_ok).isEnabled());
        Host.click(discount.findViewById(R.id.btn_ok));
        Tab alpha = stored("ALPHA");
        // A 10% discount on Draft Lager and IPA leaves 12.67. The status becomes DISCOUNTED, the
        // row reads "Discounted" instead of "Total", and Edit is turned off for the tab.
        assertEquals(TabStatus.DISCOUNTED, alpha.getStatus());
        assertEquals("12.67", alpha.getGrandTotal().toPlainString());
        assertEquals(Arrays.asList("ALPHA", "2 items - Discounted: $12.67"), row(tabs, "ALPHA"));
        assertFalse("only regular-price tabs are edited", enabled(tabs, R.id.ibtn_edit_tab));
    }

    @Test
    public void twoTabsRenamedMergedAndPaidByCashReachTheServer() throws Exception {
        MenuActivity menu = TabSteps.menu();
        newTab(menu, "Alpha", "Draft Lager");
        newTab(menu, "Beta", "Soda", "Soda");
        TabsHomeActivity tabs = tabs(menu);
        TabSteps.pressTab(tabs, "ALPHA");
        View rename = TabSteps.view(tabs, RenameTabDialog.class.getSimpleName());
        Host.type(rename, R.id.tab_name_entry, "Table 5");
        Host.click(rename.findViewById(R.id.btn_ok));
        tapTab(tabs, "BETA");
        // BETA is selected first and TABLE 5 second; row 1 of the choices is TABLE 5, which keeps
        // its name.
        tapTab(tabs, "TABLE 5");
        Host.click(tabs, R.id.btn_merge_tabs);
        MergeTabsDialog merge = Host.dialog(tabs, MergeTabsDialog.class);
        ListView choices = merge.getDialog().findViewById(R.id.tabs_list);
        TabSteps.tapRow(choices, 1);
        Host.click(merge.getDialog().findViewById(R.id.btn_ok));
        assertEquals(Arrays.asList("TABLE 5"), names(tabs));

        tapTab(tabs, "TABLE 5");
        Host.click(tabs, R.id.btn_close_tab);
        ShoppingCartActivity cart = TabSteps.openFrom(tabs, ShoppingCartActivity.class);
        // The merged tab holds one Draft Lager and two Sodas for $13.00, and $20.00 is tendered in
        // cash.
        assertEquals("$13.00", ((TextView) cart.findViewById(R.id.order_total)).getText().toString());
        Host.click(cart, R.id.btn_cash);
        View cash = TabSteps.view(cart, CashCalculatorInputDialog.class.getSimpleName());
        Host.type(cash, R.id.amount_entry, "20.00");
        Host.click(cash.findViewById(R.id.btn_ok));
        TabSteps.view(cart, PaymentCompleteDialog.class.getSimpleName());
        // The tab is already gone from storage by the time the payment-complete dialog shows.
        assertEquals(0, stored().size());
        Host.dialog(cart, PaymentCompleteDialog.class).getDialog().cancel();
        TabSteps.backTo(tabs, cart);
        assertTrue("back to the menu", tabs.isFinishing());
        // The cash order is batched under the tab's new name, with 2 item entries for its three
        // products.
        JsonObject order = waitBatched(1);
        assertEquals("TABLE 5", order.getAsJsonObject("tab").get("name").getAsString());
        assertEquals(2, order.getAsJsonArray("items").size());

        // Runs the upload service the app started, so the batched order is sent to the local
        // server. The server copy keeps the 13.00 grand total and a payment of type "0".
        assertTrue(TabSteps.runStartedServices(BatchedOrderUploadService.class));
        String orderId = order.get("orderId").getAsString();
        assertTrue("order on the server", Host.waitFor(Journeys.STEP, () -> serverOrder(orderId) != null));
        JsonObject sent = serverOrder(orderId).getAsJsonObject("order");
        assertEquals("13.00", sent.get("grandTotal").getAsString());
        assertEquals("0", sent.getAsJsonArray("payments").get(0).getAsJsonObject().get("type").getAsString());
    }

    /**
     * Returns the server's order with this id, or null if there is none yet. A missing orders
     * array counts as empty, so polling callers can call this before anything has been posted. The
     * match is copied under the lock, as in FeesJobsTest.lastOrder.
     */
    static JsonObject serverOrder(String orderId) {
        synchronized (server) {
            JsonArray orders = server.data().getAsJsonArray("orders");
            for (JsonElement e : orders != null ? orders : new JsonArray()) {
                if (orderId.equals(e.getAsJsonObject().get("orderId").getAsString())) {
                    return e.getAsJsonObject().deepCopy();
                }
            }
        }
        return null;
    }
}
