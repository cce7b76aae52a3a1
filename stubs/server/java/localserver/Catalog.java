package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static localserver.LocalServer.POS;
import static localserver.LocalServer.arr;
import static localserver.LocalServer.lng;
import static localserver.LocalServer.obj;
import static localserver.LocalServer.str;

/**
 * Part of the local server that stands in for the app's three back-end servers: the POS-services
 * routes for tablets, company login, location groups, users, locations, menus, menu sync, logs,
 * tablet status reports and the app update check. Data comes from the seed ("company",
 * "locationGroups", "locations", "users", "menus", "menuLocationOptions", "tenderTypeSets",
 * "tablets", "app") and from what the app sent before.
 */
final class Catalog {

    private final LocalServer s;

    Catalog(LocalServer s) {
        this.s = s;
        for (JsonElement user : s.list("users")) {
            user.getAsJsonObject().addProperty("updatedAt", s.tick());
        }
        s.route(POS, "GET", "/api/v1/tablets", this::tablet);
        s.route(POS, "GET", "/api/v1/network/ssids", this::ssids);
        s.route(POS, "GET", "/api/v3/companies", this::login);
        s.route(POS, "GET", "/api/v2/companies/{company}", c -> company(c) == null ? s.error("Company not found") : s.ok(company(c)));
        s.route(POS, "GET", "/api/v2/companies/{company}/users", this::users);
        s.route(POS, "POST", "/api/v2/companies/{company}/users", this::createUser);
        s.route(POS, "GET", "/api/v2/companies/{company}/locations", this::locations);
        s.route(POS, "GET", "/api/v5/companies/{company}/menus", this::menus);
        s.route(POS, "GET", "/api/v5/companies/{company}/menus/{menu}", this::syncMenu);
        s.route(POS, "POST", "/api/v2/logs", this::logs);
        s.route(POS, "POST", "/api/v2/tablets/{tablet}/statusReport", this::statusReport);
        s.route(POS, "GET|POST", "/api/v1/checkStatus", c -> app(s.ok(null), "apkVersion", "apkFileName"));
    }

    private JsonObject tablet(LocalServer.Call c) {
        String mac = c.q("macAddress") == null ? "" : c.q("macAddress");
        JsonObject tablet = mac.isEmpty() ? s.find("tablets", "assetId", c.q("assetId")) : s.find("tablets", "macAddress", mac);
        if (tablet == null && mac.isEmpty() && (c.q("assetId") == null || c.q("assetId").isEmpty())) {
            // From API 30 the app sends no MAC: a fresh install is known by its Android id.
            tablet = s.find("tablets", "androidId", c.q("androidId"));
        }
        if (tablet == null) {
            return s.error("No tablet registered with " + (mac.isEmpty() ? "asset id " + c.q("assetId") : "MAC address " + mac));
        }
        tablet.addProperty("androidId", c.q("androidId"));
        JsonObject content = new JsonObject();
        content.add("id", tablet.get("id"));
        content.add("assetId", tablet.get("assetId"));
        return s.ok(content);
    }

    private JsonObject ssids(LocalServer.Call c) {
        JsonObject tablet = s.find("tablets", "id", c.ql("tabletId"));
        return tablet == null ? s.error("Unknown tablet " + c.q("tabletId")) : s.ok(arr(tablet, "ssids"));
    }

    private JsonObject login(LocalServer.Call c) {
        JsonObject company = obj(s.data(), "company");
        String username = s.keys.decrypt(c.headers.getOrDefault("x-auth-username", ""));
        String password = s.keys.decrypt(c.headers.getOrDefault("x-auth-password", ""));
        if (!str(company, "username").equals(username) || !str(company, "password").equals(password)) {
            return s.error("Invalid username or password");
        }
        return s.ok(renderCompany());
    }

    private JsonObject company(LocalServer.Call c) {
        return lng(obj(s.data(), "company"), "id") == c.id("company") ? renderCompany() : null;
    }

    private JsonObject renderCompany() {
        JsonObject company = obj(s.data(), "company");
        JsonObject content = new JsonObject();
        content.add("id", company.get("id"));
        content.add("name", company.get("name"));
        JsonArray groups = new JsonArray();
        for (JsonElement group : s.list("locationGroups")) {
            groups.add(locationGroup(group.getAsJsonObject()));
        }
        content.add("locationGroups", groups);
        return content;
    }

    /** A location group as the POS app reads it: its sponsors also as "promotions". */
    JsonObject locationGroup(JsonObject group) {
        JsonObject result = group.deepCopy();
        JsonArray promotions = new JsonArray();
        for (JsonElement sponsor : arr(group, "sponsorLoadedFundsPromotions")) {
            JsonObject promotion = new JsonObject();
            promotion.add("id", sponsor.getAsJsonObject().get("id"));
            promotion.add("name", sponsor.getAsJsonObject().get("name"));
            promotion.add("locationGroupId", group.get("id"));
            promotions.add(promotion);
        }
        result.add("promotions", promotions);
        return result;
    }

