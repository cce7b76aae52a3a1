/*
 * Drives whole payment journeys through the app's real screens under Robolectric: a test reaches
 * the menu, taps products, opens the cart, picks a tender and works through the dialogs that
 * follow. It then checks the result in three places: the order the completion dialog carries, the
 * JSON batched on the tablet, and what the local server stored. One local server serves the whole
 * class, so any test that changes its data or stops it must restore it. The card reader is driven
 * through BBDeviceController: the present* calls feed it a card, and its calls list records what
 * the app sent back.
 */
package com.garbevia.bestring.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bbpos.bbdevice.BBDeviceController;
import com.garbevia.bestring.Host;
import com.garbevia.bestring.Journeys;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.MenuActivity;
import com.garbevia.bestring.activities.ShoppingCartActivity;
import com.garbevia.bestring.daos.BatchedOrderDao;
import com.garbevia.bestring.daos.CreditCardDao;
import com.garbevia.bestring.dialogs.AdminCodeEntryDialog;
import com.garbevia.bestring.dialogs.CashCalculatorButtonsDialog;
import com.garbevia.bestring.dialogs.CashCalculatorInputDialog;
import com.garbevia.bestring.dialogs.CouponDialog;
import com.garbevia.bestring.dialogs.CreditCardEntryDialog;
import com.garbevia.bestring.dialogs.EMVDialog;
import com.garbevia.bestring.dialogs.PaymentCompleteDialog;
import com.garbevia.bestring.dialogs.SignatureDialog;
import com.garbevia.bestring.dialogs.TipDialog;
import com.garbevia.bestring.enums.CreditCardStatus;
import com.garbevia.bestring.models.BatchedOrder;
import com.garbevia.bestring.models.CreditCard;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.services.BatchedOrderUploadService;
import com.garbevia.bestring.widgets.SignatureView;
import com.garbevia.tools.devices.impl.EmvSwipeReader;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.List;
import java.util.function.Supplier;

import localserver.LocalServer;

