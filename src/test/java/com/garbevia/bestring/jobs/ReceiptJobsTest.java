/*
 * Drives the point-of-sale app through Robolectric the way a person would, by tapping screens and
 * dialogs. It then checks the amounts on screen, what the local server stores, and what the Star,
 * Seiko and CUPS printer libraries record. Before each test, freshState replaces the server data
 * and empties the printer libraries' static job lists, so no prints, drawer counts or printer
 * errors carry over between tests. Tests are built from the helper steps at the bottom: choose a
 * printer on the setup screen, tap products into a cart or tab, pay through the card or cash
 * dialog, then let paymentComplete wait for the summary dialog. Server data is read and written
 * only while holding the server's monitor.
 */
package com.garbevia.bestring.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garbevia.bestring.Host;
import com.garbevia.bestring.Journeys;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.BaseActivity;
import com.garbevia.bestring.activities.CloudTabActivity;
import com.garbevia.bestring.activities.MenuActivity;
import com.garbevia.bestring.activities.PastOrdersActivity;
import com.garbevia.bestring.activities.PrinterSetupActivity;
import com.garbevia.bestring.activities.ShoppingCartActivity;
import com.garbevia.bestring.activities.TabsHomeActivity;
import com.garbevia.bestring.daos.TabDao;
import com.garbevia.bestring.enums.DiscountType;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.TabStatus;
import com.garbevia.bestring.models.DisplayTab;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.ReceiptOptions;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.Tab;
import com.garbevia.bestring.models.TabProduct;
import com.garbevia.bestring.printutils.ReceiptCopyType;
import com.garbevia.bestring.services.HeartbeatService;
import com.garbevia.bestring.dialogs.AdminCodeEntryDialog;
import com.garbevia.bestring.dialogs.CashCalculatorInputDialog;
import com.garbevia.bestring.dialogs.CreditCardEntryDialog;
import com.garbevia.bestring.dialogs.GratuityDialog;
import com.garbevia.bestring.dialogs.PaymentCompleteDialog;
import com.garbevia.bestring.dialogs.PrinterSelectionDialog;
import com.garbevia.bestring.dialogs.ReceiptOptionsDialog;
import com.garbevia.bestring.dialogs.ServiceFeeDialog;
import com.garbevia.bestring.dialogs.TipDialog;
import com.garbevia.bestring.models.Category;
import com.garbevia.bestring.models.DisplayProduct;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seikoinstruments.sdk.thermalprinter.PrinterInfo;
import com.seikoinstruments.sdk.thermalprinter.PrinterManager;
import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarPrinterStatus;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import localserver.CupsPrinter;
import localserver.LocalServer;

