package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement for the Quaratra WiFi API, the server of the WiFi SDK (com.quaratra.wifisdk.QuaratraWiFiSDK),
 * written from the SDK's calls and model classes. All calls are POST with JSON bodies; data lives in memory:
 * - /api/token {username, password} of an SDK client account gives {token};
 * - /api/networkType (Bearer token) with NetworkInfo {nas_id, vpn_ip, ip_address, mac_address} gives
 *   {ip, mac, location, username}: the hotspot's location when nas_id (the access point's BSSID) is a Quaratra
 *   hotspot, else none, and the user logged in there from that device;
 * - /api/login (Bearer token) {username, network: NetworkInfo, additional_info} logs the user in on that hotspot
 *   and gives {username}.
 */
public class QuaratraBackend implements HttpHandler {
    /** SDK client accounts, the app's Costanti.Credential_WIFI_Calligoo_CAMST_Username / _Password. */
    private final Map<String, String> clients = new HashMap<>();
    /** Quaratra hotspots: location by NAS id. */
    private final Map<String, String> hotspots = new HashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Logged-in users by hotspot and device ("nas_id|mac_address"). */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    public QuaratraBackend() {
        clients.put("tavolamica-wifi", "wifi-client-secret");
        hotspots.put("00:1a:2b:3c:4d:5e", "Tavolamica Bologna Centro");
        hotspots.put("00:1a:2b:3c:4d:5f", "Tavolamica Milano Stazione");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject body;
        try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement json = JsonParser.parseReader(in);
            if (!"POST".equals(exchange.getRequestMethod()) || !json.isJsonObject()) {
                send(exchange, 400, error("POST a JSON object"));
                return;
            }
            body = json.getAsJsonObject();
        } catch (RuntimeException e) {
            send(exchange, 400, error("malformed JSON"));
            return;
        }
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/api/token")) {
            String password = clients.get(text(body, "username"));
            if (password == null || !password.equals(text(body, "password"))) {
                send(exchange, 401, error("wrong credentials"));
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            send(exchange, 200, Map.of("token", token));
        } else if (!path.equals("/api/networkType") && !path.equals("/api/login")) {
            send(exchange, 404, error("no such call"));
        } else if (!tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", ""))) {
            send(exchange, 401, error("missing or unknown token"));
        } else if (path.equals("/api/networkType")) {
            String location = hotspots.get(text(body, "nas_id"));
            Map<String, String> answer = new HashMap<>();
            answer.put("ip", text(body, "ip_address"));
            answer.put("mac", text(body, "mac_address"));
            answer.put("location", location);
            answer.put("username", location == null ? null : sessions.get(text(body, "nas_id") + "|" + text(body, "mac_address")));
            send(exchange, 200, answer);
        } else {
            JsonObject network = body.has("network") && body.get("network").isJsonObject() ? body.getAsJsonObject("network") : new JsonObject();
            String username = text(body, "username");
            if (username == null || username.isEmpty()) {
                send(exchange, 400, error("username missing"));
            } else if (!hotspots.containsKey(text(network, "nas_id"))) {
                send(exchange, 404, error("not a Quaratra hotspot"));
            } else {
                sessions.put(text(network, "nas_id") + "|" + text(network, "mac_address"), username);
                send(exchange, 200, Map.of("username", username));
            }
        }
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Map<String, String> error(String message) {
        return Map.of("error", message);
    }

    private void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
