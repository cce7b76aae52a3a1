/*
 * Registers HTTP routes on the shared LocalServer in its constructor and answers each one from tab
 * objects in the server's "tabs" list, which every handler edits in place. Each single-tab handler
 * runs through withTab, which gives an error for an unknown id. The single-tab order changes also
 * run through withOpenTab, which refuses a closed tab or a tab whose lockedBy holds another
 * tablet's id, with 0 meaning free. Most changes stamp updatedAt from s.tick(). list returns only
 * tabs stamped after the caller's lastUpdated, and hands back s.lastTick() as the next value to
 * send.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static localserver.LocalServer.ORDER;
import static localserver.LocalServer.POS;
import static localserver.LocalServer.arr;
import static localserver.LocalServer.dec;
import static localserver.LocalServer.lng;
import static localserver.LocalServer.obj;
import static localserver.LocalServer.str;

/**
 * Part of the local server that stands in for the app's three back-end servers: cloud tabs, the
 * tabs kept on the server. The order handler creates, renames, updates, deletes and pays them; the
 * POS services list them, hand them out (taking the tablet's lock unless read-only) and unlock
 * them. Tabs are kept in "tabs"; a tab is open while its status is REGULAR_PRICE (0) or
 * DISCOUNTED (7). Payments follow the rule of {@link Orders}.
 */
final class CloudTabs {

    private static final String PAID = "6", DELETED = "3";

    private final LocalServer s;

    CloudTabs(LocalServer s) {
        this.s = s;
        s.route(POS, "GET", "/api/v2/tabs/menus/{menu}/locationGroups/{lg}", this::list);
        s.route(POS, "GET", "/api/v3/tabs/{tab}", c -> withTab(c, tab -> take(tab, c) ? s.ok(full(tab)) : lockedError(tab)));
        s.route(POS, "GET", "/api/v2/tabs", this::takeMany);
        s.route(POS, "PUT", "/api/v2/tabs/{tab}", c -> withTab(c, tab -> unlock(tab)));
        s.route(POS, "PUT", "/api/v2/tabs", c -> many(c, this::unlock));
        s.route(ORDER, "POST", "/api/v1/tabs", this::create);
        s.route(ORDER, "PUT", "/api/v1/tabs/{tab}/rename", c -> withOpenTab(c, tab -> rename(c, tab)));
        s.route(ORDER, "PUT", "/api/v1/tabs/{tab}", c -> withOpenTab(c, tab -> update(c, tab)));
        s.route(ORDER, "DELETE", "/api/v1/tabs/{tab}", c -> withOpenTab(c, this::delete));
        s.route(ORDER, "DELETE", "/api/v1/tabs", c -> many(c, this::delete));
        s.route(ORDER, "POST|PUT", "/api/v1/tabs/{tab}/payments", c -> withOpenTab(c, tab -> pay(c, tab)));
        s.route(ORDER, "DELETE", "/api/v1/tabs/{tab}/payments/{payment}", c -> withOpenTab(c, tab -> deletePayment(c, tab)));
    }

    private interface TabAction {
        JsonObject run(JsonObject tab);
    }

    private JsonObject withTab(LocalServer.Call c, TabAction action) {
        JsonObject tab = s.find("tabs", "id", c.id("tab"));
        return tab == null ? s.error("Tab " + c.p("tab") + " not found") : action.run(tab);
    }

    /** An open tab that no other tablet holds. */
    private JsonObject withOpenTab(LocalServer.Call c, TabAction action) {
        return withTab(c, tab -> {
            long tablet = c.ql("tabletId") > 0 ? c.ql("tabletId") : lng(c.json(), "tabletId");
            if (!open(tab)) {
                return s.error("Tab " + str(tab, "name") + " is already closed");
            }
            return lng(tab, "lockedBy") != 0 && lng(tab, "lockedBy") != tablet ? lockedError(tab) : action.run(tab);
        });
    }

    private JsonObject lockedError(JsonObject tab) {
        return s.error("Tab " + str(tab, "name") + " is currently locked by tablet " + str(tab, "lockedBy"));
    }

    private static boolean open(JsonObject tab) {
        return "0".equals(str(tab, "tabStatus")) || "7".equals(str(tab, "tabStatus"));
    }

