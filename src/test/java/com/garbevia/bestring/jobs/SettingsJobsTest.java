/*
 * Drives the register's settings screen and printer setup screen through Robolectric against one
 * local server that lives for the whole class. It checks both what the screens show and what they
 * store in the shared preferences under the PREFS prefix. Each test starts as a new app process
 * and empties the static network-printer lists that the printer search reads, so a test sees only
 * the printers it adds. The helpers in the region open screens from the menu, fill dialogs and
 * read list rows as one-line text. StandaloneJobsTest also calls the printer helpers to set up a
 * register. Persistence checks launch a fresh screen, so it can show only what was stored.
 */
package com.garbevia.bestring.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.garbevia.bestring.Host;
import com.garbevia.bestring.Journeys;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.CashlessTagLookupActivity;
import com.garbevia.bestring.activities.MenuActivity;
import com.garbevia.bestring.activities.PastOrdersActivity;
import com.garbevia.bestring.activities.PrinterSetupActivity;
import com.garbevia.bestring.activities.SettingsActivity;
import com.garbevia.bestring.activities.ShoppingCartActivity;
import com.garbevia.bestring.dialogs.AdminCodeEntryDialog;
import com.garbevia.bestring.dialogs.PrinterSelectionDialog;
import com.garbevia.bestring.dialogs.SetupCUPSPrinterDialog;
import com.seikoinstruments.sdk.thermalprinter.PrinterInfo;
import com.seikoinstruments.sdk.thermalprinter.PrinterManager;
import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Section L of the jobs: the settings screen, its advanced (admin code) overrides and the printer
 * setup, from the menu screen against the local server and the Star and Seiko printer stand-ins.
 * "Kept after a restart" is a new screen of the same app reading what was stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SettingsJobsTest {

    /**
     * Prefix of every preference key the assertions read; a key such as PRINTER_MODEL is looked up
     * as PREFS + "PRINTER_MODEL".
     */
    static final String PREFS = "com.garbevia.bestring.pref.";
    /** The seed's menu admin code and cashless admin code. */
    static final String ADMIN_CODE = "12345";
    static final String CASHLESS_CODE = "43210";

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, so every test sees the same server data; the tests here only
        // read it.
        Host.freshServer();
    }

    @AfterClass
    public static void stopServer() {
        Host.stopServer();
    }

    @Before
    public void newProcess() {
        // Both printer lists are static, so without clearing them the printers one test adds would
        // still answer the next test's search.
        StartJobsTest.newProcess();
        StarIOPort.networkPrinters.clear();
        PrinterManager.networkPrinters.clear();
    }

    // region Steps of the manager

    static String text(Activity screen, int id) {
        // Casts without a check: the id must name a TextView on the screen, or the test ends with
        // a ClassCastException or NullPointerException.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static View view(DialogFragment dialog) {
        // The fragment's dialog must already exist; its decor view is the root the helpers search
        // by id.
        return dialog.getDialog().getWindow().getDecorView();
    }

    static boolean shown(Activity screen, int id) {
        // Lets pending work settle through Host.idle before reading; isShown is false when the
        // view or any ancestor is not visible, so a hidden row also hides its children.
        Host.idle();
        return screen.findViewById(id).isShown();
    }

    static SettingsActivity settings(MenuActivity menu) throws Exception {
        // The screen is reached only through the menu's action, as a user would; the activity
        // returned is the one that action started.
        Journeys.action(menu, R.id.action_settings);
        return Journeys.followTo(SettingsActivity.class);
    }

    static PrinterSetupActivity printerSetup(MenuActivity menu) throws Exception {
        Journeys.action(menu, R.id.action_printer_setup);
        return Journeys.followTo(PrinterSetupActivity.class);
    }

    /** The printer setup screen opened anew (as after a restart of the app), reading what was stored. */
    static PrinterSetupActivity reopenPrinterSetup() {
        // A new instance that does not go through the menu, so the rows it lists come only from
        // stored preferences and not from the screen already open.
        return Host.launch(PrinterSetupActivity.class, new Intent(Host.app(), PrinterSetupActivity.class));
    }

    /** Types the code into the code dialog shown and taps OK. */
    static void enterCode(Activity screen, String code) {
        // Waits for the AdminCodeEntryDialog that the previous tap opens, so the code goes into
        // the right field before OK judges it.
        View dialog = view(StartJobsTest.awaitDialog(screen, AdminCodeEntryDialog.class));
        Host.type(dialog, R.id.admin_code_entry, code);
        Host.click(dialog.findViewById(R.id.btn_ok));
    }

    /** The rows of the configured printers: type, then details. */
    static List<String> printers(PrinterSetupActivity setup) {
        // The adapter lays out its rows first; only rows laid out as children are read, which
        // covers every row only while the list fits on the screen.
        Host.idle();
        ListView list = setup.findViewById(R.id.printers_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row becomes "Type: details" with line breaks turned into '|', e.g. "Receipt:
            // Brand: Star|Model: STAR|...", so a whole row compares as one string.
            rows.add(((TextView) row.findViewById(R.id.type)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.details)).getText().toString().replace('\n', '|'));
        }
        return rows;
    }

    /** Searches, waits for the list of printers found and returns it (as shown). */
    static ListView search(PrinterSetupActivity setup) {
        Host.click(setup, R.id.btn_search_printers);
        // The selection dialog appears only once the search has found a printer; when none answers
        // it never appears and this wait fails after Journeys.STEP.
        assertTrue(Host.waitFor(Journeys.STEP, () -> Host.dialog(setup, PrinterSelectionDialog.class) != null));
        // The selection dialog is an AlertDialog whose built-in ListView holds one line per
        // printer found.
        return ((AlertDialog) Host.dialog(setup, PrinterSelectionDialog.class).getDialog()).getListView();
    }

    static void choose(ListView found, String printer) {
        for (int i = 0; i < found.getChildCount(); i++) {
            // Matched by prefix because each line starts with the model and goes on with its
            // details, e.g. "STAR" matches the Star line.
            if (((TextView) found.getChildAt(i)).getText().toString().startsWith(printer)) {
                // The position doubles as the id; performItemClick runs the dialog's click
                // listener as a tap would, and the assertions after each call check what it
                // stored.
                found.performItemClick(found.getChildAt(i), i, i);
                Host.idle();
                return;
            }
        }
        // No line starts with the name, so the test fails here rather than choosing nothing.
        throw new AssertionError("no printer " + printer);
    }

    static List<String> texts(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Uses the same newline-to-'|' joining as printers, so each found printer reads as one
            // line.
            out.add(((TextView) list.getChildAt(i)).getText().toString().replace('\n', '|'));
        }
        return out;
    }

    /** Fills the CUPS printer dialog the button opens: server IP, printer name, model option; OK. */
    static void setUpCups(PrinterSetupActivity setup, int button, String ip, String name, int model) {
        // The same dialog class serves kitchen and bar; the instance is found by the tag of the
        // button's role.
        Host.click(setup, button);
        View dialog = view(cupsDialog(setup, button));
        Host.type(dialog, R.id.ip_address, ip);
        Host.type(dialog, R.id.printer_name, name);
        // model is the id of a radio option in the dialog; the option chosen later shows up as a
        // stored model number.
        Host.click(dialog.findViewById(model));
        Host.click(dialog.findViewById(R.id.btn_ok));
    }

    /** The CUPS printer dialog the kitchen or bar button shows (tagged after its role). */
    static SetupCUPSPrinterDialog cupsDialog(PrinterSetupActivity setup, int button) {
        Host.idle();
        // Any button id other than the kitchen one is taken as the bar button.
        return (SetupCUPSPrinterDialog) setup.getFragmentManager().findFragmentByTag(
                button == R.id.btn_setup_kitchen_printer ? "setup_kitchen_printer" : "setup_bar_printer");
    }

    // endregion


    @Test
    public void theSettingsScreenShowsTheVenuesTendersAndOpensItsRows() throws Exception {
        // With no arguments toMenu signs in to the default venue; for it the rounding, discount,
        // surcharge, wristband count, lookup and card-reader rows all stay hidden.
        MenuActivity menu = Journeys.toMenu();
        SettingsActivity settings = settings(menu);
        assertEquals("Settings", text(settings, R.id.toolbar_title));
        assertEquals("AUTO", text(settings, R.id.order_sending_type));
        assertFalse(shown(settings, R.id.coin_rounding_row));
        assertFalse(shown(settings, R.id.cash_discount_row));
        assertFalse(shown(settings, R.id.credit_card_surcharge_row));
        assertEquals("No", text(settings, R.id.cashless_ol_enabled));
        assertEquals("No", text(settings, R.id.cashless_plf_enabled));
        assertEquals("No", text(settings, R.id.cashless_cl_sponsor_enabled));
        assertEquals("No", text(settings, R.id.cashless_cl_item_tokens_enabled));
        assertFalse(shown(settings, R.id.cashless_tag_count_row));
        assertFalse(shown(settings, R.id.cashless_lookup_row));
        assertEquals("Yes", text(settings, R.id.coupon_enabled));
        assertEquals("$5 off - 5.00", text(settings, R.id.coupons));
        assertFalse(shown(settings, R.id.emv_setup_row));

        // The printer and past-orders rows only start their screens; after each tap the class of
        // the next started intent is checked.
        Host.click(settings, R.id.btn_printer_settings);
        assertEquals(PrinterSetupActivity.class.getName(), StartJobsTest.nextStarted(Journeys.STEP).getComponent().getClassName());
        Host.click(settings, R.id.btn_past_orders);
        assertEquals(PastOrdersActivity.class.getName(), StartJobsTest.nextStarted(Journeys.STEP).getComponent().getClassName());
    }

    @Test
    public void theFestivalShowsItsRoundingFeesCashlessTendersAndTheWristbandCount() throws Exception {
        // Signs in to a second venue with its own user and code; the last two arguments are left
        // null.
        MenuActivity menu = Journeys.toMenu("Summer Festival", "carol", "3333", null, null);
        SettingsActivity settings = settings(menu);
        assertEquals("REAL_TIME", text(settings, R.id.order_sending_type));
        assertEquals("DIME", text(settings, R.id.coin_rounding));
        assertEquals("ROUND_UP", text(settings, R.id.coin_rounding_mode));
        assertEquals("3.50%", text(settings, R.id.cash_discount));
        assertEquals("3.00%", text(settings, R.id.credit_card_surcharge));
        assertEquals("Card fee (credit card):", text(settings, R.id.label_credit_card_surcharge));
        assertEquals("Yes", text(settings, R.id.cashless_ol_enabled));
        // The online cashless tender is on, but its surcharge row stays hidden.
        assertFalse(shown(settings, R.id.cashless_ol_surcharge_row));
        assertEquals("Yes", text(settings, R.id.cashless_plf_enabled));
        assertEquals("Sponsor Brewery", text(settings, R.id.sponsors));
        assertEquals("Free Festival Beer", text(settings, R.id.item_tokens));
        assertEquals("No", text(settings, R.id.coupon_enabled));
        assertEquals("No", text(settings, R.id.reverse_uid));
        assertTrue(shown(settings, R.id.cashless_tag_count_row));

        // The wristband list downloaded while the screen shows updates the count.
        StartJobsTest.runService(com.garbevia.bestring.services.CashlessTagListService.class);
        // The count row is already shown, but its value appears only after the service stores the
        // list, so the check polls shown() until then.
        assertTrue(Host.waitFor(Journeys.STEP, () -> shown(settings, R.id.cashless_tag_count)));
        assertEquals("3", text(settings, R.id.cashless_tag_count));

        // The lookup row asks for the cashless code.
        Host.click(settings, R.id.btn_cashless_lookup);
        // The lookup takes the cashless code, not the menu admin code.
        enterCode(settings, CASHLESS_CODE);
        assertEquals(CashlessTagLookupActivity.class.getName(), StartJobsTest.nextStarted(Journeys.STEP).getComponent().getClassName());
    }


    @Test
    public void theAdminCodeUnlocksTheCardReaderAndSendingOverridesTheRegisterFollows() throws Exception {
        MenuActivity menu = Journeys.toMenu();
        SettingsActivity settings = settings(menu);
        Host.click(settings, R.id.advanced_settings_row);
        // A wrong code leaves the dialog open for another try instead of closing it.
        enterCode(settings, "54321");
        assertTrue("the code is asked again", Host.dialog(settings, AdminCodeEntryDialog.class).getDialog().isShowing());
        Host.click(view(Host.dialog(settings, AdminCodeEntryDialog.class)).findViewById(R.id.btn_cancel));
        // Cancelling after the wrong code unlocks nothing, so the card-reader row stays hidden.
        assertFalse(shown(settings, R.id.emv_setup_row));

        Host.click(settings, R.id.advanced_settings_row);
        enterCode(settings, ADMIN_CODE);
        // Once unlocked, the row that asked for the code hides and the override rows appear in its
        // place.
        assertFalse(shown(settings, R.id.advanced_settings_row));
        assertTrue(shown(settings, R.id.emv_setup_row));
        assertTrue(shown(settings, R.id.order_sending_type_row));
        Spinner emv = settings.findViewById(R.id.emv_setup_spinner);
        Spinner sending = settings.findViewById(R.id.order_sending_type_spinner);
        assertEquals("Server setting", emv.getSelectedItem().toString());
        // Spinner positions are stored as they are: position 2 is saved as EMV_SETUP 2 and
        // position 3 as ORDER_SENDING_SETUP 3. A reopened screen shows them as Disabled and Batch.
        emv.setSelection(2);
        sending.setSelection(3);
        // Spinner reports a new selection on a later pass of the looper, so the preferences are
        // written only after this idle.
        Host.idle();
        assertEquals(2, Host.prefs().getInt(PREFS + "EMV_SETUP", -1));
        assertEquals(3, Host.prefs().getInt(PREFS + "ORDER_SENDING_SETUP", -1));

        // Back on the menu screen: batch sending, and the cart offers no chip payment.
        settings.finish();
        Journeys.settle();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The menu is paused and resumed by hand so that its resume path runs again with the
        // stored overrides; the checks on the title and the cart depend on it.
        instrumentation.callActivityOnPause(menu);
        instrumentation.callActivityOnResume(menu);
        Host.idle();
        // The sending action's title now names batch mode, following the override and not the
        // venue's AUTO.
        assertEquals(menu.getString(R.string.action_batch), StartJobsTest.item(menu, R.id.action_order_sending_type).getTitle().toString());
        StandaloneJobsTest.tapMenuProduct(menu, "Soda");
        Host.click(menu, R.id.btn_pay_here);
        ShoppingCartActivity cart = Journeys.followTo(ShoppingCartActivity.class);
        // With the card-reader override on Disabled, the cart hides the credit button.
        assertFalse(shown(cart, R.id.btn_credit));

        // The settings screen opened again shows the overrides.
        settings = Host.launch(SettingsActivity.class, new Intent(Host.app(), SettingsActivity.class));
        // The fresh screen maps the stored numbers back to BATCH and puts both spinners on their
        // stored entries.
        assertEquals("BATCH", text(settings, R.id.order_sending_type));
        assertEquals("Disabled", ((Spinner) settings.findViewById(R.id.emv_setup_spinner)).getSelectedItem().toString());
        assertEquals("Batch", ((Spinner) settings.findViewById(R.id.order_sending_type_spinner)).getSelectedItem().toString());
    }


    @Test
    public void theSearchFindsStarAndSeikoPrintersAndTheOneChosenIsKept() throws Exception {
        // The search reads these static lists; each test adds the printers it wants to answer.
        StarIOPort.networkPrinters.add(new PortInfo("TCP:127.0.0.50", "00:11:62:00:00:01", "TSP143IIILAN", ""));
        PrinterManager.networkPrinters.add(new PrinterInfo("RP-D10", "00:11:62:00:00:02", "127.0.0.60"));
        PrinterSetupActivity setup = printerSetup(Journeys.toMenu());
        assertEquals("Printer setup", text(setup, R.id.toolbar_title));
        assertEquals("Main Bar", text(setup, R.id.toolbar_subtitle));
        // In a fresh process no printer is configured yet.
        assertTrue(printers(setup).isEmpty());

        ListView found = search(setup);
        // Sorted so the check does not depend on which search's line comes first; SIID sorts
        // before STAR.
        assertEquals(List.of("SIID|RP-D10|127.0.0.60|00:11:62:00:00:02", "STAR|TSP143IIILAN|TCP:127.0.0.50|00:11:62:00:00:01"),
                sorted(texts(found)));
        choose(found, "STAR");
        // Choosing the Star printer stores model 1 with its port, MAC address and model name; the
        // Seiko choice below stores model 2 with an IP address instead.
        assertEquals(1, Host.prefs().getInt(PREFS + "PRINTER_MODEL", 0));
        assertEquals("TCP:127.0.0.50", Host.prefs().getString(PREFS + "PRINTER_PORT_MODEL", null));
        assertEquals("00:11:62:00:00:01", Host.prefs().getString(PREFS + "PRINTER_MAC_ADDRESS", null));
        assertEquals("TSP143IIILAN", Host.prefs().getString(PREFS + "PRINTER_MODEL_NAME", null));
        assertEquals(List.of("Receipt: Brand: Star|Model: STAR|IP address: TCP:127.0.0.50|MAC address: 00:11:62:00:00:01|Via print server: No"),
                printers(setup));

        // Another choice replaces it: the Seiko one, kept under its IP address.
        choose(search(setup), "SIID");
        assertEquals(2, Host.prefs().getInt(PREFS + "PRINTER_MODEL", 0));
        assertEquals("127.0.0.60", Host.prefs().getString(PREFS + "PRINTER_IP_ADDRESS", null));
        // The Seiko choice removes the Star port key, so what is stored describes only the new
        // printer.
        assertFalse(Host.prefs().contains(PREFS + "PRINTER_PORT_MODEL"));
        // Still one receipt row: a second choice replaces the first rather than adding to it.
        assertEquals(1, printers(setup).size());

        // The reopened screen reads the Seiko printer back from preferences alone.
        assertEquals(List.of("Receipt: Brand: Seiko|Model: SIID|IP address: 127.0.0.60|MAC address: 00:11:62:00:00:02|Via print server: No"),
                printers(reopenPrinterSetup()));
    }

    @Test
    public void whenNoPrinterAnswersTheSearchSaysSo() throws Exception {
        // Neither list has a printer, so the search ends in an alert with the search message and
        // no selection dialog is created.
        PrinterSetupActivity setup = printerSetup(Journeys.toMenu());
        Host.click(setup, R.id.btn_search_printers);
        assertTrue(Journeys.awaitAlert().contains(setup.getString(R.string.dialog_search_printers_message)));
        assertNull(Host.dialog(setup, PrinterSelectionDialog.class));
    }


    @Test
    public void kitchenAndBarPrintersOnTheCupsServerAreKept() throws Exception {
        PrinterSetupActivity setup = printerSetup(Journeys.toMenu());
        Host.click(setup, R.id.btn_setup_kitchen_printer);
        View kitchen = view(cupsDialog(setup, R.id.btn_setup_kitchen_printer));
        // The first text of the dialog is its role title.
        assertEquals("Kitchen", StartJobsTest.texts(cupsDialog(setup, R.id.btn_setup_kitchen_printer)).get(0));
        Host.type(kitchen, R.id.ip_address, "127.0.0.10");
        // OK stays disabled while the name is empty, even after an IP is typed.
        assertFalse("a printer name is needed", kitchen.findViewById(R.id.btn_ok).isEnabled());
        Host.type(kitchen, R.id.printer_name, "kitchen");
        Host.click(kitchen.findViewById(R.id.option_energy_star_tsp650ii));
        Host.click(kitchen.findViewById(R.id.btn_ok));
        // The bar printer on the same print server is stored as a separate entry with its own
        // keys.
        setUpCups(setup, R.id.btn_setup_bar_printer, "127.0.0.10", "bar", R.id.option_seiko_rp_d10);

        assertEquals("127.0.0.10", Host.prefs().getString(PREFS + "KITCHEN_PRINTER_IP_ADDRESS", null));
        assertEquals("kitchen", Host.prefs().getString(PREFS + "KITCHEN_PRINTER_NAME", null));
        // Model options are stored as numbers: the TSP650II option as 1, RP-D10 as 2, and RP-E10,
        // chosen below, as 3.
        assertEquals(1, Host.prefs().getInt(PREFS + "KITCHEN_PRINTER_MODEL", 0));
        assertEquals("bar", Host.prefs().getString(PREFS + "BAR_PRINTER_NAME", null));
        assertEquals(2, Host.prefs().getInt(PREFS + "BAR_PRINTER_MODEL", 0));

        // The kitchen printer shows its settings again; the changed one replaces it.
        Host.click(setup, R.id.btn_setup_kitchen_printer);
        kitchen = view(cupsDialog(setup, R.id.btn_setup_kitchen_printer));
        // The dialog reopens filled from what was stored: the name and the checked model option.
        assertEquals("kitchen", ((TextView) kitchen.findViewById(R.id.printer_name)).getText().toString());
        assertTrue(((android.widget.RadioButton) kitchen.findViewById(R.id.option_energy_star_tsp650ii)).isChecked());
        Host.type(kitchen, R.id.ip_address, "127.0.0.11");
        Host.click(kitchen.findViewById(R.id.option_seiko_rp_e10));
        Host.click(kitchen.findViewById(R.id.btn_ok));
        // The new option rewrites the kitchen model from 1 to 3, and the new IP replaces the
        // stored one.
        assertEquals(3, Host.prefs().getInt(PREFS + "KITCHEN_PRINTER_MODEL", 0));

        List<String> expected = List.of(
                "Bar: Name: bar|Brand: Seiko|Model: SIID|Print server IP: 127.0.0.10|Via print server: Yes",
                "Kitchen: Name: kitchen|Brand: Seiko|Model: SIIE|Print server IP: 127.0.0.11|Via print server: Yes");
        // Sorted because only the rows' content is checked, not their order; Bar sorts before
        // Kitchen.
        assertEquals(expected, sorted(printers(setup)));
        assertEquals(expected, sorted(printers(reopenPrinterSetup())));
    }

    static List<String> sorted(List<String> rows) {
        // Sorts a copy, so the caller's list, which may be immutable like one from List.of, is
        // left as it is.
        List<String> out = new ArrayList<>(rows);
        java.util.Collections.sort(out);
        return out;
    }


    @Test
    public void aRemovedPrinterIsForgottenAfterTheConfirmation() throws Exception {
        StarIOPort.networkPrinters.add(new PortInfo("TCP:127.0.0.50", "00:11:62:00:00:01", "TSP143IIILAN", ""));
        PrinterSetupActivity setup = printerSetup(Journeys.toMenu());
        choose(search(setup), "STAR");
        setUpCups(setup, R.id.btn_setup_kitchen_printer, "127.0.0.10", "kitchen", R.id.option_energy_star_tsp650ii);
        // One receipt printer and one kitchen printer make two rows.
        assertEquals(2, printers(setup).size());

        ListView list = setup.findViewById(R.id.printers_list);
        // Row 1 is the kitchen printer; the checks after the deletion confirm it, since the
        // receipt row is what remains.
        Host.click(list.getChildAt(1).findViewById(R.id.btn_delete));
        assertTrue(Host.dialogTexts().contains(setup.getString(R.string.dlg_msg_delete_printer)));
        // Cancelling the confirmation keeps both the row and the stored keys.
        Journeys.tapDialog(R.id.btn_cancel);
        assertEquals(2, printers(setup).size());
        assertTrue(Host.prefs().contains(PREFS + "KITCHEN_PRINTER_NAME"));

        Host.click(list.getChildAt(1).findViewById(R.id.btn_delete));
        Journeys.tapDialog(R.id.btn_ok);
        assertEquals(1, printers(setup).size());
        assertTrue(printers(setup).get(0).startsWith("Receipt:"));
        // Deleting removes all three kitchen keys, not only the row.
        for (String key : new String[]{"KITCHEN_PRINTER_IP_ADDRESS", "KITCHEN_PRINTER_NAME", "KITCHEN_PRINTER_MODEL"}) {
            assertFalse(key, Host.prefs().contains(PREFS + key));
        }

        // The remaining receipt row is now at index 0 of the same list view.
        Host.click(list.getChildAt(0).findViewById(R.id.btn_delete));
        Journeys.tapDialog(R.id.btn_ok);
        assertTrue(printers(setup).isEmpty());
        // With both printers gone nothing is stored, and a reopened screen lists no printer.
        assertFalse(Host.prefs().contains(PREFS + "PRINTER_MODEL"));
        assertTrue(printers(reopenPrinterSetup()).isEmpty());
    }
}
