// Replacement for the app's MMTA backend (Engine.BaseUrlMMTA): app data, stores, menus, allergens,
// take-away boxes, time slots and orders, CartaOk movements and the app log, computed from the seed
// data. Every call needs the app's Token header and, where the app sends one, code = md5(Token2 + ...).
// The recharge payments under /payments are billing and live in Payments.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

import static stubserver.Http.Fail;
import static stubserver.Http.Reply;
import static stubserver.Http.Req;
import static stubserver.Http.obj;
import static stubserver.Http.ok;
import static stubserver.Http.str;

public class Mmta extends Http.Backend {
    // The path of Costanti.UrlDatiApp, without its query.
    static final String APP_VERSION_PATH = "/downloadAppVersion";

    @Override
    protected Reply serve(Req r) {
        if (r.path.startsWith("/payments")) {
            return Payments.recharge(r);
        }
        switch (r.path) {
            case APP_VERSION_PATH:
                r.needCode(r.param("code"));
                JsonObject project = Http.find(StubServer.list("projects"), "code", r.param("projectCode"));
                return project == null ? null : ok(obj("status", "ok", "androidVersion", str(project, "androidVersion")));
            case "/downloadAppData":
                r.needCode(r.param("code"), r.param("clientCode"));
                return ok(client(r.param("clientCode")).getAsJsonObject("appData"));
            case "/downloadAllergens":
                r.needCode(r.param("code"), r.param("projectCode"));
                return ok(obj("allergens", StubServer.list("allergens")));
            case "/downloadRestaurantData":
                r.needCode(r.param("code"), r.param("clientCode"));
                JsonObject stores = new JsonObject();
                for (JsonElement e : Http.filter(StubServer.list("stores"), "client_code", str(client(r.param("clientCode")), "code"))) {
                    stores.add(str(e.getAsJsonObject(), "id"), e);
                }
                return ok(obj("data", stores));
            case "/downloadData":
                r.needCode(r.param("code"), r.param("restaurantCode"), r.param("date"));
                return ok(obj("data", menus(store(r.param("restaurantCode")), offset(r.param("date")))));
            case "/downloadTakeAway":
                r.needCode(r.param("code"), r.param("date"), r.param("restaurantCode"));
                return boxes(store(r.param("restaurantCode")), offset(r.param("date")));
            case "/downloadTimeSlot":
                r.needCode(r.param("code"), r.param("restaurantCode"));
                return ok(obj("status", "OK", "data", slots(store(r.param("restaurantCode")))));
            case "/orders":
                r.needToken();
                return order(r.json());
            case "/myOrders":
                r.needCode(r.param("code"), r.param("userId"));
                return ok(obj("orders", Http.filter(StubServer.list("orders"), "userId", r.param("userId"))));
            case "/okCardMovements":
                r.needToken();
                return movement(r.json());
            case "/myOkCardMovements":
                r.needCode(r.param("code"), r.param("userId"));
                return ok(Http.filter(StubServer.list("movements"), "userId", r.param("userId")));
            case "/appLog":
                r.needToken();
                JsonObject entry = new JsonObject();
                r.params.forEach((k, v) -> entry.addProperty(k, v.get(0)));
                entry.addProperty("receivedAt", Users.now());
                StubServer.list("logs").add(entry);
                return ok(obj("status", "ok"));
            default:
                return null;
        }
    }

    static JsonObject client(String code) {
        JsonObject c = Http.find(StubServer.list("clients"), "code", code);
        if (c == null) {
            throw new Fail(404, obj("status", "error", "description", "Cliente non trovato"));
        }
        return c;
    }

    static JsonObject store(String code) {
        JsonObject s = Http.find(StubServer.list("stores"), "code", code);
        if (s == null) {
            throw new Fail(404, obj("status", "error", "description", "Locale non trovato"));
        }
        return s;
    }

    static int offset(String day) {
        try {
            return Integer.parseInt(day);
        } catch (NumberFormatException e) {
            throw new Fail(400, obj("status", "error", "description", "Data non valida"));
        }
    }

    /** The store's menus from day offset `from` to offset 9, keyed by date, each with its plates. */
    private JsonObject menus(JsonObject store, int from) {
        JsonObject out = new JsonObject();
        for (JsonElement e : Http.filter(StubServer.list("menus"), "restaurantCode", str(store, "code"))) {
            JsonObject m = e.getAsJsonObject();
            int day = m.get("day").getAsInt();
            if (day < from || day > 9) {
                continue;
            }
            JsonObject plates = new JsonObject();
            for (JsonElement id : m.getAsJsonArray("plates")) {
                plates.add(id.getAsString(), Http.find(StubServer.list("plates"), "id", id.getAsString()));
            }
            out.add(StubServer.day(day), obj("menu_id", str(m, "id"), "menu_date", StubServer.day(day), "menu_restaurant_id", str(store, "id"),
                "menu_creation_date", StubServer.day(day - 7) + " 08:00:00", "menu_creation_date_dmy", dmy(day - 7), "menu_active", "1",
                "plates", plates));
        }
        return out;
    }

    static String dmy(int offset) {
        LocalDate d = LocalDate.now().plusDays(offset);
        return String.format("%02d-%02d-%d", d.getDayOfMonth(), d.getMonthValue(), d.getYear());
    }

