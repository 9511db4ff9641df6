/*
 * Checks the logged-in main activity's shell: its drawer, footer, title and back handling follow
 * the menu loaded after login, drawer icons appear once their download ends, and the survey
 * popup's stored time is replaced only after enough days. home() is the shared entry point, also
 * used by LoginTest and ProfileTest. It logs in through StartUpTest.login and waits until the menu
 * text shows. front() reads whichever fragment fills frameContent. Every test here starts from
 * home(), so each depends on the seeded user's credentials being accepted.
 */
package it.wiz.camst.app.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import it.wiz.camst.AppHost;
import it.wiz.camst.R;
import it.wiz.camst.app.Beans.MenuAppItem;
import it.wiz.camst.app.Engine.MethodsPicasso;
import it.wiz.camst.app.Fragment.Camst_Fragment_News;
import it.wiz.camst.app.Fragment.Camst_Fragment_Profilo;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The home shell: drawer from the server's appMenu, footer, title bar, survey popup, back handling; the drawer's icons. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Waits up to 20 s for the main activity, then up to 10 s more for the seeded menu text, so
     * callers get a shell whose data has already loaded.
     */
    public static AppHost home() {
        AppHost app = StartUpTest.login("mario.rossi@example.com", "Tavola2024!");
        assertTrue(app.waitFor(Camst_Activity_Main.class, 20000));
        assertTrue(app.runUntil(h -> h.screen().contains("Lasagne alla bolognese"), 10000));
        return app;
    }

    public static Object front(AppHost app) {
        // The cast requires a Camst_Activity_Main to be current; called on any other activity it
        // throws ClassCastException.
        return ((Camst_Activity_Main) app.current()).getSupportFragmentManager().findFragmentById(R.id.frameContent);
    }

    @Test
    public void theShellFollowsTheServersMenu() {
        AppHost app = home();
        Camst_Activity_Main main = (Camst_Activity_Main) app.current();
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Items 0 and 12 are checked by position, so the drawer must hold at least 13 rows in the
        // server's order. The label is upper-cased before comparing, so its case in the data does
        // not matter.
        assertEquals("Menu del giorno", drawer.getItem(0).getTitle());
        assertEquals("Birex", drawer.getItem(12).getTitle());
        assertEquals("Profilo", ((TextView) main.findViewById(R.id.textView)).getText());
        assertEquals("MENU", ((TextView) main.findViewById(R.id.testo)).getText().toString().toUpperCase());
        // a row opens its screen, the footer its own
        main.onNavigationItemSelected(drawer.getItem(5));
        assertTrue(app.runUntil(h -> front(h) instanceof Camst_Fragment_News, 10000));
        main.findViewById(R.id.rl_Footer).performClick();
        // run(300) lets queued work finish before front() is read.
        app.run(300);
        assertTrue(front(app) instanceof Camst_Fragment_Profilo);
        // back: one screen back, then a warning, then the home screen of the device
        main.onBackPressed();
        app.run(300);
        assertTrue(front(app) instanceof Camst_Fragment_News);
        main.onBackPressed();
        app.run(300);
        // After two presses the back stack holds one entry. The third press only shows the exit
        // toast, and the fourth, pressed while the toast rule is armed, leaves to the launcher.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        main.onBackPressed();
        assertEquals("Premi di nuovo indietro per uscire", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        // Leaving is checked through the next started intent carrying CATEGORY_HOME, not through
        // the activity finishing.
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void theDrawerIsDrawnAgainWhenItsIconsArrive() {
        AppHost app = home();
        Camst_Activity_Main main = (Camst_Activity_Main) app.current();
        // the icons' download is held until the drawer has been built without them
        List<Runnable> download = new ArrayList<>();
        // Every cached bitmap is cleared first, so the drawer is built with empty icons and a
        // later non-null bitmap can only come from the held download.
        for (MenuAppItem item : Costanti.DatiParametrici.getParam_AppMenu()) item.setBitmap(null);
        // While this executor is installed, submitted tasks are added to the list instead of run.
        // Resetting it to null right after keeps other tasks on the default path.
        ShadowPausedAsyncTask.overrideExecutor(download::add);
        MethodsPicasso.LoadImagePicassoReturnBitmap(Costanti.DatiParametrici.getParam_AppMenu());
        ShadowPausedAsyncTask.overrideExecutor(null);
        main.popolaMenuLaterale();
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Each icon is a BitmapDrawable whose bitmap stays null until the download lands; a
        // different drawable type would make this cast fail.
        assertNull(((BitmapDrawable) drawer.getItem(0).getIcon()).getBitmap());
        // The captured task runs on a real thread, as a background download would; runUntil then
        // waits for the drawer to be drawn again with the bitmap.
        new Thread(download.get(0)).start();
        assertTrue(app.runUntil(h -> ((BitmapDrawable) drawer.getItem(0).getIcon()).getBitmap() != null, 10000));
    }

    @Test
    public void theSurveyPopupComesBackAfterFifteenDays() {
        AppHost app = home();
        // the server does not ask for the first popup
        assertNull(Engine.getPrefMan().getString("Last_Showed", null));
        // One day is 86400000 ms, so dayAgo is 1 day old, while longAgo is 16 × 86400000 =
        // 1382400000 ms old. These fall on either side of the fifteen days the test names.
        String dayAgo = "" + (System.currentTimeMillis() - 86400000L);
        Engine.getPrefMan().saveString("Last_Showed", dayAgo);
        // A fresh launch of the main activity reads Last_Showed; a day-old value must come back
        // unchanged.
        new AppHost().launch(new Intent(RuntimeEnvironment.getApplication(), Camst_Activity_Main.class));
        assertEquals(dayAgo, Engine.getPrefMan().getString("Last_Showed", null));
        String longAgo = "" + (System.currentTimeMillis() - 16 * 86400000L);
        Engine.getPrefMan().saveString("Last_Showed", longAgo);
        new AppHost().launch(new Intent(RuntimeEnvironment.getApplication(), Camst_Activity_Main.class));
        // At 16 days the value is replaced. isTimeToShow is then asked directly about the day-old
        // string and must answer false.
        assertNotEquals(longAgo, Engine.getPrefMan().getString("Last_Showed", null));
        assertFalse(((Camst_Activity_Main) app.current()).isTimeToShow(dayAgo));
    }
}
