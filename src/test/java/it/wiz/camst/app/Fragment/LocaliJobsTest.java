/*
 * Drives the app from its start screen through the drawer's "Locali" entry and checks the store
 * list and one store's detail, with and without a device position. Each test builds a fresh
 * MainScreen, and close ends it afterwards so the next test starts clean. With a position, rows
 * carry a distance and the detail's phone and route views fire outside intents. Without one, the
 * permission is asked for and refused, and the rows carry no distance.
 */
package it.wiz.camst.app.Fragment;

import static it.wiz.camst.MainScreen.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import it.wiz.camst.MainScreen;
import it.wiz.camst.R;

/** The stores: the list by distance from the device and a store's detail, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LocaliJobsTest {
    @After
    public void close() {
        // MainScreen.closeLast ends the screen built last, which is the one the test made.
        MainScreen.closeLast();
    }


    @Test
    public void storesAreListedByDistanceAndOpenTheirDetail() {
        MainScreen s = new MainScreen();
        // The fake fix and the fine-location grant are both set up before s.drawer, so the stores
        // screen starts with a position already known.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(44.52);
        here.setLongitude(11.37);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) s.main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(s.main.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        s.drawer("Locali");
        Fragment stores = s.await(Camst_Fragment_Locali.class);
        RecyclerView list = stores.getView().findViewById(R.id.rl_recicle);
        // The adapter is set only once the stores have loaded, so the wait ends when it appears or
        // at the 10000 limit.
        s.app.runUntil(h -> list.getAdapter() != null, 10000);
        List<String> rows = rows(list);
        assertEquals(3, rows.size());
        // Rows read "NAME | distance km | address", nearest first. From 44.52,11.37 the Fiera
        // store is under 1 km, then come Bologna Centro and Milano Centrale, whose distances start
        // with 3 and 2. The decimal separator may be a point or a comma depending on the locale.
        assertTrue(rows.get(0), rows.get(0).matches("TAVOLAMICA BOLOGNA FIERA \\| 0[.,]\\d+ km \\| Piazza Costituzione 6, Bologna \\(BO\\) - 40128"));
        assertTrue(rows.get(1), rows.get(1).startsWith("TAVOLAMICA BOLOGNA CENTRO | 3"));
        assertTrue(rows.get(2), rows.get(2).startsWith("TAVOLAMICA MILANO CENTRALE | 2"));

        // Row 2 is Milano Centrale, and the tap goes to the row's R.id.rl_item_locale_list view,
        // which opens the detail.
        s.tapRow(list, 2, R.id.rl_item_locale_list);
        Fragment store = s.await(Camst_Fragment_DettaglioLocale.class);
        // The detail writes the name in title case, unlike the upper-case list row.
        assertEquals("Tavolamica Milano Centrale | Piazza Duca d'Aosta 1, Milano (MI) - 20124 | tel. 02000003 | Lun-Ven 11:30-15:00",
                String.join(" | ", text(store, R.id.textView27), text(store, R.id.indirizzo), text(store, R.id.telefono), text(store, R.id.orari)));
        store.getView().findViewById(R.id.telefono).performClick();
        // getNextStartedActivity takes the intent the click started, so each click's intent is
        // read once and in order.
        Intent dial = shadowOf(s.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:02000003", dial.getAction() + " " + dial.getData());
        store.getView().findViewById(R.id.img_percorso).performClick();
        Intent route = shadowOf(s.main).getNextStartedActivity();
        // The route intent targets the maps package with the store as destination (daddr) and the
        // fake device fix as start (saddr), both as latitude,longitude.
        assertEquals("com.google.android.apps.maps http://maps.google.com/maps?daddr=45.4859,9.2035&saddr=44.52,11.37", route.getPackage() + " " + route.getData());
    }

    @Test
    public void storesShowWhenTheLocationIsRefused() {
        MainScreen s = new MainScreen();
        s.drawer("Locali");
        // No permission is granted in this test, so opening the list asks for fine location with
        // request code 1.
        ShadowActivity.PermissionsRequest asked = shadowOf(s.main).getLastRequestedPermission();
        assertEquals(1 + " " + android.Manifest.permission.ACCESS_FINE_LOCATION, asked.requestCode + " " + String.join(",", asked.requestedPermissions));
        // The notification request of the start is still pending, so Android answers this one at once with nothing,
        // then with the user's refusal.
        s.main.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        // The second answer carries the refusal, and the list still loads after it.
        s.main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        Fragment stores = s.await(Camst_Fragment_Locali.class);
        RecyclerView list = stores.getView().findViewById(R.id.rl_recicle);
        s.app.runUntil(h -> list.getAdapter() != null, 10000);
        List<String> rows = rows(list);
        assertEquals(3, rows.size());
        // Without a position, rows drop the distance and read "NAME | address".
        assertEquals("TAVOLAMICA BOLOGNA CENTRO | Via Indipendenza 10, Bologna (BO) - 40121", rows.get(0));
    }

    /**
     * Reads the text of the TextView with that id inside the fragment's view.
     */
    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }
}
