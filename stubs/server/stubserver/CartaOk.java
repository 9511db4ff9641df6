// Replacement for the CartaOk prepaid card system (Engine.EntryPointSerenissima): OAuth token,
// card read, write, recharge, block and history on the cards of the seed data. A card is keyed by
// the app user's id (Key_1); reading a key the system doesn't know issues a new virtual card.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalTime;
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

public class CartaOk extends Http.Backend {
    static final Map<String, Long> TOKENS = new HashMap<>();
    static final String[] CARD_FIELDS = {"FreshNr", "CCircuito", "CreditC", "CreditT", "CreditS", "CreditV", "DayUsed", "EntryDate", "Fido",
        "FreshMan", "MovNr", "Points", "PointsHandling", "Role"};

    @Override
    protected Reply serve(Req r) {
        boolean production = r.path.startsWith("/CronoPurseExt/");
        if (!production && !r.path.startsWith("/cronotest/")) {
            return null;
        }
        if (r.path.endsWith("/root.ashx") && r.param("job").equals("token")) {
            String password = production ? Http.CARTAOK_PASSWORD_PRODUCTION : Http.CARTAOK_PASSWORD_TEST;
            if (!r.header("Authorization").equals(Http.basic(Http.CARTAOK_USER, password))) {
                throw new Fail(403, obj("error", "invalid_client", "description", "Credenziali non valide"));
            }
            String token = UUID.randomUUID().toString();
            TOKENS.put(token, System.currentTimeMillis() + 3600_000L);
            return ok(obj("access_token", token, "token_type", "bearer", "expires_in", 3600));
        }
        if (!r.path.endsWith("/selz.ashx")) {
            return null;
        }
        Long expiry = TOKENS.get(r.bearer());
        if (expiry == null || expiry < System.currentTimeMillis()) {
            return ok(result(401, "Token non valido o scaduto"));
        }
        switch (r.param("task")) {
            case "cardread":
                return read(r.json());
            case "cardwrite":
                return write(r.json(), null);
            case "cardrecharge":
                JsonObject b = r.json();
                return write(b, b.getAsJsonObject("Recharge"));
            case "cardblock":
                JsonObject card = card(r.param("key1"));
                if (card == null) {
                    return ok(result(1, "Carta non trovata"));
                }
                card.addProperty("blocked", r.param("block").equals("1"));
                return ok(result(0, ""));
            case "cardh":
                card = card(r.param("key1"));
                if (card == null) {
                    return ok(result(1, "Carta non trovata"));
                }
                JsonArray movs = new JsonArray();
                JsonArray history = card.getAsJsonArray("history");
                int top = r.param("top").isEmpty() ? 30 : Integer.parseInt(r.param("top"));
                for (int i = history.size() - 1; i >= 0 && movs.size() < top; i--) {
                    movs.add(history.get(i));
                }
                return ok(obj("cardhistory", obj("cmovs", movs), "result", obj("status", 0, "info", "")));
            default:
                return null;
        }
    }

    static JsonObject result(int status, String info) {
        return obj("result", obj("status", status, "info", info));
    }

    static JsonObject card(String key) {
        return Http.find(StubServer.list("cards"), "Key_1", key);
    }

    private Reply read(JsonObject b) {
        if (!str(b, "Company").equals(Http.CARD_COMPANY)) {
            return ok(result(2, "Azienda non valida"));
        }
        JsonObject card = card(str(b, "Key_1"));
        if (card == null) {
            if (str(b, "Key_1").isEmpty()) {
                return ok(result(1, "Carta non trovata"));
            }
            card = obj("Key_1", str(b, "Key_1"), "FreshNr", "77" + String.format("%08d", 10000 + StubServer.list("cards").size()),
                "CCircuito", str(b, "CCircuito"), "CreditC", 0, "CreditT", 0, "CreditS", 0, "CreditV", 0, "DayUsed", 0,
                "EntryDate", StubServer.day(0), "Fido", 0, "FreshMan", "", "MovNr", 0, "Points", 0, "PointsHandling", 0, "Role", "U",
                "blocked", false, "history", new JsonArray());
            StubServer.list("cards").add(card);
        } else if (!str(card, "CCircuito").equals(str(b, "CCircuito"))) {
            return ok(result(2, "Circuito non valido"));
        }
        if (card.get("blocked").getAsBoolean()) {
            return ok(result(3, "Carta bloccata"));
        }
        JsonObject reply = result(0, "");
        for (String field : CARD_FIELDS) {
            reply.add(field, card.get(field));
        }
        return ok(reply);
    }

