/*
 * Drives the login activity end to end against StubServer. It covers accepted and refused
 * credentials, the forgotten-password dialog, and the forced change of a temporary password
 * followed by the privacy gate. It also covers the accelerometer-driven orientation and the
 * support e-mail link. seed() starts the server if needed and resets it before each test, so
 * replies queued with answerNext and a password changed by an earlier test do not leak. dialog()
 * is shared with the other activity tests to press buttons and read inputs of the latest dialog.
 */
package it.wiz.camst.app.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import it.wiz.camst.AppHost;
import it.wiz.camst.R;
import it.wiz.camst.app.Fragment.Camst_Fragment_Profilo;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import stubserver.StubServer;

/** Login, the forgotten password, the forced password change, the support e-mail; the screen lock follows the device. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void seed() {
        StubServer.ensureStarted();
        StubServer.reset();
    }

    static MaterialDialog dialog() {
        // Returns null when no dialog has been shown; RegistrationTest.register checks for that
        // before dismissing.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void rightCredentialsOpenTheMainScreen() {
        AppHost app = StartUpTest.login("mario.rossi@example.com", "Tavola2024!");
        assertTrue(app.waitFor(Camst_Activity_Main.class, 20000));
        // A successful login stores the typed password in preferences under Pref_PASS.
        assertEquals("Tavola2024!", Engine.getPrefMan().getString(Costanti.Pref_PASS, null));
        assertTrue(app.runUntil(h -> h.screen().contains("Lasagne alla bolognese"), 10000));
    }

    @Test
    public void wrongCredentialsMissingDataAndAnInactiveUserAreRefused() {
        AppHost app = StartUpTest.login("mario.rossi@example.com", "sbagliata");
        // A wrong password keeps the login screen and shows the refusal within 15 s. Each dialog
        // is dismissed so the next check reads fresh text.
        assertTrue(app.runUntil(h -> h.screen().contains("I dati inseriti non sono corretti"), 15000));
        dialog().dismiss();
        ((EditText) app.current().findViewById(R.id.edt_password_login)).setText("");
        // With the password empty, the missing-data message is asserted at once without polling,
        // as the check happens before any request.
        app.current().findViewById(R.id.Bt_Login).performClick();
        assertTrue(app.screen().contains("Dati mancanti"));
        dialog().dismiss();
        ((EditText) app.current().findViewById(R.id.edt_username)).setText("luca.bianchi@example.com");
        ((EditText) app.current().findViewById(R.id.edt_password_login)).setText("Sospeso2024!");
        app.current().findViewById(R.id.Bt_Login).performClick();
        // An inactive user is refused, and the login activity stays current.
        assertTrue(app.runUntil(h -> h.screen().contains("Utente non attivo"), 15000));
        assertTrue(app.current() instanceof Camst_Activity_Login);
        // a reply without the user: its error shows and the screen is free again
        dialog().dismiss();
        // answerNext replaces only the next api/login reply. A 200 carrying an error field and no
        // user must still show that error and set the Rl_Spinner overlay to GONE, so the screen
        // can be used again.
        StubServer.answerNext("api/login", 200, "{\"error\":\"Servizio non disponibile\"}");
        app.current().findViewById(R.id.Bt_Login).performClick();
        assertTrue(app.runUntil(h -> h.screen().contains("Servizio non disponibile"), 15000));
        assertEquals(View.GONE, app.current().findViewById(R.id.Rl_Spinner).getVisibility());
    }

    @Test
    public void forgottenPasswordSendsATemporaryOne() {
        AppHost app = new AppHost().launch();
        assertTrue(app.waitFor(Camst_Activity_Login.class, 20000));
        // textView25 opens an input dialog. An unknown address is refused first; then a known one
        // gets the temporary-password message through the same flow.
        app.current().findViewById(R.id.textView25).performClick();
        dialog().getInputEditText().setText("nessuno@example.com");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(app.runUntil(h -> h.screen().contains("Nessun utente registrato con questa email"), 15000));
        app.current().findViewById(R.id.textView25).performClick();
        dialog().getInputEditText().setText("mario.rossi@example.com");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(app.runUntil(h -> h.screen().contains("password provvisoria"), 15000));
    }

    @Test
    public void aTemporaryPasswordMustBeChangedAndThePrivacyAgreedBeforeTheMainScreen() {
        // This seeded account logs in with a temporary password, so a dialog about it appears
        // before any main screen. Accepting it opens the change-password activity.
        AppHost app = StartUpTest.login("anna.verdi@example.com", "Provvisoria24");
        assertTrue(app.runUntil(h -> h.screen().contains("Password provvisoria"), 20000));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(app.waitFor(Camst_Activity_ModificaPassword.class, 5000));
        ((EditText) app.current().findViewById(R.id.edt_pass)).setText("Nuova2024!");
        ((EditText) app.current().findViewById(R.id.edt_conf_pass)).setText("Diversa");
        // textView87 submits the form. Mismatched fields are refused at once with no wait;
        // matching ones go to the server.
        app.current().findViewById(R.id.textView87).performClick();
        assertTrue(app.screen().contains("Le password non coincidono"));
        ((EditText) app.current().findViewById(R.id.edt_conf_pass)).setText("Nuova2024!");
        app.current().findViewById(R.id.textView87).performClick();
        assertTrue(app.runUntil(h -> h.screen().contains("Aggiornamento eseguito con successo"), 15000));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(app.waitFor(Camst_Activity_Main.class, 10000));
        // After the change, the new password replaces the old one under Pref_PASS.
        assertEquals("Nuova2024!", Engine.getPrefMan().getString(Costanti.Pref_PASS, null));
        // the home's privacy gate: she has not agreed, so only the profile opens
        assertTrue(app.runUntil(h -> h.screen().contains("L'informativa sulla privacy è cambiata"), 5000));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Accepting the privacy dialog lands on the profile fragment instead of the menu.
        assertTrue(app.runUntil(h -> HomeTest.front(h) instanceof Camst_Fragment_Profilo, 5000));
        // the server takes the new password
        Engine.getPrefMan().saveString(Costanti.Pref_UTENTE, null);
        AppHost again = StartUpTest.login("anna.verdi@example.com", "Nuova2024!");
        assertTrue(again.waitFor(Camst_Activity_Main.class, 20000));
    }

    @Test
    public void theScreenTurnsWithTheDeviceUpsideDown() {
        // The accelerometer is registered before launch, so it exists when the activity looks for
        // sensors.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        AppHost app = new AppHost().launch();
        assertTrue(app.waitFor(Camst_Activity_Login.class, 20000));
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A y-axis value of -9.8 means gravity points up the screen, that is, the device is upside
        // down. The activity must answer by requesting REVERSE_PORTRAIT.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, -9.8f, 0}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, app.current().getRequestedOrientation());
    }

    @Test
    public void theSupportAddressOpensAnEmail() {
        AppHost app = new AppHost().launch();
        assertTrue(app.waitFor(Camst_Activity_Login.class, 20000));
        app.current().findViewById(R.id.textView33).performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT. For a mailto URI, the
        // scheme-specific part is the address itself.
        Intent mail = shadowOf(app.current()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("info@brand.example", mail.getData().getSchemeSpecificPart());
    }
}
