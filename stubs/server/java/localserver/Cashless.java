package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.Locale;

import static localserver.LocalServer.CASHLESS;
import static localserver.LocalServer.POS;
import static localserver.LocalServer.arr;
import static localserver.LocalServer.dec;
import static localserver.LocalServer.lng;
import static localserver.LocalServer.obj;
import static localserver.LocalServer.str;

/**
 * Part of the local server that stands in for the app's three back-end servers: the cashless
 * server (login, wristband search, registration, patron, PIN and status, open loop, patron and
 * sponsor funds, item tokens, logs) and the POS-services wristband list. Wristbands are kept in
 * "wristbands" (seed form: uid, locationGroupId, status, humanReadableNumber, pin, patron,
 * openLoop, patronLoadedFunds, sponsorLoadedFunds, itemTokens and the three log lists); payments
 * of the order handler take their funds and tokens here.
 */
final class Cashless {

    private final LocalServer s;

    Cashless(LocalServer s) {
        this.s = s;
        for (JsonElement tag : s.list("wristbands")) {
            tag.getAsJsonObject().addProperty("updatedAt", s.tick());
        }
        String wristbands = "/api/v1/locationGroups/{lg}/wristbands";
        s.route(POS, "GET", "/api/v4/locationGroups/{lg}/wristband", this::posList);
        s.route(CASHLESS, "GET", "/api/v2/users", this::login);
        s.route(CASHLESS, "GET", "/api/v1/locationGroups/{lg}/uid/{uid}", c -> withUser(c, () -> s.ok(render(tag(0, c.p("uid"), c.id("lg"))))));
        s.route(CASHLESS, "GET", "/api/v1/locationGroups/{lg}/wristbandLookup/{text}", this::lookup);
        s.route(CASHLESS, "POST", wristbands, c -> withUser(c, () -> register(c, null)));
        s.route(CASHLESS, "GET|PUT", wristbands + "/{tag}", c -> withTag(c, tag -> "GET".equals(c.method) ? s.ok(render(tag)) : register(c, tag)));
        s.route(CASHLESS, "GET", wristbands + "/{tag}/logs", c -> withTag(c, this::logs));
        s.route(CASHLESS, "PUT", wristbands + "/{tag}/openLoop/{openLoop}", c -> withTag(c, tag -> openLoopStatus(c, tag)));
        s.route(CASHLESS, "POST", "/api/v1/locationGroups/{lg}/wristbandAndSponsorLoadedFunds", c -> withUser(c, () -> sponsor(c, false)));
        s.route(CASHLESS, "POST", "/api/v1/locationGroups/{lg}/wristbandAndSponsorItemTokens", c -> withUser(c, () -> sponsor(c, true)));
    }

    // Lookups

    /** The wristband with that id, or else with that uid in that location group (0 = any). */
    JsonObject tag(long id, String uid, long locationGroupId) {
        for (JsonElement e : s.list("wristbands")) {
            JsonObject tag = e.getAsJsonObject();
            if (id > 0 ? lng(tag, "id") == id
                    : uid != null && str(tag, "uid").equalsIgnoreCase(uid.trim())
                    && (locationGroupId == 0 || lng(tag, "locationGroupId") == locationGroupId)) {
                return tag;
            }
        }
        return null;
    }

    private interface TagAction {
        JsonObject run(JsonObject tag);
    }

    private interface Action {
        JsonObject run();
    }

    private JsonObject withUser(LocalServer.Call c, Action action) {
        if (s.find("cashlessUsers", "id", c.ql("userId")) == null) {
            return s.error("Unknown cashless user " + c.q("userId"));
        }
        return s.find("locationGroups", "id", c.id("lg")) == null ? s.error("Unknown location group " + c.p("lg")) : action.run();
    }

    private JsonObject withTag(LocalServer.Call c, TagAction action) {
        return withUser(c, () -> {
            JsonObject tag = tag(c.id("tag"), null, 0);
            return tag == null || lng(tag, "locationGroupId") != c.id("lg") ? s.error("Wristband " + c.p("tag") + " not found") : action.run(tag);
        });
    }

