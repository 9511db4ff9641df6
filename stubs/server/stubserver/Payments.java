// Plain stand-ins for billing, which is not rebuilt: the GestPay/Axerve gateway (card, PayPal and
// Satispay payments), the Ticket Day voucher gateway and the MMTA card-recharge payments. They keep
// each payment and answer unpaid; only a test's own call, StubServer.setPaid(true), makes them
// approve what they are asked.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.UUID;

import static stubserver.Http.Fail;
import static stubserver.Http.Reply;
import static stubserver.Http.Req;
import static stubserver.Http.obj;
import static stubserver.Http.ok;
import static stubserver.Http.str;

public class Payments extends Http.Backend {
    @Override
    protected Reply serve(Req r) {
        String host = r.host();
        if (host.equals("gateway.day.it")) {
            return ticketDay(r, host);
        }
        String base = "https://" + host;
        if (r.path.endsWith("/pay") || r.path.endsWith("/isprisp.aspx")) {
            return Http.page("Pagamento " + r.param("paymentID"), r.path.endsWith("/pay") ? Http.link(base + "/pagam/isprisp.aspx?paymentID=" + r.param("paymentID"), "Conferma") : "Esito registrato");
        }
        boolean production = host.equals("gestpay.example");
        if (r.path.contains("/payment/submit/")) {
            return submit(payment("paymentToken", r.header("paymentToken")), r.json());
        }
        if (!r.header("Authorization").equals("apikey " + (production ? Http.GESTPAY_KEY_PRODUCTION : Http.GESTPAY_KEY_SANDBOX))) {
            throw new Fail(403, gestPayError("401", "Chiave API non valida"));
        }
        if (r.path.contains("/payment/detail/")) {
            return detail(payment("paymentID", r.path.substring(r.path.lastIndexOf('/') + 1)));
        }
        JsonObject b = r.json();
        if (!str(b, "shopLogin").equals(production ? Http.GESTPAY_SHOP_PRODUCTION : Http.GESTPAY_SHOP_SANDBOX)) {
            throw new Fail(403, gestPayError("401", "Shop login non valido"));
        }
        if (r.path.contains("/payment/create/")) {
            if (amount(b) <= 0) {
                throw new Fail(400, gestPayError("1117", "Importo non valido"));
            }
            JsonArray types = b.getAsJsonArray("paymentType");
            String id = "GP" + (100000 + StubServer.list("payments").size());
            JsonObject p = obj("kind", "gestpay", "paymentID", id, "paymentToken", UUID.randomUUID().toString(), "amount", str(b, "amount"),
                "currency", str(b, "currency"), "shopTransactionID", str(b, "shopTransactionID"),
                "paymentType", types == null ? "creditcard" : types.get(0).getAsString(), "transactionResult", "", "transactionState", "");
            StubServer.list("payments").add(p);
            String href = types == null ? "" : base + "/pagam/pay?paymentID=" + id;
            return ok(obj("error", obj("code", "0", "description", "request correctly processed"), "payload",
                obj("paymentToken", str(p, "paymentToken"), "paymentID", id, "userRedirect", obj("href", href))));
        }
        JsonObject p = payment("paymentID", str(b, "paymentID"));
        String state = str(p, "transactionState");
        if (r.path.contains("/payment/refund/") && (state.equals("AUT") || state.equals("MOV"))) {
            p.addProperty("transactionState", "REF");
        } else if (r.path.contains("/payment/cancel/") && !state.equals("REF") && !state.equals("MOV")) {
            p.addProperty("transactionState", "CAN");
        } else {
            throw new Fail(400, gestPayError("2", "Operazione non consentita nello stato " + state));
        }
        return detail(p);
    }

    static JsonObject gestPayError(String code, String description) {
        return obj("error", obj("code", code, "description", description));
    }

