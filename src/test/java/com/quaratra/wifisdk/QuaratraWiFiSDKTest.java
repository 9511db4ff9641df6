/*
 * Drives the WiFi SDK through Robolectric's shadow ConnectivityManager and WifiManager. joinWifi
 * fills in a WifiInfo and then fires onAvailable on every registered network callback. await, or
 * AppHost.runUntil, then pumps the main looper until the status or the screen changes. One test
 * goes through the app's drawer and reads the WiFi screen, and the other calls the SDK directly
 * and checks its status. Both use the single shared sdk instance, which stopSdk stops after each
 * test.
 */
package com.quaratra.wifisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;

import it.wiz.camst.AppHost;
import it.wiz.camst.MainScreen;
import it.wiz.camst.R;
import it.wiz.camst.utils.Costanti;
import stubserver.StubServer;

/** The WiFi SDK, against the Quaratra WiFi API replacement; Robolectric's ConnectivityManager and WifiManager are the device. */
@RunWith(RobolectricTestRunner.class)
public class QuaratraWiFiSDKTest {
    /**
     * The Robolectric application, whose shadowed system services are the ones the SDK registers
     * with, so shadowOf on them reaches the same callbacks and bound network.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * A fake network with id 100. It is handed to the callbacks as the joined WiFi and later
     * compared with the process's bound network.
     */
    private final Network wifi = ShadowNetwork.newInstance(100);
    /**
     * The SDK's single shared instance, so state left by one test reaches the next unless stopSdk
     * runs.
     */
    private final QuaratraWiFiSDK sdk = QuaratraWiFiSDK.INSTANCE;

    /**
     * Runs before each test. statusFollowsTheNetworkAnswer never builds an AppHost, which would
     * set the same signature, so there the signature comes only from here.
     */
    @Before
    public void signedApp() {
        // Armadillo's key needs the APK signature a device always has.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3})};
    }

    @After
    public void stopSdk() {
        // Stops the shared SDK after every test, whether the test started it directly or the app's
        // WiFi screen did.
        sdk.stop(context);
    }

    @Test
    public void wifiScreenFollowsTheHotspotLogin() throws Exception {
        // Logs the seeded user in; the home activity is the last controller AppHost started.
        AppHost app = new MainScreen().app;
        ActivityController<? extends Activity> main = app.started.get(app.started.size() - 1);
        // Sends the home screen to the background and brings it back before the WiFi entry is
        // opened.
        main.pause().stop().restart().resume();
        // Finds the position of the WiFi entry in the parametric menu and passes that position as
        // the menu item id, so drawer item ids must equal those positions; with no matching entry,
        // get throws IndexOutOfBoundsException.
        int wifiEntry = 0;
        while (!Costanti.DatiParametrici.getParam_AppMenu().get(wifiEntry).getId().equals(Costanti.Lateral_Menu_WIFI)) wifiEntry++;
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(wifiEntry, 0);
        // With no WiFi joined yet, the screen must show the wifi_no_connesso text within 20 s.
        assertTrue(app.runUntil(h -> h.screen().contains(context.getString(R.string.wifi_no_connesso)), 20000));

        // Joining only after the screen is up means the SDK's callback is already registered when
        // onAvailable fires.
        joinWifi("00:1a:2b:3c:4d:5e");
        assertTrue(app.screen(), app.runUntil(h -> h.screen().contains(context.getString(R.string.wifi_connesso)), 10000));
        // Once connected, the bottom area is visible and the process is bound to the fake network.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.rl_bottom).getVisibility());
        assertEquals(wifi, connectivity.getBoundNetworkForProcess());

        // Destroying the home activity must undo what the SDK set up: no bound network and no
        // callback left registered.
        main.pause().stop().destroy();
        assertNull(connectivity.getBoundNetworkForProcess());
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void statusFollowsTheNetworkAnswer() throws Exception {
        // This test has no AppHost, so it calls ensureStarted itself before the SDK is started.
        StubServer.ensureStarted();
        sdk.setCredentials(context, "wifi-app", "wifi-secret");
        sdk.start(context, "7|anna@example.it", null);
        joinWifi("66:55:44:33:22:11");
        await(QuaratraConnectivityStatus.ONLINE_PRIVATE);
        // Wrong credentials take effect on the next join, so joining the same BSSID again must end
        // OFFLINE.
        sdk.setCredentials(context, "wifi-app", "wrong");
        joinWifi("66:55:44:33:22:11");
        await(QuaratraConnectivityStatus.OFFLINE);

        // Restoring the credentials brings ONLINE_PRIVATE back, which shows that OFFLINE came from
        // the answer and not from a stuck state.
        sdk.setCredentials(context, "wifi-app", "wifi-secret");
        joinWifi("66:55:44:33:22:11");
        await(QuaratraConnectivityStatus.ONLINE_PRIVATE);
        // The WifiInfo is cleared before onLost fires, so the SDK sees no BSSID while it handles
        // the loss.
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ShadowWifiInfo.newInstance());
        // The callbacks are copied first, so one that unregisters while handling the event cannot
        // break the iteration with a ConcurrentModificationException.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks()))
            callback.onLost(wifi);
        await(QuaratraConnectivityStatus.OFFLINE);
        assertNull(connectivity.getBoundNetworkForProcess());
    }

    private void joinWifi(String bssid) throws Exception {
        // The connection info is set before onAvailable fires, so a callback that reads
        // WifiManager sees this BSSID, MAC address and IP.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setMacAddress("aa:bb:cc:00:11:22");
        shadowOf(info).setInetAddress(InetAddress.getByName("10.1.2.3"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks()))
            callback.onAvailable(wifi);
    }

    /** Lets the SDK's worker ask the server and the main looper deliver, for at most 10 s. */
    private void await(QuaratraConnectivityStatus status) {
        // Each round advances the looper clock by 50 ms and sleeps 20 ms of real time, and the 10
        // s limit is real time. On timeout, the final assert reports the last status seen.
        long end = System.currentTimeMillis() + 10000;
        while (sdk.getCurrentConnectivityStatus() != status && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        assertEquals(status, sdk.getCurrentConnectivityStatus());
    }
}