    /** One wristband in the JSON names of both apps' CashlessTag (POS and cashless screens). */
    JsonObject render(JsonObject tag) {
        if (tag == null) {
            return null;
        }
        JsonObject result = new JsonObject();
        for (String key : new String[]{"id", "uid", "locationGroupId", "status", "humanReadableNumber", "pin", "updatedAt", "patron"}) {
            if (tag.has(key)) {
                result.add(key, tag.get(key));
            }
        }
        JsonObject openLoop = obj(tag, "openLoop");
        if (openLoop != null) {
            openLoop = openLoop.deepCopy();
            openLoop.add("cashlessTagId", tag.get("id"));
            result.add("openLoop", openLoop);
        }
        JsonObject closedLoop = new JsonObject();
        JsonObject funds = obj(tag, "patronLoadedFunds");
        if (funds != null) {
            funds = funds.deepCopy();
            funds.add("cashlessTagId", tag.get("id"));
            closedLoop.add("patronLoadedFunds", funds);
        }
        closedLoop.add("sponsorLoadedFunds", children(tag, "sponsorLoadedFunds", "balance", "currentBalance"));
        closedLoop.add("itemTokens", children(tag, "itemTokens", "quantity", "currentQuantity"));
        result.add("closedLoop", closedLoop);
        return result;
    }

    private static JsonArray children(JsonObject tag, String list, String key, String cashlessKey) {
        JsonArray result = new JsonArray();
        for (JsonElement e : arr(tag, list)) {
            JsonObject child = e.getAsJsonObject().deepCopy();
            child.add("cashlessTagId", tag.get("id"));
            child.add(cashlessKey, child.get(key));
            child.add("updatedAt", tag.get("updatedAt"));
            result.add(child);
        }
        return result;
    }

    // POS services

    private JsonObject posList(LocalServer.Call c) {
        JsonArray tags = new JsonArray();
        long since = c.ql("lastUpdate"), page = c.ql("page"), size = Math.max(1, c.ql("offset"));
        int index = 0;
        for (JsonElement e : s.list("wristbands")) {
            JsonObject tag = e.getAsJsonObject();
            if (lng(tag, "locationGroupId") == c.id("lg") && lng(tag, "updatedAt") > since
                    && index++ >= page * size && tags.size() < size) {
                tags.add(render(tag));
            }
        }
        JsonObject content = new JsonObject();
        content.add("cashlessTagList", tags);
        content.addProperty("lastUpdate", String.valueOf(s.lastTick()));
        return s.ok(content);
    }

    // Cashless server

    private JsonObject login(LocalServer.Call c) {
        String username = s.keys.decrypt(c.headers.getOrDefault("x-auth-username", ""));
        String password = s.keys.decrypt(c.headers.getOrDefault("x-auth-password", ""));
        JsonObject user = s.find("cashlessUsers", "username", username);
        if (user == null || !str(user, "password").equals(password)) {
            return s.error("Invalid username or password");
        }
        JsonArray groups = new JsonArray();
        for (JsonElement id : arr(user, "locationGroups")) {
            groups.add(s.catalog.locationGroup(s.find("locationGroups", "id", id.getAsLong())));
        }
        JsonObject content = new JsonObject();
        content.add("userId", user.get("id"));
        content.add("locationGroups", groups);
        return s.ok(content);
    }

    private JsonObject lookup(LocalServer.Call c) {
        return withUser(c, () -> {
            String text = c.p("text").trim().toLowerCase(Locale.US);
            JsonArray found = new JsonArray();
            for (JsonElement e : s.list("wristbands")) {
                JsonObject tag = e.getAsJsonObject(), patron = obj(tag, "patron"), openLoop = obj(tag, "openLoop");
                String all = String.join("\n", str(tag, "uid"), str(tag, "humanReadableNumber"), str(patron, "firstName"),
                        str(patron, "lastName"), str(patron, "email"), str(openLoop, "lastFour")).toLowerCase(Locale.US);
                if (lng(tag, "locationGroupId") == c.id("lg") && !text.isEmpty() && all.contains(text)) {
                    JsonObject summary = new JsonObject();
                    summary.add("id", tag.get("id"));
                    summary.add("uid", tag.get("uid"));
                    summary.add("humanReadableNumber", tag.get("humanReadableNumber"));
                    summary.addProperty("patronFirstName", str(patron, "firstName"));
                    summary.addProperty("patronLastName", str(patron, "lastName"));
                    summary.addProperty("email", str(patron, "email"));
                    summary.addProperty("ccFirstName", str(openLoop, "firstName"));
                    summary.addProperty("ccLastName", str(openLoop, "lastName"));
                    summary.addProperty("ccLastFour", str(openLoop, "lastFour"));
                    found.add(summary);
                }
            }
            return s.ok(found);
        });
    }

