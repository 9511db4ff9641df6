/*
 * Opens the profile fragment from the drawer footer of a logged-in main activity and checks its
 * actions: validated saving, an expired session, the password change, the card QR dialog, logout,
 * account deletion and the password-guarded tablet mode. seed() runs before and after each test.
 * It resets the StubServer data and switches off the static TabletVersionAttivata flag, which
 * would otherwise carry tablet mode into the next test. profile() builds on HomeTest.home, view()
 * looks up ids inside the front profile fragment, and positive() presses the positive button of
 * the latest dialog.
 */
package it.wiz.camst.app.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;

import it.wiz.camst.AppHost;
import it.wiz.camst.R;
import it.wiz.camst.app.Fragment.Camst_Fragment_Menu;
import it.wiz.camst.app.Fragment.Camst_Fragment_Profilo;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Edit profile, the password change from it, the card QR, logout, delete account, tablet mode. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    @After
    public void seed() {
        StubServer.ensureStarted();
        StubServer.reset();
        Costanti.TabletVersionAttivata = false;
    }

    /** Mario's profile, opened from the footer of the drawer. */
    static AppHost profile() {
        AppHost app = HomeTest.home();
        // The footer opens the profile; runUntil polls up to 5 s because the fragment swap is not
        // immediate.
        app.current().findViewById(R.id.rl_Footer).performClick();
        assertTrue(app.runUntil(h -> HomeTest.front(h) instanceof Camst_Fragment_Profilo, 5000));
        return app;
    }

    static View view(AppHost app, int id) {
        // Only valid while the profile is the front fragment; otherwise the cast throws.
        return ((Camst_Fragment_Profilo) HomeTest.front(app)).getView().findViewById(id);
    }

    static void positive() {
        LoginTest.dialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void theProfileIsCheckedAndSaved() {
        AppHost app = profile();
        ((EditText) view(app, R.id.edt_codicefiscale)).setText("RSSMRA85");
        view(app, R.id.bt_salva).performClick();
        assertTrue(app.screen().contains("codice fiscale mancante"));
        LoginTest.dialog().dismiss();
        ((EditText) view(app, R.id.edt_codicefiscale)).setText("RSSMRA85D12A944X");
        ((EditText) view(app, R.id.edt_telefono)).setText("3330000000");
        view(app, R.id.bt_salva).performClick();
        // A successful save updates the phone on the static UtenteLoggato. Confirming the dialog
        // returns to the menu fragment.
        assertTrue(app.runUntil(h -> h.screen().contains("Dati aggiornati"), 15000));
        assertEquals("3330000000", Costanti.UtenteLoggato.getTelephone());
        positive();
        assertTrue(app.runUntil(h -> HomeTest.front(h) instanceof Camst_Fragment_Menu, 10000));
        // a session the server has dropped logs out
        app.current().findViewById(R.id.rl_Footer).performClick();
        app.run(300);
        // The static token is replaced with one the server does not know, so the server refuses
        // the next save and the app must fall back to the login activity.
        Costanti.TokenUtenteLoggato = "scaduto";
        view(app, R.id.bt_salva).performClick();
        assertTrue(app.waitFor(Camst_Activity_Login.class, 15000));
    }

    @Test
    public void thePasswordIsChangedFromTheProfile() {
        AppHost app = profile();
        // textView19 leads to the change-password activity. After success and confirmation, that
        // activity is finishing and the logged-in user holds the new password.
        view(app, R.id.textView19).performClick();
        assertTrue(app.waitFor(Camst_Activity_ModificaPassword.class, 5000));
        ((EditText) app.current().findViewById(R.id.edt_pass)).setText("Cambiata24");
        ((EditText) app.current().findViewById(R.id.edt_conf_pass)).setText("Cambiata24");
        app.current().findViewById(R.id.textView87).performClick();
        assertTrue(app.runUntil(h -> h.screen().contains("Aggiornamento eseguito con successo"), 15000));
        positive();
        assertTrue(app.current().isFinishing());
        assertEquals("Cambiata24", Costanti.UtenteLoggato.getPassword());
    }

    @Test
    public void theCardQrShowsTheUsersCode() {
        AppHost app = profile();
        // The QR icon must be visible for this user. A click adds a dialog fragment tagged
        // QrCodeTessera whose image is filled later, so the test polls for a drawable.
        ImageView qr = app.current().findViewById(R.id.imageView6);
        assertEquals(View.VISIBLE, qr.getVisibility());
        qr.performClick();
        app.run(500);
        DialogFragment card = (DialogFragment) ((Camst_Activity_Main) app.current()).getSupportFragmentManager().findFragmentByTag("QrCodeTessera");
        assertTrue(app.runUntil(h -> ((ImageView) card.getView().findViewById(R.id.imageView19)).getDrawable() != null, 10000));
        // The card dialog also shows the user's full name.
        assertEquals("Mario Rossi", ((TextView) card.getView().findViewById(R.id.nome)).getText().toString());
    }

    @Test
    public void logoutLeadsToTheLogin() {
        AppHost app = profile();
        // Logout asks for confirmation first. Afterwards the static user is null and the stored
        // user preference is gone.
        view(app, R.id.rl_logout).performClick();
        assertTrue(app.screen().contains("Vuoi uscire dall'applicazione?"));
        positive();
        assertTrue(app.waitFor(Camst_Activity_Login.class, 15000));
        assertNull(Costanti.UtenteLoggato);
        assertNull(Engine.getPrefMan().getString(Costanti.Pref_UTENTE, null));
    }

    @Test
    public void deletingTheAccountWarnsOfTheCardCreditFirst() {
        AppHost app = profile();
        // The deletion warning depends on the card data, so the test waits until Costanti.card has
        // loaded before pressing delete.
        assertTrue(app.runUntil(h -> Costanti.card != null, 10000));
        // Three dialogs follow in order: the card-credit warning, the deletion confirmation and
        // the card-loss notice. Each positive press advances to the next, and the last one deletes
        // the account and opens the login.
        view(app, R.id.deleteaccount).performClick();
        assertTrue(app.screen().contains("Impossibile eliminare"));
        positive();
        assertTrue(app.screen().contains("Vuoi eliminare il tuo account?"));
        positive();
        assertTrue(app.screen().contains("perderai anche la carta"));
        positive();
        assertTrue(app.waitFor(Camst_Activity_Login.class, 15000));
        assertTrue(app.runUntil(h -> h.screen().contains("Il tuo account è stato eliminato"), 5000));
        // the account is gone from the server
        AppHost again = StartUpTest.login("mario.rossi@example.com", "Tavola2024!");
        // The old credentials are now refused, because the server no longer has the user.
        assertTrue(again.runUntil(h -> h.screen().contains("I dati inseriti non sono corretti"), 15000));
    }

    @Test
    public void tabletModeNeedsItsPassword() {
        AppHost app = profile();
        View version = view(app, R.id.versione);
        // Three clicks on the version label open the tablet password dialog. A wrong entry shows
        // the error toast; PasswordTablet sets PrefTablet.
        for (int i = 0; i < 3; i++) version.performClick();
        LoginTest.dialog().getInputEditText().setText("sbagliata");
        positive();
        assertEquals("Password Errata", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 3; i++) version.performClick();
        LoginTest.dialog().getInputEditText().setText(Costanti.PasswordTablet);
        positive();
        assertTrue(Engine.getPrefMan().getBoolean(Costanti.PrefTablet, false));
        // now the profile asks the password first
        assertTrue(app.runUntil(h -> HomeTest.front(h) instanceof Camst_Fragment_Menu, 5000));
        // In tablet mode the footer click leaves the menu in front and shows a password dialog.
        // Only after PasswordTablet is entered does the profile open.
        app.current().findViewById(R.id.rl_Footer).performClick();
        app.run(300);
        assertTrue(HomeTest.front(app) instanceof Camst_Fragment_Menu);
        LoginTest.dialog().getInputEditText().setText(Costanti.PasswordTablet);
        positive();
        assertTrue(app.runUntil(h -> HomeTest.front(h) instanceof Camst_Fragment_Profilo, 5000));
    }
}