    static double amount(JsonObject b) {
        try {
            return Double.parseDouble(str(b, "amount"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonObject payment(String key, String value) {
        JsonObject p = value.isEmpty() ? null : Http.find(StubServer.list("payments"), key, value);
        if (p == null) {
            throw new Fail(404, obj("error", obj("code", "404", "description", "Pagamento sconosciuto"), "error_message", "Transazione sconosciuta"));
        }
        return p;
    }

    /** A card payment: the card data must be well formed; authorised only while the test has set paid. */
    private Reply submit(JsonObject p, JsonObject b) {
        JsonObject card = b.getAsJsonObject("paymentTypeDetails") == null ? null : b.getAsJsonObject("paymentTypeDetails").getAsJsonObject("creditcard");
        if (card == null || !str(card, "number").matches("\\d{13,19}") || !str(card, "CVV").matches("\\d{3,4}")
            || !str(card, "expMonth").matches("0[1-9]|1[0-2]") || !str(card, "expYear").matches("\\d{2}")) {
            p.addProperty("transactionResult", "KO");
            return ok(obj("error", obj("code", "0"), "payload", obj("transactionType", "submit", "transactionResult", "KO",
                "transactionErrorCode", "1142", "transactionErrorDescription", "Dati della carta non validi", "paymentID", str(p, "paymentID"))));
        }
        p.addProperty("transactionResult", StubServer.paid ? "OK" : "KO");
        p.addProperty("transactionState", StubServer.paid ? "AUT" : "DEN");
        return ok(obj("error", obj("code", "0"), "payload", obj("transactionType", "submit", "transactionResult", str(p, "transactionResult"),
            "transactionErrorCode", StubServer.paid ? "0" : "74", "transactionErrorDescription",
            StubServer.paid ? "Transazione autorizzata" : "Autorizzazione negata", "paymentID", str(p, "paymentID"))));
    }

    /** The payment's state; a PayPal or Satispay payment still open is authorised only while the test has set paid. */
    private Reply detail(JsonObject p) {
        if (str(p, "transactionResult").isEmpty() && !str(p, "paymentType").equals("creditcard") && StubServer.paid) {
            p.addProperty("transactionResult", "OK");
            p.addProperty("transactionState", "AUT");
        }
        return ok(obj("error", obj("code", "0"), "payload", obj("paymentID", str(p, "paymentID"), "amount", str(p, "amount"),
            "transactionResult", str(p, "transactionResult").isEmpty() ? "PENDING" : str(p, "transactionResult"),
            "transactionState", str(p, "transactionState"))));
    }

    static boolean gestPayApproved(String paymentID) {
        JsonObject p = Http.find(StubServer.list("payments"), "paymentID", paymentID);
        return p != null && !paymentID.isEmpty() && (str(p, "transactionState").equals("AUT") || str(p, "transactionState").equals("MOV"));
    }

    private Reply ticketDay(Req r, String host) {
        if (r.method.equals("GET") && r.path.equals("/vouchers")) {
            JsonObject t = payment("transaction_token", r.param("token"));
            return Http.page("Buoni Day " + str(t, "amount"), Http.link(str(t, "url_success"), "Paga con i buoni") + Http.link(str(t, "url_cancel"), "Annulla"));
        }
        if (!r.header("DayAuthorization").equals(Http.basic(Http.TICKETDAY_USER, Http.TICKETDAY_PASSWORD))) {
            throw new Fail(403, obj("status", "error", "error_message", "Autorizzazione non valida"));
        }
        JsonObject b = r.json();
        switch (r.path) {
            case "/api/1.0/gateway/begin_transaction":
                if (amount(b) <= 0 || str(b, "url_success").isEmpty()) {
                    throw new Fail(400, obj("status", "error", "error_message", "Importo o indirizzi non validi"));
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                StubServer.list("payments").add(obj("kind", "ticketday", "transaction_token", token, "order_id", str(b, "order_id"),
                    "amount", str(b, "amount"), "url_success", str(b, "url_success"), "url_cancel", str(b, "url_cancel"), "state", "begun"));
                return ok(obj("status", "success", "transaction_token", token, "url_redirect", "https://" + host + "/vouchers?token=" + token));
            case "/api/1.0/gateway/vouchers_status":
                JsonObject t = payment("transaction_token", str(b, "transaction_token"));
                if (str(t, "state").equals("begun") && StubServer.paid) {
                    t.addProperty("state", "authorized");
                }
                if (str(t, "state").equals("begun")) {
                    throw new Fail(402, obj("status", "error", "error_message", "Nessun buono autorizzato"));
                }
                JsonArray vouchers = new JsonArray();
                vouchers.add(obj("amount", Double.parseDouble(str(t, "amount")), "quantity", 1));
                return ok(obj("status", "success", "authorized_amount", str(t, "amount"), "expires_in", 900, "vouchers", vouchers));
            case "/api/1.0/gateway/end_transaction":
                t = payment("transaction_token", str(b, "transaction_token"));
                if (!str(t, "state").equals("authorized") || !str(b, "voucher_operation").equals("capture")) {
                    throw new Fail(409, obj("status", "error", "error_message", "Transazione non autorizzata"));
                }
                t.addProperty("state", "captured");
                return ok(obj("status", "success", "payment_id", "TD" + str(t, "transaction_token").substring(0, 10), "payed_amount", str(t, "amount")));
            default:
                return null;
        }
    }

    /** The MMTA card-recharge payments: create, the payment page, and the state, which tops up the card once captured. */
    static Reply recharge(Req r) {
        String base = "https://" + r.host() + "/payments/";
        if (r.path.equals("/payments/pay")) {
            payment("paymentId", r.param("paymentId"));
            return Http.page("Ricarica " + r.param("paymentId"), Http.link(base + "success?paymentId=" + r.param("paymentId"), "Paga")
                + Http.link(base + "cancel?paymentId=" + r.param("paymentId"), "Annulla"));
        }
        r.needToken();
        if (r.method.equals("POST") && r.path.equals("/payments")) {
            JsonObject b = r.json();
            JsonObject movement = b.getAsJsonObject("okCardMovement");
            if (amount(b) <= 0 || movement == null || CartaOk.card(str(movement, "userId")) == null) {
                throw new Fail(422, obj("error", obj("code", "422", "description", "Pagamento non valido")));
            }
            String id = "PAY" + (100000 + StubServer.list("payments").size());
            StubServer.list("payments").add(obj("kind", "recharge", "paymentId", id, "amount", amount(b), "type", str(b, "type"),
                "restaurantCode", str(b, "restaurantCode"), "cardKey", str(movement, "userId"), "chargeMethods", str(movement, "chargeMethods"),
                "status", "created", "receiptUrl", ""));
            return Http.json(201, obj("paymentId", id));
        }
        JsonObject p = payment("paymentId", r.path.substring("/payments/".length()));
        if (str(p, "status").equals("created") && StubServer.paid) {
            int cents = (int) Math.round(p.get("amount").getAsDouble() * 100);
            CartaOk.topUp(str(p, "cardKey"), cents, 2);
            String receipt = String.valueOf(StubServer.list("receipts").size() + 1);
            StubServer.list("receipts").add(obj("id", receipt, "total", String.format(java.util.Locale.ROOT, "%.2f", cents / 100.0),
                "note", "Ricarica " + str(p, "paymentId"), "url", "https://www.dashboart.it/receipts/" + receipt));
            p.addProperty("status", "captured");
            p.addProperty("receiptUrl", "https://www.dashboart.it/receipts/" + receipt);
        }
        return ok(obj("status", str(p, "status"), "log", str(p, "status").equals("captured") ? "" : "Pagamento non completato",
            "metadata", obj("fiscalReceiptUrl", str(p, "receiptUrl"))));
    }
}