    private JsonObject logs(JsonObject tag) {
        JsonObject content = new JsonObject();
        for (String list : new String[]{"patronLoadedFundsLogs", "sponsorLoadedFundsLogs", "itemTokenLogs"}) {
            content.add(list, arr(tag, list));
        }
        return s.ok(content);
    }

    /** POST (tag null: a new wristband, or the one with that uid) or PUT of a Registration. */
    private JsonObject register(LocalServer.Call c, JsonObject tag) {
        JsonObject body = c.json(), wristband = obj(body, "wristband"), patron = obj(body, "patron");
        JsonObject registration = obj(body, "openLoopRegistration"), load = obj(body, "patronLoadedFunds");
        String uid = str(wristband, "uid").trim().toUpperCase(Locale.US);
        if (tag == null && uid.isEmpty()) {
            return s.error("A new wristband needs its UID");
        }
        if (tag == null) {
            tag = tag(0, uid, c.id("lg"));
        } else if (!uid.isEmpty() && !uid.equalsIgnoreCase(str(tag, "uid"))) {
            return s.error("UID " + uid + " does not belong to wristband " + str(tag, "id"));
        }
        // Everything is checked before anything changes.
        JsonObject card = null;
        if (registration != null) {
            JsonObject info = obj(registration, "creditCardInfo");
            String cvv = s.keys.decrypt(str(registration, "cvv"));
            if (cvv == null || !cvv.matches("[0-9]{3,4}")) {
                return s.error("Invalid CVV");
            }
            String number = info == null ? str(obj(registration, "emvSwipeData"), "maskedPAN") : s.keys.decrypt(str(info, "encryptedNumber"));
            if (number == null || number.length() < 4) {
                return s.error("Unreadable card number");
            }
            card = new JsonObject();
            card.addProperty("lastFour", number.substring(number.length() - 4));
            card.addProperty("firstSix", number.substring(0, Math.min(6, number.length())));
            String declined = Orders.cardRule(card, "lastFour");
            if (declined != null) {
                return s.error(declined);
            }
            JsonObject swipe = obj(registration, "emvSwipeData");
            card.add("creditCardType", (info != null ? info : swipe).get("type"));
            card.addProperty("firstName", info != null ? str(info, "firstName") : str(swipe, "firstName"));
            card.addProperty("lastName", info != null ? str(info, "lastName") : str(swipe, "lastName"));
            card.addProperty("billingZipCode", str(registration, "billingZipCode"));
        }
        BigDecimal amount = dec(load, "amount");
        boolean repeated = load != null && s.list("requestIds").contains(new JsonPrimitive(str(load, "requestId")));
        if (load != null && !repeated && amount.signum() <= 0) {
            return s.error("The amount must be above zero");
        }
        if (load != null && !repeated && LocalServer.bool(load, "refund")
                && (tag == null || amount.compareTo(dec(obj(tag, "patronLoadedFunds"), "balance")) > 0)) {
            return s.error("The refund is more than the balance");
        }
        if (tag == null) {
            tag = new JsonObject();
            tag.addProperty("id", s.nextId());
            tag.addProperty("uid", uid);
            tag.addProperty("locationGroupId", c.id("lg"));
            tag.addProperty("status", "0");
            tag.addProperty("humanReadableNumber", String.format(Locale.US, "%06d", lng(tag, "id") % 1000000));
            s.list("wristbands").add(tag);
        }
        if (wristband != null && wristband.has("pin")) {
            tag.add("pin", wristband.get("pin"));
        }
        if (wristband != null && wristband.has("status")) {
            tag.add("status", wristband.get("status"));
        }
        if (patron != null) {
            JsonObject kept = obj(tag, "patron");
            if (kept == null) {
                kept = new JsonObject();
                kept.addProperty("id", s.nextId());
                tag.add("patron", kept);
            }
            for (String key : patron.keySet()) {
                kept.add(key.equals("foodAllergies") ? "allergies" : key, patron.get(key));
            }
            kept.addProperty("lastUpdated", s.tick());
        }
        if (card != null) {
            card.addProperty("id", obj(tag, "openLoop") != null ? lng(obj(tag, "openLoop"), "id") : s.nextId());
            card.addProperty("status", "0");
            card.addProperty("patronPaymentProfileId", s.nextId());
            card.addProperty("lastUpdated", s.tick());
            tag.add("openLoop", card);
        }
        if (load != null && !repeated) {
            s.list("requestIds").add(str(load, "requestId"));
            boolean refund = LocalServer.bool(load, "refund");
            JsonObject funds = obj(tag, "patronLoadedFunds");
            if (funds == null) {
                funds = new JsonObject();
                funds.addProperty("id", s.nextId());
                funds.addProperty("balance", 0);
                funds.addProperty("amountLoaded", 0);
                funds.addProperty("amountSpent", 0);
                funds.addProperty("autoDraftEnabled", false);
                tag.add("patronLoadedFunds", funds);
            }
            funds.addProperty("balance", dec(funds, "balance").add(refund ? amount.negate() : amount));
            funds.addProperty("amountLoaded", dec(funds, "amountLoaded").add(refund ? BigDecimal.ZERO : amount));
            JsonObject log = log(tag, "patronLoadedFundsLogs", refund ? "2" : "0", str(load, "requestId"), "", user(c));
            log.addProperty("amount", amount);
            log.addProperty("reference", str(load, "reference"));
        }
        tag.addProperty("updatedAt", s.tick());
        return s.ok(render(tag));
    }

