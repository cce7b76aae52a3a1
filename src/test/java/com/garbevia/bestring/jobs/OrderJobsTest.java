/*
 * Drives the app with Robolectric on a landscape tablet configuration against a local server: it
 * pays for products from the menu and checks where each order ends up. The places checked are the
 * server's order list, the batched order table, the voided order table and the status on the
 * historical record. Each test gets a fresh server in server() and stops it in stop(), and some
 * tests stop or restart it mid-flow, or swap the order handler key, to force batching, refusal or
 * voiding. Helpers work out the expected order id from preferences before paying, then look the
 * order up in the DAOs or in the server's JSON data, which they only read or edit under
 * synchronized (server). Services the app asked to start are built and run by hand, because
 * Robolectric only records start requests.
 */
package com.garbevia.bestring.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garbevia.bestring.Host;
import com.garbevia.bestring.Journeys;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.MenuActivity;
import com.garbevia.bestring.activities.PastOrdersActivity;
import com.garbevia.bestring.activities.ShoppingCartActivity;
import com.garbevia.bestring.daos.BatchedOrderDao;
import com.garbevia.bestring.daos.HistoricalOrderDao;
import com.garbevia.bestring.daos.VoidedOrderDao;
import com.garbevia.bestring.dialogs.AdminCodeEntryDialog;
import com.garbevia.bestring.dialogs.CashCalculatorInputDialog;
import com.garbevia.bestring.dialogs.CreditCardEntryDialog;
import com.garbevia.bestring.dialogs.DatePickerDialog;
import com.garbevia.bestring.dialogs.PastOrderPaymentDialog;
import com.garbevia.bestring.dialogs.PaymentCompleteDialog;
import com.garbevia.bestring.dialogs.TipDialog;
import com.garbevia.bestring.enums.OrderStatus;
import com.garbevia.bestring.models.HistoricalOrder;
import com.garbevia.bestring.services.BatchedOrderUploadService;
import com.garbevia.bestring.services.VoidedOrderUploadService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import localserver.LocalServer;

