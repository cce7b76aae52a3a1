package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import static localserver.LocalServer.ORDER;
import static localserver.LocalServer.POS;
import static localserver.LocalServer.arr;
import static localserver.LocalServer.dec;
import static localserver.LocalServer.lastDigit;
import static localserver.LocalServer.lng;
import static localserver.LocalServer.obj;
import static localserver.LocalServer.str;

/**
 * Part of the local server that stands in for the app's three back-end servers: the order
 * handler's orders, voids and receipt e-mails, the payment rule, and the POS-services list of
 * declined cards. Orders are kept in "orders" (by the tablet's order id), declined cards in
 * "declinedCards".
 *
 * Payment rule (also for cloud tabs and open-loop registration): a card is declined when the last
 * digit of its number (masked PAN, last four, or the decrypted number) is odd, approved when it is
 * even; a manual number that does not decrypt with the key set is declined. Wristband payments
 * are declined for an unknown or disabled wristband, an inactive open loop (whose card then goes
 * through the card rule), or a balance below the amount. Cash, coupons and no-payment are approved.
 * An order is approved when all its payments are; then the funds and item tokens are taken.
 */
final class Orders {

    static final String APPROVED = "0", DECLINED = "1";
    /** Issuer answer for chip cards: Base64 of the TLV 8A 02 "00" (approved). */
    static final String EMV_APPROVED = Base64.getEncoder().encodeToString(new byte[]{(byte) 0x8A, 2, '0', '0'});

    private final LocalServer s;

    Orders(LocalServer s) {
        this.s = s;
        for (JsonElement card : s.list("declinedCards")) {
            card.getAsJsonObject().addProperty("updatedAt", s.tick());
        }
        s.route(ORDER, "POST", "/api/v2/orders", this::order);
        s.route(ORDER, "PUT", "/api/v1/orders/void", this::voidOrder);
        s.route(ORDER, "PUT", "/api/v1/orders/{order}/sendEmail", this::email);
        s.route(ORDER, "GET", "/api/v1/orders/{id}/semiFungibleTokenTransactionStatus", this::tokenTransaction);
        s.route(POS, "GET", "/api/v2/locationGroups/{lg}/creditCard", this::declinedCards);
    }

    private JsonObject order(LocalServer.Call c) {
        JsonObject order = c.json();
        String orderId = str(order, "orderId");
        JsonObject kept = s.find("orders", "orderId", orderId);
        if (orderId.isEmpty() || arr(order, "items").size() == 0) {
            return s.error("An order needs an order id and items");
        }
        if (kept != null && !DECLINED.equals(str(kept, "status"))) {
            return kept.has("result") ? s.ok(kept.get("result")) : s.error("Order " + orderId + " was voided");
        }
        if (kept == null) {
            kept = new JsonObject();
            kept.addProperty("orderId", orderId);
            kept.addProperty("serverOrderId", s.nextId());
            s.list("orders").add(kept);
        }
        kept.add("order", order);
        JsonObject result = pay(order, arr(order, "payments"), lng(order, "locationGroupId"), orderId, null);
        result.add("orderId", kept.get("serverOrderId"));
        if (APPROVED.equals(str(result, "paymentResult"))) {
            result.addProperty("reference", "REF-" + str(kept, "serverOrderId"));
        }
        kept.addProperty("status", str(result, "paymentResult"));
        kept.add("result", result);
        return s.ok(result);
    }

    /**
     * Checks every payment by the rule; when all pass, takes the wristband funds and tokens.
     * Returns {paymentId, paymentResult, resultMessage, emvData}. storedCards (cloud tabs) maps a
     * stored payment id to its card.
     */
    JsonObject pay(JsonObject order, JsonArray payments, long locationGroupId, String reference, Map<Long, JsonObject> storedCards) {
        JsonObject result = new JsonObject();
        Map<String, BigDecimal> spent = new HashMap<>();
        String decline = tokens(order, 0);
        boolean chip = false;
        for (JsonElement e : payments) {
            JsonObject payment = e.getAsJsonObject();
            JsonObject stored = storedCards == null ? null : storedCards.get(lng(payment, "id"));
            String reason = decline != null ? null : stored != null ? cardRule(stored, "lastFourDigits") : check(payment, locationGroupId, spent);
            chip |= obj(payment, "emvData") != null;
            if (decline == null && reason != null) {
                decline = reason;
                JsonObject card = card(payment);
                if (card != null) {
                    card.addProperty("id", s.nextId());
                    card.addProperty("locationGroupId", locationGroupId);
                    card.addProperty("email", str(payment, "email"));
                    card.addProperty("status", DECLINED);
                    card.addProperty("updatedAt", s.tick());
                    s.list("declinedCards").add(card);
                }
            }
        }
        result.addProperty("paymentId", s.nextId());
        result.addProperty("paymentResult", decline == null ? APPROVED : DECLINED);
        result.addProperty("resultMessage", decline == null ? "Approved" : decline);
        if (decline == null) {
            for (JsonElement e : payments) {
                s.cashless.spend(e.getAsJsonObject(), order, locationGroupId, reference, BigDecimal.ONE);
            }
            tokens(order, 1);
            if (chip) {
                result.addProperty("emvData", EMV_APPROVED);
            }
        }
        return result;
    }