    /** Takes the tablet's lock unless readOnly=true; false when another tablet holds it. */
    private boolean take(JsonObject tab, LocalServer.Call c) {
        if ("true".equals(c.q("readOnly")) || !open(tab)) {
            return true;
        }
        if (lng(tab, "lockedBy") != 0 && lng(tab, "lockedBy") != c.ql("tabletId")) {
            return false;
        }
        tab.addProperty("lockedBy", c.ql("tabletId"));
        return true;
    }

    private JsonObject takeMany(LocalServer.Call c) {
        List<JsonObject> tabs = tabs(c.q("tabIds"));
        if (tabs == null) {
            return s.error("Tab not found");
        }
        for (JsonObject tab : tabs) {
            if (lng(tab, "lockedBy") != 0 && lng(tab, "lockedBy") != c.ql("tabletId")) {
                return lockedError(tab);
            }
        }
        JsonArray content = new JsonArray();
        for (JsonObject tab : tabs) {
            take(tab, c);
            content.add(full(tab));
        }
        return s.ok(content);
    }

    private List<JsonObject> tabs(String tabIds) {
        List<JsonObject> tabs = new ArrayList<>();
        for (JsonElement id : LocalServer.ids(tabIds)) {
            JsonObject tab = s.find("tabs", "id", id.getAsLong());
            if (tab == null) {
                return null;
            }
            tabs.add(tab);
        }
        return tabs;
    }

    private JsonObject many(LocalServer.Call c, TabAction action) {
        List<JsonObject> tabs = tabs(c.q("tabIds"));
        if (tabs == null || tabs.isEmpty()) {
            return s.error("Tab not found");
        }
        for (JsonObject tab : tabs) {
            action.run(tab);
        }
        return s.ok(null);
    }

    private JsonObject unlock(JsonObject tab) {
        tab.addProperty("lockedBy", 0);
        tab.addProperty("updatedAt", s.tick());
        return s.ok(null);
    }

    private JsonObject list(LocalServer.Call c) {
        long since = c.ql("lastUpdated");
        JsonArray summaries = new JsonArray();
        for (JsonElement e : s.list("tabs")) {
            JsonObject tab = e.getAsJsonObject();
            if (lng(tab, "menuId") == c.id("menu") && lng(tab, "locationGroupId") == c.id("lg") && lng(tab, "updatedAt") > since) {
                JsonObject summary = new JsonObject();
                for (String key : new String[]{"id", "orderId", "name", "totalItemsCount", "grandTotal", "icon"}) {
                    summary.add(key, tab.get(key));
                }
                summary.add("status", tab.get("tabStatus"));
                summary.addProperty("locked", lng(tab, "lockedBy") != 0);
                summaries.add(summary);
            }
        }
        JsonObject content = new JsonObject();
        content.add("tabList", summaries);
        content.addProperty("lastUpdated", String.valueOf(s.lastTick()));
        return s.ok(content);
    }

    private JsonObject full(JsonObject tab) {
        JsonObject content = new JsonObject();
        for (String key : new String[]{"id", "orderId", "orderTabletGeneratedId", "name", "orderNote", "tabStatus", "openTimestamp",
                "serviceFeeRate", "serviceFeeTaxRate", "tip", "payments", "diningPreference", "updatedAt", "items"}) {
            content.add(key, tab.get(key));
        }
        if (!tab.has("tip") || tab.get("tip").isJsonNull()) {
            content.addProperty("tip", 0);
        }
        if (!tab.has("diningPreference") || tab.get("diningPreference").isJsonNull()) {
            content.addProperty("diningPreference", "0");
        }
        return content;
    }

    private JsonObject create(LocalServer.Call c) {
        JsonObject body = c.json();
        JsonObject tab = s.find("tabs", "orderTabletGeneratedId", str(body, "tabletGeneratedId"));
        if (tab == null) {
            if (str(body, "name").trim().isEmpty() || s.menu(lng(body, "menuId")) == null) {
                return s.error("A tab needs a name and a menu");
            }
            tab = body.deepCopy();
            tab.remove("items");
            tab.remove("payments");
            tab.addProperty("id", s.nextId());
            tab.addProperty("orderId", s.nextId());
            tab.add("orderTabletGeneratedId", body.get("tabletGeneratedId"));
            tab.addProperty("tabStatus", str(body, "tabStatus").isEmpty() ? "0" : str(body, "tabStatus"));
            tab.addProperty("lockedBy", 0);
            JsonArray items = new JsonArray();
            for (JsonElement item : arr(body, "items")) {
                items.add(item(item.getAsJsonObject(), 0));
            }
            tab.add("items", items);
            tab.add("payments", new JsonArray());
            for (JsonElement payment : arr(body, "payments")) {
                store(tab, payment.getAsJsonObject());
            }
            tab.addProperty("updatedAt", s.tick());
            s.list("tabs").add(tab);
        }
        JsonObject content = new JsonObject();
        content.add("tabId", tab.get("id"));
        content.add("orderId", tab.get("orderId"));
        return s.ok(content);
    }