    private JsonObject users(LocalServer.Call c) {
        if (company(c) == null) {
            return s.error("Company not found");
        }
        long since = c.ql("lastUpdate");
        JsonArray users = new JsonArray(), deleted = new JsonArray();
        for (JsonElement e : s.list("users")) {
            JsonObject user = e.getAsJsonObject();
            if (lng(user, "updatedAt") > since && inGroup(user, c.ql("locationGroupId"))) {
                // A user marked "deleted" (with a new updatedAt) goes out by id only.
                if (LocalServer.bool(user, "deleted")) {
                    deleted.add(user.get("id"));
                } else {
                    users.add(renderUser(user));
                }
            }
        }
        JsonObject content = new JsonObject();
        content.add("users", users);
        content.add("deletedUsers", deleted);
        content.addProperty("lastUpdate", String.valueOf(s.lastTick()));
        return s.ok(content);
    }

    private boolean inGroup(JsonObject user, long locationGroupId) {
        for (JsonElement location : arr(user, "locations")) {
            JsonObject l = s.find("locations", "id", location.getAsLong());
            if (l != null && lng(l, "locationGroupId") == locationGroupId) {
                return true;
            }
        }
        return false;
    }

    /** The password goes out as Keyczar ciphertext of the seed's plain text. */
    private JsonObject renderUser(JsonObject user) {
        JsonObject result = new JsonObject();
        result.add("id", user.get("id"));
        result.add("username", user.get("username"));
        result.addProperty("password", s.keys.encrypt(str(user, "password")));
        JsonArray locations = new JsonArray();
        for (JsonElement id : arr(user, "locations")) {
            JsonObject location = new JsonObject();
            location.add("id", id);
            locations.add(location);
        }
        result.add("locations", locations);
        return result;
    }

    private JsonObject createUser(LocalServer.Call c) {
        JsonObject body = c.json();
        String username = str(body, "username").trim();
        if (company(c) == null || username.isEmpty() || str(body, "password").isEmpty()) {
            return s.error("A user needs a company, a username and a password");
        }
        if (s.find("users", "username", username) != null) {
            return s.error("Username " + username + " already exists");
        }
        String plain = s.keys.decrypt(str(body, "password"));
        JsonObject user = new JsonObject();
        user.addProperty("id", s.nextId());
        user.addProperty("username", username);
        user.addProperty("password", plain != null ? plain : str(body, "password"));
        JsonArray locations = new JsonArray();
        for (JsonElement location : arr(body, "locations")) {
            locations.add(location.isJsonObject() ? location.getAsJsonObject().get("id") : location);
        }
        if (locations.size() == 0) {
            for (JsonElement location : s.list("locations")) {
                if (lng(location.getAsJsonObject(), "locationGroupId") == c.ql("locationGroupId")) {
                    locations.add(location.getAsJsonObject().get("id"));
                }
            }
        }
        user.add("locations", locations);
        user.addProperty("updatedAt", s.tick());
        s.list("users").add(user);
        return s.ok(renderUser(user));
    }

    private JsonObject locations(LocalServer.Call c) {
        if (company(c) == null) {
            return s.error("Company not found");
        }
        JsonArray locations = new JsonArray();
        for (JsonElement e : s.list("locations")) {
            JsonObject location = e.getAsJsonObject();
            if (lng(location, "locationGroupId") == c.ql("locationGroupId")) {
                JsonObject result = location.deepCopy();
                result.add("companyId", obj(s.data(), "company").get("id"));
                JsonArray users = new JsonArray();
                for (JsonElement user : s.list("users")) {
                    if (arr(user.getAsJsonObject(), "locations").contains(location.get("id"))) {
                        users.add(user.getAsJsonObject().get("id"));
                    }
                }
                result.add("users", users);
                locations.add(result);
            }
        }
        return s.ok(locations);
    }

    private JsonObject menus(LocalServer.Call c) {
        if (company(c) == null) {
            return s.error("Company not found");
        }
        JsonArray menus = new JsonArray(), options = new JsonArray(), archived = new JsonArray();
        for (JsonElement e : s.list("locations")) {
            JsonObject location = e.getAsJsonObject();
            if (lng(location, "locationGroupId") != c.ql("locationGroupId")) {
                continue;
            }
            for (JsonElement menuId : arr(location, "menus")) {
                JsonObject menu = s.menu(menuId.getAsLong());
                JsonArray target = menu == null ? null : LocalServer.bool(menu, "archived") ? archived : menus;
                if (target != null && !target.contains(target == archived ? menu.get("id") : menu)) {
                    target.add(target == archived ? menu.get("id") : menu);
                }
                JsonObject option = option(menuId.getAsLong(), lng(location, "id"));
                if (option != null) {
                    options.add(option);
                }
            }
        }
        JsonObject content = new JsonObject();
        content.add("menus", menus);
        content.add("menuLocationOptions", options);
        content.add("archivedMenus", archived);
        return s.ok(content);
    }

