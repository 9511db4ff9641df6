/*
 * Walks the registration activity against StubServer. It covers local form checks, a known e-mail
 * refused, a client-code QR scan for an e-mail of no known client, the confirmation screen, and
 * completing the profile after the first login. form() fills every field with valid values and
 * ticks the privacy box, so a test starts from a form that would pass and breaks one field at a
 * time. register() submits and waits for either the confirmation activity or a showing dialog,
 * returning the screen text. newUserLogsIn chains form, register and a fresh login.
 */
package it.wiz.camst.app.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;

import it.wiz.camst.AppHost;
import it.wiz.camst.R;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Registration (with the client-code QR path), its confirmation, completing the profile after the first login. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Before
    public void seed() {
        StubServer.ensureStarted();
        StubServer.reset();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Opens the registration from the login and fills the form. */
    static AppHost form(String email) {
        AppHost app = new AppHost().launch();
        assertTrue(app.waitFor(Camst_Activity_Login.class, 20000));
        app.current().findViewById(R.id.Bt_Registrazione).performClick();
        assertTrue(app.waitFor(Camst_Activity_Registrazione.class, 5000));
        Activity a = app.current();
        type(a, R.id.edt_nome, "Giulia");
        type(a, R.id.edt_cognome, "Neri");
        type(a, R.id.edt_email, email);
        type(a, R.id.edt_password, "Giulia2024!");
        type(a, R.id.edt_confpass, "Giulia2024!");
        // imageView40 toggles privacy consent: this click ticks it, and a second click unticks it.
        a.findViewById(R.id.imageView40).performClick();
        return app;
    }

    static String register(AppHost app) {
        // Any dialog left from an earlier attempt is dismissed first. Otherwise the wait below
        // would stop at once on it, and screen() would return stale text.
        if (LoginTest.dialog() != null) LoginTest.dialog().dismiss();
        app.current().findViewById(R.id.bt_registrazione).performClick();
        // The runUntil result is ignored; if neither outcome comes within 15 s, the caller's text
        // check fails instead.
        app.runUntil(h -> h.current() instanceof Camst_Activity_PostRegistrazione || LoginTest.dialog() != null && LoginTest.dialog().isShowing(), 15000);
        return app.screen();
    }

    @Test
    public void theFormIsCheckedAndAKnownEmailRefused() {
        AppHost app = form("mario.rossi@example.com");
        Activity a = app.current();
        // Unticking privacy gives the first error. Each later step fixes one field and breaks
        // another, so exactly one fault is present at each submit, ending with the server's
        // refusal of the known e-mail.
        a.findViewById(R.id.imageView40).performClick();
        assertTrue(register(app).contains("La privacy è obbligatoria"));
        a.findViewById(R.id.imageView40).performClick();
        type(a, R.id.edt_confpass, "Altra");
        assertTrue(register(app).contains("le password non coincidono"));
        type(a, R.id.edt_confpass, "Giulia2024!");
        type(a, R.id.edt_nome, "");
        assertTrue(register(app).contains("nome mancante"));
        type(a, R.id.edt_nome, "Giulia");
        assertTrue(register(app).contains("L'email è già registrata"));
        // a refusal with no text in it leaves the form
        StubServer.answerNext("api/user/register", 422, "{}");
        register(app);
        assertTrue(app.current() instanceof Camst_Activity_Registrazione);
        // the brand warns at the first letter of the e-mail
        type(a, R.id.edt_email, "g");
        assertTrue(app.screen().contains("Questa email è già registrata su CartaOK"));
    }

    @Test
    public void anEmailOfNoClientRegistersWithTheScannedClientCode() {
        // The camera permission is granted before launch, so the scan starts without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppHost app = form("giulia@altro.example");
        // An e-mail of no known client makes the flow ask for a client code through the QR prompt.
        assertTrue(register(app).contains("Inquadra il QR code"));
        LoginTest.dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The scanner is started for a result. Feeding back RESULT_OK with SCAN_RESULT completes
        // the registration with that code, and the confirmation activity opens.
        Intent scan = shadowOf(app.current()).getNextStartedActivityForResult().intent;
        assertEquals(ScanQrCode.class.getName(), scan.getComponent().getClassName());
        shadowOf(app.current()).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "C0001"));
        assertTrue(app.waitFor(Camst_Activity_PostRegistrazione.class, 15000));
        // the confirmation leads to the login, where the new user logs in
        app.current().findViewById(R.id.bt_registrazione).performClick();
        assertTrue(app.waitFor(Camst_Activity_Login.class, 5000));
        type(app.current(), R.id.edt_username, "giulia@altro.example");
        type(app.current(), R.id.edt_password_login, "Giulia2024!");
        app.current().findViewById(R.id.Bt_Login).performClick();
        // A first login of this user lands on post-login profile completion, not the main screen.
        assertTrue(app.waitFor(Camst_Activity_PostLogin.class, 20000));
    }

    /** Registers a user of a known client and logs in: without a store, the profile must be completed. */
    static AppHost newUserLogsIn(String email) {
        AppHost app = form(email);
        register(app);
        // Asserted without waiting, because register() has already waited for this activity.
        assertTrue(app.current() instanceof Camst_Activity_PostRegistrazione);
        // Clearing Pref_UTENTE makes the next launch start at the login instead of restoring the
        // session.
        Engine.getPrefMan().saveString(Costanti.Pref_UTENTE, null);
        AppHost login = StartUpTest.login(email, "Giulia2024!");
        assertTrue(login.waitFor(Camst_Activity_PostLogin.class, 20000));
        return login;
    }

    @Test
    public void completingTheProfileNeedsAStoreTakesTheGenderAndOpensTheMainScreen() {
        AppHost app = newUserLogsIn("giulia@example.com");
        FragmentActivity a = (FragmentActivity) app.current();
        // Submitting before a store is chosen gives the missing-store message.
        a.findViewById(R.id.bt_registrazione).performClick();
        assertTrue(app.screen().contains("locale preferito mancante"));
        LoginTest.dialog().dismiss();
        a.findViewById(R.id.edt_localepreferito).performClick();
        app.run(300);
        // The store picker is a dialog fragment tagged ListaLocaliDialog. Its list is measured and
        // laid out by hand at 1000×2000, so position 0 has a view holder to click.
        DialogFragment stores = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ListaLocaliDialog");
        RecyclerView list = stores.getView().findViewById(R.id.rl_recicle);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textView12).performClick();
        app.run(300);
        // The first store's code is kept, to compare with the profile once saved.
        String code = Costanti.structLustStores.get(0).getCode();
        a.findViewById(R.id.sesso).performClick();
        app.run(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        app.run(300);
        a.findViewById(R.id.bt_registrazione).performClick();
        assertTrue(app.waitFor(Camst_Activity_Main.class, 20000));
        assertEquals(code, Costanti.UtenteLoggato.getShop_id());
        assertEquals("Femmina", Costanti.UtenteLoggato.getGender());
    }

    @Test
    public void cancellingTheProfileLogsOut() {
        AppHost app = newUserLogsIn("giulia@example.com");
        // Cancelling profile completion logs out: the login opens and the stored user is cleared.
        app.current().findViewById(R.id.bt_annulla).performClick();
        assertTrue(app.waitFor(Camst_Activity_Login.class, 15000));
        assertNull(Engine.getPrefMan().getString(Costanti.Pref_UTENTE, null));
    }
}