    private Reply boxes(JsonObject store, int day) {
        JsonArray days = store.getAsJsonArray("takeAwayDays");
        JsonArray boxes = Http.filter(StubServer.list("boxes"), "restaurantCode", str(store, "code"));
        if (days == null || !days.contains(new com.google.gson.JsonPrimitive(day)) || boxes.size() == 0) {
            return ok(obj("status", "ko", "message", "Nessuna prenotazione disponibile per il giorno " + StubServer.day(day)));
        }
        return ok(obj("status", "ok", "data", obj("date", StubServer.day(day), "lunchBoxes", boxes)));
    }

    /** The pickup slots of each take-away day; a slot is available while its orders stay under its capacity. */
    private JsonArray slots(JsonObject store) {
        JsonArray out = new JsonArray();
        JsonArray days = store.getAsJsonArray("takeAwayDays");
        for (JsonElement d : days == null ? new JsonArray() : days) {
            String day = StubServer.day(d.getAsInt());
            JsonArray slots = new JsonArray();
            for (JsonElement e : store.getAsJsonArray("slots")) {
                JsonObject s = e.getAsJsonObject();
                slots.add(obj("fromTime", str(s, "fromTime"), "toTime", str(s, "toTime"),
                    "availability", booked(store, day, str(s, "fromTime") + "-" + str(s, "toTime")) < s.get("capacity").getAsInt()));
            }
            out.add(obj("day", day, "timeSlots", slots));
        }
        return out;
    }

    private int booked(JsonObject store, String day, String slot) {
        int n = 0;
        for (JsonElement e : Http.filter(StubServer.list("orders"), "restaurantCode", str(store, "code"))) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "status").equals("1") && str(o, "date").startsWith(day) && str(o, "timeSlot").equals(slot)) {
                n++;
            }
        }
        return n;
    }

    /** status 1 creates an order in a free slot, status 0 cancels one of the user's orders. */
    private Reply order(JsonObject b) {
        JsonObject store = store(str(b, "restaurantCode"));
        if (str(b, "status").equals("0")) {
            JsonObject o = Http.find(StubServer.list("orders"), "orderCode", str(b, "orderCode"));
            if (o == null || !str(o, "userId").equals(str(b, "userId")) || !str(o, "restaurantCode").equals(str(store, "code"))) {
                throw new Fail(404, obj("error", obj("code", "404", "description", "Ordine non trovato")));
            }
            o.addProperty("status", "0");
            o.addProperty("cancellationDate", Users.now());
            return ok(obj("order", o));
        }
        if (Http.find(StubServer.list("users"), "id", str(b, "userId")) == null || b.getAsJsonArray("items") == null || b.getAsJsonArray("items").size() == 0) {
            throw new Fail(422, obj("error", obj("code", "422", "description", "Ordine non valido")));
        }
        String day = str(b, "orderDate");
        String slot = str(b, "timeSlot");
        JsonObject free = null;
        for (JsonElement e : slots(store)) {
            if (str(e.getAsJsonObject(), "day").equals(day)) {
                for (JsonElement s : e.getAsJsonObject().getAsJsonArray("timeSlots")) {
                    if ((str(s.getAsJsonObject(), "fromTime") + "-" + str(s.getAsJsonObject(), "toTime")).equals(slot)
                        && s.getAsJsonObject().get("availability").getAsBoolean()) {
                        free = s.getAsJsonObject();
                    }
                }
            }
        }
        if (free == null) {
            throw new Fail(409, obj("error", obj("code", "409", "description", "Fascia oraria non disponibile")));
        }
        String method = str(b, "paymentMethod");
        if (b.has("paid") && b.get("paid").getAsBoolean() && !method.equals("virtualWallet") && !Payments.gestPayApproved(str(b, "paymentID"))) {
            throw new Fail(402, obj("error", obj("code", "402", "description", "Pagamento non risultante")));
        }
        JsonObject o = b.deepCopy();
        o.addProperty("status", "1");
        o.addProperty("orderCode", str(store, "code") + "-" + (1000 + StubServer.list("orders").size() + 1));
        o.addProperty("date", day + " " + str(free, "fromTime") + ":00");
        o.addProperty("creationDate", Users.now());
        o.addProperty("userId", str(b, "userId"));
        StubServer.list("orders").add(o);
        return Http.json(201, obj("order", o));
    }

    /** Records a CartaOk movement (payment, cancellation or charge) reported by the app. */
    private Reply movement(JsonObject b) {
        if (Http.find(StubServer.list("users"), "id", str(b, "userId")) == null || str(b, "movementType").isEmpty()) {
            throw new Fail(422, obj("error", obj("code", "422", "description", "Movimento non valido")));
        }
        JsonObject m = new JsonObject();
        for (String key : b.keySet()) {
            m.addProperty(key, str(b, key));
        }
        String id = "MOV" + (StubServer.list("movements").size() + 1);
        if (b.has("movementID")) {
            m.addProperty("cancelsMovementID", str(b, "movementID"));
        }
        m.addProperty("movementID", id);
        StubServer.list("movements").add(m);
        return Http.json(201, obj("movementId", id, "status", "ok"));
    }
}