    /** The tender types of a menu at a location, with the menu's update checkpoint. */
    JsonObject option(long menuId, long locationId) {
        for (JsonElement e : s.list("menuLocationOptions")) {
            JsonObject option = e.getAsJsonObject();
            if (lng(option, "menuId") == menuId && lng(option, "locationId") == locationId) {
                JsonElement tenderTypes = option.get("tenderTypes");
                JsonObject result = option.deepCopy();
                JsonObject resolved = tenderTypes.isJsonPrimitive()
                        ? obj(obj(s.data(), "tenderTypeSets"), tenderTypes.getAsString()).deepCopy()
                        : tenderTypes.getAsJsonObject().deepCopy();
                resolved.addProperty("updateCheckpoint", lng(s.menu(menuId), "updateCheckpoint"));
                result.add("tenderTypes", resolved);
                return result;
            }
        }
        return null;
    }

    private JsonObject syncMenu(LocalServer.Call c) {
        JsonObject menu = s.menu(c.id("menu"));
        JsonObject group = s.find("locationGroups", "id", c.ql("locationGroupId"));
        if (company(c) == null || menu == null || group == null) {
            return s.error(menu == null ? "Menu not found" : "Location group not found");
        }
        JsonObject location = s.find("locations", "id", c.ql("locationId"));
        JsonObject user = s.find("users", "id", c.ql("userId"));
        JsonObject content = new JsonObject();
        content.add("locationGroup", locationGroup(group));
        content.addProperty("validUser", user != null && arr(user, "locations").contains(location == null ? null : location.get("id")));
        content.addProperty("validLocation", location != null && lng(location, "locationGroupId") == lng(group, "id")
                && arr(location, "menus").contains(menu.get("id")));
        JsonArray options = new JsonArray();
        for (JsonElement l : s.list("locations")) {
            JsonObject option = option(lng(menu, "id"), lng(l.getAsJsonObject(), "id"));
            if (option != null && lng(l.getAsJsonObject(), "locationGroupId") == lng(group, "id")) {
                options.add(option);
            }
        }
        content.add("menuLocationOptions", options);
        content.add("menu", menu);
        // Nothing changed since this menu, location and user last synced: UP_TO_DATE.
        String key = menu.get("id") + "/" + c.q("locationId") + "/" + c.q("userId");
        JsonObject synced = obj(s.data(), "menuSyncs") != null ? obj(s.data(), "menuSyncs") : new JsonObject();
        s.data().add("menuSyncs", synced);
        if (content.toString().equals(str(synced, key))) {
            return s.reply("UP_TO_DATE", null, null);
        }
        synced.addProperty(key, content.toString());
        return s.ok(content);
    }

    private JsonObject logs(LocalServer.Call c) {
        if (!c.body.isJsonArray()) {
            return s.error("Expected a list of tablet status reports");
        }
        for (JsonElement log : c.body.getAsJsonArray()) {
            s.list("logs").add(log);
        }
        return s.ok(null);
    }

    private JsonObject statusReport(LocalServer.Call c) {
        JsonObject tablet = s.find("tablets", "id", c.id("tablet"));
        if (tablet == null) {
            return s.error("Unknown tablet " + c.p("tablet"));
        }
        JsonObject report = c.json();
        tablet.add("lastStatusReport", report);
        s.list("statusReports").add(report);
        JsonObject content = new JsonObject();
        JsonObject option = option(lng(report, "menuId"), lng(report, "locationId"));
        if (option != null) {
            JsonObject sync = new JsonObject();
            sync.add("menuId", option.get("menuId"));
            sync.add("locationId", option.get("locationId"));
            sync.add("updateCheckpoint", option.getAsJsonObject("tenderTypes").get("updateCheckpoint"));
            content.add("menuLocationSync", sync);
        }
        content.add("walkerC2XSettings", firmware("walkerFirmwareVersion"));
        content.add("wisePOSESettings", firmware("wisePOSEFirmwareVersion"));
        return app(s.ok(content), "apkVersion", "minApkVersion");
    }

    private JsonObject firmware(String key) {
        JsonObject settings = new JsonObject();
        settings.addProperty("firmwareVersion", str(obj(s.data(), "app"), key));
        return settings;
    }

    /** Adds the named values of the seed's "app" section next to the envelope fields. */
    private JsonObject app(JsonObject reply, String... keys) {
        for (String key : keys) {
            reply.add(key, obj(s.data(), "app").get(key));
        }
        return reply;
    }
}
