/*
 * Robolectric tests that drive the self-service kiosk from end to end. The menu screen's
 * standalone action, the manager code and a tablet id lead to the welcome screen, where a dining
 * choice opens the kiosk menu; the customer then builds a cart, edits the tip and dining
 * preference, and checks out by card. One local server, started once for the class, supplies seed
 * data and records orders, and each test begins from a reset process with the Star port's printer
 * lists cleared. The static helpers find rows by scrolling lists, fill dialogs and wait for them.
 * Payment tests call readyRegister before checkout, then check the server's last order, the CUPS
 * and Star print jobs, and advance the main looper's clock to see the kiosk start over.
 */
package com.garbevia.bestring.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bbpos.bbdevice.BBDeviceController;
import com.garbevia.bestring.Host;
import com.garbevia.bestring.Journeys;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.MenuActivity;
import com.garbevia.bestring.activities.PrinterSetupActivity;
import com.garbevia.bestring.activities.standalone.StandaloneMenuActivity;
import com.garbevia.bestring.activities.standalone.WelcomeActivity;
import com.garbevia.bestring.dialogs.AdminCodeEntryDialog;
import com.garbevia.bestring.dialogs.EMVDialog;
import com.garbevia.bestring.dialogs.standalone.ChangeQuantityDialog;
import com.garbevia.bestring.dialogs.standalone.CustomTabletIdDialog;
import com.garbevia.bestring.dialogs.standalone.DiningPreferenceDialog;
import com.garbevia.bestring.dialogs.standalone.EditTipDialog;
import com.garbevia.bestring.dialogs.standalone.OrderNoteAndEmailDialog;
import com.garbevia.bestring.dialogs.standalone.ThankYouDialog;
import com.garbevia.bestring.enums.DiningPreference;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.tools.devices.impl.EmvSwipeReader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import localserver.CupsPrinter;
import localserver.LocalServer;