    /** Keeps a card given to the tab as a stored payment: CREATED, or DECLINED by the rule. */
    private JsonObject store(JsonObject tab, JsonObject payment) {
        JsonObject card = s.orders.card(payment);
        if (card == null) {
            return null;
        }
        JsonObject stored = new JsonObject();
        stored.addProperty("id", s.nextId());
        stored.add("orderPaymentTabletGeneratedId", payment.get("orderPaymentTabletGeneratedId"));
        stored.addProperty("status", card.has("unreadable") || Orders.cardRule(card, "lastFour") != null ? "1" : "0");
        stored.add("creditCardType", card.get("type"));
        stored.add("lastFourDigits", card.get("lastFour"));
        stored.add("firstSixDigits", card.get("firstSix"));
        String month = ("00" + str(card, "expiryMonth")), year = ("00" + str(card, "expiryYear"));
        stored.addProperty("expirationDate", month.substring(month.length() - 2) + "/" + year.substring(year.length() - 2));
        stored.addProperty("nameOnCard", str(card, "name"));
        arr(tab, "payments").add(stored);
        return stored;
    }

    /** A CloudTabItem as sent (OrderItem fields, id, extendedFinalPrice) in the form the tab hands out. */
    private JsonObject item(JsonObject sent, long id) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id > 0 ? id : s.nextId());
        for (String key : new String[]{"productId", "productClass", "customDescription", "taxRate", "price", "status", "quantity", "extendedFinalPrice"}) {
            item.add(key, sent.get(key));
        }
        item.add("discounts", arr(sent, "discounts"));
        item.add("modifiers", modifiers(sent));
        JsonArray subItems = new JsonArray();
        for (JsonElement e : arr(sent, "subItems")) {
            JsonObject sub = e.getAsJsonObject(), result = new JsonObject();
            result.addProperty("id", s.nextId());
            for (String key : new String[]{"productId", "price", "finalPrice", "quantity", "finalPriceChange"}) {
                result.add(key, sub.get(key));
            }
            result.add("productDescription", sub.get("customDescription"));
            result.addProperty("priceChange", dec(sub, "finalPriceChange").multiply(BigDecimal.valueOf(lng(sent, "quantity"))));
            result.add("discounts", arr(sub, "discounts"));
            result.add("modifiers", modifiers(sub));
            subItems.add(result);
        }
        item.add("subItems", subItems);
        return item;
    }

    private static JsonArray modifiers(JsonObject sent) {
        JsonArray modifiers = new JsonArray();
        for (JsonElement e : arr(sent, "modifiers")) {
            JsonObject modifier = new JsonObject();
            for (String key : new String[]{"modifierId", "placement", "action", "price", "traitId", "traitName", "finalPrice"}) {
                modifier.add(key, e.getAsJsonObject().get(key));
            }
            modifiers.add(modifier);
        }
        return modifiers;
    }

    private JsonObject rename(LocalServer.Call c, JsonObject tab) {
        String name = str(c.json(), "name").trim();
        for (JsonElement e : s.list("tabs")) {
            JsonObject other = e.getAsJsonObject();
            if (other != tab && open(other) && str(other, "name").equalsIgnoreCase(name)
                    && lng(other, "menuId") == lng(tab, "menuId") && lng(other, "locationGroupId") == lng(tab, "locationGroupId")) {
                return s.error("A tab named " + name + " is already open");
            }
        }
        if (name.isEmpty()) {
            return s.error("A tab needs a name");
        }
        tab.addProperty("name", name);
        tab.addProperty("updatedAt", s.tick());
        return s.ok(null);
    }

    /** CloudTabToUpdate: totals, status, items; unlock=true also gives the lock back. */
    private JsonObject update(LocalServer.Call c, JsonObject tab) {
        JsonObject body = c.json();
        for (String key : new String[]{"grandTotal", "totalItemsCount", "taxesTotal", "tip", "serviceFee", "serviceFeeRate",
                "serviceFeeTax", "serviceFeeTaxRate", "diningPreference", "orderNote", "userId"}) {
            if (body.has(key)) {
                tab.add(key, body.get(key));
            }
        }
        if (body.has("subTotal")) {
            tab.add("subtotal", body.get("subTotal"));
        }
        if (body.has("status")) {
            tab.add("tabStatus", body.get("status"));
        }
        JsonArray items = arr(tab, "items");
        for (JsonElement e : arr(body, "itemsToUpdate")) {
            JsonObject kept = LocalServer.find(items, "id", lng(e.getAsJsonObject(), "id"));
            if (kept != null) {
                items.set(indexOf(items, kept), item(e.getAsJsonObject(), lng(kept, "id")));
            }
        }
        for (JsonElement e : arr(body, "itemsToCreate")) {
            items.add(item(e.getAsJsonObject(), 0));
        }
        if (!"false".equals(c.q("unlock")) || !open(tab)) {
            tab.addProperty("lockedBy", 0);
        }
        long updatedAt = s.tick();
        tab.addProperty("updatedAt", updatedAt);
        return s.ok(new JsonPrimitive(updatedAt));
    }

    private static int indexOf(JsonArray array, JsonElement element) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) == element) {
                return i;
            }
        }
        return -1;
    }

    private JsonObject delete(JsonObject tab) {
        tab.addProperty("tabStatus", DELETED);
        return unlock(tab);
    }

    /**
     * CloudTabToPay. POST: new payments; PUT: the tab's stored card (payment id). All approved:
     * the tab is PAID and unlocked. A declined card stays on the tab as a DECLINED payment.
     */
    private JsonObject pay(LocalServer.Call c, JsonObject tab) {
        JsonObject body = c.json();
        JsonArray payments = arr(body, "payments");
        if (payments.size() == 0) {
            return s.error("No payment sent");
        }
        Map<Long, JsonObject> storedCards = new HashMap<>();
        if ("PUT".equals(c.method)) {
            for (JsonElement payment : payments) {
                JsonObject stored = LocalServer.find(arr(tab, "payments"), "id", lng(payment.getAsJsonObject(), "id"));
                if (stored == null || !"0".equals(str(stored, "status"))) {
                    return s.error("Stored payment " + str(payment.getAsJsonObject(), "id") + " not found");
                }
                storedCards.put(lng(stored, "id"), stored);
            }
        }
        JsonObject order = tab.deepCopy();
        order.addProperty("orderId", str(tab, "orderTabletGeneratedId"));
        order.add("payments", payments);
        JsonObject result = s.orders.pay(order, payments, lng(tab, "locationGroupId"), str(tab, "orderTabletGeneratedId"), storedCards);
        for (JsonElement payment : payments) {
            JsonObject stored = storedCards.isEmpty() ? store(tab, payment.getAsJsonObject()) : null;
            if (stored != null) {
                result.add("paymentId", stored.get("id"));
                stored.addProperty("status", Orders.APPROVED.equals(str(result, "paymentResult")) ? "0" : "1");
            }
        }
        if (Orders.APPROVED.equals(str(result, "paymentResult"))) {
            tab.add("tip", body.get("tip"));
            tab.add("grandTotal", body.get("grandTotal"));
            tab.addProperty("tabStatus", PAID);
            tab.addProperty("lockedBy", 0);
            arr(tab, "paidPayments").addAll(payments);
        }
        result.addProperty("updatedAt", s.tick());
        tab.add("updatedAt", result.get("updatedAt"));
        return s.ok(result);
    }

    private JsonObject deletePayment(LocalServer.Call c, JsonObject tab) {
        JsonObject stored = LocalServer.find(arr(tab, "payments"), "id", c.id("payment"));
        if (stored == null) {
            return s.error("Payment " + c.p("payment") + " not found on tab " + str(tab, "name"));
        }
        arr(tab, "payments").remove(stored);
        long updatedAt = s.tick();
        tab.addProperty("updatedAt", updatedAt);
        return s.ok(new JsonPrimitive(updatedAt));
    }
}
