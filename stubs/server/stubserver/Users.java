// Replacement for the app's users backend (Engine.BaseUrl): accounts, sessions, push tokens, news,
// coupons and fidelity rewards, kept in the seed data. Birex below is a plain stand-in for the SIA
// Birex balance service, a sign-in service that is not rebuilt.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static stubserver.Http.Fail;
import static stubserver.Http.Reply;
import static stubserver.Http.Req;
import static stubserver.Http.obj;
import static stubserver.Http.ok;
import static stubserver.Http.str;

public class Users extends Http.Backend {
    static final Map<String, Integer> SESSIONS = new HashMap<>();
    static final String WRONG_CREDENTIALS = "Le credenziali inserite non sono valide";
    // Fields a client may change with api/user.
    static final String[] EDITABLE = {"name", "surname", "email", "password", "shop_id", "telephone", "birthday", "birthplace",
        "fidelity_agreement", "gender", "ok_card_code", "circuit", "address", "cf", "company_code", "data_use_auth_for_marketing",
        "data_use_auth_for_profilation", "data_use_auth_for_market_research", "privacy_policy_agreement", "ok_card_contract_agreement"};

    @Override
    protected Reply serve(Req r) {
        String p = r.path;
        if (p.startsWith("/storage/")) {
            return StaticFiles.image(p);
        }
        switch (r.method + " " + p) {
            case "POST /api/login":
                return login(r);
            case "POST /api/password/reset":
                return resetPassword(r);
            case "POST /api/user/register":
                return register(r.json());
            case "POST /api/user":
                return update(user(r), r.json());
            case "POST /api/logout":
                return logout(r.json());
            case "POST /api/mobileDestroy":
                return destroy(r.json());
            case "POST /api/token":
                return pushToken(r);
            case "GET /api/profile":
                return profile(r);
            case "GET /api/news":
                return news(user(r));
            case "GET /api/coupons":
                return coupons(user(r));
            case "GET /api/fidelity/coupons":
                return fidelityStatus(user(r), r);
            case "POST /api/fidelity/coupons":
                return redeem(user(r), r.json());
            case "POST /api/birexLogin":
                return birexLogin(user(r), r);
            default:
                return null;
        }
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static JsonObject byEmail(String email) {
        return Http.find(StubServer.list("users"), "email", email.trim());
    }

    /** The user of the request's bearer token; refused with token_expired otherwise. */
    static JsonObject user(Req r) {
        Integer id = SESSIONS.get(r.bearer());
        JsonObject u = id == null ? null : Http.find(StubServer.list("users"), "id", "" + id);
        if (u == null) {
            throw new Fail(403, obj("error", "token_expired"));
        }
        return u;
    }

    /** The user as the app sees it: without password and the Birex sign-in secrets. */
    static JsonObject visible(JsonObject u) {
        JsonObject copy = u.deepCopy();
        copy.remove("password");
        copy.remove("sia_pin");
        copy.remove("sia_balance");
        return copy;
    }

    static String openSession(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.put(token, u.get("id").getAsInt());
        return token;
    }

    private Reply login(Req r) {
        JsonObject u = byEmail(r.param("email"));
        if (u == null || !str(u, "password").equals(r.param("password")) || !str(u, "project_code").equals(r.param("project_code"))) {
            throw new Fail(403, obj("error", WRONG_CREDENTIALS));
        }
        if (u.get("active").getAsInt() != 1) {
            throw new Fail(403, obj("error", "L'utente non risulta attivo"));
        }
        return ok(obj("user", visible(u), "token", openSession(u)));
    }

    private Reply resetPassword(Req r) {
        JsonObject u = byEmail(r.param("email"));
        if (u == null || !str(u, "project_code").equals(r.param("project_code"))) {
            throw new Fail(404, obj("error", "Nessun utente registrato con questa email"));
        }
        // The temporary password would go out by e-mail; the user must change it at the next login.
        u.addProperty("password", UUID.randomUUID().toString().substring(0, 8));
        u.addProperty("password_recovery", 1);
        u.addProperty("updated_at", now());
        return ok(obj("message", "Ti abbiamo inviato una email con la password provvisoria"));
    }

    private Reply register(JsonObject b) {
        String email = str(b, "email").trim();
        for (String field : new String[] {"name", "surname", "email", "password"}) {
            if (str(b, field).trim().isEmpty()) {
                throw new Fail(422, obj("error", "Il campo " + field + " è obbligatorio"));
            }
        }
        if (!str(b, "password").equals(str(b, "password_confirm"))) {
            throw new Fail(422, obj("error", "Le password non coincidono"));
        }
        if (byEmail(email) != null) {
            throw new Fail(422, obj("error", "L'email è già registrata"));
        }
        // The client is the one named by a scanned code, else the one of the e-mail's domain.
        JsonObject client = null;
        for (JsonElement e : StubServer.list("clients")) {
            JsonObject c = e.getAsJsonObject();
            boolean match = b.has("client_code") ? str(c, "code").equals(str(b, "client_code"))
                : c.getAsJsonArray("domains").toString().contains("\"" + email.substring(email.indexOf('@') + 1).toLowerCase() + "\"");
            if (match && str(c, "project_code").equals(str(b, "project_code"))) {
                client = c;
            }
        }
        if (client == null) {
            throw new Fail(422, obj("error", "No client found to associate the given email"));
        }
        int id = 0;
        for (JsonElement e : StubServer.list("users")) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject u = obj("id", id + 1, "admin", 0, "active", 1, "shop_id", "", "project_code", str(b, "project_code"),
            "client_code", str(client, "code"), "birthday", "", "ok_card_code", "", "circuit", "", "cf", "", "address", "",
            "gender", "no answer", "personal_qrcode", "QR" + (id + 1), "password_recovery", 0, "birthplace", "", "company_code",
            str(b, "company_code"), "sia_username", "", "sia_wallet_address", "", "sia_access_token", "", "ok_card_contract_agreement", 0,
            "allergens", new JsonArray(), "created_at", now(), "updated_at", now());
        for (String field : new String[] {"name", "surname", "telephone", "password", "fidelity_agreement", "data_use_auth_for_marketing",
                "data_use_auth_for_profilation", "data_use_auth_for_market_research", "privacy_policy_agreement"}) {
            if (b.has(field)) {
                u.add(field, b.get(field));
            }
        }
        u.addProperty("email", email);
        StubServer.list("users").add(u);
        return Http.json(201, obj("user", visible(u), "message", "Registrazione completata"));
    }

    private Reply update(JsonObject u, JsonObject b) {
        JsonObject other = byEmail(str(b, "email"));
        if (b.has("email") && other != null && other != u) {
            throw new Fail(422, obj("error", "L'email è già registrata"));
        }
        if (b.has("shop_id") && !str(b, "shop_id").isEmpty() && Http.find(StubServer.list("stores"), "code", str(b, "shop_id")) == null) {
            throw new Fail(422, obj("error", "Locale non valido"));
        }
        for (String field : EDITABLE) {
            if (b.has(field)) {
                u.add(field, b.get(field));
            }
        }
        if (b.has("password")) {
            u.addProperty("password_recovery", 0);
        }
        if (b.has("allergens")) {
            // the app sends the ids of the allergens chosen; the user keeps them whole
            JsonArray chosen = new JsonArray();
            b.getAsJsonArray("allergens").forEach(id -> chosen.add(Http.find(StubServer.list("allergens"), "id", id.getAsString())));
            u.add("allergens", chosen);
        }
        u.addProperty("updated_at", now());
        return ok(visible(u));
    }

    private Reply logout(JsonObject b) {
        String token = str(b, "token");
        SESSIONS.remove(token);
        StubServer.list("devices").remove(Http.find(StubServer.list("devices"), "token", token));
        return ok(obj("message", "Logout effettuato"));
    }

    private Reply destroy(JsonObject b) {
        JsonObject u = byEmail(str(b, "email"));
        if (u == null || !str(u, "password").equals(str(b, "password")) || !str(u, "project_code").equals(str(b, "project_code"))) {
            throw new Fail(403, obj("error", WRONG_CREDENTIALS));
        }
        StubServer.list("users").remove(u);
        SESSIONS.values().removeIf(id -> id == u.get("id").getAsInt());
        return ok(obj("message", "Account eliminato"));
    }

    private Reply pushToken(Req r) {
        r.needToken();
        if (Http.find(StubServer.list("users"), "id", r.param("userId")) == null || r.param("token").isEmpty()) {
            throw new Fail(422, obj("error", "Utente o token non validi"));
        }
        JsonArray devices = StubServer.list("devices");
        devices.remove(Http.find(devices, "deviceId", r.param("deviceId")));
        devices.add(obj("token", r.param("token"), "os", r.param("os"), "userId", r.param("userId"), "deviceId", r.param("deviceId")));
        return ok(obj("message", "Token registrato"));
    }

    private Reply profile(Req r) {
        JsonObject u = user(r);
        SESSIONS.remove(r.bearer());
        return ok(obj("user", visible(u), "token", openSession(u)));
    }

    private Reply news(JsonObject u) {
        return ok(obj("data", Http.filter(StubServer.list("news"), "project_code", str(u, "project_code"))));
    }

    /** The coupons of the user's project valid today. */
    private Reply coupons(JsonObject u) {
        JsonArray valid = new JsonArray();
        for (JsonElement e : Http.filter(StubServer.list("coupons"), "project_code", str(u, "project_code"))) {
            String today = StubServer.day(0);
            if (str(e.getAsJsonObject(), "validFromDate").compareTo(today) <= 0 && str(e.getAsJsonObject(), "validToDate").compareTo(today) >= 0) {
                valid.add(e);
            }
        }
        return ok(obj("coupons", valid));
    }

    private Reply fidelityStatus(JsonObject u, Req r) {
        JsonArray result = new JsonArray();
        java.util.List<String> codes = r.params.getOrDefault("codes[]", java.util.Collections.emptyList());
        for (JsonElement e : Http.filter(StubServer.list("activeFidelity"), "Email", str(u, "email"))) {
            if (codes.contains(str(e.getAsJsonObject(), "IDPromozione"))) {
                result.add(e);
            }
        }
        return ok(obj("data", obj("data", obj("result", result))));
    }

    /** Redeems a fidelity reward: the card's points pay its threshold and an active coupon is issued. */
    private Reply redeem(JsonObject u, JsonObject b) {
        JsonObject coupon = Http.find(StubServer.list("coupons"), "campaignCode", str(b, "code"));
        JsonObject card = Http.find(StubServer.list("cards"), "Key_1", str(u, "id"));
        if (coupon == null || !coupon.get("fidelity").getAsBoolean() || card == null) {
            throw new Fail(422, obj("error", "Premio non disponibile"));
        }
        int cost = coupon.get("threshold").getAsInt() * Math.max(1, b.has("couponNumber") ? b.get("couponNumber").getAsInt() : 1);
        if (card.get("Points").getAsInt() < cost) {
            throw new Fail(422, obj("error", "Punti insufficienti"));
        }
        card.addProperty("Points", card.get("Points").getAsInt() - cost);
        String code = "FID" + (StubServer.list("activeFidelity").size() + 1001);
        StubServer.list("activeFidelity").add(obj("UID", UUID.randomUUID().toString(), "urlcassa", "FIDELITY:" + code,
            "IDPromozione", str(coupon, "campaignCode"), "CreaDT", now(), "Codice", str(coupon, "campaignCode"), "ConsumatoDT", "", "Email", str(u, "email"),
            "Stato", "1", "IDPromozioneEmail", str(coupon, "campaignCode") + "-" + str(u, "email")));
        return ok(obj("data", obj("status", "ok", "code", code, "points", card.get("Points"))));
    }

    /** Links the user's SIA Birex account: the fiscal code and PIN must be the ones on record. */
    private Reply birexLogin(JsonObject u, Req r) {
        if (str(u, "sia_pin").isEmpty() || !str(u, "cf").equalsIgnoreCase(r.param("cf")) || !str(u, "sia_pin").equals(r.param("pin"))) {
            throw new Fail(403, obj("user", obj("id", null), "error", "Dati non corretti"));
        }
        u.addProperty("sia_username", str(u, "cf").toUpperCase());
        u.addProperty("sia_wallet_address", "0x" + Http.md5(str(u, "email")).substring(0, 40 - 32) + Http.md5(str(u, "cf")));
        u.addProperty("sia_access_token", UUID.randomUUID().toString());
        u.addProperty("sia_access_token_expire_time", LocalDateTime.now().plusHours(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        JsonObject reply = visible(u);
        reply.addProperty("token", openSession(u));
        return ok(obj("user", reply));
    }

    /** Plain stand-in for the SIA Birex balance service: the balance of the account the access token names. */
    public static class Birex extends Http.Backend {
        @Override
        protected Reply serve(Req r) {
            JsonObject u = r.bearer().isEmpty() ? null : Http.find(StubServer.list("users"), "sia_access_token", r.bearer());
            if (u == null) {
                return Http.text(401, "text/plain", "Unauthorized");
            }
            return Http.text(200, "text/plain", str(u, "sia_balance"));
        }
    }
}