    /** Sets the card's new balances; a recharge must add exactly its amount. Spending earns a point a euro. */
    private Reply write(JsonObject b, JsonObject recharge) {
        JsonObject card = card(str(b, "Key_1"));
        if (card == null || card.get("blocked").getAsBoolean()) {
            return ok(obj("status", 1, "info", "Carta non trovata o bloccata"));
        }
        if (StubServer.cardWritesRefused != null) {
            return ok(obj("status", 4, "info", StubServer.cardWritesRefused));
        }
        if (b.get("MovNr").getAsInt() != card.get("MovNr").getAsInt() + 1) {
            return ok(obj("status", 2, "info", "Numero movimento non valido"));
        }
        int pre = total(card);
        int post = b.get("CreditC").getAsInt() + b.get("CreditT").getAsInt() + b.get("CreditS").getAsInt();
        if (b.get("CreditC").getAsInt() < 0 || b.get("CreditT").getAsInt() < 0 || b.get("CreditS").getAsInt() < 0
            || recharge != null && post - pre != recharge.get("Amount").getAsInt()) {
            return ok(obj("status", 3, "info", "Importi non validi"));
        }
        for (String field : new String[] {"CreditC", "CreditT", "CreditS", "MovNr"}) {
            card.add(field, b.get(field));
        }
        if (post < pre && card.get("PointsHandling").getAsInt() != 0) {
            card.addProperty("Points", card.get("Points").getAsInt() + (pre - post) / 100);
        }
        book(card, pre, post, str(b, "CCash"), str(b, "COutlet"), recharge != null ? recharge.get("PayType").getAsInt() : 3);
        return ok(obj("status", 0, "info", ""));
    }

    static int total(JsonObject card) {
        return card.get("CreditC").getAsInt() + card.get("CreditT").getAsInt() + card.get("CreditS").getAsInt();
    }

    /** Adds a top-up paid elsewhere (a captured recharge payment) to the card of the given key. */
    static void topUp(String key, int cents, int payType) {
        JsonObject card = card(key);
        if (card == null) {
            return;
        }
        int pre = total(card);
        card.addProperty("CreditC", card.get("CreditC").getAsInt() + cents);
        card.addProperty("MovNr", card.get("MovNr").getAsInt() + 1);
        book(card, pre, pre + cents, Http.CARD_CASH, Http.CARD_OUTLET, payType);
    }

    /**
     * Adds a movement to the card's history from the card's balance before and after; optype 0 is a
     * top-up (its amount, and the balances before and after), 1 a payment: amount_pre what the card
     * paid, amount_post the convention share (none here), amount that share plus what was paid otherwise.
     */
    private static void book(JsonObject card, int pre, int post, String cash, String outlet, int payType) {
        boolean topUp = post >= pre;
        card.getAsJsonArray("history").add(obj("amount", topUp ? post - pre : 0, "amount_post", topUp ? post : 0, "amount_pre", topUp ? pre : pre - post, "bonus", 0,
            "cash", cash, "ccust_r", "", "chknr", card.get("MovNr"), "company", Http.CARD_COMPANY, "companydescr", "Camst",
            "entrydate", StubServer.day(0), "freshnr_r", str(card, "FreshNr"), "optype", topUp ? 0 : 1, "outlet", outlet,
            "outletdescr", "App", "time", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")), "paytype", payType,
            "detail", new JsonArray()));
    }
}
