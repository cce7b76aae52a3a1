/*
 * Checks the Summer Festival menu's fee rules from the cart screen through payment, then reads the
 * resulting order back from the local server or the tablet's batched store. Each test opens the
 * menu with festivalMenu(), builds a one-item cart through the ReceiptJobsTest helpers, and drives
 * the card or cash dialogs. It then compares screen texts with the JSON the app produced.
 * BigDecimal amounts are checked with compareTo, so a stored "6.3" and "6.30" both pass.
 */
package com.garbevia.bestring.jobs;

import static com.garbevia.bestring.jobs.ReceiptJobsTest.APPROVED_CARD;
import static com.garbevia.bestring.jobs.ReceiptJobsTest.cart;
import static com.garbevia.bestring.jobs.ReceiptJobsTest.manualCard;
import static com.garbevia.bestring.jobs.ReceiptJobsTest.paymentComplete;
import static com.garbevia.bestring.jobs.ReceiptJobsTest.text;
import static com.garbevia.bestring.jobs.ReceiptJobsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.garbevia.bestring.Host;
import com.garbevia.bestring.Journeys;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.MenuActivity;
import com.garbevia.bestring.activities.ShoppingCartActivity;
import com.garbevia.bestring.daos.BatchedOrderDao;
import com.garbevia.bestring.dialogs.CashCalculatorButtonsDialog;
import com.garbevia.bestring.dialogs.TipDialog;
import com.garbevia.bestring.models.BatchedOrder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

/**
 * Custom fees, cash discount, coin rounding and card surcharge on the seed's
 * "Summer Festival" group: its menu charges the 2.5% "Festival fee" on the subtotal, gives 3.5%
 * off for cash rounded up to the dime, and adds 3% to card payments ("Card fee").
 */
@RunWith(RobolectricTestRunner.class)
public class FeesJobsTest {

    /**
     * Replaced before every test, so a test that edits the server's data never leaks that edit
     * into the next one.
     */
    LocalServer server;

    @Before
    public void freshServer() throws Exception {
        server = Host.freshServer();
    }

    @AfterClass
    public static void stop() {
        Host.stopServer();
    }

    /**
     * Every test here starts from the same login and group; the two trailing nulls are passed
     * through to Journeys.toMenu unchanged.
     */
    static MenuActivity festivalMenu() throws Exception {
        return Journeys.toMenu("Summer Festival", "carol", "3333", null, null);
    }

    // The group's custom fee shows on the cart and goes with the order; a card pays it with
    // the card surcharge.
    @Test
    public void customFeeIsShownAndChargedWithTheCardSurcharge() throws Exception {
        // The Hot Dog is the only item, so the $6.00 subtotal drives every number below: 2.5% of
        // 6.00 gives the 0.15 fee and the $6.15 total.
        ShoppingCartActivity cart = cart(festivalMenu(), "Hot Dog");
        View screen = cart.getWindow().getDecorView();
        ListView fees = cart.findViewById(R.id.custom_fee_list);
        assertEquals(Arrays.asList("Festival fee:", "$0.15"), Host.texts(ReceiptJobsTest.onScreen(fees, 0)));
        assertEquals("$6.15", text(screen, R.id.order_total));

        manualCard(cart, APPROVED_CARD);
        View tip = view(Host.dialog(cart, TipDialog.class));
        // The 3% card fee is taken on the total including the custom fee: 6.15 × 0.03 = 0.1845,
        // shown as 0.18, so 6.15 + 0.18 = 6.33.
        assertEquals("$6.33", text(tip, R.id.grand_total));
        Host.click(tip.findViewById(R.id.option_no_receipt));
        Host.click(tip.findViewById(R.id.btn_ok));
        View done = paymentComplete(cart);
        assertEquals("Card fee:", text(done, R.id.surcharge_label));
        assertEquals("$0.18", text(done, R.id.surcharge_total));

        JsonObject order = lastOrder();
        JsonObject fee = order.getAsJsonArray("customFees").get(0).getAsJsonObject();
        // The stored fee keeps its configured id and its computed amount, and customFeeTotal
        // repeats the sum over all fees; here there is just the one.
        assertEquals(801, fee.get("id").getAsLong());
        assertEquals(0, new BigDecimal("0.15").compareTo(fee.get("feeAmount").getAsBigDecimal()));
        assertEquals(0, new BigDecimal("0.15").compareTo(order.get("customFeeTotal").getAsBigDecimal()));
        JsonObject payment = order.getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals(0, new BigDecimal("6.33").compareTo(payment.get("amount").getAsBigDecimal()));
        assertEquals(0, new BigDecimal("0.18").compareTo(payment.get("surchargeAmount").getAsBigDecimal()));
    }

