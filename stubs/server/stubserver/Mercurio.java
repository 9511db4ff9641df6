// Replacement for the Mercurio fiscal-receipt service (Engine.API_Mercurio_LOGIN): login and
// receipt insertion for the stores' fiscal devices, with each receipt viewable at its URL.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import static stubserver.Http.Fail;
import static stubserver.Http.Reply;
import static stubserver.Http.Req;
import static stubserver.Http.obj;
import static stubserver.Http.ok;
import static stubserver.Http.str;

public class Mercurio extends Http.Backend {
    static final Set<String> TOKENS = new HashSet<>();

    @Override
    protected Reply serve(Req r) {
        if (r.method.equals("GET") && r.path.startsWith("/receipts/")) {
            JsonObject receipt = Http.find(StubServer.list("receipts"), "id", r.path.substring(10));
            return receipt == null ? null : Http.text(200, "text/html", "<html><body><h1>Scontrino " + str(receipt, "id") + "</h1><pre>"
                + receipt.toString().replace("<", "&lt;") + "</pre></body></html>");
        }
        if (!r.method.equals("POST")) {
            return null;
        }
        if (!r.header("Authorization").equals("Basic " + Http.MERCURIO_AUTHORIZATION)) {
            throw new Fail(403, obj("code", 401, "description", "Autorizzazione mancante"));
        }
        JsonObject b = r.json();
        if (r.path.equals("/api") && str(b, "action").equals("login")) {
            if (!str(b, "username").equals(Http.MERCURIO_USER) || !str(b, "password").equals(Http.MERCURIO_PASSWORD)) {
                return ok(obj("code", 1, "description", "Credenziali non valide"));
            }
            String token = UUID.randomUUID().toString();
            TOKENS.add(token);
            return ok(obj("code", 0, "description", "OK", "token", token));
        }
        if (!r.path.equals("/api/rt_fiscal_receipt/insert")) {
            return null;
        }
        if (!TOKENS.contains(str(b, "token"))) {
            return ok(obj("code", 2, "description", "Sessione non valida"));
        }
        if (Http.find(StubServer.list("stores"), "receipt_alphacode", str(b, "device_id")) == null || str(b, "device_id").isEmpty()) {
            return ok(obj("code", 3, "description", "Dispositivo fiscale sconosciuto"));
        }
        double lines = 0;
        for (JsonElement e : b.getAsJsonArray("lines")) {
            lines += e.getAsJsonObject().get("quantity").getAsDouble() * Double.parseDouble(str(e.getAsJsonObject(), "price"));
        }
        double paid = 0;
        for (JsonElement e : b.getAsJsonArray("payments")) {
            paid += e.getAsJsonObject().get("amount").getAsDouble() * Math.max(1, e.getAsJsonObject().get("quantity").getAsDouble());
        }
        if (lines <= 0 || Math.abs(lines - paid) > 0.005) {
            return ok(obj("code", 4, "description", String.format("Totale righe %.2f diverso dai pagamenti %.2f", lines, paid)));
        }
        String id = String.valueOf(StubServer.list("receipts").size() + 1);
        JsonObject receipt = b.deepCopy();
        receipt.remove("token");
        receipt.addProperty("id", id);
        receipt.addProperty("total", String.format(java.util.Locale.ROOT, "%.2f", lines));
        receipt.addProperty("url", "https://www.dashboart.it/receipts/" + id);
        StubServer.list("receipts").add(receipt);
        return ok(obj("code", 0, "description", "OK", "data", obj("rt_fiscal_receipt", obj("id", id, "url", str(receipt, "url")))));
    }
}
