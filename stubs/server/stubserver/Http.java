// Shared helper of the replacement servers: the secrets the app shares with its servers (equal to
// it.wiz.camst.utils.Costanti), request parsing (query, form, multipart, JSON) and JSON replies.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Http {
    // Equal to the app's Costanti: Token, Token2, usernamecartaOk, passwordCartaOkProduction/Test,
    // cCompany, cOutlet, cCash, base64_1/2, mercurio_Authorization, KeyGestPay, ShopLoginGestPay.
    public static final String TOKEN = "mmta-app-token";
    public static final String TOKEN2 = "mmta-code-secret";
    public static final String CARTAOK_USER = "cartaok-app";
    public static final String CARTAOK_PASSWORD_PRODUCTION = "cartaok-production-secret";
    public static final String CARTAOK_PASSWORD_TEST = "cartaok-test-secret";
    public static final String CARD_COMPANY = "01";
    public static final String CARD_OUTLET = "001";
    public static final String CARD_CASH = "01";
    public static final String TICKETDAY_USER = "ticketday-app";
    public static final String TICKETDAY_PASSWORD = "ticketday-secret";
    public static final String MERCURIO_AUTHORIZATION = "cmVjZWlwdHMtYXBwOnJlY2VpcHRzLXNlY3JldA==";
    public static final String MERCURIO_USER = "service-account@shop.example";
    public static final String MERCURIO_PASSWORD = "YOUR_PASSWORD";
    public static final String GESTPAY_KEY_SANDBOX = "sandbox-apikey";
    public static final String GESTPAY_SHOP_SANDBOX = "SANDBOX_SHOP_LOGIN";
    // The production key and shop login the app itself names (MethodManager.getKeyGestPay/getShopLogin).
    public static final String GESTPAY_KEY_PRODUCTION = "OTEwNzc4MyMjQ0FNU1QgU09DIENPT1AgQVJMIyMyMS8wOS8yMDIyIDExOjE3OjAz";
    public static final String GESTPAY_SHOP_PRODUCTION = "SHOP_LOGIN_PLACEHOLDER_2";

    static final Gson GSON = new Gson();

    public static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String basic(String user, String password) {
        return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    /** Builds a JSON object from key, value pairs. */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), key).equalsIgnoreCase(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public static JsonArray filter(JsonArray list, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), key).equalsIgnoreCase(value)) {
                out.add(e);
            }
        }
        return out;
    }

    /** A reply: HTTP status, content type and body. */
    public static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static Reply ok(JsonElement body) {
        return json(200, body);
    }

    public static Reply text(int status, String type, String body) {
        return new Reply(status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** A plain web page for the app's web views. */
    public static Reply page(String title, String body) {
        return text(200, "text/html", "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    public static String link(String href, String text) {
        return "<p><a href=\"" + href + "\">" + text + "</a></p>";
    }

    /** An error reply. Refusals use 403, not 401: the JDK's HttpURLConnection, which Volley uses under Robolectric, drops the body of a 401 to a streamed POST, and the app reads that body. */
    public static class Fail extends RuntimeException {
        final Reply reply;

        public Fail(int status, JsonElement body) {
            super(body.toString());
            this.reply = json(status, body);
        }
    }

    /** One request: method, path, headers, and the parameters of the query and of a form or multipart body. */
    public static class Req {
        public final HttpExchange ex;
        public final String method;
        public final String path;
        public final String body;
        public final Map<String, List<String>> params = new LinkedHashMap<>();

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            byte[] raw = ex.getRequestBody().readAllBytes();
            body = new String(raw, StandardCharsets.UTF_8);
            parseQuery(ex.getRequestURI().getRawQuery());
            String type = header("Content-Type").toLowerCase();
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(body);
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(new String(raw, StandardCharsets.ISO_8859_1), header("Content-Type").replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
            }
        }

        private void parseQuery(String q) {
            if (q == null || q.isEmpty()) {
                return;
            }
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                add(decode(key), decode(value));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        private void parseMultipart(String raw, String boundary) {
            for (String part : raw.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, split));
                if (m.find()) {
                    String value = part.substring(split + 4);
                    if (value.endsWith("\r\n")) {
                        value = value.substring(0, value.length() - 2);
                    }
                    add(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        private void add(String key, String value) {
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }

        public String host() {
            return header("Host").replaceAll(":\\d+$", "").toLowerCase();
        }

        public String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        /** A parameter of the query or the form body, "" when absent. */
        public String param(String name) {
            List<String> v = params.get(name);
            return v == null ? "" : v.get(0);
        }

        /** The body as a JSON object. */
        public JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(body);
                if (e.isJsonObject()) {
                    return e.getAsJsonObject();
                }
            } catch (RuntimeException e) {
                // answered below
            }
            throw new Fail(400, obj("error", obj("code", "400", "description", "Richiesta non valida"), "error_message", "Richiesta non valida"));
        }

        public String bearer() {
            String auth = header("Authorization");
            return auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : "";
        }

        /** Refuses a request without the app's Token header. */
        public void needToken() {
            if (!TOKEN.equals(header("Token"))) {
                throw new Fail(403, obj("status", "error", "description", "Token non valido"));
            }
        }

        /** Refuses a request whose code is not md5(Token2 + parts). */
        public void needCode(String code, String... parts) {
            needToken();
            if (!md5(TOKEN2 + String.join("", parts)).equals(code)) {
                throw new Fail(403, obj("status", "error", "description", "Codice di verifica non valido"));
            }
        }
    }

    /** A backend: answers each request from its data, one request at a time. */
    public abstract static class Backend implements HttpHandler {
        protected abstract Reply serve(Req r) throws Exception;

        @Override
        public void handle(HttpExchange ex) throws IOException {
            Reply reply;
            try {
                Req r = new Req(ex);
                synchronized (StubServer.class) {
                    reply = StubServer.next(ex.getRequestURI().toString());
                    if (reply == null) {
                        reply = serve(r);
                    }
                }
            } catch (Fail f) {
                reply = f.reply;
            } catch (Exception e) {
                e.printStackTrace();
                reply = json(500, obj("error", "Errore del server: " + e, "description", "Errore del server"));
            }
            if (reply == null) {
                reply = json(404, obj("error", "Risorsa non trovata", "description", "Risorsa non trovata"));
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
    }
}