/**
 * Section K of the jobs: the self-service (standalone) kiosk, entered from the menu screen with the
 * manager code and the tablet id, run against the local server, the card-reader and printer
 * stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StandaloneJobsTest {

    /** The seed's manager (void admin) code of the Bar Menu. */
    static final String MANAGER_CODE = "99999";
    /**
     * Prefix of the app's preference keys; the tests join it with TABLET_CUSTOM_ID, USN__DATE and
     * USN_COUNTER to read and seed the tablet id and the daily counter.
     */
    static final String PREFS = "com.garbevia.bestring.pref.";

    /**
     * Shared by every test in the class; tests read or edit its data only while holding its
     * monitor.
     */
    static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server lives for the whole class, so a test that changes its data must put it back,
        // as the card-payments-off test does in its finally block.
        server = Host.freshServer();
    }

    @AfterClass
    public static void stopServer() {
        Host.stopServer();
    }

    @Before
    public void newProcess() {
        // Resets app state as a fresh process would, then empties the Star discovery list and the
        // printed-job record so the printer counts asserted in payment tests start from zero.
        StartJobsTest.newProcess();
        StarIOPort.networkPrinters.clear();
        StarIOPort.printedJobs.clear();
    }

    @After
    public void unplug() {
        // Runs after each test so a card reader plugged by one test is not still attached in the
        // next; the empty-order test relies on having no reader.
        new StartJobsTest().unplugAll();
    }

    // region Steps of the manager and the customer

    static View view(DialogFragment dialog) {
        // getDialog is only set once the fragment has created its dialog, so callers first wait
        // for the dialog and then search its decor view for ids.
        return dialog.getDialog().getWindow().getDecorView();
    }

    static String text(View root, int id) {
        // The id must name a TextView or a subclass such as Button; an id missing from the tree
        // makes findViewById return null and this line throw.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Types the code into the code dialog shown and taps OK. */
    static void enterCode(Activity screen, String code) {
        // The dialog must already be on this activity; a wrong code leaves it open with an error
        // on the field, and the right code closes it.
        View dialog = view(StartJobsTest.awaitDialog(screen, AdminCodeEntryDialog.class));
        Host.type(dialog, R.id.admin_code_entry, code);
        Host.click(dialog.findViewById(R.id.btn_ok));
    }

    /** From the menu screen: the standalone action, the manager code and the tablet id; the welcome screen. */
    static WelcomeActivity enterStandalone(MenuActivity menu, String tabletId) throws Exception {
        // The order matters: the action opens the code dialog, and only after the code is accepted
        // does the tablet id dialog appear.
        Journeys.action(menu, R.id.action_start_standalone);
        enterCode(menu, MANAGER_CODE);
        View idDialog = view(StartJobsTest.awaitDialog(menu, CustomTabletIdDialog.class));
        Host.type(idDialog, R.id.custom_tablet_id, tabletId);
        Host.click(idDialog.findViewById(R.id.btn_ok));
        // Returns the welcome screen that the id dialog's OK starts; the menu activity stays below
        // it.
        return Journeys.followTo(WelcomeActivity.class);
    }

    /** The customer's dining choice on the welcome screen opens the kiosk menu. */
    static StandaloneMenuActivity startOrder(WelcomeActivity welcome, int button) throws Exception {
        Host.click(welcome, button);
        return Journeys.followTo(StandaloneMenuActivity.class);
    }

    /** Taps the product cell showing the name. */
    static void tapProduct(StandaloneMenuActivity screen, String name) {
        // The cell is found by scrolling, so its adapter position is read back from the view
        // rather than taken from its child index.
        GridView grid = screen.findViewById(R.id.product_list);
        View cell = shown(grid, R.id.product_name, name);
        int position = grid.getPositionForView(cell);
        // Passing the adapter's item id mirrors what a real tap delivers; idling then lets the
        // click's posted work, such as a dialog or a cart refresh, run.
        grid.performItemClick(cell, position, grid.getAdapter().getItemId(position));
        Host.idle();
    }

    static void tapCategory(StandaloneMenuActivity screen, String name) {
        // Finds the category row by its name and taps its main_layout child rather than the row
        // itself.
        Host.click(shown(screen.findViewById(R.id.category_list), R.id.category_name, name).findViewById(R.id.main_layout));
    }

    /** The row (or cell) the list shows with the text in the view of the id. */
    static View shown(android.widget.AbsListView list, int id, String text) {
        // A person scrolls the list to the row: each position in turn.
        for (int position = -1; position < list.getCount(); position++) {
            if (position >= 0) {
                list.setSelection(position);
            }
            Host.idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (row.isShown() && text.equals(text(row, id))) {
                    return row;
                }
            }
        }
        throw new AssertionError("no " + text + " shown");
    }

    /** Taps the register menu's product cell, as a cashier adds one to the cart. */
    static void tapMenuProduct(MenuActivity menu, String name) {
        // The register's cell takes the tap on its btn_product child; each tap adds one of the
        // product to the cart.
        Host.click(shown(menu.findViewById(R.id.product_list), R.id.product_name, name).findViewById(R.id.btn_product));
    }

    /** The cart line of the product (the cart keeps its lines sorted). */
    static View line(StandaloneMenuActivity screen, String product) {
        // The name must match the line's item_name text exactly, and the list is scrolled until
        // that line is visible.
        return shown(screen.findViewById(R.id.items_list), R.id.item_name, product);
    }

    static int lines(StandaloneMenuActivity screen) {
        // The adapter's count includes lines scrolled out of view, unlike getChildCount.
        return ((ListView) screen.findViewById(R.id.items_list)).getAdapter().getCount();
    }

    /** The Walker card reader on the USB bus, its permission granted (before the app starts). */
    static void plugCardReader() {
        // The second argument grants USB permission; this must run before the app reaches the menu
        // screen so the reader is present when the app looks for it.
        shadowOf((UsbManager) Host.app().getSystemService(Context.USB_SERVICE))
                .addOrUpdateUsbDevice(StartJobsTest.emvReader(), true);
    }

    static JsonObject lastServerOrder() {
        // Reads under the server's monitor and deep-copies the last order so the assertions work
        // on a snapshot; returns null when no order has arrived yet.
        synchronized (server) {
            JsonArray orders = server.data().getAsJsonArray("orders");
            return orders == null || orders.size() == 0 ? null
                    : orders.get(orders.size() - 1).getAsJsonObject().deepCopy();
        }
    }

    // endregion


    @Test
    public void theManagerCodeAndTheTabletIdOpenTheWelcomeScreen() throws Exception {
        // A product is added at the register first, so the empty cart asserted below shows that
        // entering standalone mode clears it.
        MenuActivity menu = Journeys.toMenu();
        tapMenuProduct(menu, "Draft Lager");
        // The id is typed with spaces around it, and the stored id below has them trimmed.
        WelcomeActivity welcome = enterStandalone(menu, " KIOSK-7 ");

        assertTrue(ShoppingCart.getInstance().getShoppingCartItems().isEmpty());
        assertFalse("the menu screen stays below", menu.isFinishing());
        assertEquals("KIOSK-7", Host.prefs().getString(PREFS + "TABLET_CUSTOM_ID", null));
        // The date is formatted as MM/dd/yyyy in the default locale, and the counter starts at 1
        // because no earlier date or counter was stored.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(new Date()),
                Host.prefs().getString(PREFS + "USN__DATE", null));
        assertEquals(1, Host.prefs().getInt(PREFS + "USN_COUNTER", 0));
        assertEquals(welcome.getString(R.string.standalone_welcome_message_default), text(welcome, R.id.welcome_message));
    }


    @Test
    public void theDiningChoiceOpensTheMenuAndOnlyTheManagerCodeLeaves() throws Exception {
        WelcomeActivity welcome = enterStandalone(Journeys.toMenu(), "KIOSK-7");
        // The welcome window keeps the screen on, so the kiosk does not go dark while it waits for
        // customers.
        assertTrue((welcome.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        StandaloneMenuActivity toGo = startOrder(welcome, R.id.btn_to_go);
        // The kiosk menu learns the dining choice from this intent extra.
        assertEquals(DiningPreference.TO_GO, toGo.getIntent().getSerializableExtra("com.garbevia.bestring.extra.DINING_PREFERENCE"));
        assertEquals("To go", text(toGo, R.id.dining_preference));
        // Cancelling the order and confirming with OK finishes the kiosk menu, which returns the
        // customer to the welcome screen.
        Host.click(toGo, R.id.btn_cancel_order);
        Journeys.tapDialog(R.id.btn_ok);
        assertTrue(toGo.isFinishing());

        // Back asks for the manager code: a wrong one keeps the kiosk open, the right one leaves it.
        welcome.onBackPressed();
        // A wrong code keeps both the dialog and the kiosk open and puts the invalid-password
        // error on the code field; Cancel then closes the dialog.
        enterCode(welcome, "12345");
        assertFalse(welcome.isFinishing());
        assertEquals(welcome.getString(R.string.dialog_admin_code_invalid_password),
                String.valueOf(((TextView) view(Host.dialog(welcome, AdminCodeEntryDialog.class)).findViewById(R.id.admin_code_entry)).getError()));
        Host.click(view(Host.dialog(welcome, AdminCodeEntryDialog.class)).findViewById(R.id.btn_cancel));

        // A long press on the exit button is handled, since performLongClick returns true, and it
        // opens the same code dialog.
        assertTrue(welcome.findViewById(R.id.btn_exit).performLongClick());
        enterCode(welcome, MANAGER_CODE);
        assertTrue(welcome.isFinishing());
    }


    @Test
    public void theCustomerAddsPlainModifiedAndComboItemsAndChangesQuantities() throws Exception {
        StandaloneMenuActivity kiosk = startOrder(enterStandalone(Journeys.toMenu(), "KIOSK-7"), R.id.btn_dine_in);
        assertEquals("Dine in", text(kiosk, R.id.dining_preference));
        assertEquals("Tip (20%):", text(kiosk, R.id.label_tip));

        // Drinks has two pages: Beer, then Cocktails.
        assertEquals("Beer", text(kiosk, R.id.page_name));
        // Back is disabled on the first page and Next on the last, so two pages means each button
        // is disabled on one of them.
        assertFalse(kiosk.findViewById(R.id.btn_page_back).isEnabled());
        tapProduct(kiosk, "Draft Lager");
        // Tapping a product that is already in the cart raises the quantity of its line, so two
        // lagers and a margarita make two lines.
        tapProduct(kiosk, "Draft Lager");
        Host.click(kiosk, R.id.btn_page_next);
        assertEquals("Cocktails", text(kiosk, R.id.page_name));
        assertFalse(kiosk.findViewById(R.id.btn_page_next).isEnabled());
        tapProduct(kiosk, "Margarita");
        assertEquals(2, lines(kiosk));
        assertEquals("2", text(line(kiosk, "Draft Lager"), R.id.btn_quantity));

        // A burger asks for its modifiers.
        tapCategory(kiosk, "Food");
        tapProduct(kiosk, "Burger");
        View modifiers = view(StartJobsTest.awaitDialog(kiosk, com.garbevia.bestring.dialogs.standalone.ModifiersDialog.class));
        check(modifiers, "Add Cheese +$1.00");
        Host.click(modifiers.findViewById(R.id.btn_ok));
        assertEquals(3, lines(kiosk));
        // The cheese modifier adds $1.00, so the line reads $13.00; ticking bacon (+$2.00) below
        // brings it to $15.00.
        assertEquals("$13.00", text(line(kiosk, "Burger"), R.id.item_price));

        // Tapping the line edits its modifiers.
        Host.click(line(kiosk, "Burger").findViewById(R.id.text_content_layout));
        modifiers = view(StartJobsTest.awaitDialog(kiosk, com.garbevia.bestring.dialogs.standalone.ModifiersDialog.class));
        check(modifiers, "Add Bacon +$2.00");
        Host.click(modifiers.findViewById(R.id.btn_ok));
        assertEquals("$15.00", text(line(kiosk, "Burger"), R.id.item_price));

        // A combo asks for each of its choices.
        tapProduct(kiosk, "Burger Combo");
        View combo = view(StartJobsTest.awaitDialog(kiosk, com.garbevia.bestring.dialogs.standalone.ComboDialog.class));
        pick(combo, "Side Salad");
        // OK stays disabled until every choice of the combo has a product picked.
        assertFalse("every choice is needed", combo.findViewById(R.id.btn_ok).isEnabled());
        pick(combo, "Soda");
        Host.click(combo.findViewById(R.id.btn_ok));
        assertEquals(4, lines(kiosk));
        // The combo line reads $16.00 with the salad; picking fries instead brings it down to
        // $15.00.
        assertEquals("$16.00", text(line(kiosk, "Burger Combo"), R.id.item_price));

        // Tapping the combo line shows its choices; another side changes the line.
        Host.click(line(kiosk, "Burger Combo").findViewById(R.id.text_content_layout));
        combo = view(StartJobsTest.awaitDialog(kiosk, com.garbevia.bestring.dialogs.standalone.ComboDialog.class));
        assertTrue(combo.findViewById(R.id.btn_ok).isEnabled());
        pick(combo, "Fries");
        Host.click(combo.findViewById(R.id.btn_ok));
        assertEquals("$15.00", text(line(kiosk, "Burger Combo"), R.id.item_price));

        // The quantity button: up to 3 lagers, and 0 margaritas removes the line.
        Host.click(line(kiosk, "Draft Lager").findViewById(R.id.btn_quantity));
        View quantity = view(StartJobsTest.awaitDialog(kiosk, ChangeQuantityDialog.class));
        assertEquals("2", text(quantity, R.id.quantity));
        // One increase from 2 gives 3, and OK applies it to the line.
        Host.click(quantity.findViewById(R.id.btn_increase));
        Host.click(quantity.findViewById(R.id.btn_ok));
        assertEquals("3", text(line(kiosk, "Draft Lager"), R.id.btn_quantity));
        Host.click(line(kiosk, "Margarita").findViewById(R.id.btn_quantity));
        quantity = view(StartJobsTest.awaitDialog(kiosk, ChangeQuantityDialog.class));
        // A quantity of 0 removes the margarita line, taking the count from four lines to three.
        Host.type(quantity, R.id.quantity, "0");
        Host.click(quantity.findViewById(R.id.btn_ok));
        assertEquals(3, lines(kiosk));

        // 3 x 6.00 + 15.00 + 15.00 = 48.00, tax 8.25 % per line 3.97, the fixed 20 % tip of 51.97 10.39.
        assertEquals("$48.00", text(kiosk, R.id.subtotal));
        // Rounding each line's tax half up gives 1.49 + 1.24 + 1.24 = 3.97, whereas 8.25 % of
        // 48.00 taken once would be 3.96; the total is 48.00 + 3.97 + 10.39 = 62.36.
        assertEquals("$3.97", text(kiosk, R.id.tax));
        assertEquals("$10.39", text(kiosk, R.id.tip));
        assertEquals("$62.36", text(kiosk, R.id.total));

        // The info button shows the instructions; tapping them hides them.
        Host.click(kiosk, R.id.btn_show_info);
        // The instructions image sits over the screen until it is tapped.
        assertEquals(View.VISIBLE, kiosk.findViewById(R.id.img_instructions).getVisibility());
        Host.click(kiosk, R.id.img_instructions);
        assertEquals(View.GONE, kiosk.findViewById(R.id.img_instructions).getVisibility());
    }

    /** Picks the product of a combo choice in the combo dialog. */
    static void pick(View combo, String product) {
        // A combo dialog can hold several selection_items grids, one for each choice, so each grid
        // is searched in turn.
        for (View grid : children(combo, R.id.selection_items)) {
            try {
                View cell = shown((android.widget.AbsListView) grid, R.id.product_name, product);
                int position = ((GridView) grid).getPositionForView(cell);
                ((GridView) grid).performItemClick(cell, position, position);
                Host.idle();
                return;
            } catch (AssertionError notHere) {
                // another choice
            }
        }
        throw new AssertionError("no choice " + product);
    }

    /**
     * Walks the tree depth first and includes the root itself when its id matches, so every view
     * carrying the id is found, not only the first one.
     */
    static java.util.List<View> children(View root, int id) {
        java.util.List<View> out = new java.util.ArrayList<>();
        if (root.getId() == id) {
            out.add(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                out.addAll(children(((android.view.ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    /** Ticks the modifier's box in the modifiers dialog. */
    static void check(View dialog, String modifier) {
        ListView list = dialog.findViewById(R.id.list_view);
        // Only the rows already laid out are searched, with no scrolling, and the text must match
        // the box's label exactly, price included.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView box = list.getChildAt(i).findViewById(R.id.check_box);
            if (modifier.equals(box.getText().toString())) {
                Host.click(box);
                return;
            }
        }
        throw new AssertionError("no modifier " + modifier);
    }

    /** The cart's amount as the screen shows it. */
    static String money(java.math.BigDecimal amount) {
        // Rounds half up to two places and prefixes a dollar sign, so 10.394 gives "$10.39" and
        // 3.5 gives "$3.50", matching the screen's format.
        return "$" + amount.setScale(2, java.math.RoundingMode.HALF_UP);
    }

    /** Percent of the total before tip, as the cart rounds it. */
    static String percentOfTotal(int percent) {
        // For example, 20 % of 51.97 is 1039.40 / 100 = 10.394, which rounds to 10.39 and is shown
        // as "$10.39".
        return money(ShoppingCart.getInstance().getTotalWithoutTip().multiply(java.math.BigDecimal.valueOf(percent))
                .divide(java.math.BigDecimal.valueOf(100), 2, java.math.RoundingMode.HALF_UP));
    }


    @Test
    public void theCustomerChoosesATipAndTheDiningPreferenceAndCancelsTheOrder() throws Exception {
        StandaloneMenuActivity kiosk = startOrder(enterStandalone(Journeys.toMenu(), "KIOSK-7"), R.id.btn_dine_in);
        tapProduct(kiosk, "Draft Lager");
        tapProduct(kiosk, "IPA");
        // Before any edit, the tip is the default 20 % of the total before tip.
        assertEquals(percentOfTotal(20), text(kiosk, R.id.tip));

        // One of the menu's percentages.
        Host.click(kiosk, R.id.btn_edit_tip);
        View tip = view(StartJobsTest.awaitDialog(kiosk, EditTipDialog.class));
        assertEquals(java.util.List.of("15%", "18%", "20%"), java.util.List.of(text(tip, R.id.btn_first_percentage),
                text(tip, R.id.btn_second_percentage), text(tip, R.id.btn_third_percentage)));
        // OK stays disabled until a percentage, a custom amount or no tip has been chosen.
        assertFalse("a choice is needed", tip.findViewById(R.id.btn_ok).isEnabled());
        Host.click(tip.findViewById(R.id.btn_second_percentage));
        Host.click(tip.findViewById(R.id.btn_ok));
        assertEquals("Tip (18%):", text(kiosk, R.id.label_tip));
        assertEquals(percentOfTotal(18), text(kiosk, R.id.tip));
        // The total shown is the cart's total before tip plus its current tip.
        assertEquals(money(ShoppingCart.getInstance().getTotalWithoutTip().add(ShoppingCart.getInstance().getTip())),
                text(kiosk, R.id.total));

        // An amount of one's own: the digits typed are cents.
        Host.click(kiosk, R.id.btn_edit_tip);
        tip = view(StartJobsTest.awaitDialog(kiosk, EditTipDialog.class));
        // Tapping the custom field fills it with 0.00 before anything is typed.
        Host.click(tip.findViewById(R.id.custom_tip));
        assertEquals("0.00", text(tip, R.id.custom_tip));
        // Each text set is what the field holds after one more digit, and the field reads the
        // digits as cents: adding 0 to "0.35" gives "0.350", which is 350 cents and is shown as
        // "3.50".
        Host.type(tip, R.id.custom_tip, "0.003");
        Host.type(tip, R.id.custom_tip, "0.035");
        Host.type(tip, R.id.custom_tip, "0.350");
        assertEquals("3.50", text(tip, R.id.custom_tip));
        Host.click(tip.findViewById(R.id.btn_ok));
        // A custom amount is shown under the plain tip label, with no percentage in it.
        assertEquals(kiosk.getString(R.string.label_tip), text(kiosk, R.id.label_tip));
        assertEquals("$3.50", text(kiosk, R.id.tip));

        // No tip.
        Host.click(kiosk, R.id.btn_edit_tip);
        tip = view(StartJobsTest.awaitDialog(kiosk, EditTipDialog.class));
        Host.click(tip.findViewById(R.id.btn_no_tip));
        Host.click(tip.findViewById(R.id.btn_ok));
        assertEquals("$0.00", text(kiosk, R.id.tip));

        // Tapping the dining preference label reopens the choice, and picking to go updates the
        // label in place.
        Host.click(kiosk, R.id.dining_preference);
        Host.click(view(StartJobsTest.awaitDialog(kiosk, DiningPreferenceDialog.class)).findViewById(R.id.btn_to_go));
        assertEquals("To go", text(kiosk, R.id.dining_preference));

        // Back asks first: No keeps the order, Yes (the cancel button) drops it and returns to the welcome screen.
        kiosk.onBackPressed();
        // Back first asks whether to cancel the order; its Cancel button answers no and leaves
        // both the kiosk and the cart's two lines as they were.
        assertTrue(Host.dialogTexts().contains(kiosk.getString(R.string.dlg_msg_cancel_order)));
        Journeys.tapDialog(R.id.btn_cancel);
        assertFalse(kiosk.isFinishing());
        assertEquals(2, ShoppingCart.getInstance().getShoppingCartItems().size());
        Host.click(kiosk, R.id.btn_cancel_order);
        Journeys.tapDialog(R.id.btn_ok);
        // Confirming the cancel finishes the kiosk menu and empties the cart.
        assertTrue(kiosk.isFinishing());
        assertTrue(ShoppingCart.getInstance().getShoppingCartItems().isEmpty());
    }


    /** A reader plugged in and ready (connected, its key checked), a Star receipt printer and the CUPS kitchen and bar printers set up. */
    static MenuActivity readyRegister() throws Exception {
        // The reader is plugged in before the app reaches the menu, then the test waits until it
        // is both connected and has its key checked.
        plugCardReader();
        MenuActivity menu = Journeys.toMenu();
        assertTrue("card reader ready", Host.waitFor(Journeys.STEP, () -> EmvSwipeReader.isConnected() && EmvSwipeReader.isValidKey()));
        // Adds a network Star printer to the port's list so the printer search in setup finds it.
        StarIOPort.networkPrinters.add(new PortInfo("TCP:127.0.0.50", "00:11:62:00:00:01", "TSP143IIILAN", ""));
        PrinterSetupActivity setup = SettingsJobsTest.printerSetup(menu);
        // The Star printer found by the search becomes the receipt printer.
        SettingsJobsTest.choose(SettingsJobsTest.search(setup), "STAR");
        // The kitchen and bar printers go to the local CUPS server as two named queues, each with
        // its own model option.
        SettingsJobsTest.setUpCups(setup, R.id.btn_setup_kitchen_printer, "127.0.0.1", "kitchen", R.id.option_energy_star_tsp650ii);
        SettingsJobsTest.setUpCups(setup, R.id.btn_setup_bar_printer, "127.0.0.1", "bar", R.id.option_seiko_rp_e10);
        // Closing setup and settling returns the app to the menu screen before the kiosk is
        // entered.
        setup.finish();
        Journeys.settle();
        return menu;
    }

    /** Pay, confirm, the name and e-mail asked: the card dialog. */
    static EMVDialog checkout(StandaloneMenuActivity kiosk, String name, String email) {
        // Proceeding to payment first asks for confirmation; OK then opens the name and e-mail
        // dialog.
        Host.click(kiosk, R.id.btn_proceed_to_payment);
        assertTrue(Host.dialogTexts().contains(kiosk.getString(R.string.dlg_msg_proceed_to_payment)));
        Journeys.tapDialog(R.id.btn_ok);
        View note = view(StartJobsTest.awaitDialog(kiosk, OrderNoteAndEmailDialog.class));
        assertFalse("a name is needed", note.findViewById(R.id.btn_ok).isEnabled());
        Host.type(note, R.id.order_note, name);
        // A partial address disables OK, while an empty e-mail is accepted, as the tests that pass
        // "" show.
        Host.type(note, R.id.email, "ada@");
        assertFalse("a bad e-mail is refused", note.findViewById(R.id.btn_ok).isEnabled());
        Host.type(note, R.id.email, email);
        Host.click(note.findViewById(R.id.btn_ok));
        // The card dialog is left open and waiting for a card to be presented.
        return StartJobsTest.awaitDialog(kiosk, EMVDialog.class);
    }

    /** Waits until the tickets are sent (the progress hides) and the thank-you's countdown runs. */
    static void awaitCountdown(ThankYouDialog thanks) {
        // The progress bar becomes invisible once the tickets have been sent; the thank-you's
        // countdown runs from then on.
        assertTrue(Host.waitFor(Journeys.STEP, () -> thanks.getDialog().findViewById(R.id.progress_bar).getVisibility() == View.INVISIBLE));
    }

    @Test
    public void aTappedCardPaysTheKioskOrderPrintsItAndTheThankYouReturnsToTheWelcomeScreen() throws Exception {
        MenuActivity menu = readyRegister();
        // The CUPS server takes the kitchen and bar tickets; it is stopped in finally so the port
        // is free for the next test.
        CupsPrinter cups = CupsPrinter.start(631);
        try {
            StandaloneMenuActivity kiosk = startOrder(enterStandalone(menu, "KIOSK-7"), R.id.btn_to_go);
            tapProduct(kiosk, "Draft Lager");
            tapCategory(kiosk, "Food");
            tapProduct(kiosk, "Fries");
            // The total and tip are read before checkout so the amounts the server receives can be
            // compared with what the customer saw.
            String total = text(kiosk, R.id.total);
            String tip = text(kiosk, R.id.tip);

            assertNotNull(checkout(kiosk, "Ada", "ada@example.com"));
            BBDeviceController.presentTap("4000056655665556", "LOVELACE/ADA", "3012");
            // The customer's name entered at checkout appears in the thank-you title.
            ThankYouDialog thanks = StartJobsTest.awaitDialog(kiosk, ThankYouDialog.class);
            assertEquals("Thank you, Ada!", text(view(thanks), R.id.title));

            JsonObject received = lastServerOrder();
            // The codes are compared exactly as the server received them, and the amounts get "$"
            // added so they match the screen's text.
            assertEquals("0", received.get("status").getAsString());
            JsonObject order = received.getAsJsonObject("order");
            assertEquals("1", order.get("source").getAsString());
            assertEquals("2", order.get("diningPreference").getAsString());
            assertEquals("Ada", order.get("orderNote").getAsString());
            assertEquals(tip, "$" + order.get("tip").getAsString());
            JsonObject payment = order.getAsJsonArray("payments").get(0).getAsJsonObject();
            assertEquals("4", payment.get("type").getAsString());
            assertEquals(total, "$" + payment.get("amount").getAsString());
            assertEquals("ada@example.com", payment.get("email").getAsString());

            // The receipt (customer and merchant copies) and the kitchen and bar tickets print once;
            // five seconds later the kiosk starts over.
            assertTrue(Host.waitFor(Journeys.STEP, () -> cups.jobs().size() == 2 && StarIOPort.printedJobs.size() == 2));
            awaitCountdown(thanks);
            // The kiosk is still open while the countdown runs; advancing the main looper's clock
            // by five seconds finishes it and empties the cart.
            assertFalse(kiosk.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertTrue(kiosk.isFinishing());
            assertTrue(ShoppingCart.getInstance().getShoppingCartItems().isEmpty());
            // The CUPS count is still 2 after the kiosk finishes, so no ticket is printed twice.
            assertEquals(2, cups.jobs().size());
        } finally {
            cups.stop();
        }
    }

    @Test
    public void aDeclinedCardKeepsTheOrderAndTheCustomerMayCancelTheCardDialog() throws Exception {
        // The reader is readied, but no printers are set up, since a declined card prints nothing.
        plugCardReader();
        MenuActivity menu = Journeys.toMenu();
        assertTrue(Host.waitFor(Journeys.STEP, () -> EmvSwipeReader.isConnected() && EmvSwipeReader.isValidKey()));
        StandaloneMenuActivity kiosk = startOrder(enterStandalone(menu, "KIOSK-7"), R.id.btn_dine_in);
        tapProduct(kiosk, "IPA");

        checkout(kiosk, "Bob", "");
        BBDeviceController.presentTap("4000000000000077", "DOE/JOHN", "3012");
        // Waits for the declined message; its OK closes the card dialog and leaves the cart and
        // the kiosk as they were.
        assertTrue(Host.waitFor(Journeys.STEP, () -> Host.dialogTexts().contains(kiosk.getString(R.string.dlg_msg_card_declined))));
        Journeys.tapDialog(R.id.btn_ok);
        assertNull(Host.dialog(kiosk, EMVDialog.class));
        assertEquals(1, ShoppingCart.getInstance().getShoppingCartItems().size());
        assertFalse(kiosk.isFinishing());

        // Paying again works; the card dialog's cancel needs no code at the kiosk.
        EMVDialog emv = checkout(kiosk, "Bob", "");
        // The card dialog's cancel closes it at once without asking for a code, and the order
        // stays in the cart.
        Host.click(view(emv).findViewById(R.id.btn_cancel));
        assertNull(Host.dialog(kiosk, EMVDialog.class));
        assertEquals(1, ShoppingCart.getInstance().getShoppingCartItems().size());
        // After a cancel, checking out again reaches the card dialog once more.
        assertNotNull("the kiosk takes a new payment", checkout(kiosk, "Bob", ""));
    }

    @Test
    public void anEmptyOrderIsNotPaidAndWithoutTheReaderTheKioskSaysSo() throws Exception {
        StandaloneMenuActivity kiosk = startOrder(enterStandalone(Journeys.toMenu(), "KIOSK-7"), R.id.btn_dine_in);
        // The same dialog remaining the latest one after the tap shows that an empty cart opens no
        // dialog at all.
        android.app.Dialog before = Host.latestDialog();
        Host.click(kiosk, R.id.btn_proceed_to_payment);
        assertTrue("nothing to pay", Host.latestDialog() == before);

        tapProduct(kiosk, "Soda");
        Host.click(kiosk, R.id.btn_proceed_to_payment);
        // No reader is plugged in here, so payment is refused with the not-connected message, and
        // it is shown again on each try.
        assertTrue(Host.dialogTexts().toString(), Host.dialogTexts().contains(kiosk.getString(R.string.dlg_msg_walker_not_connected)));
        Journeys.tapDialog(R.id.btn_ok);
        Host.click(kiosk, R.id.btn_proceed_to_payment);
        assertTrue("asked again", Host.dialogTexts().contains(kiosk.getString(R.string.dlg_msg_walker_not_connected)));
    }

    @Test
    public void withCardPaymentsOffTheKioskSaysSo() throws Exception {
        // Turns off both the chip and swipe credit tenders in the server's data; finally turns
        // them back on because the server is shared by the whole class.
        synchronized (server) {
            JsonObject credit = server.data().getAsJsonObject("tenderTypeSets").getAsJsonObject("venue").getAsJsonObject("credit");
            credit.getAsJsonObject("chip").addProperty("enabled", false);
            credit.getAsJsonObject("swipe").addProperty("enabled", false);
        }
        try {
            StandaloneMenuActivity kiosk = startOrder(enterStandalone(Journeys.toMenu(), "KIOSK-7"), R.id.btn_dine_in);
            tapProduct(kiosk, "Soda");
            Host.click(kiosk, R.id.btn_proceed_to_payment);
            assertTrue(Host.dialogTexts().toString(),
                    Host.dialogTexts().contains(kiosk.getString(R.string.dlg_msg_credit_card_payments_disabled)));
        } finally {
            synchronized (server) {
                JsonObject credit = server.data().getAsJsonObject("tenderTypeSets").getAsJsonObject("venue").getAsJsonObject("credit");
                credit.getAsJsonObject("chip").addProperty("enabled", true);
                credit.getAsJsonObject("swipe").addProperty("enabled", true);
            }
        }
    }


    @Test
    public void theTabletIdIsKeptAndTheDailyCounterRestartsOnANewDay() throws Exception {
        // Seeds a stored tablet id, today's date and a counter of 12 before the app starts.
        String today = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(new Date());
        Host.prefs().edit().putString(PREFS + "TABLET_CUSTOM_ID", "KIOSK-3").putString(PREFS + "USN__DATE", today)
                .putInt(PREFS + "USN_COUNTER", 12).apply();
        MenuActivity menu = Journeys.toMenu();

        // The stored id is offered; cancel stays on the menu screen.
        Journeys.action(menu, R.id.action_start_standalone);
        enterCode(menu, MANAGER_CODE);
        View idDialog = view(StartJobsTest.awaitDialog(menu, CustomTabletIdDialog.class));
        // The stored tablet id fills the id dialog; Cancel starts no activity within the wait
        // given to nextStarted.
        assertEquals("KIOSK-3", text(idDialog, R.id.custom_tablet_id));
        Host.click(idDialog.findViewById(R.id.btn_cancel));
        assertNull(StartJobsTest.nextStarted(500));

        // Later the same day the counter goes on; on another day it starts over.
        WelcomeActivity welcome = enterStandalone(menu, "KIOSK-4");
        assertEquals("KIOSK-4", Host.prefs().getString(PREFS + "TABLET_CUSTOM_ID", null));
        // Entering again on the same day keeps the counter at 12 rather than resetting it, while
        // the new tablet id replaces the stored one.
        assertEquals(12, Host.prefs().getInt(PREFS + "USN_COUNTER", 0));
        // Leaves the kiosk with the manager code so the menu screen is in front again.
        welcome.onBackPressed();
        enterCode(welcome, MANAGER_CODE);
        Journeys.settle();

        // With an earlier date stored, entering resets the date to today and the counter to 1.
        Host.prefs().edit().putString(PREFS + "USN__DATE", "01/31/2024").apply();
        enterStandalone(menu, "KIOSK-4");
        assertEquals(today, Host.prefs().getString(PREFS + "USN__DATE", null));
        assertEquals(1, Host.prefs().getInt(PREFS + "USN_COUNTER", 0));
    }

    @Test
    public void theThankYouOpenWhileTheKioskIsRecreatedEndsTheOrder() throws Exception {
        MenuActivity menu = readyRegister();
        // CUPS is running so the tickets print and the countdown can start.
        CupsPrinter cups = CupsPrinter.start(631);
        try {
            StandaloneMenuActivity kiosk = startOrder(enterStandalone(menu, "KIOSK-7"), R.id.btn_dine_in);
            tapCategory(kiosk, "Food");
            tapProduct(kiosk, "Fries");
            checkout(kiosk, "Ada", "");
            BBDeviceController.presentTap("4000056655665556", "LOVELACE/ADA", "3012");
            awaitCountdown(StartJobsTest.awaitDialog(kiosk, ThankYouDialog.class));
            // Recreating the kiosk while the thank-you counts down finishes the new instance and
            // empties the cart instead of keeping the paid order.
            Activity recreated = ReceiptJobsTest.recreate(kiosk);
            assertTrue(recreated.isFinishing());
            assertTrue(ShoppingCart.getInstance().getShoppingCartItems().isEmpty());
        } finally {
            cups.stop();
        }
    }

    @Test
    public void aKitchenTicketThatCannotBeSentIsRetriedBeforeTheThankYouCloses() throws Exception {
        // No CUPS server is started here, so the kitchen ticket cannot be sent, while the two Star
        // receipt copies still print.
        MenuActivity menu = readyRegister();
        StandaloneMenuActivity kiosk = startOrder(enterStandalone(menu, "KIOSK-7"), R.id.btn_dine_in);
        tapCategory(kiosk, "Food");
        tapProduct(kiosk, "Fries");
        checkout(kiosk, "Ada", "");
        BBDeviceController.presentTap("4000056655665556", "LOVELACE/ADA", "3012");
        ThankYouDialog thanks = StartJobsTest.awaitDialog(kiosk, ThankYouDialog.class);
        assertTrue(Host.waitFor(Journeys.STEP, () -> StarIOPort.printedJobs.size() == 2));

        // The CUPS server is down: the first failure offers only a retry, and the thank-you stays.
        String first = kiosk.getString(R.string.dlg_msg_first_error_sending_order_to_kitchen);
        assertTrue(Host.waitFor(Journeys.STEP, () -> Host.dialogTexts().contains(first)));
        // The first error shows only OK, with no cancel, and even five idle seconds do not close
        // the thank-you.
        assertFalse(Host.latestDialog().findViewById(R.id.btn_cancel).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(kiosk.isFinishing());

        CupsPrinter cups = CupsPrinter.start(631);
        try {
            // With CUPS now running, OK retries the send, and exactly one job reaches the kitchen
            // queue.
            Journeys.tapDialog(R.id.btn_ok);
            assertTrue(Host.waitFor(Journeys.STEP, () -> cups.jobs().size() == 1));
            assertEquals("kitchen", cups.jobs().get(0).printer);
            awaitCountdown(thanks);
            // Once the retried ticket is sent, the countdown runs and five seconds later the kiosk
            // finishes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertTrue(kiosk.isFinishing());
        } finally {
            cups.stop();
        }
    }
}
