/*
 * Launches the app from its start against StubServer to check the loaded settings and endpoints,
 * the forced-update block and the restore of a stored session. login() is the entry point used by
 * every other activity test. It launches, waits for the login activity and submits the given
 * credentials, leaving the caller to wait for whatever screen should follow. The restore test
 * relies on the preferences and statics that HomeTest.home leaves behind within the same test.
 */
package it.wiz.camst.app.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;

import it.wiz.camst.AppHost;
import it.wiz.camst.R;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;
import stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start, the settings, the forced-update check and the session restore. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /** Logs the seeded user in from the start, as a new user would, and waits for the main screen. */
    static AppHost login(String email, String password) {
        AppHost app = new AppHost().launch();
        assertTrue(app.waitFor(Camst_Activity_Login.class, 20000));
        ((EditText) app.current().findViewById(R.id.edt_username)).setText(email);
        ((EditText) app.current().findViewById(R.id.edt_password_login)).setText(password);
        // Nothing is awaited after the click; the caller decides which screen to wait for.
        app.current().findViewById(R.id.Bt_Login).performClick();
        return app;
    }

    @Test
    public void aNewUserReachesTheLogin() {
        AppHost app = new AppHost().launch();
        assertTrue(app.waitFor(Camst_Activity_Login.class, 20000));
        // the settings and the endpoints are in place, with the brand's values
        assertEquals("https://users.brand.example/api/login", Engine.API_LOGIN);
        assertEquals("0001", Costanti.ProjectCode);
        assertTrue(app.screen().contains("info@brand.example"));
    }

    @Test
    public void aNewerVersionOnTheServerBlocksTheStart() {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("it.mobika.tavolamica");
        // Setting the installed versionCode to 243 puts it below the version the server reports,
        // so the splash shows the required-update dialog.
        info.versionCode = 243;
        AppHost app = new AppHost().launch();
        assertTrue(app.runUntil(h -> h.screen().contains("Aggiornamento Richiesto"), 20000));
        // After a further 1.5 s the splash is still current, proving the start is blocked. The
        // positive button opens the store page for this package.
        app.run(1500);
        assertTrue(app.current() instanceof Camst_Activity_Splash);
        LoginTest.dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=it.mobika.tavolamica", shadowOf(app.current()).getNextStartedActivity().getDataString());
    }

    @Test
    public void aStoredSessionOpensTheMainScreenAndARefusedOneTheLogin() {
        HomeTest.home();
        // the app starts again: the stored user and token reload the profile (a new token), data and menu
        String token = Costanti.TokenUtenteLoggato;
        // LocaleSelezionato is cleared so that the later check proves the restore reloaded store
        // TA001.
        Costanti.LocaleSelezionato = null;
        AppHost again = new AppHost().launch();
        assertTrue(again.waitFor(Camst_Activity_Main.class, 20000));
        // The restored session receives a new token, stored under Pref_TOKEN_UTENTE.
        assertNotEquals(token, Engine.getPrefMan().getString(Costanti.Pref_TOKEN_UTENTE, null));
        assertEquals("TA001", Costanti.LocaleSelezionato.getCode());
        assertTrue(again.runUntil(h -> h.screen().contains("Lasagne alla bolognese"), 10000));
        // a store list answered without its data: the start goes on at the login
        StubServer.answerNext("downloadRestaurantData", 200, "{\"status\":\"error\"}");
        assertTrue(new AppHost().launch().waitFor(Camst_Activity_Login.class, 20000));
        // a token the server no longer knows clears the store and opens the login
        Engine.getPrefMan().saveString(Costanti.Pref_TOKEN_UTENTE, "expired");
        AppHost third = new AppHost().launch();
        assertTrue(third.waitFor(Camst_Activity_Login.class, 20000));
        assertNull(Engine.getPrefMan().getString(Costanti.Pref_UTENTE, null));
    }
}
