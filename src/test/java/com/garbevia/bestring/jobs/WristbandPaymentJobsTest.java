/*
 * Drives the app under Robolectric from the menu to orders paid with a wristband tap, then checks
 * the order the local server received and the wristband balances it holds. festival() logs in and
 * forces the download of the wristband list. tapWristband() goes through the tap message, the RFID
 * reader stub and the PIN dialog. The static helpers read or change the server's wristband JSON
 * while holding the server object's lock. Each test asserts on exact strings, so the scale of
 * every amount matters.
 */
package com.garbevia.bestring.jobs;

import static com.garbevia.bestring.jobs.PaymentJobsTest.completed;
import static com.garbevia.bestring.jobs.PaymentJobsTest.noTip;
import static com.garbevia.bestring.jobs.PaymentJobsTest.pay;
import static com.garbevia.bestring.jobs.PaymentJobsTest.text;
import static com.garbevia.bestring.jobs.PaymentJobsTest.view;
import static com.garbevia.bestring.jobs.PaymentJobsTest.waitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;

import com.acs.smartcard.Reader;
import com.garbevia.bestring.Host;
import com.garbevia.bestring.Journeys;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.MenuActivity;
import com.garbevia.bestring.activities.ShoppingCartActivity;
import com.garbevia.bestring.daos.CashlessTagDao;
import com.garbevia.bestring.dialogs.PinVerificationDialog;
import com.garbevia.bestring.models.cashless.CashlessTag;
import com.garbevia.bestring.services.CashlessTagListService;
import com.garbevia.bestring.models.Order;
import com.garbevia.tools.devices.FCSDeviceManager;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Wristbands of the "Summer Festival" pay orders, tapped on the RFID reader
 * stand-in, against the local server (started anew for each test: payments change balances).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class WristbandPaymentJobsTest {

    /**
     * Wristband UIDs in the local server's data. The balance checks below imply that SMALL starts
     * with 5.00 of patron funds, since paying 2.05 leaves 2.95. They imply that ADA starts with
     * 10.00 of sponsor funds and 50.00 of patron funds, since 12.30 paid as 10.00 + 2.30 leaves
     * 0.00 and 47.70.
     */
    static final String ADA = "04A1B2C3D4E580";
    static final String SMALL = "04B2C3D4E5F691";

    @Before
    public void freshServerAndReaders() throws Exception {
        // Stored in PaymentJobsTest's static field, the same field this class's helpers lock and
        // read, so every test starts from the server's initial balances.
        PaymentJobsTest.server = Host.freshServer();
        new PaymentJobsTest().freshCardReader();
        plugRfidReader();
    }

    @After
    public void stop() {
        Host.stopServer();
    }

    /** An ACS RFID reader on the USB bus, its permission granted. */
    static void plugRfidReader() {
        // Robolectric creates a bare UsbDevice and its private fields are filled by reflection.
        // 0x072F is the vendor id that the Reader stub's isSupported accepts.
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/007");
        ReflectionHelpers.setField(device, "mVendorId", 0x072F);
        ReflectionHelpers.setField(device, "mProductId", 0x2200);
        // The second argument grants USB permission up front, so no permission request is left
        // pending for the reader.
        shadowOf((UsbManager) Host.app().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
    }

    /**
     * From the launcher to the festival's menu, logged in as carol; the wristband list the menu
     * screen's service downloads is in the tablet's database.
     */
    static MenuActivity festival() throws Exception {
        MenuActivity menu = Journeys.toMenu("Summer Festival", "carol", "3333", null, null);
        Intent started;
        // Robolectric records started services instead of running them. The queue is drained here:
        // the wristband-list service is created and started by hand, and any other started service
        // is dropped.
        while ((started = shadowOf(Host.app()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(CashlessTagListService.class.getName())) {
                Robolectric.buildService(CashlessTagListService.class, started).create().startCommand(0, 1);
            }
        }
        CashlessTag example = new CashlessTag();
        example.setUid(ADA);
        // ADA stands in for the whole list: once its row is in the tablet's database, the download
        // has reached it. The wait is bounded by Journeys.STEP, and the test fails if it runs out.
        assertTrue("wristbands not downloaded", Host.waitFor(Journeys.STEP, () -> new CashlessTagDao(menu).findOneByExample(example) != null));
        return menu;
    }

    /** The wristband as the local server keeps it. */
    static JsonObject wristband(String uid) {
        // Every helper locks the server object. The locks nest when patronBalance and the others
        // call this method, which Java's reentrant monitors allow.
        synchronized (PaymentJobsTest.server) {
            for (JsonElement e : PaymentJobsTest.server.data().getAsJsonArray("wristbands")) {
                if (uid.equals(e.getAsJsonObject().get("uid").getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        // Failing with the UID names the missing wristband in the test report, rather than leaving
        // a null pointer to surface later.
        throw new AssertionError("no wristband " + uid);
    }

    static String patronBalance(String uid) {
        synchronized (PaymentJobsTest.server) {
            // toPlainString keeps the server's scale, so callers compare against strings such as
            // "2.95" or "0.00", and "0" would not match "0.00".
            return wristband(uid).getAsJsonObject("patronLoadedFunds").get("balance").getAsBigDecimal().toPlainString();
        }
    }

    /**
     * Holds the wristband to this app's RFID reader. Readers that earlier tests' apps opened on
     * their background threads are left out: they are gone with their apps.
     */
    static void presentTag(String uid) {
        // The reader the app's device manager holds right now, reached by reflection through
        // FCSDeviceManager's static mRFIDReader field.
        Object current = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(FCSDeviceManager.class, "mRFIDReader"), "mReader");
        List<?> open = ReflectionHelpers.getStaticField(Reader.class, "openReaders");
        synchronized (open) {
            // Reader.presentTag hands the tag to the first polling reader, which clears it. A
            // leftover reader could therefore take the tag, and this app would never see it.
            open.removeIf(reader -> reader != current);
        }
        Reader.presentTag(uid);
    }

    /** Taps the wristband button, the wristband on the reader, and types its PIN. */
    static void tapWristband(ShoppingCartActivity cart, String uid, String pin) {
        Host.click(cart, R.id.btn_cashless);
        // The tap message must be showing before the tag is presented; this shows the cart is
        // already waiting for a wristband.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.message_cashless_tap).getVisibility());
        presentTag(uid);
        // The stub reports the tag on its own thread, so waiting for the PIN dialog also waits for
        // that read.
        View dialog = view(waitDialog(cart, PinVerificationDialog.class));
        Host.type(dialog, R.id.pin, pin);
        Host.click(dialog.findViewById(R.id.btn_ok));
    }

    /** Changes the wristband on the local server (before the tablet downloads the list). */
    static void onServer(String uid, java.util.function.Consumer<JsonObject> change) {
        synchronized (PaymentJobsTest.server) {
            change.accept(wristband(uid));
        }
    }

    static JsonArray payments(JsonObject received) {
        return received.getAsJsonObject("order").getAsJsonArray("payments");
    }

    static String sponsorBalance(String uid) {
        synchronized (PaymentJobsTest.server) {
            // Reads only the first sponsor-funds entry, and throws if the array is empty.
            return wristband(uid).getAsJsonArray("sponsorLoadedFunds").get(0).getAsJsonObject().get("balance").getAsBigDecimal().toPlainString();
        }
    }

    static int tokens(String uid) {
        synchronized (PaymentJobsTest.server) {
            // Likewise reads only the first item-token entry's quantity.
            return wristband(uid).getAsJsonArray("itemTokens").get(0).getAsJsonObject().get("quantity").getAsInt();
        }
    }

    @Test
    public void aWristbandTapPaysFromPatronFundsAndTheServerBalanceGoesDown() throws Exception {
        ShoppingCartActivity cart = pay(festival(), "Water");
        assertEquals("$2.05", text(cart, R.id.order_total));
        // Before the wristband button is pressed, the tap message is hidden; tapWristband then
        // checks that it becomes visible.
        assertEquals(View.GONE, cart.findViewById(R.id.message_cashless_tap).getVisibility());
        tapWristband(cart, SMALL, "2468");
        noTip(cart);

        Order order = completed(cart);
        JsonObject received = PaymentJobsTest.serverOrder(order.getOrderId());
        assertEquals("0", received.get("status").getAsString());
        JsonObject payment = payments(received).get(0).getAsJsonObject();
        assertEquals("7", payment.get("type").getAsString());
        assertEquals("2.05", payment.get("amount").getAsString());
        assertEquals("0", payment.get("sendType").getAsString());
        // 5.00 - 2.05 = 2.95 on the server, so the payment was taken from the wristband's patron
        // funds and not only recorded on the order.
        assertEquals("2.95", patronBalance(SMALL));
    }

    @Test
    public void sponsorFundsPayFirstAndPatronFundsTheRest() throws Exception {
        ShoppingCartActivity cart = pay(festival(), "Hot Dog", "Hot Dog");
        assertEquals("$12.30", text(cart, R.id.order_total));
        tapWristband(cart, ADA, "1234");
        noTip(cart);

        JsonObject received = PaymentJobsTest.serverOrder(completed(cart).getOrderId());
        assertEquals("0", received.get("status").getAsString());
        JsonArray payments = payments(received);
        assertEquals(2, payments.size());
        assertEquals("6", payments.get(0).getAsJsonObject().get("type").getAsString());
        // Compared after stripping trailing zeros, so "10", "10.0" and "10.00" all pass.
        assertEquals("10", payments.get(0).getAsJsonObject().get("amount").getAsBigDecimal().stripTrailingZeros().toPlainString());
        assertEquals(501, payments.get(0).getAsJsonObject().getAsJsonObject("sponsorLoadedFundsInformation").get("sponsorId").getAsLong());
        assertEquals("7", payments.get(1).getAsJsonObject().get("type").getAsString());
        assertEquals("2.30", payments.get(1).getAsJsonObject().get("amount").getAsString());
        // Two hot dogs at 6.15 give 12.30. The 10.00 of sponsor funds is used up first, and the
        // remaining 2.30 comes out of the 50.00 of patron funds, leaving 47.70.
        assertEquals("0.00", sponsorBalance(ADA));
        assertEquals("47.70", patronBalance(ADA));
    }

    @Test
    public void anItemTokenMakesItsItemFreeAndIsUsedUp() throws Exception {
        ShoppingCartActivity cart = pay(festival(), "Festival Beer");
        assertEquals("$8.20", text(cart, R.id.order_total));
        tapWristband(cart, ADA, "1234");

        Order order = completed(cart);
        // The discount is checked both on the tablet's own order and on the server's copy, whose
        // appliedWristbandId ties it to the wristband record.
        assertEquals("TOKEN_DISCOUNTED", order.getItems().get(0).getDiscounts().get(0).getType().name());
        JsonObject received = PaymentJobsTest.serverOrder(order.getOrderId());
        assertEquals("0", received.get("status").getAsString());
        assertEquals(5001, received.getAsJsonObject("order").getAsJsonArray("items").get(0).getAsJsonObject()
                .getAsJsonArray("discounts").get(0).getAsJsonObject().get("appliedWristbandId").getAsLong());
        // One token is used up, and the sponsor balance still at 10.00 shows that no funds were
        // taken for the item.
        assertEquals(1, tokens(ADA));
        assertEquals("10.00", sponsorBalance(ADA));
    }

    @Test
    public void anOpenLoopCardOnTheWristbandPaysWhenNoFundsAreLeft() throws Exception {
        // Both fund balances are zeroed on the server before festival() runs, so the list the
        // tablet receives already shows an empty wristband.
        onServer(ADA, tag -> {
            tag.getAsJsonObject("patronLoadedFunds").addProperty("balance", 0);
            tag.getAsJsonArray("sponsorLoadedFunds").get(0).getAsJsonObject().addProperty("balance", 0);
        });
        ShoppingCartActivity cart = pay(festival(), "Hot Dog");
        tapWristband(cart, ADA, "1234");
        noTip(cart);

        JsonObject received = PaymentJobsTest.serverOrder(completed(cart).getOrderId());
        assertEquals("0", received.get("status").getAsString());
        JsonObject payment = payments(received).get(0).getAsJsonObject();
        assertEquals("5", payment.get("type").getAsString());
        // The whole 6.15 of one hot dog goes to the open-loop payment.
        assertEquals("6.15", payment.get("amount").getAsString());
        assertEquals(8001, payment.getAsJsonObject("openLoopInformation").get("patronCreditCardPaymentProfileId").getAsLong());
    }

    @Test
    public void wristbandFundsPayPartAndACardSwipedForTheSplitPaysTheRest() throws Exception {
        // The card reader stub is needed because the part the wristband can't cover is paid by a
        // swiped card.
        PaymentJobsTest.plugCardReader();
        ShoppingCartActivity cart = pay(festival(), "Hot Dog", "Hot Dog");
        tapWristband(cart, SMALL, "2468");
        // After the wristband has paid only part of the total, the payments view lists the 5.00 of
        // patron funds taken so far, and the swipe button stays available.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.payments_view).getVisibility());
        assertEquals(java.util.Arrays.asList("Payments", "Patron Loaded Funds:", "$5.00"), Host.texts(cart.findViewById(R.id.payments_view)));
        Host.click(cart, R.id.btn_swipe);
        waitDialog(cart, com.garbevia.bestring.dialogs.EMVDialog.class);
        // Presented while the EMV dialog is showing, so the BBDeviceController stub's pending wait
        // reads the swipe at once.
        com.bbpos.bbdevice.BBDeviceController.presentSwipe("4000056655665556", "LOVELACE/ADA", "3012");
        noTip(cart);

        JsonObject received = PaymentJobsTest.serverOrder(completed(cart).getOrderId());
        assertEquals("0", received.get("status").getAsString());
        JsonArray payments = payments(received);
        assertEquals(2, payments.size());
        assertEquals("7", payments.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals("5.00", payments.get(0).getAsJsonObject().get("amount").getAsString());
        JsonObject card = payments.get(1).getAsJsonObject();
        assertEquals("3", card.get("type").getAsString());
        // The rest of 12.30, with the festival's 3% card surcharge.
        assertEquals("7.30", card.get("amountBeforeTip").getAsString());
        // 7.30 × 1.03 = 7.519, rounded to 7.52; the surcharge shows in amount but not in
        // amountBeforeTip.
        assertEquals("7.52", card.get("amount").getAsString());
        assertEquals("0.00", patronBalance(SMALL));
    }

    /** An unknown wristband and a wrong PIN give their messages; nothing is paid. */
    @Test
    public void anUnknownWristbandOrAWrongPinIsRefused() throws Exception {
        ShoppingCartActivity cart = pay(festival(), "Water");
        Host.click(cart, R.id.btn_cashless);
        // A UID that is not in the downloaded list; the alert quotes it through the uid_not_found
        // string.
        presentTag("04FFFFFFFFFF01");
        PaymentJobsTest.waitAlert(cart.getString(R.string.uid_not_found, "04FFFFFFFFFF01"));
        PaymentJobsTest.tapOk();
        presentTag(ADA);
        View dialog = view(waitDialog(cart, PinVerificationDialog.class));
        Host.type(dialog, R.id.pin, "9999");
        Host.click(dialog.findViewById(R.id.btn_ok));
        assertEquals(cart.getString(R.string.err_invalid_pin), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // After a wrong PIN the field is emptied, ready for a new try.
        assertEquals("", text(dialog, R.id.pin));
        // Neither refusal sent an order to the server.
        assertEquals(0, PaymentJobsTest.serverOrderCount());
    }

    /** A disabled wristband is declined by the server, whose message shows; nothing is taken. */
    @Test
    public void aDisabledWristbandIsDeclined() throws Exception {
        ShoppingCartActivity cart = pay(festival(), "Water");
        tapWristband(cart, "04C3D4E5F6A7B2", "9876");
        noTip(cart);
        PaymentJobsTest.waitAlert(cart.getString(R.string.dlg_msg_card_declined));
        // The balance is still 20.00, so the decline left the wristband's funds untouched.
        assertEquals("20.00", patronBalance("04C3D4E5F6A7B2"));
    }
}