    /** The reason a payment is declined, or null. Wristband amounts add up in spent. */
    private String check(JsonObject payment, long locationGroupId, Map<String, BigDecimal> spent) {
        String type = str(payment, "type");
        BigDecimal amount = dec(payment, "amount");
        JsonObject info = obj(payment, "patronLoadedFundsInformation");
        if ("7".equals(type) || info != null) {
            JsonObject tag = s.cashless.tag(info == null ? 0 : lng(info, "cashlessTagId"), str(info, "uid"), locationGroupId);
            return tag == null || "4".equals(str(tag, "status")) ? "Wristband unknown or disabled"
                    : funds(spent, "plf" + str(tag, "id"), dec(obj(tag, "patronLoadedFunds"), "balance"), amount);
        }
        info = obj(payment, "sponsorLoadedFundsInformation");
        if ("6".equals(type) || info != null) {
            JsonObject tag = s.cashless.tag(0, str(info, "uid"), locationGroupId);
            JsonObject funds = tag == null ? null : LocalServer.find(arr(tag, "sponsorLoadedFunds"), "sponsorId", lng(info, "sponsorId"));
            return funds == null || "4".equals(str(tag, "status")) ? "No sponsor funds on this wristband"
                    : funds(spent, "slf" + str(funds, "id"), dec(funds, "balance"), amount);
        }
        info = obj(payment, "openLoopInformation");
        if ("5".equals(type) || info != null) {
            JsonObject tag = s.cashless.tag(info == null ? 0 : lng(info, "wristbandId"), null, locationGroupId);
            JsonObject openLoop = obj(tag, "openLoop");
            return openLoop == null || !"0".equals(str(openLoop, "status")) ? "No active open loop on this wristband"
                    : cardRule(openLoop, "lastFour");
        }
        JsonObject card = card(payment);
        if (card == null) {
            return null;
        }
        return card.has("unreadable") ? "Unreadable card number" : cardRule(card, "lastFour");
    }

    private static String funds(Map<String, BigDecimal> spent, String key, BigDecimal balance, BigDecimal amount) {
        BigDecimal total = spent.merge(key, amount, BigDecimal::add);
        return total.compareTo(balance) > 0 ? "Insufficient funds: balance " + balance : null;
    }

    static String cardRule(JsonObject card, String key) {
        int digit = lastDigit(str(card, key));
        return digit < 0 || digit % 2 == 1 ? "Declined: card ending in " + str(card, key) : null;
    }

    /**
     * The card of a card payment as {firstSix, lastFour, expiryMonth, expiryYear, name, type}, or
     * null for other tenders.
     */
    JsonObject card(JsonObject payment) {
        JsonObject card = new JsonObject();
        JsonObject manual = obj(payment, "creditCardInfo");
        JsonObject chip = obj(payment, "emvData");
        JsonObject swipe = obj(payment, "emvSwipeData");
        String number;
        if (manual != null) {
            String decrypted = manual.has("number") ? s.keys.decrypt(str(manual, "number")) : null;
            if (manual.has("number") && decrypted == null) {
                card.addProperty("unreadable", true);
            }
            number = decrypted != null ? decrypted : str(manual, "firstSix") + str(manual, "lastFour");
            card.addProperty("expiryMonth", plain(str(manual, "expirationMonth")));
            card.addProperty("expiryYear", plain(str(manual, "expirationYear")));
            card.addProperty("name", plain(str(manual, "cardholderName")));
            card.add("type", manual.get("type"));
        } else if (chip != null || swipe != null) {
            JsonObject data = chip != null ? chip : swipe;
            number = str(data, "maskedPAN");
            String expiry = str(data, "expiryDate");
            card.addProperty("expiryMonth", chip != null ? str(chip, "expirationMonth") : expiry.length() == 4 ? expiry.substring(2) : str(swipe, "expiryMonth"));
            card.addProperty("expiryYear", chip != null ? str(chip, "expirationYear") : expiry.length() == 4 ? expiry.substring(0, 2) : str(swipe, "expiryYear"));
            card.addProperty("name", str(data, "cardholderName"));
            card.add("type", data.get("type"));
        } else {
            return null;
        }
        card.addProperty("firstSix", number.length() >= 6 ? number.substring(0, 6) : number);
        card.addProperty("lastFour", number.length() >= 4 ? number.substring(number.length() - 4) : number);
        return card;
    }

    /** A value the app may have encrypted: its plain text when it decrypts, else as it is. */
    private String plain(String value) {
        String decrypted = value.isEmpty() ? null : s.keys.decrypt(value);
        return decrypted != null ? decrypted : value;
    }

