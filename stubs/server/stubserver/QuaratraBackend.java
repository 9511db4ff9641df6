// Replacement for the Quaratra WiFi API, the server of the WiFi SDK (com.quaratra.wifisdk.QuaratraWiFiSDK),
// written from the SDK's calls and model classes. All calls are POST with JSON bodies; data lives in memory:
// - /api/token {username, password} of an SDK client account gives {token};
// - /api/networkType (Bearer token) with NetworkInfo {nas_id, vpn_ip, ip_address, mac_address} gives
//   {ip, mac, location, username}: the location when nas_id (the access point's BSSID) is a Quaratra hotspot,
//   and the user logged in there from that device;
// - /api/login (Bearer token) {username, network: NetworkInfo, additional_info} logs the user in on that
//   hotspot and gives {username}.
package stubserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static stubserver.Http.Fail;
import static stubserver.Http.Reply;
import static stubserver.Http.Req;
import static stubserver.Http.obj;
import static stubserver.Http.ok;
import static stubserver.Http.str;

public class QuaratraBackend extends Http.Backend {
    // Equal to the app's Costanti.Credential_WIFI_Calligoo_CAMST_Username / _Password.
    static final String CLIENT_USER = "wifi-app";
    static final String CLIENT_PASSWORD = "wifi-secret";
    /** Quaratra hotspots: location by NAS id. */
    static final Map<String, String> HOTSPOTS = Map.of("00:1a:2b:3c:4d:5e", "Tavolamica Bologna Centro",
            "00:1a:2b:3c:4d:5f", "Tavolamica Milano Stazione");
    static final Set<String> TOKENS = new HashSet<>();
    /** Logged-in users by hotspot and device: "nas_id|mac_address". */
    static final Map<String, String> SESSIONS = new HashMap<>();

    @Override
    protected Reply serve(Req r) {
        if (!r.method.equals("POST")) {
            return null;
        }
        JsonObject b = r.json();
        if (r.path.equals("/api/token")) {
            if (!str(b, "username").equals(CLIENT_USER) || !str(b, "password").equals(CLIENT_PASSWORD)) {
                throw new Fail(403, obj("error", "wrong credentials"));
            }
            String token = UUID.randomUUID().toString();
            TOKENS.add(token);
            return ok(obj("token", token));
        }
        if (!r.path.equals("/api/networkType") && !r.path.equals("/api/login")) {
            return null;
        }
        if (!TOKENS.contains(r.bearer())) {
            throw new Fail(403, obj("error", "missing or unknown token"));
        }
        if (r.path.equals("/api/networkType")) {
            String location = HOTSPOTS.get(str(b, "nas_id"));
            JsonObject answer = obj("ip", str(b, "ip_address"), "mac", str(b, "mac_address"));
            if (location != null) {
                answer.addProperty("location", location);
                answer.addProperty("username", SESSIONS.get(str(b, "nas_id") + "|" + str(b, "mac_address")));
            }
            return ok(answer);
        }
        JsonObject network = b.has("network") && b.get("network").isJsonObject() ? b.getAsJsonObject("network") : new JsonObject();
        if (str(b, "username").isEmpty()) {
            throw new Fail(400, obj("error", "username missing"));
        }
        if (!HOTSPOTS.containsKey(str(network, "nas_id"))) {
            throw new Fail(404, obj("error", "not a Quaratra hotspot"));
        }
        SESSIONS.put(str(network, "nas_id") + "|" + str(network, "mac_address"), str(b, "username"));
        return ok(obj("username", str(b, "username")));
    }
}