/**
 * The venue's tenders pay an order, from the launcher through the menu and
 * cart screens, against the local server and the card-reader stand-in. Native graphics: the
 * signature pad's picture must be a real PNG to pass its size check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentJobsTest {

    /**
     * Shared by every test in the class; its data is read and changed only inside synchronized
     * (server) blocks, and tests that stop or alter it replace or restore it in a finally block.
     */
    static LocalServer server;

    /**
     * Runs once before any test, so every test in the class talks to the same server instance and
     * can see orders that earlier tests left there.
     */
    @BeforeClass
    public static void server() throws Exception {
        server = Host.freshServer();
    }

    /**
     * Stops the class's server after the last test; a test that restarted it has already put the
     * new instance into server, which is the one that gets stopped.
     */
    @AfterClass
    public static void stop() {
        Host.stopServer();
    }

    /**
     * The card reader's controller is made once per process, with the first app's reader; each
     * test's app gets its own, as the app's own start would.
     */
    @Before
    public void freshCardReader() {
        // Clearing the static controller lets the next app start build a new one bound to its own
        // reader, instead of reusing one tied to a previous test's app.
        ReflectionHelpers.setStaticField(EmvSwipeReader.class, "bbDeviceController", null);
        // Without this, the reader would stay marked as connected from an earlier test even though
        // nothing is attached to the new app yet.
        ReflectionHelpers.setStaticField(EmvSwipeReader.class, "isConnected", false);
        // Clears the controller's recorded calls and any card still queued, so assertions on calls
        // only see this test's traffic.
        BBDeviceController.reset();
    }

    // region Steps of a person at the register

    /** The Walker card reader on the USB bus, its permission granted (before the app starts). */
    static void plugCardReader() {
        // The device is created without running its constructor, so each field the app reads is
        // set by reflection below.
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(device, "mVendorId", 0x0483);
        ReflectionHelpers.setField(device, "mProductId", 0x5750);
        // An empty configuration array rather than null, so code that walks the device's
        // configurations finds none instead of failing.
        ReflectionHelpers.setField(device, "mConfigurations", new UsbConfiguration[0]);
        // Passing true registers the device as already granted, so the app never has to ask for
        // USB permission; this must happen before the app starts looking for the reader.
        shadowOf((UsbManager) Host.app().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
    }

    /** Taps the menu's product cell with that name, as a person adds one to the cart. */
    static void tapProduct(MenuActivity menu, String name) {
        // Only the grid's current child views are searched, so a product whose cell is not laid
        // out, for example scrolled out of view, is reported as missing.
        GridView grid = menu.findViewById(R.id.product_list);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (name.equals(text(cell, R.id.product_name))) {
                Host.click(cell.findViewById(R.id.btn_product));
                return;
            }
        }
        // The message lists every text in the grid, which shows what the menu actually offered
        // when a product name does not match.
        throw new AssertionError("no product " + name + " on " + Host.texts(grid));
    }

    /** Adds the products on the menu screen and taps pay: the cart screen. */
    static ShoppingCartActivity pay(MenuActivity menu, String... products) throws Exception {
        // Products are tapped in the given order, one tap each; naming a product twice adds it
        // twice.
        for (String product : products) {
            tapProduct(menu, product);
        }
        Host.click(menu, R.id.btn_pay_here);
        // Blocks until the cart screen is the current activity and returns it, so the caller can
        // read its totals straight away.
        return Journeys.followTo(ShoppingCartActivity.class);
    }

    /**
     * Only works on a dialog that is currently showing; before that, getDialog() returns null and
     * this call fails.
     */
    static View view(DialogFragment dialog) {
        return dialog.getDialog().getWindow().getDecorView();
    }

    /**
     * Throws ClassCastException if the id points at a view that is not a TextView; returns the
     * displayed text, formatting such as "$14.08" included.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Polls until the supplier gives a non-null value. The single-slot array carries that value
     * out of the lambda, because a lambda cannot assign to a local variable. The result of
     * Host.waitFor is ignored here, so on a timeout the last value, possibly null, is returned and
     * the caller must check it.
     */
    static <T> T waitFor(Supplier<T> value) {
        Object[] out = new Object[1];
        Host.waitFor(Journeys.STEP, () -> (out[0] = value.get()) != null);
        @SuppressWarnings("unchecked") T t = (T) out[0];
        return t;
    }

    static <T extends DialogFragment> T waitDialog(Activity screen, Class<T> cls) {
        T dialog = waitFor(() -> Host.dialog(screen, cls));
        // The failure message includes every dialog text on screen, so a test that stalls on an
        // unexpected alert shows which alert it was.
        assertNotNull(cls.getSimpleName() + " not shown; showing " + Host.dialogTexts(), dialog);
        return dialog;
    }

    /** Waits for an alert showing the text. */
    static void waitAlert(String text) {
        // Matches a substring anywhere in the combined texts of the open dialogs, not one exact
        // alert.
        assertTrue(text + " not shown; showing " + Host.dialogTexts(), Host.waitFor(Journeys.STEP, () -> Host.dialogTexts().contains(text)));
    }

    /** Confirms the tip dialog as it stands (no tip, its default receipt choice). */
    static void noTip(Activity screen) {
        // Waits for the tip dialog before tapping OK, since it appears only after the tender
        // button has been handled.
        Host.click(view(waitDialog(screen, TipDialog.class)).findViewById(R.id.btn_ok));
    }

    /** Signs on the pad and taps OK. */
    static void sign(SignatureDialog dialog) {
        View root = view(dialog);
        // The signature view is added at run time as the holder's first child; the assertion below
        // catches a layout that puts something else there.
        View pad = ((ViewGroup) root.findViewById(R.id.signature_holder)).getChildAt(0);
        assertTrue(pad instanceof SignatureView);
        long t = SystemClock.uptimeMillis();
        // All three events share the same down time t, with event times t, t+10 and t+20, so the
        // pad sees one stroke from (10,10) through (60,40) to (120,30). A drawn stroke is what
        // makes the saved picture large enough to pass the pad's check.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 30, 0));
        Host.click(root.findViewById(R.id.btn_ok));
    }

    /** The order the payment complete dialog shows. */
    static Order completed(Activity screen) {
        PaymentCompleteDialog complete = waitDialog(screen, PaymentCompleteDialog.class);
        // The completed order travels in the dialog's arguments under "processed_order", so it can
        // be read there without looking in any store.
        return complete.getArguments().getParcelable("processed_order");
    }

    /** The oldest order batched on the tablet, as it will be uploaded. */
    static JsonObject batched(Activity screen) {
        // peek() reads the oldest batched order without taking it off the queue; the assertion
        // fails the test if nothing has been batched yet.
        BatchedOrder order = new BatchedOrderDao(screen).peek();
        assertNotNull("no batched order", order);
        return JsonParser.parseString(order.getOrderJson()).getAsJsonObject();
    }

    /** What the local server kept of the order with the tablet's id: {order, status, result}, or null. */
    static JsonObject serverOrder(String orderId) {
        // Locks the server while reading its data, so the order list does not change halfway
        // through the scan.
        synchronized (server) {
            JsonArray orders = server.data().getAsJsonArray("orders");
            // A null "orders" array means the server has not stored any order yet; the loop then
            // ends at once and the method returns null.
            for (int i = 0; orders != null && i < orders.size(); i++) {
                if (orderId.equals(orders.get(i).getAsJsonObject().get("orderId").getAsString())) {
                    // A deep copy, so the test's later reads do not depend on the server changing
                    // the stored entry.
                    return orders.get(i).getAsJsonObject().deepCopy();
                }
            }
        }
        return null;
    }

    /**
     * Throws if the order has no "payments" array or it is empty; every test here pays with a
     * single tender, so index 0 is that tender.
     */
    static JsonObject firstPayment(JsonObject order) {
        return order.getAsJsonArray("payments").get(0).getAsJsonObject();
    }

    // endregion

    @Test
    public void twoItemsPaidWith20CashShowTheChangeAndTheOrderIsBatched() throws Exception {
        ShoppingCartActivity cart = pay(Journeys.toMenu(), "Draft Lager", "IPA");
        // The cart's total for these two items is the figure the cash calculator must show as
        // well.
        assertEquals("$14.08", text(cart, R.id.order_total));
        Host.click(cart, R.id.btn_cash);
        View calculator = view(waitDialog(cart, CashCalculatorInputDialog.class));
        assertEquals("$14.08", text(calculator, R.id.total));
        Host.type(calculator, R.id.amount_entry, "10.00");
        // $10.00 is less than the $14.08 due, so OK stays disabled and an underpayment cannot be
        // accepted.
        assertTrue("too little cash is refused", !calculator.findViewById(R.id.btn_ok).isEnabled());
        Host.type(calculator, R.id.amount_entry, "20.00");
        // Change is the amount received minus the total: 20.00 − 14.08 = 5.92.
        assertEquals("$5.92", text(calculator, R.id.change_due));
        Host.click(calculator.findViewById(R.id.btn_ok));

        assertEquals("$14.08", text(view(waitDialog(cart, PaymentCompleteDialog.class)), R.id.grand_total));
        // The batched JSON holds the amount due as the payment amount, not the $20 handed over,
        // with the change stored beside it.
        JsonObject payment = firstPayment(batched(cart));
        assertEquals("0", payment.get("type").getAsString());
        assertEquals("14.08", payment.get("amount").getAsString());
        assertEquals("5.92", payment.get("changeDue").getAsString());
        // Finishing a cash payment also starts the upload service, so the batched order is sent
        // without waiting for a later trigger.
        assertEquals(BatchedOrderUploadService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());

        // Dismissing the completion dialog is what ends the sale: the cart screen finishes and the
        // shared cart is emptied, as the next assertions check.
        Host.dialog(cart, PaymentCompleteDialog.class).dismiss();
        // Lets the main looper run the work that the dismiss posted before the screen and the cart
        // are checked.
        Host.idle();
        assertTrue(cart.isFinishing());
        assertTrue(ShoppingCart.getInstance().getShoppingCartItems().isEmpty());
    }

    @Test
    public void fastCashPaysTheExactAmount() throws Exception {
        ShoppingCartActivity cart = pay(Journeys.toMenu(), "Soda");
        Host.click(cart, R.id.btn_cash);
        // Fast cash pays the exact total with no amount typed, so the payment amount equals the
        // soda's $3.25 and no change is involved.
        Host.click(view(waitDialog(cart, CashCalculatorInputDialog.class)).findViewById(R.id.btn_fast_cash));
        completed(cart);
        JsonObject payment = firstPayment(batched(cart));
        // This tender is recorded with a different type code from the typed cash amount above,
        // although both are cash.
        assertEquals("1", payment.get("type").getAsString());
        assertEquals("3.25", payment.get("amount").getAsString());
    }

    @Test
    public void aChipCardSignedForIsApprovedByTheServerInRealTime() throws Exception {
        plugCardReader();
        ShoppingCartActivity cart = pay(Journeys.toMenu(), "Draft Lager");
        Host.click(cart, R.id.btn_credit);
        noTip(cart);
        EMVDialog emv = waitDialog(cart, EMVDialog.class);
        // Inserting a chip card starts the reader's flow; the app asks for a signature only after
        // the server has approved the charge.
        BBDeviceController.presentInsert("4000056655665556", "LOVELACE/ADA", "3012");
        // The signature dialog is a child of the EMV dialog, so it is found by its tag in that
        // dialog's fragment manager rather than on the cart screen.
        sign(waitFor(() -> (SignatureDialog) emv.getFragmentManager().findFragmentByTag("SignatureDialog")));

        Order order = completed(cart);
        JsonObject received = serverOrder(order.getOrderId());
        // A status of "0" on the server's entry is the same value that every other successful
        // online payment in this class records.
        assertEquals("0", received.get("status").getAsString());
        JsonObject payment = firstPayment(received.getAsJsonObject("order"));
        assertEquals("4", payment.get("type").getAsString());
        assertEquals("6.50", payment.get("amount").getAsString());
        assertTrue(payment.has("signature"));
        // The send type of a payment approved online; the offline test further down records a
        // different value.
        assertEquals("0", payment.get("sendType").getAsString());
        // The issuer data of the approval goes back to the reader.
        assertTrue(BBDeviceController.calls.contains("sendOnlineProcessResult 8A023030"));
    }

    @Test
    public void aChipCardOnAPoundMenuIsChargedInPounds() throws Exception {
        synchronized (server) {
            // Changes the first menu on the server before the app loads it, so the new currency
            // reaches the app's journey to the menu.
            server.data().getAsJsonArray("menus").get(0).getAsJsonObject().addProperty("currency", "1");
        }
        try {
            plugCardReader();
            ShoppingCartActivity cart = pay(Journeys.toMenu(), "Draft Lager");
            Host.click(cart, R.id.btn_credit);
            noTip(cart);
            waitDialog(cart, EMVDialog.class);
            // The reader must receive the charge with the pound currency code before any card is
            // presented; the wait polls the recorded calls because the amount is set without
            // waiting.
            assertTrue(Host.waitFor(Journeys.STEP, () -> BBDeviceController.calls.stream()
                    .anyMatch(call -> call.startsWith("setAmount") && call.contains("currencyCode=826"))));
        } finally {
            synchronized (server) {
                // Restores the menu's currency even if an assertion fails, since later tests share
                // the same server data.
                server.data().getAsJsonArray("menus").get(0).getAsJsonObject().addProperty("currency", "0");
            }
        }
    }

    @Test
    public void aTappedCardTheServerDeclinesShowsItsMessageAndIsRemembered() throws Exception {
        plugCardReader();
        ShoppingCartActivity cart = pay(Journeys.toMenu(), "IPA");
        Host.click(cart, R.id.btn_credit);
        noTip(cart);
        waitDialog(cart, EMVDialog.class);
        // A contactless tap of a card number that the local server declines.
        BBDeviceController.presentTap("4000000000000077", "DOE/JOHN", "3012");
        waitAlert(cart.getString(R.string.dlg_msg_card_declined));

        // The declined card is stored on the tablet with only its last four digits and a DECLINED
        // status, which is how a later try with the same card can be refused.
        List<CreditCard> cards = new CreditCardDao(cart).findAll();
        assertEquals(1, cards.size());
        assertEquals("0077", cards.get(0).getLastFour());
        assertEquals(CreditCardStatus.DECLINED, cards.get(0).getStatus());
        // On a decline, the reader is sent no issuer data, only null.
        assertTrue(BBDeviceController.calls.contains("sendOnlineProcessResult null"));
        // A declined card must not complete the sale, so no completion dialog appears.
        assertNull(Host.dialog(cart, PaymentCompleteDialog.class));
    }

    @Test
    public void aCardSwipedOnTheReaderPaysTheOrder() throws Exception {
        plugCardReader();
        ShoppingCartActivity cart = pay(Journeys.toMenu(), "Soda");
        Host.click(cart, R.id.btn_credit);
        noTip(cart);
        waitDialog(cart, EMVDialog.class);
        BBDeviceController.presentSwipe("4000056655665556", "DOE/JANE", "3012");

        JsonObject received = serverOrder(completed(cart).getOrderId());
        assertEquals("0", received.get("status").getAsString());
        JsonObject payment = firstPayment(received.getAsJsonObject("order"));
        assertEquals("3", payment.get("type").getAsString());
        // The server receives the swiped number masked, with its first six and last four digits
        // visible.
        assertEquals("400005******5556", payment.getAsJsonObject("emvSwipeData").get("maskedPAN").getAsString());
    }

    @Test
    public void afterABadSwipeTheReaderTakesTheNextSwipe() throws Exception {
        plugCardReader();
        ShoppingCartActivity cart = pay(Journeys.toMenu(), "Soda");
        Host.click(cart, R.id.btn_credit);
        noTip(cart);
        waitDialog(cart, EMVDialog.class);
        // After a failed read, the app has to show its alert and re-arm the reader; the test
        // proves this by swiping again and getting an approval.
        BBDeviceController.presentBadSwipe();
        assertTrue(Host.waitFor(Journeys.STEP, () -> Host.dialogTexts().contains(cart.getString(R.string.dlg_msg_bad_swipe))));
        TabSteps.okAlert();
        BBDeviceController.presentSwipe("4000056655665556", "DOE/JANE", "3012");

        assertEquals("0", serverOrder(completed(cart).getOrderId()).get("status").getAsString());
    }

    @Test
    public void aCardSwipedOnTheCartScreenIsShownAndPaidWithTheSwipeButton() throws Exception {
        plugCardReader();
        ShoppingCartActivity cart = pay(Journeys.toMenu(), "Draft Lager");
        // With the cart screen open and no tender chosen, a swipe fills in the card fields on
        // screen instead of charging straight away.
        BBDeviceController.presentSwipe("4000056655665556", "LOVELACE/ADA", "3012");
        // Polls because the swipe result reaches the screen without waiting; the masked form
        // matches the one the server gets in the swipe test above.
        assertTrue(Host.waitFor(Journeys.STEP, () -> text(cart, R.id.cc_number).equals("400005******5556")));
        assertEquals("LOVELACE/ADA", text(cart, R.id.cc_name));
        // The swipe button charges the card already read, so only the tip step is left before the
        // sale completes.
        Host.click(cart, R.id.btn_swipe);
        noTip(cart);

        JsonObject received = serverOrder(completed(cart).getOrderId());
        assertEquals("0", received.get("status").getAsString());
        assertEquals("3", firstPayment(received.getAsJsonObject("order")).get("type").getAsString());
    }

    @Test
    public void aTypedCardIsCheckedThenPaidAndAnInvalidNumberOrExpiryShowsItsMessage() throws Exception {
        ShoppingCartActivity cart = pay(Journeys.toMenu(), "Draft Lager");
        Host.click(cart, R.id.btn_manual_cc);
        View entry = view(waitDialog(cart, CreditCardEntryDialog.class));
        // This number differs from the valid one only in its last digit, and it is rejected with
        // the invalid-number toast before anything is sent.
        Host.type(entry, R.id.card_number, "4000056655665557");
        Host.type(entry, R.id.cardholder_name, "Ada Lovelace");
        Host.type(entry, R.id.expiration_month, "12");
        Host.type(entry, R.id.expiration_year, "30");
        Host.click(entry.findViewById(R.id.btn_ok));
        assertEquals(cart.getString(R.string.error_invalid_credit_card_number), ShadowToast.getTextOfLatestToast());
        Host.type(entry, R.id.card_number, "4000056655665556");
        // Month 13 is out of range, so the expiry check rejects it even though the number is now
        // valid.
        Host.type(entry, R.id.expiration_month, "13");
        Host.click(entry.findViewById(R.id.btn_ok));
        assertEquals(cart.getString(R.string.error_invalid_expiration_date), ShadowToast.getTextOfLatestToast());
        Host.type(entry, R.id.expiration_month, "12");
        Host.click(entry.findViewById(R.id.btn_ok));
        // After the checks pass, the cart shows the card with all but its last four digits masked.
        assertEquals("XXXXXXXXXXXX5556", text(cart, R.id.cc_number));
        noTip(cart);

        JsonObject received = serverOrder(completed(cart).getOrderId());
        assertEquals("0", received.get("status").getAsString());
        JsonObject card = firstPayment(received.getAsJsonObject("order")).getAsJsonObject("creditCardInfo");
        assertEquals("5556", card.get("lastFour").getAsString());
        // The payment carries the card number under "number", but not as the plain digits typed
        // in.
        assertTrue("the number travels encrypted", !card.get("number").getAsString().contains("4000056655665556"));
    }

    /** A typed card the server declines shows its message, and the same card is then refused at once. */
    @Test
    public void aDeclinedTypedCardIsRefusedWithoutAskingTheServerAgain() throws Exception {
        ShoppingCartActivity cart = pay(Journeys.toMenu(), "IPA");
        typeCard(cart, "4000000000000077");
        noTip(cart);
        waitAlert(cart.getString(R.string.dlg_msg_card_declined));
        // After a decline the card fields on the cart are cleared, so the same card is not paid by
        // default.
        assertEquals("", text(cart, R.id.cc_number));
        tapOk();
        // Counts the server's orders after the first decline; an equal count after the retry
        // proves the second attempt never reached the server.
        int sent = serverOrderCount();

        typeCard(cart, "4000000000000077");
        waitAlert(cart.getString(R.string.dlg_msg_card_declined));
        // The retry is refused before the tip step, because the card is already stored as
        // declined.
        assertNull(Host.dialog(cart, TipDialog.class));
        assertEquals(sent, serverOrderCount());
        tapOk();
        // The register is free again for another tender.
        typeCard(cart, "4000056655665556");
        noTip(cart);
        completed(cart);
    }

    /**
     * Opens the manual card dialog, fills it with a fixed name and an expiry of 12/30, and taps
     * OK; this valid expiry means only the number decides whether the card passes.
     */
    static void typeCard(Activity cart, String number) {
        Host.click(cart, R.id.btn_manual_cc);
        View entry = view(waitDialog(cart, CreditCardEntryDialog.class));
        Host.type(entry, R.id.card_number, number);
        Host.type(entry, R.id.cardholder_name, "John Doe");
        Host.type(entry, R.id.expiration_month, "12");
        Host.type(entry, R.id.expiration_year, "30");
        Host.click(entry.findViewById(R.id.btn_ok));
    }

    /** Taps OK on the alert shown. */
    static void tapOk() {
        // Acts on whichever dialog opened last, so it must be called while the alert to dismiss is
        // still the top one.
        Host.click(Host.latestDialog().findViewById(R.id.btn_ok));
    }

    /**
     * Returns 0 while the server has no "orders" array yet.
     */
    static int serverOrderCount() {
        synchronized (server) {
            JsonArray orders = server.data().getAsJsonArray("orders");
            return orders == null ? 0 : orders.size();
        }
    }

    @Test
    public void aCouponTakesItsAmountOffAndTravelsWithTheOrder() throws Exception {
        ShoppingCartActivity cart = pay(Journeys.toMenu(), "Draft Lager", "IPA");
        Host.click(cart, R.id.btn_apply_coupon);
        CouponDialog coupons = waitDialog(cart, CouponDialog.class);
        ListView list = view(coupons).findViewById(R.id.coupons);
        // The coupon list must contain exactly one coupon, so tapping position 0 selects a known
        // coupon.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Host.click(view(coupons).findViewById(R.id.btn_ok));
        // The coupon lowers the total from $14.08 to $8.66, and fast cash then pays that reduced
        // amount.
        assertEquals("$8.66", text(cart, R.id.order_total));
        Host.click(cart, R.id.btn_cash);
        Host.click(view(waitDialog(cart, CashCalculatorInputDialog.class)).findViewById(R.id.btn_fast_cash));
        completed(cart);
        JsonObject order = batched(cart);
        // The order sends the coupon's id with the payment, so the server can tell which coupon
        // was redeemed.
        assertEquals(701, order.getAsJsonObject("coupon").get("id").getAsLong());
        assertEquals("8.66", firstPayment(order).get("amount").getAsString());
    }

    @Test
    public void aCouponSpreadOverItemsRedeemsExactlyItsAmount() throws Exception {
        // $5 over 6 + 7 + 3 rounds to 1.88 + 2.19 + 0.94 = 5.01; the cent goes back on one item.
        ShoppingCartActivity cart = pay(Journeys.toMenu(), "Draft Lager", "IPA", "Soda");
        Host.click(cart, R.id.btn_apply_coupon);
        CouponDialog coupons = waitDialog(cart, CouponDialog.class);
        shadowOf((ListView) view(coupons).findViewById(R.id.coupons)).performItemClick(0);
        Host.click(view(coupons).findViewById(R.id.btn_ok));
        Host.click(cart, R.id.btn_cash);
        Host.click(view(waitDialog(cart, CashCalculatorInputDialog.class)).findViewById(R.id.btn_fast_cash));
        completed(cart);
        // Adds up every discount redeemed on every item of the batched order, so the result
        // reflects how the coupon was split over the items.
        BigDecimal redeemed = BigDecimal.ZERO;
        for (JsonElement item : batched(cart).getAsJsonArray("items")) {
            for (JsonElement discount : item.getAsJsonObject().getAsJsonArray("discounts")) {
                redeemed = redeemed.add(discount.getAsJsonObject().get("amountRedeemed").getAsBigDecimal());
            }
        }
        // compareTo ignores scale, so a total of 5.0 or 5.000 still counts as equal to 5.00, where
        // equals would not.
        assertEquals(0, new BigDecimal("5.00").compareTo(redeemed));
    }

    @Test
    public void aZeroOrderIsClosedOutWithoutPayment() throws Exception {
        ShoppingCartActivity cart = pay(Journeys.toMenu(), "Soda");
        // Close out stays hidden while there is something to pay and appears only once the total
        // reaches $0.00.
        assertEquals(View.GONE, cart.findViewById(R.id.btn_close_out).getVisibility());
        Host.click(cart, R.id.btn_apply_coupon);
        CouponDialog coupons = waitDialog(cart, CouponDialog.class);
        shadowOf((ListView) view(coupons).findViewById(R.id.coupons)).performItemClick(0);
        Host.click(view(coupons).findViewById(R.id.btn_ok));
        assertEquals("$0.00", text(cart, R.id.order_total));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.btn_close_out).getVisibility());
        // Closing out completes the sale with no tender dialog, and the server still receives an
        // order with a zero payment of its own type.
        Host.click(cart, R.id.btn_close_out);

        JsonObject received = serverOrder(completed(cart).getOrderId());
        assertEquals("0", received.get("status").getAsString());
        JsonObject payment = firstPayment(received.getAsJsonObject("order"));
        assertEquals("11", payment.get("type").getAsString());
        assertEquals("0", payment.get("amount").getAsString());
    }

    @Test
    public void theFestivalsCashButtonsPayACashDiscountedRoundedAmount() throws Exception {
        // This journey signs in to a different venue, whose cash button opens the preset-buttons
        // calculator instead of the typed-amount one.
        ShoppingCartActivity cart = pay(Journeys.toMenu("Summer Festival", "carol", "3333", null, null), "Hot Dog");
        assertEquals("$6.15", text(cart, R.id.order_total));
        Host.click(cart, R.id.btn_cash);
        View calculator = view(waitDialog(cart, CashCalculatorButtonsDialog.class));
        // 3.5% cash discount, rounded up to the coin: 5.94 becomes 6.00.
        assertEquals("$6.00", text(calculator, R.id.total));
        // One tap of the 10 button sets $10.00 received; change is 10.00 − 6.00 = 4.00.
        Host.click(calculator.findViewById(R.id.btn_increase_10));
        assertEquals("$10.00", text(calculator, R.id.amount_received));
        assertEquals("$4.00", text(calculator, R.id.change_due));
        Host.click(calculator.findViewById(R.id.btn_ok));
        completed(cart);
        JsonObject order = batched(cart);
        // The order keeps the discounted grand total of 5.94; the payment records the 6.00 taken
        // in cash and the 6.00 − 5.94 = 0.06 added by coin rounding.
        assertEquals("5.94", order.get("grandTotal").getAsString());
        JsonObject payment = firstPayment(order);
        assertEquals("6.00", payment.get("amount").getAsString());
        assertEquals("4.00", payment.get("changeDue").getAsString());
        assertEquals("0.06", payment.get("coinRoundedAmount").getAsString());
    }

    @Test
    public void aCardOrderIsBatchedWhileTheServerIsDown() throws Exception {
        ShoppingCartActivity cart = pay(Journeys.toMenu(), "Draft Lager");
        // Stops the server after the menu and cart are loaded, so only sending the payment runs
        // into the outage.
        Host.stopServer();
        try {
            typeCard(cart, "4000056655665556");
            noTip(cart);
            completed(cart);
            JsonObject order = batched(cart);
            assertEquals("2", firstPayment(order).get("type").getAsString());
            // The card payment is batched with a different type and send type from the online
            // approvals above, to be sent once the server is back.
            assertEquals("1", firstPayment(order).get("sendType").getAsString());
        } finally {
            // Starts a new server and stores it in the shared field, because later tests and the
            // class teardown use server.
            server = Host.freshServer();
        }
    }

    @Test
    public void solanaPayAndCodeScanningStayHiddenWhileTheirGateIsOff() throws Exception {
        ShoppingCartActivity cart = pay(Journeys.toMenu(), "Soda");
        // Neither the Solana Pay button nor the code scan button is shown on the cart while their
        // gate is off.
        assertEquals(View.GONE, cart.findViewById(R.id.btn_solana_pay).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.btn_scan_qr_code).getVisibility());
    }

    /** Leaving the card reader needs the menu's admin code; then the register takes another tender. */
    @Test
    public void cancellingTheCardReaderNeedsTheAdminCode() throws Exception {
        plugCardReader();
        ShoppingCartActivity cart = pay(Journeys.toMenu(), "Soda");
        Host.click(cart, R.id.btn_credit);
        noTip(cart);
        EMVDialog emv = waitDialog(cart, EMVDialog.class);
        // Cancelling does not close the reader dialog at once; it opens an admin code prompt on
        // top of it.
        Host.click(view(emv).findViewById(R.id.btn_cancel));
        // The prompt is a child of the EMV dialog and is found by its own tag in that dialog's
        // fragment manager.
        AdminCodeEntryDialog code = waitFor(() -> (AdminCodeEntryDialog) emv.getFragmentManager().findFragmentByTag("CancelEMVDialog"));
        View root = view(code);
        Host.type(root, R.id.admin_code_entry, "54321");
        Host.click(root.findViewById(R.id.btn_ok));
        // A wrong code puts an error on the entry field and leaves the reader dialog open.
        assertEquals(cart.getString(R.string.dialog_admin_code_invalid_password), ((TextView) root.findViewById(R.id.admin_code_entry)).getError().toString());
        assertTrue(emv.isAdded());
        Host.type(root, R.id.admin_code_entry, "12345");
        Host.click(root.findViewById(R.id.btn_ok));
        // The right code closes the reader dialog; the cash tender below then opens normally,
        // which shows the register is free again.
        assertTrue(!emv.isAdded());

        Host.click(cart, R.id.btn_cash);
        waitDialog(cart, CashCalculatorInputDialog.class);
    }
}