    /**
     * Item tokens: each order item with a token discount (type 4) for a wristband uses as many
     * tokens of a promotion that covers the product's catalog id as the item's quantity. With
     * sign 0 only checks (returns a reason or null); 1 uses them, -1 gives them back (void).
     */
    private String tokens(JsonObject order, int sign) {
        boolean take = sign != 0;
        Map<String, Integer> used = new HashMap<>();
        JsonObject menu = s.menu(lng(order, "menuId"));
        for (JsonElement e : arr(order, "items")) {
            JsonObject item = e.getAsJsonObject();
            for (JsonElement d : arr(item, "discounts")) {
                if (!"4".equals(str(d.getAsJsonObject(), "type")) || lng(d.getAsJsonObject(), "appliedWristbandId") == 0) {
                    continue;
                }
                JsonObject tag = s.cashless.tag(lng(d.getAsJsonObject(), "appliedWristbandId"), null, lng(order, "locationGroupId"));
                JsonObject product = menu == null ? null : LocalServer.find(arr(menu, "products"), "id", lng(item, "productId"));
                JsonObject token = tag == null || product == null ? null : s.cashless.tokenFor(tag, lng(product, "productCatalogId"), sign >= 0);
                int quantity = (int) lng(item, "quantity");
                if (!take && (token == null || used.merge(str(tag, "id") + "/" + str(token, "id"), quantity, Integer::sum) > lng(token, "quantity"))) {
                    return "Not enough item tokens for " + str(item, "customDescription");
                }
                if (take && token != null) {
                    s.cashless.useTokens(tag, token, quantity * sign, order, str(item, "customDescription"));
                }
            }
        }
        return null;
    }

    private JsonObject voidOrder(LocalServer.Call c) {
        JsonObject body = c.json();
        String orderId = str(body, "orderId");
        if (orderId.isEmpty()) {
            return s.error("A void needs the order id");
        }
        s.list("voids").add(body);
        JsonObject kept = s.find("orders", "orderId", orderId);
        JsonObject result = new JsonObject();
        result.addProperty("paymentResult", APPROVED);
        if (kept == null) {
            kept = new JsonObject();
            kept.addProperty("orderId", orderId);
            kept.addProperty("serverOrderId", s.nextId());
            kept.add("order", body.get("order"));
            kept.addProperty("status", "VOIDED");
            s.list("orders").add(kept);
            result.addProperty("resultMessage", "Order " + orderId + " voided");
        } else if ("VOIDED".equals(str(kept, "status"))) {
            result.addProperty("resultMessage", "Order " + orderId + " was already voided");
        } else {
            if (APPROVED.equals(str(kept, "status"))) {
                JsonObject order = obj(kept, "order");
                for (JsonElement payment : arr(order, "payments")) {
                    s.cashless.spend(payment.getAsJsonObject(), order, lng(order, "locationGroupId"), orderId, BigDecimal.ONE.negate());
                }
                tokens(order, -1);
            }
            kept.addProperty("status", "VOIDED");
            result.addProperty("resultMessage", "Order " + orderId + " voided");
        }
        kept.add("void", body.get("reason"));
        return s.ok(result);
    }

    private JsonObject email(LocalServer.Call c) {
        JsonObject kept = s.find("orders", "orderId", c.p("order"));
        String email = str(c.json(), "email").trim();
        if (kept == null) {
            return s.error("Order " + c.p("order") + " not found");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return s.error("Invalid e-mail address " + email);
        }
        arr(kept, "emails").add(email);
        return s.ok(null);
    }

    /**
     * Solana Pay: the token transaction of the order with that server id, done (OK) once the
     * order was approved; no wallet takes part here.
     */
    private JsonObject tokenTransaction(LocalServer.Call c) {
        JsonObject kept = s.find("orders", "serverOrderId", c.id("id"));
        return kept != null && APPROVED.equals(str(kept, "status")) ? s.ok(null) : s.error("No token transaction for order " + c.p("id"));
    }

    /** Declined cards of a location group, first six and last four encrypted, paged. */
    private JsonObject declinedCards(LocalServer.Call c) {
        JsonArray cards = new JsonArray();
        long since = c.ql("lastUpdate"), page = c.ql("page"), size = Math.max(1, c.ql("offset"));
        int index = 0;
        for (JsonElement e : s.list("declinedCards")) {
            JsonObject card = e.getAsJsonObject();
            if (lng(card, "locationGroupId") == c.id("lg") && lng(card, "updatedAt") > since
                    && index++ >= page * size && cards.size() < size) {
                JsonObject result = new JsonObject();
                for (String key : new String[]{"id", "locationGroupId", "expiryMonth", "expiryYear", "email", "status"}) {
                    result.add(key, card.get(key));
                }
                result.addProperty("firstSix", s.keys.encrypt(str(card, "firstSix")));
                result.addProperty("lastFour", s.keys.encrypt(str(card, "lastFour")));
                cards.add(result);
            }
        }
        JsonObject content = new JsonObject();
        content.add("creditCards", cards);
        content.addProperty("lastUpdate", String.valueOf(s.lastTick()));
        return s.ok(content);
    }
}