/**
 * Tip, gratuity, fixed tip, service fee, tab discount, receipts, cash drawer, kitchen and bar
 * tickets, tab prints, reprint and e-mail as a person runs them: the
 * seed's Bar Menu (Draft Lager 6.00, IPA 7.00, Soda 3.00, 8.25% tax; cloud tabs), printers set up
 * on the printer setup screen (the Star and Seiko stand-ins, the CUPS stand-in on 127.0.0.1:631),
 * payments against the local server. The receipts are drawn for real (native graphics); copies of
 * the printed images are left in java.io.tmpdir/receipt-jobs (PBM).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiptJobsTest {

    /** The menu's codes, five digits as AdminCodeEntryDialog takes them. */
    static final String ADMIN_CODE = "12345";
    /**
     * Stored as every menu's voidAdminCode in freshState. The fixed-tip test needs this code to
     * take the tip off, while the tab discount dialog takes ADMIN_CODE.
     */
    static final String MANAGER_CODE = "99999";
    /**
     * The card number typed for every card payment in these tests; each test expects the payment
     * to go through with it.
     */
    static final String APPROVED_CARD = "4539578763621486";

    /**
     * Replaced before each test. The app's orders, payments and tab changes land in this server's
     * JSON, so every read or write here holds its lock.
     */
    LocalServer server;

    /**
     * The printer libraries keep their lists, counters, error and status in static fields, which
     * outlive a single test. Resetting them here keeps one test's jobs and flags out of the next.
     */
    @Before
    public void freshState() throws Exception {
        server = Host.freshServer();
        // Locks the server because the app's requests work on the same JSON.
        synchronized (server) {
            for (JsonElement menu : server.data().getAsJsonArray("menus")) {
                menu.getAsJsonObject().addProperty("adminCode", ADMIN_CODE);
                menu.getAsJsonObject().addProperty("voidAdminCode", MANAGER_CODE);
            }
        }
        // Clearing the found printers matters for choosePrinter, which picks the first row of the
        // search result.
        StarIOPort.networkPrinters.clear();
        StarIOPort.printedJobs.clear();
        StarIOPort.printedImages.clear();
        StarIOPort.drawerOpenings = 0;
        StarIOPort.portError = null;
        // A new status object clears flags such as receiptPaperEmpty, which the out-of-paper test
        // sets.
        StarIOPort.status = new StarPrinterStatus();
        PrinterManager.networkPrinters.clear();
        PrinterManager.printedJobs.clear();
        PrinterManager.printedImages.clear();
        PrinterManager.drawerOpenings = 0;
        PrinterManager.connectError = null;
    }

    /**
     * Stops the server once, after the last test of the class; between tests freshState only swaps
     * the data.
     */
    @AfterClass
    public static void stop() {
        Host.stopServer();
    }

    // The tip chosen at payment goes into the charge, and the receipt choice prints it.
    @Test
    public void tipChosenAtCardPaymentIsChargedAndPrinted() throws Exception {
        MenuActivity menu = Journeys.toMenu();
        starPrinter(menu);
        // Draft Lager 6.00 plus IPA 7.00 is 13.00. Tax at 8.25% adds 1.0725, rounded to 1.07, so
        // the tip dialog opens on 14.08.
        ShoppingCartActivity cart = cart(menu, "Draft Lager", "IPA");
        manualCard(cart, APPROVED_CARD);

        View tip = view(Host.dialog(cart, TipDialog.class));
        assertEquals("$14.08", text(tip, R.id.grand_total));
        // 2.53 agrees with 18% of the taxed 14.08 (2.5344 rounded), so the percentage is taken
        // after tax. Choosing it gives 14.08 + 2.53 = 16.61.
        assertEquals("$2.53", text(tip, R.id.second_percentage_amount));
        Host.click(tip.findViewById(R.id.btn_second_percentage));
        assertEquals("$16.61", text(tip, R.id.grand_total));
        // Print is the receipt choice; it leads to the two printed images waited for below.
        Host.click(tip.findViewById(R.id.option_print));
        Host.click(tip.findViewById(R.id.btn_ok));

        View done = paymentComplete(cart);
        assertEquals("$2.53", text(done, R.id.tip));
        assertEquals("$16.61", text(done, R.id.grand_total));
        JsonObject order = lastOrder();
        // compareTo ignores scale, so a stored 2.530 still matches; BigDecimal.equals would also
        // compare scale.
        assertEquals(0, new BigDecimal("2.53").compareTo(order.get("tip").getAsBigDecimal()));
        JsonObject payment = order.getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals(0, new BigDecimal("16.61").compareTo(payment.get("amount").getAsBigDecimal()));
        // Printing finishes after the summary appears, so the test polls for up to ten seconds
        // until both copies' images are recorded.
        assertTrue(Host.waitFor(10000, () -> StarIOPort.printedImages.size() == 2));
        keep("tip-receipt", StarIOPort.printedImages);
        // Blank stretches feed as many rows as they take on the receipt, however long.
        Order processed = Host.dialog(cart, PaymentCompleteDialog.class).getArguments().getParcelable("processed_order");
        // Builds the customer copy again through the static receipt builder, with the menu's
        // receipt options, to learn the height the printed image must have.
        Bitmap receipt = ReflectionHelpers.callStaticMethod(Class.forName("com.garbevia.bestring.printutils.ReceiptBitmapUtils"), "buildBitmapReceipt",
                ClassParameter.from(Context.class, cart),
                ClassParameter.from(ReceiptOptions.class, ShoppingCart.getInstance().getMenu().getReceiptOptions()),
                ClassParameter.from(Order.class, processed), ClassParameter.from(ReceiptCopyType.class, ReceiptCopyType.CUSTOMER_COPY));
        // A PBM header's second line holds width and height, so split index 1 is the height.
        // ISO-8859-1 maps every byte to one character, so the binary raster after the header
        // cannot fail to decode.
        assertEquals(receipt.getHeight() + "", Files.readAllLines(StarIOPort.printedImages.get(0).toPath(),
                java.nio.charset.StandardCharsets.ISO_8859_1).get(1).split(" ")[1]);
        // Each copy is cut off after it.
        byte[] job = StarIOPort.printedJobs.get(0);
        // Only the first job is checked, by its last three bytes.
        assertEquals("[27, 100, 2]", Arrays.toString(Arrays.copyOfRange(job, job.length - 3, job.length)));
    }

    // Clearing the tip at payment also takes a gratuity entered on the cart off the total.
    @Test
    public void tipClearedAtCardPaymentLeavesTheTotalWithoutTip() throws Exception {
        ShoppingCartActivity cart = cart(Journeys.toMenu(), "Draft Lager", "IPA");
        Host.click(cart, R.id.btn_gratuity);
        View gratuity = view(Host.dialog(cart, GratuityDialog.class));
        Host.click(gratuity.findViewById(R.id.btn_second_amount));
        Host.click(gratuity.findViewById(R.id.btn_ok));
        manualCard(cart, APPROVED_CARD);

        View tip = view(Host.dialog(cart, TipDialog.class));
        // 16.08 is 14.08 plus the gratuity's second amount of 2.00, so the gratuity set on the
        // cart arrives in the tip dialog as its tip.
        assertEquals("$16.08", text(tip, R.id.grand_total));
        // Clearing drops the tip dialog back to the 14.08 taxed total.
        Host.click(tip.findViewById(R.id.btn_clear));
        assertEquals("$14.08", text(tip, R.id.grand_total));
    }

    // The gratuity entered on the cart screen is added to the cart's tip and total.
    @Test
    public void gratuityIsAddedToTheCart() throws Exception {
        MenuActivity menu = Journeys.toMenu();
        ShoppingCartActivity cart = cart(menu, "Draft Lager", "IPA");
        Host.click(cart, R.id.btn_gratuity);
        View gratuity = view(Host.dialog(cart, GratuityDialog.class));
        // The second amount is 2.00, and one tap on increase adds 1.00, so the gratuity is 3.00
        // and 14.08 + 3.00 = 17.08.
        Host.click(gratuity.findViewById(R.id.btn_second_amount));
        Host.click(gratuity.findViewById(R.id.btn_increase_1));
        assertEquals("$17.08", text(gratuity, R.id.grand_total));
        Host.click(gratuity.findViewById(R.id.btn_ok));

        assertEquals("$3.00", text(cart.getWindow().getDecorView(), R.id.gratuity));
        assertEquals("$17.08", text(cart.getWindow().getDecorView(), R.id.order_total));
        // With an entered gratuity the button stays enabled; under a fixed tip the button is
        // hidden.
        assertTrue(cart.findViewById(R.id.btn_gratuity).isEnabled());
    }

    // A location group's fixed tip shows on its row; the manager's code takes it off.
    @Test
    public void managerCodeTakesTheFixedTipOff() throws Exception {
        // Turns on an 18% fixed tip for the first location group before the menu opens, so the
        // cart shows it from the start.
        synchronized (server) {
            JsonObject group = server.data().getAsJsonArray("locationGroups").get(0).getAsJsonObject();
            group.addProperty("fixedTipEnabled", true);
            group.addProperty("fixedTipPercentage", 18);
        }
        MenuActivity menu = Journeys.toMenu();
        ShoppingCartActivity cart = cart(menu, "Draft Lager", "IPA");
        View screen = cart.getWindow().getDecorView();
        assertEquals("Tip (18%):", text(screen, R.id.gratuity_label));
        // 18% of 14.08 is 2.5344, shown as 2.53, with 16.61 as the total. The gratuity button is
        // gone while the fixed tip applies.
        assertEquals("$2.53", text(screen, R.id.gratuity));
        assertEquals("$16.61", text(screen, R.id.order_total));
        assertEquals(View.GONE, cart.findViewById(R.id.btn_gratuity).getVisibility());

        Host.click(cart, R.id.gratuity_layout);
        // The code dialog is found by its tag on the platform fragment manager.
        AdminCodeEntryDialog code = (AdminCodeEntryDialog) cart.getFragmentManager().findFragmentByTag("AdminCodeEntryDialog");
        // 11111 is neither code, so the field gets an error and the tip stays at 2.53.
        Host.type(view(code), R.id.admin_code_entry, "11111");
        Host.click(view(code).findViewById(R.id.btn_ok));
        assertNotNull(((TextView) view(code).findViewById(R.id.admin_code_entry)).getError());
        assertEquals("$2.53", text(screen, R.id.gratuity));
        // The void code removes the tip: the label loses its percentage and the total returns to
        // 14.08.
        Host.type(view(code), R.id.admin_code_entry, MANAGER_CODE);
        assertTrue(view(code).findViewById(R.id.btn_ok).isEnabled());
        Host.click(view(code).findViewById(R.id.btn_ok));

        assertEquals("Tip:", text(screen, R.id.gratuity_label));
        assertEquals("$0.00", text(screen, R.id.gratuity));
        assertEquals("$14.08", text(screen, R.id.order_total));
    }

    // Without the tip step (fixed tip) a card payment asks for the receipt only.
    @Test
    public void fixedTipPaymentAsksForTheReceiptOnly() throws Exception {
        // A 20% fixed tip on 14.08 is 2.816, which is stored as 2.82; the payment carries 14.08 +
        // 2.82 = 16.90.
        synchronized (server) {
            JsonObject group = server.data().getAsJsonArray("locationGroups").get(0).getAsJsonObject();
            group.addProperty("fixedTipEnabled", true);
            group.addProperty("fixedTipPercentage", 20);
        }
        MenuActivity menu = Journeys.toMenu();
        ShoppingCartActivity cart = cart(menu, "Draft Lager", "IPA");
        manualCard(cart, APPROVED_CARD);
        // No tip dialog appears; the receipt options dialog takes its place.
        assertNull(Host.dialog(cart, TipDialog.class));
        View receipt = view(Host.dialog(cart, ReceiptOptionsDialog.class));
        Host.click(receipt.findViewById(R.id.option_email));
        // Choosing e-mail without an address keeps OK disabled until one is typed.
        assertFalse(receipt.findViewById(R.id.btn_ok).isEnabled());
        Host.type(receipt, R.id.email_address_input, "guest@example.com");
        Host.click(receipt.findViewById(R.id.btn_ok));

        paymentComplete(cart);
        JsonObject order = lastOrder();
        assertEquals(0, new BigDecimal("2.82").compareTo(order.get("tip").getAsBigDecimal()));
        JsonObject payment = order.getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals("guest@example.com", payment.get("email").getAsString());
        assertEquals(0, new BigDecimal("16.90").compareTo(payment.get("amount").getAsBigDecimal()));
    }

    // A cash payment with "print" chosen prints the customer and merchant copies (Seiko).
    @Test
    public void cashPaymentPrintsBothCopiesOnTheSeiko() throws Exception {
        MenuActivity menu = Journeys.toMenu();
        seikoPrinter(menu);
        ShoppingCartActivity cart = cart(menu, "Draft Lager", "IPA");
        Host.click(cart, R.id.btn_cash);
        View cash = view(Host.dialog(cart, CashCalculatorInputDialog.class));
        Host.type(cash, R.id.amount_entry, "20.00");
        // 20.00 tendered minus 14.08 due gives 5.92 change.
        assertEquals("$5.92", text(cash, R.id.change_due));
        Host.click(cash.findViewById(R.id.btn_print));
        Host.click(cash.findViewById(R.id.btn_ok));

        paymentComplete(cart);
        assertTrue(Host.waitFor(10000, () -> PrinterManager.printedImages.size() == 2));
        keep("seiko-receipt", PrinterManager.printedImages);
        // Nothing reached the Star library, so the two receipts went only to the Seiko printer
        // chosen.
        assertTrue(StarIOPort.printedJobs.isEmpty());
    }

    // Error path: a printer out of paper shows why and offers a retry, which prints the
    // receipts once paper is in.
    @Test
    public void printerOutOfPaperOffersARetry() throws Exception {
        MenuActivity menu = Journeys.toMenu();
        starPrinter(menu);
        // Set before paying so the first print attempt finds the paper roll empty.
        StarIOPort.status.receiptPaperEmpty = true;
        ShoppingCartActivity cart = cart(menu, "Soda");
        manualCard(cart, APPROVED_CARD);
        View tip = view(Host.dialog(cart, TipDialog.class));
        Host.click(tip.findViewById(R.id.option_print));
        Host.click(tip.findViewById(R.id.btn_ok));
        paymentComplete(cart);
        // Waits until a shown dialog carries the out-of-paper message.
        assertTrue(Host.waitFor(10000, () -> Host.dialogTexts().contains(cart.getString(R.string.dlg_msg_printer_out_of_paper))));
        // Counts the images already recorded so the retry is measured as exactly two more,
        // whatever the failed attempt left behind.
        int printed = StarIOPort.printedImages.size();
        // Paper goes back in before OK is tapped, so the retry succeeds.
        StarIOPort.status.receiptPaperEmpty = false;
        Host.click(Host.latestDialog().findViewById(R.id.btn_ok));
        assertTrue(Host.waitFor(10000, () -> StarIOPort.printedImages.size() == printed + 2));
    }

    // A cash payment opens the drawer, a card payment does not (menu's drawer tenders).
    @Test
    public void cashOpensTheDrawerAndCardDoesNot() throws Exception {
        MenuActivity menu = Journeys.toMenu();
        starPrinter(menu);
        ShoppingCartActivity cart = cart(menu, "Soda");
        manualCard(cart, APPROVED_CARD);
        Host.click(view(Host.dialog(cart, TipDialog.class)).findViewById(R.id.option_no_receipt));
        Host.click(view(Host.dialog(cart, TipDialog.class)).findViewById(R.id.btn_ok));
        paymentComplete(cart);
        // Cancelling the summary closes the cart screen too, checked just below.
        Host.dialog(cart, PaymentCompleteDialog.class).getDialog().cancel();
        Host.idle();
        assertTrue(cart.isFinishing());

        // A new cart for the second payment: Soda 3.00 plus 0.2475 tax, rounded to 0.25, is 3.25,
        // which 5.00 covers.
        cart = cart(menu, "Soda");
        Host.click(cart, R.id.btn_cash);
        View cash = view(Host.dialog(cart, CashCalculatorInputDialog.class));
        Host.type(cash, R.id.amount_entry, "5.00");
        Host.click(cash.findViewById(R.id.btn_no_receipt));
        Host.click(cash.findViewById(R.id.btn_ok));
        paymentComplete(cart);
        // One opening only: the card payment came first and opened nothing, and freshState started
        // the counter at zero.
        assertTrue(Host.waitFor(10000, () -> StarIOPort.drawerOpenings == 1));
        // Neither payment chose a receipt, so no images were drawn and the single job recorded
        // goes with the drawer opening.
        assertEquals(1, StarIOPort.printedJobs.size());
        assertTrue(StarIOPort.printedImages.isEmpty());
    }

    // The e-mail address chosen at payment travels with the payment to the server.
    @Test
    public void receiptEmailChosenAtPaymentIsSentWithTheOrder() throws Exception {
        MenuActivity menu = Journeys.toMenu();
        ShoppingCartActivity cart = cart(menu, "IPA");
        manualCard(cart, APPROVED_CARD);
        View tip = view(Host.dialog(cart, TipDialog.class));
        Host.click(tip.findViewById(R.id.option_email));
        // A string without a valid address shape keeps OK disabled.
        Host.type(tip, R.id.email_address_input, "not-an-address");
        assertFalse(tip.findViewById(R.id.btn_ok).isEnabled());
        Host.type(tip, R.id.email_address_input, "guest@example.com");
        assertTrue(tip.findViewById(R.id.btn_ok).isEnabled());
        Host.click(tip.findViewById(R.id.btn_ok));

        paymentComplete(cart);
        JsonObject payment = lastOrder().getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals("guest@example.com", payment.get("email").getAsString());
    }


    // After a counter order the kitchen and bar items go as IPP jobs to the CUPS printers
    // the person set up (127.0.0.1, port 631 as the app builds the URL).
    @Test
    public void counterOrderSendsKitchenAndBarTicketsToCups() throws Exception {
        MenuActivity menu = Journeys.toMenu();
        // Printers are set up before the CUPS server starts; setup does not need it running.
        cupsPrinters(menu);
        // 631 is the standard IPP port, which the app's printer URL leaves out.
        CupsPrinter cups = CupsPrinter.start(631);
        try {
            payCashNoReceipt(cartWithKitchenAndBarItems(menu));
            assertTrue(Host.waitFor(10000, () -> cups.jobs().size() == 2));
            // Jobs are checked in arrival order: the kitchen ticket first, then the bar ticket.
            CupsPrinter.Job kitchen = cups.jobs().get(0);
            assertEquals("kitchen", kitchen.printer);
            // The URI puts the name typed at setup under /printers/.
            assertEquals("http://127.0.0.1/printers/kitchen", kitchen.attributes.get("printer-uri"));
            assertEquals("anonymous", kitchen.attributes.get("requesting-user-name"));
            // The document is turned to hex so each raster can be spotted by a byte sequence: the
            // kitchen printer was set up as the Star model and the bar printer as the Seiko model.
            assertTrue("Star raster", hex(kitchen.document).contains("1b1d5301"));
            CupsPrinter.Job bar = cups.jobs().get(1);
            assertEquals("bar", bar.printer);
            assertTrue("Seiko raster", hex(bar.document).startsWith("1d763000"));
        } finally {
            cups.stop();
        }
    }

    // Error path: with the CUPS server unreachable the printer error offers a retry, which
    // prints once the server is back.
    @Test
    public void unreachableCupsPrinterOffersARetry() throws Exception {
        MenuActivity menu = Journeys.toMenu();
        cupsPrinters(menu);
        // No CUPS server is listening yet, so both jobs fail to send.
        payCashNoReceipt(cartWithKitchenAndBarItems(menu));
        // Waits up to fifteen seconds for a dialog offering Retry.
        assertTrue(Host.waitFor(15000, () -> Host.dialogTexts().contains("Retry")));
        // Started only after the error shows, so the jobs counted below come from the retry.
        CupsPrinter cups = CupsPrinter.start(631);
        try {
            // OK on the error dialog is the retry.
            Host.click(Host.latestDialog().findViewById(R.id.btn_ok));
            assertTrue(Host.waitFor(10000, () -> cups.jobs().size() == 2));
        } finally {
            cups.stop();
        }
    }


    // Local tab: the admin code and a percentage discount every regular item of the tab.
    @Test
    public void tabDiscountOnALocalTab() throws Exception {
        // Set before the menu is opened so the menu loads with local tabs.
        cloudTabs(false);
        MenuActivity menu = Journeys.toMenu();
        newTab(menu, "Smith", "Draft Lager", "IPA");
        TabsHomeActivity tabs = tabs(menu);
        tickTab(tabs, "SMITH");
        Host.click(tabs, R.id.btn_tab_discount);
        // The discount dialog is found by its tag on the platform fragment manager.
        View discount = view((DialogFragment) tabs.getFragmentManager().findFragmentByTag("TabDiscountDialog"));
        Host.type(discount, R.id.discount_percentage, "10");
        // A wrong admin code leaves an error on the field and applies no discount.
        Host.type(discount, R.id.admin_code_entry, "11111");
        Host.click(discount.findViewById(R.id.btn_ok));
        assertNotNull(((TextView) discount.findViewById(R.id.admin_code_entry)).getError());
        Host.type(discount, R.id.admin_code_entry, ADMIN_CODE);
        Host.click(discount.findViewById(R.id.btn_ok));

        // 10% off 13.00 is 11.70. Tax at 8.25% on that is 0.96525, rounded to 0.97, giving 12.67.
        assertEquals(Arrays.asList("SMITH", "2 items - Discounted: $12.67"), tabRow(tabs, "SMITH"));
        Tab tab = new Tab();
        // Reads the database row by the id of the list's first item. Eager fetching loads the
        // products and their discounts with it.
        tab.setId(((DisplayTab) tabList(tabs).getAdapter().getItem(0)).getId());
        tab = new TabDao(tabs, FetchType.EAGER).findOneByExample(tab);
        assertEquals(TabStatus.DISCOUNTED, tab.getStatus());
        for (TabProduct product : tab.getTabProducts()) {
            // Each product's first discount must be the tab discount.
            assertEquals(DiscountType.TAB_DISCOUNTED, product.getDiscounts().get(0).getType());
        }
        assertEquals("12.67", tab.getGrandTotal().toPlainString());
        // Once the ticked tab is discounted, the discount button is disabled.
        assertFalse(tabs.findViewById(R.id.btn_tab_discount).isEnabled());
    }

    // Cloud tab: the discount is applied to the tab held on the server.
    @Test
    public void tabDiscountOnACloudTab() throws Exception {
        MenuActivity menu = Journeys.toMenu();
        newTab(menu, "Jones", "Draft Lager", "IPA");
        TabsHomeActivity tabs = tabs(menu);
        tickTab(tabs, "JONES");
        Host.click(tabs, R.id.btn_tab_discount);
        View discount = view((DialogFragment) tabs.getFragmentManager().findFragmentByTag("TabDiscountDialog"));
        Host.type(discount, R.id.discount_percentage, "10");
        Host.type(discount, R.id.admin_code_entry, ADMIN_CODE);
        Host.click(discount.findViewById(R.id.btn_ok));

        // With a cloud tab the tabs screen finishes once the discount is applied; it is polled for
        // ten seconds.
        assertTrue(Host.waitFor(10000, tabs::isFinishing));
        JsonObject tab = serverTab("JONES");
        // Status and discount type are compared as the server stores them, as strings.
        assertEquals("7", tab.get("tabStatus").getAsString());
        assertEquals(0, new BigDecimal("12.67").compareTo(tab.get("grandTotal").getAsBigDecimal()));
        for (JsonElement item : tab.getAsJsonArray("items")) {
            JsonObject itemDiscount = item.getAsJsonObject().getAsJsonArray("discounts").get(0).getAsJsonObject();
            assertEquals("3", itemDiscount.get("type").getAsString());
            assertEquals(10, itemDiscount.get("percentage").getAsInt());
        }
        // lockedBy back at 0 means the tab was released after the discount.
        assertEquals(0, tab.get("lockedBy").getAsLong());
        // The first tabs screen has finished, so a new one is opened to read the row.
        assertEquals(Arrays.asList("JONES", "2 items - Discounted: $12.67"), tabRow(tabs(menu), "JONES"));
    }


    // A service fee chosen on a tab is added with its tax, charged with the tip and printed.
    @Test
    public void serviceFeeOnATabIsChargedWithTheTipAndPrinted() throws Exception {
        MenuActivity menu = Journeys.toMenu();
        starPrinter(menu);
        newTab(menu, "Brown", "Draft Lager", "IPA");
        // Ticks the tab and closes it, landing on the cloud tab payment screen.
        CloudTabActivity tab = closeTab(menu, "BROWN");
        View screen = tab.getWindow().getDecorView();
        Host.click(tab, R.id.btn_service_fee);
        View fee = view(Host.dialog(tab, ServiceFeeDialog.class));
        Host.click(fee.findViewById(R.id.btn_second_percentage));
        Host.click(fee.findViewById(R.id.btn_ok));
        // 20% of 13.00 is 2.60. Tax is 8.25% of 15.60 = 1.287, rounded to 1.29, so the fee itself
        // is taxed. The total is 13.00 + 2.60 + 1.29 = 16.89.
        assertEquals("Service fee (20%):", text(screen, R.id.label_service_fee));
        assertEquals("$2.60", text(screen, R.id.service_fee));
        assertEquals("$1.29", text(screen, R.id.total_tax));
        assertEquals("$16.89", text(screen, R.id.order_total));

        Host.click(tab, R.id.btn_save_tab);
        // Saving goes to the server; card payment waits until the manual card button is enabled
        // again.
        assertTrue(Host.waitFor(10000, () -> tab.findViewById(R.id.btn_manual_cc).isEnabled()));
        // Runs before card entry, since cloud tab payments ask whether the servers are up.
        heartbeat();
        manualCard(tab, APPROVED_CARD);
        View tip = view(Host.dialog(tab, TipDialog.class));
        // The 3.04 tip agrees with 18% of 16.89 (3.0402), taken on the total with fee and tax, and
        // 16.89 + 3.04 = 19.93.
        Host.click(tip.findViewById(R.id.btn_second_percentage));
        Host.click(tip.findViewById(R.id.option_print));
        Host.click(tip.findViewById(R.id.btn_ok));
        View done = paymentComplete(tab);
        assertEquals("$2.60", text(done, R.id.service_fee));
        assertEquals("$3.04", text(done, R.id.tip));
        assertEquals("$19.93", text(done, R.id.grand_total));
        JsonObject paid = serverTab("BROWN");
        // Status is compared as the server stores it.
        assertEquals("6", paid.get("tabStatus").getAsString());
        assertEquals(20, paid.get("serviceFeeRate").getAsInt());
        assertEquals(0, new BigDecimal("3.04").compareTo(paid.get("tip").getAsBigDecimal()));
        assertEquals(0, new BigDecimal("19.93").compareTo(paid.get("grandTotal").getAsBigDecimal()));
        assertTrue(Host.waitFor(10000, () -> StarIOPort.printedImages.size() == 2));
        keep("service-fee-receipt", StarIOPort.printedImages);
    }

    // "Print tab summary" on an open tab prints its summary.
    @Test
    public void tabSummaryIsPrinted() throws Exception {
        MenuActivity menu = Journeys.toMenu();
        starPrinter(menu);
        newTab(menu, "Green", "Draft Lager", "Soda");
        CloudTabActivity tab = closeTab(menu, "GREEN");
        Host.click(tab, R.id.btn_print_tab_summary);
        // A tab summary prints one image.
        assertTrue(Host.waitFor(10000, () -> StarIOPort.printedImages.size() == 1));
        keep("tab-summary", StarIOPort.printedImages);
    }

    // The items ticked on the tabs screen's print dialog are printed; the tab stays free.
    @Test
    public void selectedTabItemsArePrinted() throws Exception {
        MenuActivity menu = Journeys.toMenu();
        starPrinter(menu);
        newTab(menu, "White", "Draft Lager", "IPA", "Soda");
        TabsHomeActivity tabs = tabs(menu);
        tickTab(tabs, "WHITE");
        Host.click(tabs, R.id.btn_print_tab);
        // The item dialog appears only after the tab is fetched, so its arrival is polled.
        assertTrue(Host.waitFor(10000, () -> tabs.getFragmentManager().findFragmentByTag("SelectPrintItemsDialog") != null));
        View select = view((DialogFragment) tabs.getFragmentManager().findFragmentByTag("SelectPrintItemsDialog"));
        Host.click(select.findViewById(R.id.btn_ok));
        // OK with nothing ticked only shows a toast and keeps the dialog open.
        assertEquals(tabs.getString(R.string.toast_select_at_least_one_item), ShadowToast.getTextOfLatestToast());
        ListView items = select.findViewById(R.id.product_list);
        // Three products on the tab give three rows.
        assertEquals(3, items.getAdapter().getCount());
        // Ticks only the second row, so one image is expected.
        items.performItemClick(onScreen(items, 1), 1, 1);
        Host.click(select.findViewById(R.id.btn_ok));

        assertTrue(Host.waitFor(10000, () -> StarIOPort.printedImages.size() == 1));
        keep("tab-items", StarIOPort.printedImages);
        // After printing, the tabs screen finishes and the server tab is unlocked.
        assertTrue(Host.waitFor(10000, tabs::isFinishing));
        assertEquals(0, serverTab("WHITE").get("lockedBy").getAsLong());
    }


    // The print dialog open while the tabs screen is recreated closes; the tab is picked again.
    @Test
    public void tabPrintDialogOpenWhileTheScreenIsRecreatedCloses() throws Exception {
        MenuActivity menu = Journeys.toMenu();
        starPrinter(menu);
        newTab(menu, "Grey", "Soda");
        TabsHomeActivity tabs = tabs(menu);
        tickTab(tabs, "GREY");
        Host.click(tabs, R.id.btn_print_tab);
        assertTrue(Host.waitFor(10000, () -> tabs.getFragmentManager().findFragmentByTag("SelectPrintItemsDialog") != null));
        // The item dialog is open when the screen is recreated; the new screen must not bring it
        // back.
        Activity recreated = recreate(tabs);
        assertNull(recreated.getFragmentManager().findFragmentByTag("SelectPrintItemsDialog"));
    }

    // A past order is printed again, the copy the person picks.
    @Test
    public void pastOrderIsReprinted() throws Exception {
        MenuActivity menu = Journeys.toMenu();
        starPrinter(menu);
        payByCardNoReceipt(cart(menu, "IPA"));
        // Opens past orders with the newest order selected.
        PastOrdersActivity orders = pastOrder(menu);
        Host.click(orders, R.id.btn_print);
        androidx.fragment.app.DialogFragment choice = (androidx.fragment.app.DialogFragment)
                orders.getSupportFragmentManager().findFragmentByTag("ChooseReceiptTypeDialog");
        ListView copies = ((AlertDialog) choice.getDialog()).getListView();
        // The first entry is the customer copy; tapping it prints one image.
        assertEquals("Customer copy", copies.getAdapter().getItem(0).toString());
        copies.performItemClick(onScreen(copies, 0), 0, 0);
        // Lets the click's work run before polling for the print.
        Host.idle();
        assertTrue(Host.waitFor(10000, () -> StarIOPort.printedImages.size() == 1));
        keep("reprint", StarIOPort.printedImages);
    }

    // The copy and e-mail choices open while the past orders screen is recreated still print and
    // send the order.
    @Test
    public void pastOrderChoicesStillWorkAfterTheScreenIsRecreated() throws Exception {
        MenuActivity menu = Journeys.toMenu();
        starPrinter(menu);
        payByCardNoReceipt(cart(menu, "IPA"));
        PastOrdersActivity orders = pastOrder(menu);
        Host.click(orders, R.id.btn_print);
        PastOrdersActivity recreated = recreate(orders);
        // The copy dialog is looked up on the new screen, which must hold it after recreation.
        androidx.fragment.app.DialogFragment choice = (androidx.fragment.app.DialogFragment)
                recreated.getSupportFragmentManager().findFragmentByTag("ChooseReceiptTypeDialog");
        ListView copies = ((AlertDialog) choice.getDialog()).getListView();
        copies.performItemClick(onScreen(copies, 0), 0, 0);
        assertTrue(Host.waitFor(10000, () -> StarIOPort.printedImages.size() == 1));

        Host.click(recreated, R.id.btn_send_email);
        // A second recreation, this time with the e-mail dialog open.
        PastOrdersActivity again = recreate(recreated);
        androidx.fragment.app.DialogFragment email = (androidx.fragment.app.DialogFragment)
                again.getSupportFragmentManager().findFragmentByTag("SendEmailOrderDialog");
        View dialog = email.getDialog().getWindow().getDecorView();
        Host.type(dialog, R.id.new_email_input, "boss@example.com");
        Host.click(dialog.findViewById(R.id.btn_ok));
        // Success is judged by the success title appearing in a shown dialog.
        assertTrue(Host.waitFor(10000, () -> Host.dialogTexts().contains(again.getString(R.string.dlg_title_send_email_success))));
    }

    // A past order is e-mailed to the address the person types; the server keeps it.
    @Test
    public void pastOrderIsEmailed() throws Exception {
        MenuActivity menu = Journeys.toMenu();
        payByCardNoReceipt(cart(menu, "IPA"));
        PastOrdersActivity orders = pastOrder(menu);
        Host.click(orders, R.id.btn_send_email);
        androidx.fragment.app.DialogFragment email = (androidx.fragment.app.DialogFragment)
                orders.getSupportFragmentManager().findFragmentByTag("SendEmailOrderDialog");
        View dialog = email.getDialog().getWindow().getDecorView();
        // The order carries no registered address yet.
        assertEquals(orders.getString(R.string.txt_no_email_registered), text(dialog, R.id.registered_email_value));
        // An address without a dotted domain keeps OK disabled.
        Host.type(dialog, R.id.new_email_input, "boss@example");
        assertFalse(dialog.findViewById(R.id.btn_ok).isEnabled());
        Host.type(dialog, R.id.new_email_input, "boss@example.com");
        Host.click(dialog.findViewById(R.id.btn_ok));

        assertTrue(Host.waitFor(10000, () -> Host.dialogTexts().contains(orders.getString(R.string.dlg_title_send_email_success))));
        synchronized (server) {
            JsonArray kept = server.data().getAsJsonArray("orders");
            // Reads the emails array on the last stored entry itself, not on its nested order
            // object as lastOrder does.
            assertEquals("boss@example.com", kept.get(kept.size() - 1).getAsJsonObject().getAsJsonArray("emails").get(0).getAsString());
        }
    }

    // ---------------------------------------------------------------------------------------
    // Steps a person takes

    /** Printer setup from the menu's action bar: search, pick the Star printer found. */
    static void starPrinter(MenuActivity menu) throws Exception {
        // Adds one Star printer to the search result by port name, MAC address and model.
        StarIOPort.networkPrinters.add(new PortInfo("TCP:127.0.0.50", "00:11:62:00:00:01", "TSP143IIILAN", ""));
        choosePrinter(menu);
        // The chosen port name is saved in preferences, which is how the app remembers the
        // printer.
        assertEquals("TCP:127.0.0.50", Host.prefs().getString("com.garbevia.bestring.pref.PRINTER_PORT_MODEL", null));
    }

    /** Printer setup from the menu's action bar: search, pick the Seiko printer found. */
    static void seikoPrinter(MenuActivity menu) throws Exception {
        // Adds one Seiko printer to the search result; its IP address is what the app saves.
        PrinterManager.networkPrinters.add(new PrinterInfo("RP-E10", "00:11:62:00:00:02", "127.0.0.60"));
        choosePrinter(menu);
        assertEquals("127.0.0.60", Host.prefs().getString("com.garbevia.bestring.pref.PRINTER_IP_ADDRESS", null));
    }

    /**
     * Opens printer setup from the menu, searches, and picks the first printer found. freshState
     * cleared both libraries' lists, so the only entry is the one just added.
     */
    private static void choosePrinter(MenuActivity menu) throws Exception {
        shadowOf(menu).clickMenuItem(R.id.action_printer_setup);
        PrinterSetupActivity setup = Journeys.followTo(PrinterSetupActivity.class);
        Host.click(setup, R.id.btn_search_printers);
        // The search finishes asynchronously, so the selection dialog is polled for up to five
        // seconds.
        assertTrue(Host.waitFor(5000, () -> Host.dialog(setup, PrinterSelectionDialog.class) != null));
        ListView list = ((AlertDialog) Host.dialog(setup, PrinterSelectionDialog.class).getDialog()).getListView();
        list.performItemClick(onScreen(list, 0), 0, 0);
        Host.idle();
        // Closes setup so the menu is in front again for the next step.
        setup.finish();
        Host.idle();
    }

    /** Printer setup: the kitchen printer (Star) and the bar printer (Seiko) on the CUPS server 127.0.0.1. */
    static void cupsPrinters(MenuActivity menu) throws Exception {
        shadowOf(menu).clickMenuItem(R.id.action_printer_setup);
        PrinterSetupActivity setup = Journeys.followTo(PrinterSetupActivity.class);
        // The kitchen printer is set up as the Star model and the bar printer as the Seiko model,
        // both at the same CUPS address.
        setUpCups(setup, R.id.btn_setup_kitchen_printer, "setup_kitchen_printer", "kitchen", R.id.option_energy_star_tsp650ii);
        setUpCups(setup, R.id.btn_setup_bar_printer, "setup_bar_printer", "bar", R.id.option_seiko_rp_e10);
        setup.finish();
        Host.idle();
    }

    /**
     * Fills one CUPS setup dialog, found by its tag: server address, printer name and model
     * option, then OK.
     */
    private static void setUpCups(PrinterSetupActivity setup, int button, String tag, String name, int model) {
        Host.click(setup, button);
        View dialog = view((DialogFragment) setup.getFragmentManager().findFragmentByTag(tag));
        Host.type(dialog, R.id.ip_address, "127.0.0.1");
        Host.type(dialog, R.id.printer_name, name);
        Host.click(dialog.findViewById(model));
        Host.click(dialog.findViewById(R.id.btn_ok));
    }

    /** A Draft Lager (bar) from the first page and Fries (kitchen) from the Food category. */
    static ShoppingCartActivity cartWithKitchenAndBarItems(MenuActivity menu) throws Exception {
        // The bar item is tapped on the first page before switching category, so both items end up
        // in the same cart.
        tapProduct(menu, "Draft Lager");
        ListView categories = menu.findViewById(R.id.category_list);
        // Taps every category named Food; the loop does not stop at the first match.
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            if ("Food".equals(((Category) categories.getAdapter().getItem(i)).getName())) {
                Host.click(onScreen(categories, i).findViewById(R.id.btn_category));
            }
        }
        // Fries is now in the product grid; cart taps it and goes to payment.
        return cart(menu, "Fries");
    }

    /** Cash for the exact total, no receipt. */
    static void payCashNoReceipt(ShoppingCartActivity cart) {
        Host.click(cart, R.id.btn_cash);
        View cash = view(Host.dialog(cart, CashCalculatorInputDialog.class));
        // The shown total is typed without its dollar sign, so the amount tendered equals the
        // total and no change is due.
        Host.type(cash, R.id.amount_entry, text(cash, R.id.total).replace("$", ""));
        Host.click(cash.findViewById(R.id.btn_no_receipt));
        Host.click(cash.findViewById(R.id.btn_ok));
        paymentComplete(cart);
    }

    /**
     * Each byte becomes two lowercase hex digits. %02x formats a negative Byte as unsigned by
     * adding 256, so -1 becomes ff.
     */
    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(String.format("%02x", bytes[i]));
        }
        return sb.toString();
    }

    /** Cloud tabs on or off for the Bar Menu (the seed has them on). */
    void cloudTabs(boolean on) {
        synchronized (server) {
            // Only the first menu is changed.
            server.data().getAsJsonArray("menus").get(0).getAsJsonObject().addProperty("cloudTabEnabled", on);
        }
    }

    /**
     * Finds the server tab whose name matches exactly and returns a deep copy. The caller can read
     * the copy after the lock is released without seeing later changes. If no tab matches, it
     * throws an AssertionError.
     */
    JsonObject serverTab(String name) {
        synchronized (server) {
            for (JsonElement tab : server.data().getAsJsonArray("tabs")) {
                if (name.equals(tab.getAsJsonObject().get("name").getAsString())) {
                    return tab.getAsJsonObject().deepCopy();
                }
            }
        }
        throw new AssertionError("no tab " + name + " on the server");
    }

    /** Taps the products, then "Tabs": the tabs screen. */
    static TabsHomeActivity tabs(MenuActivity menu, String... products) throws Exception {
        // Products are tapped first so they are in the cart when the tabs screen opens, which is
        // how newTab puts them on the tab.
        for (String product : products) {
            tapProduct(menu, product);
        }
        Host.click(menu, R.id.btn_tab);
        return Journeys.followTo(TabsHomeActivity.class);
    }

    /** A new tab holding the products; the tabs screen closes once it is open. */
    static void newTab(MenuActivity menu, String name, String... products) throws Exception {
        TabsHomeActivity tabs = tabs(menu, products);
        Host.click(tabs, R.id.btn_create_tab);
        View dialog = view((DialogFragment) tabs.getFragmentManager().findFragmentByTag("CreateTabDialog"));
        Host.type(dialog, R.id.tab_name_entry, name);
        Host.click(dialog.findViewById(R.id.btn_ok));
        // The tabs screen finishing within ten seconds is taken as the sign that the tab opened.
        assertTrue("tab not opened", Host.waitFor(10000, tabs::isFinishing));
    }

    static ListView tabList(TabsHomeActivity tabs) {
        return tabs.findViewById(R.id.tab_list);
    }

    /**
     * Returns the adapter position of the first tab whose displayed name matches exactly, or
     * throws.
     */
    static int tabIndex(TabsHomeActivity tabs, String name) {
        ListView list = tabList(tabs);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((DisplayTab) list.getAdapter().getItem(i)).getTabName())) {
                return i;
            }
        }
        throw new AssertionError("no tab " + name);
    }

    /** Taps the tab's row, which ticks it. */
    static void tickTab(TabsHomeActivity tabs, String name) {
        ListView list = tabList(tabs);
        int i = tabIndex(tabs, name);
        // Passes the adapter's own item id so the click listener gets the real id.
        list.performItemClick(onScreen(list, i), i, list.getAdapter().getItemId(i));
        Host.idle();
    }

    static List<String> tabRow(TabsHomeActivity tabs, String name) {
        ListView list = tabList(tabs);
        // The texts of the row's views, in layout order, as compared in the discount tests.
        return Host.texts(onScreen(list, tabIndex(tabs, name)));
    }

    /** "Tabs", tick the tab, "Close tab": the cloud tab's payment screen. */
    static CloudTabActivity closeTab(MenuActivity menu, String name) throws Exception {
        TabsHomeActivity tabs = tabs(menu);
        tickTab(tabs, name);
        Host.click(tabs, R.id.btn_close_tab);
        return Journeys.followTo(CloudTabActivity.class);
    }

    /** The app's heartbeat, as the system runs it: it finds the servers up (cloud tab payments ask). */
    static void heartbeat() {
        // Starts the service with flags 0 and start id 1, as a system start would.
        Robolectric.buildService(HeartbeatService.class, new Intent(Host.app(), HeartbeatService.class)).create().startCommand(0, 1);
        // Polls the static connectivity flag until the heartbeat has found the servers.
        assertTrue(Host.waitFor(10000, BaseActivity::isInternetConnected));
    }

    /** A card payment, no receipt; the payment summary is closed and the cart screen with it. */
    static void payByCardNoReceipt(ShoppingCartActivity cart) {
        manualCard(cart, APPROVED_CARD);
        Host.click(view(Host.dialog(cart, TipDialog.class)).findViewById(R.id.option_no_receipt));
        Host.click(view(Host.dialog(cart, TipDialog.class)).findViewById(R.id.btn_ok));
        paymentComplete(cart);
        // Cancelling the summary closes the cart screen, so the next step starts from the menu.
        Host.dialog(cart, PaymentCompleteDialog.class).getDialog().cancel();
        Host.idle();
    }

    /** The menu's "Past orders", and the newest order tapped. */
    static PastOrdersActivity pastOrder(MenuActivity menu) throws Exception {
        shadowOf(menu).clickMenuItem(R.id.action_past_orders);
        PastOrdersActivity orders = Journeys.followTo(PastOrdersActivity.class);
        ListView list = orders.findViewById(R.id.past_orders_list);
        // At least one order must exist; position 0 is the newest.
        assertTrue(list.getAdapter().getCount() > 0);
        list.performItemClick(onScreen(list, 0), 0, 0);
        Host.idle();
        return orders;
    }

    /** Taps the products on the menu's first page, then "Pay here". */
    static ShoppingCartActivity cart(MenuActivity menu, String... products) throws Exception {
        for (String product : products) {
            tapProduct(menu, product);
        }
        Host.click(menu, R.id.btn_pay_here);
        return Journeys.followTo(ShoppingCartActivity.class);
    }

    /**
     * Searches only the products the grid currently shows, meaning the selected page or category.
     */
    static void tapProduct(Activity menu, String name) {
        GridView grid = menu.findViewById(R.id.product_list);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            DisplayProduct product = (DisplayProduct) grid.getAdapter().getItem(i);
            // Skips empty grid cells and entries without a product.
            if (product != null && product.getProduct() != null && name.equals(product.getProduct().getDisplayName())) {
                Host.click(onScreen(grid, i).findViewById(R.id.btn_product));
                return;
            }
        }
        // Fails the test when no shown product has the name.
        throw new AssertionError("no product " + name);
    }

    /** "Manual card entry": types the card and taps OK. */
    static void manualCard(Activity cart, String number) {
        Host.click(cart, R.id.btn_manual_cc);
        View entry = view(Host.dialog(cart, CreditCardEntryDialog.class));
        Host.type(entry, R.id.card_number, number);
        Host.type(entry, R.id.cardholder_name, "Ada Lovelace");
        // Expiry month 12 and year 30.
        Host.type(entry, R.id.expiration_month, "12");
        Host.type(entry, R.id.expiration_year, "30");
        Host.click(entry.findViewById(R.id.btn_ok));
    }

    /** Waits for the order to go through; returns the payment summary shown. */
    static View paymentComplete(Activity screen) {
        // The failure message lists the texts of the dialogs on screen, so a declined payment or
        // error dialog shows up in the report. The wait lasts up to fifteen seconds.
        assertTrue("no payment summary; dialog: " + Host.dialogTexts(),
                Host.waitFor(15000, () -> Host.dialog(screen, PaymentCompleteDialog.class) != null));
        return view(Host.dialog(screen, PaymentCompleteDialog.class));
    }

    /**
     * Returns the nested order object of the last stored entry as the live JSON, not a copy.
     */
    JsonObject lastOrder() {
        synchronized (server) {
            JsonArray orders = server.data().getAsJsonArray("orders");
            return orders.get(orders.size() - 1).getAsJsonObject().getAsJsonObject("order");
        }
    }

    /** The row the list shows at the position, scrolled to as a person does (laid out as a frame is drawn). */
    static View onScreen(AdapterView<?> list, int position) {
        // Runs the main looper for 50 ms so the list lays out its rows as a drawn frame would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Child views cover only the visible rows, so the row's child index is its position minus
        // the first visible position. Row 5 with row 3 first visible is child 2.
        if (list.getChildAt(position - list.getFirstVisiblePosition()) == null) {
            // Scrolls the row into view and lays out again when it was not among the children.
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " not on screen", row);
        return row;
    }

    static View view(DialogFragment dialog) {
        // Fails with a message when the dialog was not found, instead of a null pointer error from
        // getDialog.
        assertNotNull("dialog not shown", dialog);
        return dialog.getDialog().getWindow().getDecorView();
    }

    static String text(View root, int id) {
        // Expects the view with this id to be a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Recreates the screen, as the system does on a configuration change: the new one, settled. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T recreate(T screen) {
        screen.recreate();
        Host.idle();
        // The shadow's private controller field holds the newly created activity after recreate.
        T recreated = (T) ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(screen), "controller")).get();
        // A new instance proves the screen really was recreated.
        assertNotSame(screen, recreated);
        return recreated;
    }

    /** Copies the printed images where a person can look at them. */
    static void keep(String name, List<File> images) throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"), "receipt-jobs");
        // The result of mkdirs is ignored; if the folder cannot be made, the copy below throws.
        dir.mkdirs();
        for (int i = 0; i < images.size(); i++) {
            // Files are named name-index.pbm and overwritten on each run.
            Files.copy(images.get(i).toPath(), new File(dir, name + "-" + i + ".pbm").toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