/**
 * An order routed in real time, to the store only or into the batch; the batched
 * orders and voids uploaded by their services; past orders opened, filtered, shown and voided.
 * On the tablet screen the app is made for (the past orders list and details side by side).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class OrderJobsTest {

    /**
     * Shared bound handed to every Host.waitFor call, so each asynchronous step is polled for the
     * same length.
     */
    private static final long STEP = Journeys.STEP;
    /** The seed menus' manager (void) code. */
    private static final String MANAGER_CODE = "99999";
    /** Luhn-valid Visa numbers the server approves (even last digit) and declines (odd). */
    private static final String APPROVED_CARD = "4123456789012356", DECLINED_CARD = "4123456789012349";
    /**
     * Reassigned whenever a test restarts the server, so the helpers that lock and read it always
     * use the instance that is currently answering.
     */
    private LocalServer server;
    /** The cart screen of the last payment. */
    private static ShoppingCartActivity lastCart;

    @Before
    public void server() throws Exception {
        // A fresh server per test keeps edits to its menus and authorization data from leaking
        // into the next test.
        server = Host.freshServer();
    }

    @After
    public void stop() {
        // Ends whichever server is current, including one a test started itself with
        // Host.freshServer.
        Host.stopServer();
    }

    // All cash is batched: the server is down while two orders are paid; the upload
    // gives up after one pass of refusals and sends them on its next start.
    @Test
    public void cashOrdersPaidWhileServerDownAreBatchedCountedAndUploadedLater() throws Exception {
        MenuActivity menu = Journeys.toMenu();
        // Stopped only after the menu has loaded, so the products are on screen but both payments
        // below cannot reach the server and must be batched.
        Host.stopServer();

        String first = payCash(menu, "Draft Lager");
        String second = payCash(menu, "IPA");

        // Both orders wait in the batch table, and the menu's badge shows that same count.
        assertEquals(2, new BatchedOrderDao(Host.app()).getBatchedOrdersCount());
        TextView badge = menu.findViewById(R.id.batched_orders_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        assertEquals(OrderStatus.BATCHED, historical(first).getStatus());

        // Back, but refusing the orders: each is tried once, then the service stops.
        server = Host.freshServer();
        // The key is swapped before the service runs, so each of its upload attempts is refused
        // and nothing leaves the batch.
        String key = refuseOrders();
        // Uses the start request the app queued while batching; runStartedService fails the test
        // if there is none.
        BatchedOrderUploadService service = runStartedService(BatchedOrderUploadService.class);
        // The service stops itself while both orders are still batched, which shows that refused
        // orders are tried once per run.
        assertTrue(Host.waitFor(STEP, () -> shadowOf(service).isStoppedBySelf()));
        assertEquals(2, new BatchedOrderDao(Host.app()).getBatchedOrdersCount());

        acceptOrders(key);
        // Passes only if the app queued a further start of the upload service, because requests
        // consumed by the earlier call are gone from the queue.
        runStartedService(BatchedOrderUploadService.class);
        // Waits until the service has drained the batch, then both orders must be on the server
        // and marked SENT locally.
        assertTrue(Host.waitFor(STEP, () -> new BatchedOrderDao(Host.app()).getBatchedOrdersCount() == 0));
        assertNotNull(serverOrder(first));
        assertNotNull(serverOrder(second));
        assertEquals(OrderStatus.SENT, historical(first).getStatus());
        assertEquals(OrderStatus.SENT, historical(second).getStatus());
        // The badge is hidden once the batch is empty.
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    // Past orders (behind the manager code) filtered, one shown and voided.
    @Test
    public void pastOrderFoundByDateShownAndVoidedWithTheManagerCode() throws Exception {
        // The lock is held because the server thread reads the same menu data while answering the
        // app.
        synchronized (server) {
            // Set before Journeys.toMenu, so the app loads the menu with this flag, and the past
            // orders action then asks for the manager code.
            serverMenu(1000).addProperty("pastOrdersManagerCodeRequired", true);
        }
        MenuActivity menu = Journeys.toMenu();
        String orderId = payCash(menu, "IPA");

        shadowOf(menu).clickMenuItem(R.id.action_past_orders);
        enterManagerCode(menu);
        PastOrdersActivity past = Journeys.followTo(PastOrdersActivity.class);
        ListView list = past.findViewById(R.id.past_orders_list);
        // Only the order just paid exists, so the unfiltered list has one row.
        assertEquals(1, list.getAdapter().getCount());

        Host.click(past.findViewById(R.id.btn_cloud_tabs));
        // The cloud tabs filter hides this cash order, leaving the list empty until all orders are
        // shown again.
        assertEquals(0, list.getAdapter().getCount());
        Host.click(past.findViewById(R.id.btn_all_orders));
        Host.click(past.findViewById(R.id.btn_date_picker));
        DatePickerDialog picker = Host.dialog(past, DatePickerDialog.class);
        // Confirms the picker's preselected date; the label filled in below shows that a date
        // filter is now set.
        Host.click(picker.getDialog().findViewById(R.id.btn_ok));
        assertFalse(((TextView) past.findViewById(R.id.date_filter_value)).getText().toString().isEmpty());
        Host.click(past.findViewById(R.id.btn_search));
        // The search with today's date finds the order again.
        assertEquals(1, list.getAdapter().getCount());

        showFirstOrder(past);
        assertEquals(orderId, text(past, R.id.order_id));
        // The order is still BATCHED: cash is batched even with the server up.
        assertEquals("BATCHED", text(past, R.id.order_status));
        assertEquals("REGULAR", text(past, R.id.order_type));
        assertEquals("$7.58", text(past, R.id.order_total));
        RecyclerView payments = past.findViewById(R.id.payments_view);
        // One cash payment covers the whole total, so the payments list has exactly one row.
        assertEquals(1, payments.getAdapter().getItemCount());
        // The payments list lays its rows out on the next frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Tapping the payment row opens its detail dialog, whose type and amount must match the
        // order.
        Host.click(payments.getChildAt(0));
        Dialog payment = Host.dialog(past, PastOrderPaymentDialog.class).getDialog();
        assertEquals("CASH", ((TextView) payment.findViewById(R.id.type)).getText().toString());
        assertEquals("$7.58", ((TextView) payment.findViewById(R.id.amount)).getText().toString());
        // Dismissed so the next Host.dialog lookup finds the code dialog and not this one.
        payment.dismiss();

        Host.click(past.findViewById(R.id.btn_void));
        AdminCodeEntryDialog code = Host.dialog(past, AdminCodeEntryDialog.class);
        TextView input = code.getDialog().findViewById(R.id.admin_code_entry);
        // A code that is not the manager code: the input shows the invalid password error and the
        // dialog stays open for another try.
        Host.type(code.getDialog().getWindow().getDecorView(), R.id.admin_code_entry, "12121");
        Host.click(code.getDialog().findViewById(R.id.btn_ok));
        assertEquals(past.getString(R.string.dialog_admin_code_invalid_password), String.valueOf(input.getError()));
        assertTrue(code.getDialog().isShowing());

        // Finds the same code dialog, which is still showing, and types the right code into it.
        enterManagerCode(past);
        assertTrue(Host.waitFor(STEP, () -> "VOIDED".equals(text(past, R.id.order_status))));
        JsonObject sent = lastVoid();
        assertEquals(orderId, sent.get("orderId").getAsString());
        // batch is false because the server is up, so the void is sent at once.
        assertFalse(sent.get("batch").getAsBoolean());
        assertEquals(2, sent.get("reason").getAsInt());
        assertEquals(OrderStatus.VOIDED, historical(orderId).getStatus());
        // Voiding also takes the order out of the batch table, although it was BATCHED before.
        assertEquals(0, new BatchedOrderDao(Host.app()).getBatchedOrdersCount());
        // The void button is disabled once the order is voided, so it cannot be voided twice.
        assertFalse(past.findViewById(R.id.btn_void).isEnabled());
        assertTrue(Host.dialogTexts().contains(past.getString(R.string.dlg_msg_void_success)));
    }

    // A void without the server is queued, and its service sends it later.
    @Test
    public void voidWithoutServerIsQueuedAndSentByTheVoidService() throws Exception {
        MenuActivity menu = Journeys.toMenu();
        String orderId = payCash(menu, "IPA");
        shadowOf(menu).clickMenuItem(R.id.action_past_orders);
        PastOrdersActivity past = Journeys.followTo(PastOrdersActivity.class);
        showFirstOrder(past);

        // Stopped after the details are shown, so only the void itself fails to reach the server.
        Host.stopServer();
        Host.click(past.findViewById(R.id.btn_void));
        enterManagerCode(past);
        assertTrue(Host.waitFor(STEP, () -> "VOID_BATCHED".equals(text(past, R.id.order_status))));
        assertTrue(Host.dialogTexts().contains(past.getString(R.string.dlg_msg_void_batch_no_connection)));
        assertEquals(0, new BatchedOrderDao(Host.app()).getBatchedOrdersCount());
        // The order leaves the batch table while its void enters the void queue.
        assertEquals(1, new VoidedOrderDao(Host.app()).getBatchedVoidsCount());

        server = Host.freshServer();
        // Relies on the app having queued a start of the void upload service when it stored the
        // void.
        runStartedService(VoidedOrderUploadService.class);
        assertTrue(Host.waitFor(STEP, () -> new VoidedOrderDao(Host.app()).getBatchedVoidsCount() == 0));
        JsonObject sent = lastVoid();
        assertEquals(orderId, sent.get("orderId").getAsString());
        // batch is true for a void that waited in the queue, unlike the direct void in the test
        // above.
        assertTrue(sent.get("batch").getAsBoolean());
        assertEquals(2, sent.get("reason").getAsInt());
        // After the upload the local record moves from VOID_BATCHED to VOID_SENT.
        assertEquals(OrderStatus.VOID_SENT, historical(orderId).getStatus());
    }

    // The Bar Menu sends automatically, so a card goes in real time; a declined one stays out.
    @Test
    public void cardOrderIsProcessedInRealTimeAndADeclinedOneIsNotKept() throws Exception {
        MenuActivity menu = Journeys.toMenu();

        String orderId = payManualCard(menu, "Draft Lager", APPROVED_CARD);
        closeSummary(lastCart);
        assertEquals(OrderStatus.PROCESSED, historical(orderId).getStatus());
        // The server records sendType "0" for this order.
        assertEquals("0", serverOrder(orderId).getAsJsonObject("order").get("sendType").getAsString());
        assertEquals(0, new BatchedOrderDao(Host.app()).getBatchedOrdersCount());

        // The id is computed even for a declined card, so the checks below can show that no record
        // was kept under it.
        String declined = payManualCard(menu, "IPA", DECLINED_CARD);
        assertTrue(Host.dialogTexts().contains(Host.app().getString(R.string.dlg_msg_card_declined)));
        assertEquals(null, historical(declined));
        // A decline queues no void.
        assertEquals(0, new VoidedOrderDao(Host.app()).getBatchedVoidsCount());
    }

    // The send fails: AUTO batches the order, REAL_TIME voids it and the void is uploaded.
    @Test
    public void orderTheServerRefusesIsBatchedWhenAutoAndVoidedInRealTime() throws Exception {
        MenuActivity menu = Journeys.toMenu();
        // Orders are refused from the start, while the rest of the server still answers.
        String key = refuseOrders();

        String batched = payManualCard(menu, "IPA", APPROVED_CARD);
        closeSummary(lastCart);
        // The card is approved but the send is refused, so the order is kept locally as BATCHED.
        assertEquals(OrderStatus.BATCHED, historical(batched).getStatus());
        assertEquals(1, new BatchedOrderDao(Host.app()).getBatchedOrdersCount());

        // With this setting at 1 a refused send voids the order instead of batching it; apply
        // updates the in-memory preferences at once, so the next payment sees the new value.
        Host.prefs().edit().putInt("com.garbevia.bestring.pref.ORDER_SENDING_SETUP", 1).apply();
        String voided = payManualCard(menu, "Draft Lager", APPROVED_CARD);
        assertTrue(Host.dialogTexts().contains(Host.app().getString(R.string.msg_error_no_connection)));
        assertEquals(1, new VoidedOrderDao(Host.app()).getBatchedVoidsCount());
        // The voided payment leaves no historical record, only the queued void.
        assertEquals(null, historical(voided));

        acceptOrders(key);
        runStartedService(VoidedOrderUploadService.class);
        assertTrue(Host.waitFor(STEP, () -> new VoidedOrderDao(Host.app()).getBatchedVoidsCount() == 0));
        JsonObject sent = lastVoid();
        assertEquals(voided, sent.get("orderId").getAsString());
        assertTrue(sent.get("batch").getAsBoolean());
        // Reason 0 here, against 2 for the manager's voids above.
        assertEquals(0, sent.get("reason").getAsInt());
    }

    // A store-only menu sends even cash to the store; without the server it says so.
    @Test
    public void storeOnlyMenuSendsCashToTheStoreAndWithoutServerShowsNoConnection() throws Exception {
        synchronized (server) {
            // Changes the menu the app loads next; with this type the server records sendType "2"
            // below, even for cash.
            serverMenu(1000).addProperty("orderSendingType", "3");
        }
        MenuActivity menu = Journeys.toMenu();

        String orderId = payCash(menu, "IPA");
        assertEquals("2", serverOrder(orderId).getAsJsonObject("order").get("sendType").getAsString());
        assertEquals(OrderStatus.PROCESSED, historical(orderId).getStatus());
        assertEquals(0, new BatchedOrderDao(Host.app()).getBatchedOrdersCount());

        Host.stopServer();
        // cashCart instead of payCash, because no payment summary comes; the test waits for the no
        // connection alert.
        ShoppingCartActivity cart = cashCart(menu, "IPA");
        assertTrue(Host.waitFor(STEP, () -> Host.dialogTexts().contains(cart.getString(R.string.msg_error_no_connection))));
        // Only the first order is in the history, and nothing is batched for the second.
        assertEquals(1, new HistoricalOrderDao(Host.app()).findAll().size());
        assertEquals(0, new BatchedOrderDao(Host.app()).getBatchedOrdersCount());
    }

    // Helpers: the person's steps on the menu, cart and dialogs.

    /** Types the manager code into the code dialog shown on the screen and confirms it. */
    private static void enterManagerCode(Activity screen) {
        // Host.dialog finds the shown code dialog of that class on the given screen.
        Dialog code = Host.dialog(screen, AdminCodeEntryDialog.class).getDialog();
        Host.type(code.getWindow().getDecorView(), R.id.admin_code_entry, MANAGER_CODE);
        Host.click(code.findViewById(R.id.btn_ok));
    }

    /** Taps the first past order, which shows its details. */
    private static void showFirstOrder(PastOrdersActivity past) {
        ListView list = past.findViewById(R.id.past_orders_list);
        // Clicks row 0 with a freshly built row view and its adapter id; Host.idle then runs the
        // posted work so the details fragment is shown.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        Host.idle();
    }

    /** Taps the button as a person can: only while it is enabled. */
    /** Taps the product, opens the cart and returns it. */
    private static ShoppingCartActivity openCart(MenuActivity menu, String product) throws Exception {
        // Only the grid's laid-out children are searched, so the product must be visible on
        // screen.
        GridView grid = menu.findViewById(R.id.product_list);
        boolean tapped = false;
        // The loop stops after the first cell whose name matches.
        for (int i = 0; i < grid.getChildCount() && !tapped; i++) {
            View cell = grid.getChildAt(i);
            if (product.equals(((TextView) cell.findViewById(R.id.product_name)).getText().toString())) {
                Host.click(cell.findViewById(R.id.btn_product));
                tapped = true;
            }
        }
        // Fails with the product's name when no cell matched.
        assertTrue("no product " + product, tapped);
        Host.click(menu.findViewById(R.id.btn_pay_here));
        return Journeys.followTo(ShoppingCartActivity.class);
    }

    /** Opens the cart and pays the whole total in cash (twenty dollars tendered). */
    private static ShoppingCartActivity cashCart(MenuActivity menu, String product) throws Exception {
        ShoppingCartActivity cart = openCart(menu, product);
        lastCart = cart;
        Host.click(cart.findViewById(R.id.btn_cash));
        CashCalculatorInputDialog cash = Host.dialog(cart, CashCalculatorInputDialog.class);
        // Tenders 20.00, which is more than the totals these products produce, so the cash covers
        // the whole order.
        Host.type(cash.getDialog().getWindow().getDecorView(), R.id.amount_entry, "20.00");
        Host.click(cash.getDialog().findViewById(R.id.btn_ok));
        return cart;
    }

    /** Pays the product in cash and closes the summary; returns the order id. */
    private static String payCash(MenuActivity menu, String product) throws Exception {
        // Read before paying: the order id is built from this pre-payment value, so the new order
        // must take it (counter 4 on tablet 7 with timestamp T gives "7-T-4").
        long counter = orderCounter();
        ShoppingCartActivity cart = cashCart(menu, product);
        closeSummary(cart);
        return orderId(counter);
    }

    /** Pays the product with a manually entered card; returns the order id. */
    private static String payManualCard(MenuActivity menu, String product, String number) throws Exception {
        // Same pre-payment counter read as in payCash.
        long counter = orderCounter();
        ShoppingCartActivity cart = openCart(menu, product);
        lastCart = cart;
        Host.click(cart.findViewById(R.id.btn_manual_cc));
        CreditCardEntryDialog entry = Host.dialog(cart, CreditCardEntryDialog.class);
        View root = entry.getDialog().getWindow().getDecorView();
        Host.type(root, R.id.card_number, number);
        Host.type(root, R.id.cardholder_name, "Pat Doe");
        Host.type(root, R.id.expiration_month, "12");
        Host.type(root, R.id.expiration_year, "30");
        Host.click(root.findViewById(R.id.btn_ok));
        TipDialog tip = Host.dialog(cart, TipDialog.class);
        // Confirms the tip dialog with its preset choice, which sends the payment.
        Host.click(tip.getDialog().findViewById(R.id.btn_ok));
        // The order is sent: wait for its summary or for the alert that replaces the progress.
        assertTrue(Host.waitFor(STEP, () -> Host.dialog(cart, PaymentCompleteDialog.class) != null
                || !(Host.latestDialog() instanceof ProgressDialog) && Host.latestDialog() != tip.getDialog()));
        // Returns the id whether the card was approved or declined; callers decide which outcome
        // to expect.
        return orderId(counter);
    }

    /** Waits for the payment summary and closes it, which ends the cart screen. */
    private static void closeSummary(ShoppingCartActivity cart) {
        assertTrue("no payment summary: " + Host.dialogTexts(),
                Host.waitFor(STEP, () -> Host.dialog(cart, PaymentCompleteDialog.class) != null));
        // Dismissing the summary ends the cart screen; Host.idle runs that work before the
        // finishing check.
        Host.dialog(cart, PaymentCompleteDialog.class).dismiss();
        Host.idle();
        assertTrue(cart.isFinishing());
    }

    private static long orderCounter() {
        // 0 when no order has been counted yet.
        return Host.prefs().getLong("com.garbevia.bestring.pref.ORDER_COUNTER", 0);
    }

    private static String orderId(long counter) {
        // Joins tablet id, timestamp and counter with dashes, using 0 and "0" when the preferences
        // are unset.
        return Host.prefs().getLong("com.garbevia.bestring.pref.TABLET_ID", 0) + "-"
                + Host.prefs().getString("com.garbevia.bestring.pref.TIMESTAMP", "0") + "-" + counter;
    }

    private static HistoricalOrder historical(String orderId) {
        // A query by example with only the order id set; the tests expect null when no record has
        // that id.
        HistoricalOrder example = new HistoricalOrder();
        example.setOrderId(orderId);
        return new HistoricalOrderDao(Host.app()).findOneByExample(example);
    }

    /** The text of the view in the past order details (the list rows reuse some ids). */
    private static String text(Activity activity, int id) {
        // Searches inside the details container, since a plain findViewById could return a list
        // row's view with the same id.
        return ((TextView) activity.findViewById(R.id.fragment_container_view).findViewById(id)).getText().toString();
    }

    /** Starts the service the app asked for, as the system would, and lets it run. */
    private static <T extends Service> T runStartedService(Class<T> cls) {
        Intent intent;
        // Drains the queued start requests; requests for other services are consumed and dropped
        // along the way.
        while ((intent = shadowOf(Host.app()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                // Creates the service and delivers one start command with flags 0 and start id 1,
                // returning the running instance.
                return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
            }
        }
        // Fails the test when the app never asked for this service.
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    /** Makes the order handler refuse the app's key (HTTP 401); returns the key. */
    private String refuseOrders() {
        synchronized (server) {
            JsonObject auth = server.data().getAsJsonObject("authorization");
            String key = auth.get("orderHandler").getAsString();
            // Any other value makes the handler answer 401; the old key is returned so
            // acceptOrders can put it back.
            auth.addProperty("orderHandler", "changed");
            return key;
        }
    }

    private void acceptOrders(String key) {
        synchronized (server) {
            // Restores the key that refuseOrders returned, so later sends are accepted.
            server.data().getAsJsonObject("authorization").addProperty("orderHandler", key);
        }
    }

    private JsonObject serverOrder(String orderId) {
        synchronized (server) {
            // Linear scan of every order the server stored, matched on orderId.
            for (JsonElement e : server.data().getAsJsonArray("orders")) {
                if (orderId.equals(e.getAsJsonObject().get("orderId").getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        // null when the server never received the order.
        return null;
    }

    private JsonObject lastVoid() {
        synchronized (server) {
            JsonArray voids = server.data().getAsJsonArray("voids");
            assertNotNull("no void reached the server", voids);
            // The last element is the most recent void the server received.
            return voids.get(voids.size() - 1).getAsJsonObject();
        }
    }

    /** The server's menu of that id (call inside synchronized (server)). */
    private JsonObject serverMenu(long id) {
        // Callers hold the server lock, because the server thread reads the same menu array.
        for (JsonElement e : server.data().getAsJsonArray("menus")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        // Fails loudly instead of returning null, since every caller edits the menu it gets back.
        throw new AssertionError("no menu " + id);
    }
}
