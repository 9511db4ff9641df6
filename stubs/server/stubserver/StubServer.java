// Replacement for the app's servers, which can't be had here: one HTTPS server on 127.0.0.1:443
// that tells the backends apart by the Host header. The app reaches it through the JVM hosts file
// stubs/hosts and a trust store made by stubs/gen-cert.sh. Data comes from stubs/server/seed.json
// and is kept, and changed by the calls, in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class StubServer {
    static final String PASSWORD = "changeit";
    static final Map<String, HttpHandler> BACKENDS = new HashMap<>();
    static JsonObject db;
    static boolean paid;
    static String cardWritesRefused;
    private static HttpsServer server;
    private static boolean remote;

    static {
        HttpHandler users = new Users(), mmta = new Mmta(), payments = new Payments(), files = new StaticFiles();
        for (String host : new String[] {"users.brand.example", "appmanager-beta.example"}) {
            BACKENDS.put(host, users);
        }
        for (String host : new String[] {"menu.brand.example", "api-beta.example"}) {
            BACKENDS.put(host, mmta);
        }
        BACKENDS.put("vcard.caterer.example", new CartaOk());
        BACKENDS.put("www.dashboart.it", new Mercurio());
        BACKENDS.put("smart-community.sia.eu", new Users.Birex());
        BACKENDS.put("api.quaratra.example", new QuaratraBackend());
        for (String host : new String[] {"gateway.day.it", "gestpay.example", "gestpay-sandbox.example"}) {
            BACKENDS.put(host, payments);
        }
        for (String host : new String[] {"settings.brand.example", "app.service-host.example", "cdn.example", "app.vendor.example",
                "qrcode.ristorazione.example", "www.caterer.example", "rules.example", "assets.example",
                "ticketday.brand.example", "docs.brand.example"}) {
            BACKENDS.put(host, files);
        }
        reset();
    }

    /** Starts the servers once on 127.0.0.1:443, or uses the StubServer another process runs there. */
    public static synchronized void ensureStarted() {
        if (server != null || remote) {
            return;
        }
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs/server.p12"))) {
                keys.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            s.createContext("/", ex -> {
                String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
                HttpHandler backend = BACKENDS.get(host);
                if (host.equals("127.0.0.1") && ex.getRequestURI().getPath().equals("/stubserver")) {
                    control(ex.getRequestURI().getQuery());
                    byte[] body = "stubserver".getBytes(StandardCharsets.UTF_8);
                    ex.sendResponseHeaders(200, body.length);
                    ex.getResponseBody().write(body);
                    ex.close();
                } else if (backend != null) {
                    backend.handle(ex);
                } else {
                    ex.sendResponseHeaders(421, -1);
                    ex.close();
                }
            });
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (BindException e) {
            if (!"stubserver".equals(callRunning(""))) {
                throw new IllegalStateException("127.0.0.1:443 is taken by something other than a StubServer", e);
            }
            remote = true;
        } catch (Exception e) {
            throw new IllegalStateException("StubServer could not start", e);
        }
    }

    /**
     * Test hook: while true, the billing stand-ins (GestPay, PayPal, Satispay, Ticket Day, recharge payments) approve what they are asked.
     * Only a test's own call sets it: a StubServer run by another process can't be set paid.
     */
    public static synchronized void setPaid(boolean value) {
        if (remote) {
            throw new IllegalStateException("billing can be set paid only in the test's own StubServer; 127.0.0.1:443 is taken by another one");
        }
        paid = value;
    }

    /** Test hook: while not null, the card system refuses every card write and recharge with this info. Only in the test's own StubServer. */
    public static synchronized void refuseCardWrites(String info) {
        if (remote) {
            throw new IllegalStateException("card writes can be refused only in the test's own StubServer; 127.0.0.1:443 is taken by another one");
        }
        cardWritesRefused = info;
    }

    /** Reloads the seed data (stubs.seed, default stubs/server/seed.json), dropping all changes. */
    public static synchronized void reset() {
        try {
            db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.seed", "stubs/server/seed.json"))),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("seed data unreadable", e);
        }
        dates(db);
        for (String list : new String[] {"orders", "movements", "payments", "logs", "devices", "receipts", "activeFidelity"}) {
            if (!db.has(list)) {
                db.add(list, new JsonArray());
            }
        }
        paid = false;
        cardWritesRefused = null;
        Users.SESSIONS.clear();
        if (remote) {
            callRunning("reset");
        }
    }

    /** Turns each seed string "@day+N" or "@day-N", with or without a time after it, into the date N days from today. */
    private static void dates(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, date(a.get(i)));
                dates(a.get(i));
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                entry.setValue(date(entry.getValue()));
                dates(entry.getValue());
            }
        }
    }

    private static JsonElement date(JsonElement e) {
        String s = e.isJsonPrimitive() ? e.getAsString() : "";
        return s.matches("@day[+-]\\d+( .*)?") ? new JsonPrimitive(day(Integer.parseInt(s.substring(4).split(" ")[0].replace("+", ""))) + s.replaceAll("^\\S+", "")) : e;
    }

    private static synchronized void control(String query) {
        if ("reset".equals(query)) {
            reset();
        }
    }

    /** Calls the control path of a StubServer on 127.0.0.1:443, trusting its certificate whatever it is. */
    private static String callRunning(String query) {
        try {
            SSLContext trustAll = SSLContext.getInstance("TLS");
            trustAll.init(null, new TrustManager[] {new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] c, String a) {
                }

                public void checkServerTrusted(X509Certificate[] c, String a) {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1/stubserver?" + query).openConnection();
            c.setSSLSocketFactory(trustAll.getSocketFactory());
            c.setHostnameVerifier((h, s) -> true);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return "";
        }
    }

    /** The date offset days from today, as yyyy-MM-dd. */
    static String day(int offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    static JsonArray list(String name) {
        return db.getAsJsonArray(name);
    }

    public static void main(String[] args) {
        ensureStarted();
        if (remote) {
            System.out.println("StubServer already running on 127.0.0.1:443");
            return;
        }
        System.out.println("StubServer listening on 127.0.0.1:443 for " + BACKENDS.keySet());
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