    private JsonObject openLoopStatus(LocalServer.Call c, JsonObject tag) {
        JsonObject openLoop = obj(tag, "openLoop");
        if (openLoop == null || lng(openLoop, "id") != c.id("openLoop") || !c.q("newStatus").matches("[012]")) {
            return s.error("Open loop " + c.p("openLoop") + " not found on wristband " + str(tag, "id"));
        }
        openLoop.addProperty("status", c.q("newStatus"));
        openLoop.addProperty("lastUpdated", s.tick());
        tag.addProperty("updatedAt", s.tick());
        return s.ok(render(tag));
    }

    /** Sponsor funds (tokens false) or sponsor item tokens loaded on the wristband with that uid. */
    private JsonObject sponsor(LocalServer.Call c, boolean tokens) {
        JsonObject body = c.json();
        String uid = str(obj(body, "wristband"), "uid").trim().toUpperCase(Locale.US);
        JsonObject group = s.find("locationGroups", "id", c.id("lg"));
        JsonObject promotion = LocalServer.find(arr(group, tokens ? "sponsorItemTokenPromotions" : "sponsorLoadedFundsPromotions"),
                "id", lng(body, "promotionId"));
        BigDecimal amount = tokens ? BigDecimal.valueOf(lng(body, "quantity")) : dec(body, "amount");
        if (promotion == null || !"0".equals(str(promotion, "status"))) {
            return s.error("Promotion " + str(body, "promotionId") + " is not active");
        }
        if (uid.isEmpty() || amount.signum() <= 0) {
            return s.error(uid.isEmpty() ? "The wristband UID is missing" : "The amount must be above zero");
        }
        JsonObject tag = tag(0, uid, c.id("lg"));
        if (tag == null) {
            JsonObject registration = new JsonObject();
            JsonObject wristband = new JsonObject();
            wristband.addProperty("uid", uid);
            registration.add("wristband", wristband);
            LocalServer.Call create = new LocalServer.Call();
            create.path.putAll(c.path);
            create.body = registration;
            register(create, null);
            tag = tag(0, uid, c.id("lg"));
        }
        String list = tokens ? "itemTokens" : "sponsorLoadedFunds", key = tokens ? "promotionId" : "sponsorId";
        JsonObject entry = lng(body, "id") > 0 ? LocalServer.find(arr(tag, list), "id", lng(body, "id")) : null;
        entry = entry != null ? entry : LocalServer.find(arr(tag, list), key, lng(promotion, "id"));
        if (entry == null) {
            entry = new JsonObject();
            entry.addProperty("id", s.nextId());
            entry.add(key, promotion.get("id"));
            entry.addProperty("email", str(obj(tag, "patron"), "email"));
            entry.addProperty(tokens ? "quantity" : "originalAmount", 0);
            if (!tokens) {
                entry.addProperty("balance", 0);
            }
            arr(tag, list).add(entry);
        }
        JsonObject log = log(tag, tokens ? "itemTokenLogs" : "sponsorLoadedFundsLogs", "0", "", "", user(c));
        if (tokens) {
            entry.addProperty("quantity", lng(entry, "quantity") + amount.longValue());
            log.addProperty("quantity", amount.longValue());
        } else {
            entry.addProperty("balance", dec(entry, "balance").add(amount));
            entry.addProperty("originalAmount", dec(entry, "originalAmount").add(amount));
            log.addProperty("amount", amount);
        }
        log.add("promotionId", promotion.get("id"));
        log.add("promotionName", promotion.get("name"));
        log.addProperty("reason", str(body, "reason"));
        tag.addProperty("updatedAt", s.tick());
        return s.ok(render(tag));
    }