    // A fee the menu's settings turn off for the location is not charged.
    @Test
    public void customFeeTurnedOffForTheMenuIsNotCharged() throws Exception {
        // The edit holds the server's monitor, as lastOrder does, so it cannot interleave with
        // other code that locks the same object. It must happen before the cart is built, because
        // the cart reads the settings when it loads the menu.
        synchronized (server) {
            JsonObject festival = server.data().getAsJsonObject("tenderTypeSets").getAsJsonObject("festival");
            festival.getAsJsonArray("customFeeSettingsList").get(0).getAsJsonObject().addProperty("enabled", false);
        }
        ShoppingCartActivity cart = cart(festivalMenu(), "Hot Dog");
        // An empty fee list together with the plain $6.00 total shows that the fee is neither
        // displayed nor added.
        assertEquals(0, ((ListView) cart.findViewById(R.id.custom_fee_list)).getAdapter().getCount());
        assertEquals("$6.00", text(cart.getWindow().getDecorView(), R.id.order_total));
    }

    // Cash takes the cash discount off the items and is rounded up to the dime.
    @Test
    public void cashIsDiscountedAndRoundedToTheDime() throws Exception {
        ShoppingCartActivity cart = cart(festivalMenu(), "Hot Dog");
        Host.click(cart, R.id.btn_cash);
        View cash = view(Host.dialog(cart, CashCalculatorButtonsDialog.class));
        // The cash dialog already shows the rounded amount: 6.00 − 0.21 discount (3.5% of 6.00) =
        // 5.79, plus the 0.15 fee = 5.94, rounded up to the next dime = 6.00.
        assertEquals("$6.00", text(cash, R.id.total));
        Host.click(cash.findViewById(R.id.btn_increase_10));
        // Tendering $10 against the rounded $6.00 leaves $4.00 in change.
        assertEquals("$4.00", text(cash, R.id.change_due));
        Host.click(cash.findViewById(R.id.btn_no_receipt));
        Host.click(cash.findViewById(R.id.btn_ok));
        View done = paymentComplete(cart);
        assertTrue(Host.texts(done).containsAll(Arrays.asList("$5.79", "Cash discount", "Rounded total:", "$6.00")));

        // All-cash orders are batched: the stored order carries the discount and the rounding.
        List<BatchedOrder> batched = new BatchedOrderDao(Host.app()).findAll();
        // The newest batched row is taken, since earlier tests in the same run may have batched
        // orders too.
        JsonObject order = JsonParser.parseString(batched.get(batched.size() - 1).getOrderJson()).getAsJsonObject();
        // grandTotal is the unrounded 5.94; the 0.06 added by rounding is kept separately on the
        // payment as coinRoundedAmount.
        assertEquals(0, new BigDecimal("5.94").compareTo(order.get("grandTotal").getAsBigDecimal()));
        JsonObject discount = order.getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonArray("discounts").get(0).getAsJsonObject();
        // The cash discount is attached to the item as a discount entry of type "6" with amount
        // 0.21.
        assertEquals("6", discount.get("type").getAsString());
        assertEquals(0, new BigDecimal("0.21").compareTo(discount.get("amount").getAsBigDecimal()));
        JsonObject payment = order.getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals(0, new BigDecimal("6.00").compareTo(payment.get("amount").getAsBigDecimal()));
        assertEquals(0, new BigDecimal("0.06").compareTo(payment.get("coinRoundedAmount").getAsBigDecimal()));
        assertEquals(0, new BigDecimal("4.00").compareTo(payment.get("changeDue").getAsBigDecimal()));
    }

    /**
     * Returns the newest order posted to the server. The copy is made while the lock is held, so
     * callers can read it after the server changes its data again.
     */
    JsonObject lastOrder() {
        synchronized (server) {
            JsonArray orders = server.data().getAsJsonArray("orders");
            return orders.get(orders.size() - 1).getAsJsonObject().getAsJsonObject("order").deepCopy();
        }
    }
}