    private String user(LocalServer.Call c) {
        return str(s.find("cashlessUsers", "id", c.ql("userId")), "username");
    }

    private JsonObject log(JsonObject tag, String list, String action, String tabletGeneratedId, String menuName, String username) {
        JsonObject log = new JsonObject();
        log.addProperty("id", s.nextId());
        log.addProperty("processedTimestamp", System.currentTimeMillis());
        log.addProperty("occurrenceTimestamp", System.currentTimeMillis());
        log.addProperty("action", action);
        log.addProperty("tabletGeneratedId", tabletGeneratedId);
        log.addProperty("menuName", menuName);
        log.addProperty("username", username);
        arr(tag, list).add(log);
        return log;
    }

    // Payments of the order handler

    /** Takes (sign 1) or gives back (sign -1, a void) the wristband funds of one payment. */
    void spend(JsonObject payment, JsonObject order, long locationGroupId, String reference, BigDecimal sign) {
        JsonObject plf = obj(payment, "patronLoadedFundsInformation"), slf = obj(payment, "sponsorLoadedFundsInformation");
        JsonObject tag = plf != null ? tag(lng(plf, "cashlessTagId"), str(plf, "uid"), locationGroupId)
                : slf != null ? tag(0, str(slf, "uid"), locationGroupId) : null;
        if (tag == null) {
            return;
        }
        BigDecimal amount = dec(payment, "amount").multiply(sign);
        JsonObject funds = plf != null ? obj(tag, "patronLoadedFunds") : LocalServer.find(arr(tag, "sponsorLoadedFunds"), "sponsorId", lng(slf, "sponsorId"));
        if (funds == null) {
            return;
        }
        funds.addProperty("balance", dec(funds, "balance").subtract(amount));
        if (plf != null) {
            funds.addProperty("amountSpent", dec(funds, "amountSpent").add(amount));
        }
        JsonObject log = log(tag, plf != null ? "patronLoadedFundsLogs" : "sponsorLoadedFundsLogs", sign.signum() > 0 ? "1" : "2",
                reference, str(s.menu(lng(order, "menuId")), "name"), str(order, "username"));
        log.addProperty("amount", amount.abs());
        log.addProperty(plf != null ? "reference" : "reason", reference);
        if (slf != null) {
            log.add("promotionId", funds.get("sponsorId"));
            log.addProperty("promotionName", str(slf, "sponsorName"));
        }
        tag.addProperty("updatedAt", s.tick());
    }

    /** A token of the wristband whose promotion covers that catalog id (with tokens left if needed). */
    JsonObject tokenFor(JsonObject tag, long productCatalogId, boolean needTokens) {
        JsonObject group = s.find("locationGroups", "id", lng(tag, "locationGroupId"));
        for (JsonElement e : arr(tag, "itemTokens")) {
            JsonObject promotion = LocalServer.find(arr(group, "sponsorItemTokenPromotions"), "id", lng(e.getAsJsonObject(), "promotionId"));
            if (promotion != null && arr(promotion, "productCatalogIds").contains(new JsonPrimitive(productCatalogId))
                    && (!needTokens || lng(e.getAsJsonObject(), "quantity") > 0)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Uses (quantity above 0) or gives back (below 0, logged as a load) item tokens. */
    void useTokens(JsonObject tag, JsonObject token, int quantity, JsonObject order, String itemName) {
        token.addProperty("quantity", lng(token, "quantity") - quantity);
        JsonObject log = log(tag, "itemTokenLogs", quantity > 0 ? "1" : "0", str(order, "orderId"),
                str(s.menu(lng(order, "menuId")), "name"), str(order, "username"));
        log.addProperty("quantity", Math.abs(quantity));
        log.add("promotionId", token.get("promotionId"));
        log.addProperty("orderItemName", itemName);
        JsonObject promotion = LocalServer.find(arr(s.find("locationGroups", "id", lng(tag, "locationGroupId")), "sponsorItemTokenPromotions"),
                "id", lng(token, "promotionId"));
        log.addProperty("promotionName", str(promotion, "name"));
        tag.addProperty("updatedAt", s.tick());
    }
}
