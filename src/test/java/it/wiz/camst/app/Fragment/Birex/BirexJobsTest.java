/*
 * Drives the Birex login and profile screens end to end under Robolectric. login opens a
 * MainScreen, goes through the drawer, fills the fiscal code and PIN fields and clicks the button.
 * Each test then runs the app until the expected dialog, fragment or view state appears. Results
 * are read from the user stored in Costanti, from the rendered views and from the QR image that
 * MainScreen decodes. The @After hook closes the last screen opened, so every test starts fresh.
 */
package it.wiz.camst.app.Fragment.Birex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import it.wiz.camst.MainScreen;
import it.wiz.camst.R;
import it.wiz.camst.WebViewTitleShadow;
import it.wiz.camst.app.Fragment.web.Camst_Fragment_PagineWeb;
import it.wiz.camst.utils.Costanti;

/** Birex: login with fiscal code and PIN, then the profile with the SIA balance, the wallet QR and the info page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewTitleShadow.class)
public class BirexJobsTest {
    @After
    public void close() {
        // Runs after every test, failing ones included, so a screen left open by one test is not
        // seen by the next.
        MainScreen.closeLast();
    }


    /**
     * Static and package-private, so other tests in the package can reuse it. It returns right
     * after clicking Login without waiting for the server's answer, so callers must wait on the
     * screen themselves.
     */
    static MainScreen login(String cf, String pin) {
        MainScreen s = new MainScreen();
        s.drawer("Birex");
        // The fields are looked up on the fragment that await returns, so the drawer navigation
        // has finished before setText runs.
        Fragment login = s.await(Camst_Fragment_Birex_Login.class);
        ((EditText) login.getView().findViewById(R.id.edt_username2)).setText(cf);
        ((EditText) login.getView().findViewById(R.id.edt_password_login2)).setText(pin);
        login.getView().findViewById(R.id.bt_Login).performClick();
        return s;
    }

    @Test
    public void wrongOrMissingDataAreRefused() {
        // A PIN the server refuses. The test waits up to 20 seconds for the error dialog, then
        // checks that the user is still on the login screen and no wallet address was stored.
        MainScreen s = login("RSSMRA85D12A944X", "99999");
        assertTrue(s.app.screen(), s.app.runUntil(h -> h.screen().contains("[dialog] | Dati non corretti"), 20000));
        assertTrue(s.front() instanceof Camst_Fragment_Birex_Login);
        assertEquals("", Costanti.UtenteLoggato.getSia_wallet_address());
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) s.front().getView().findViewById(R.id.edt_password_login2)).setText("");
        s.front().getView().findViewById(R.id.bt_Login).performClick();
        // With an empty PIN the refusal comes without waiting on the server: 300 ms of app time is
        // enough for the alert to show.
        s.app.run(300);
        assertTrue(s.app.screen(), s.app.screen().contains("Inserire i campi Codice Fiscale e Pin"));
        // a session the server no longer knows: its reply holds no user, the same alert
        ShadowDialog.getLatestDialog().dismiss();
        // The shared token is overwritten before the next login click, so that request goes out
        // with a session the server does not know.
        Costanti.TokenUtenteLoggato = "expired";
        ((EditText) s.front().getView().findViewById(R.id.edt_password_login2)).setText("12345");
        s.front().getView().findViewById(R.id.bt_Login).performClick();
        assertTrue(s.app.screen(), s.app.runUntil(h -> h.screen().contains("[dialog] | Dati non corretti"), 20000));
    }

    @Test
    public void profileShowsBalanceWalletAndInfoPage() throws Exception {
        // Login accepts the fiscal code in lower case, so the first test's refusal comes from its
        // PIN.
        MainScreen s = login("rssmra85d12a944x", "12345");
        Fragment profile = s.await(Camst_Fragment_Birex_Profilo.class);
        assertEquals("SMART COMMUNITY", s.title());
        String wallet = Costanti.UtenteLoggato.getSia_wallet_address();
        // The wallet address is taken from the logged-in user kept in Costanti, read only after
        // the profile fragment is shown.
        assertTrue(wallet, wallet.startsWith("0x"));
        TextView balance = profile.getView().findViewById(R.id.textView110);
        // 2.5e18 units on the SIA account: 2 euro
        assertTrue(s.app.runUntil(h -> balance.getText().toString().equals("2"), 20000));
        // The QR is drawn asynchronously, so the test waits for a drawable before decoding it. It
        // must then encode exactly the wallet address.
        assertTrue(s.app.runUntil(h -> ((ImageView) profile.getView().findViewById(R.id.imageView50)).getDrawable() != null, 20000));
        assertEquals(wallet, MainScreen.decodeQr(profile.getView().findViewById(R.id.imageView50)));

        // The profile's info entry opens the detail fragment. The detail's link opens the in-app
        // web page fragment, using the link's own text as the URL.
        profile.getView().findViewById(R.id.textView111).performClick();
        Fragment info = s.await(Camst_Fragment_Birex_Dettaglio.class);
        TextView link = info.getView().findViewById(R.id.textView114);
        link.performClick();
        Fragment page = s.await(Camst_Fragment_PagineWeb.class);
        // The web fragment puts its WebView as the first child of the webview container, hence
        // getChildAt(0).
        WebView web = (WebView) ((ViewGroup) page.getView().findViewById(R.id.webview)).getChildAt(0);
        assertEquals(link.getText().toString(), shadowOf(web).getLastLoadedUrl());
        // the page is served here
        assertEquals(200, ((HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection()).getResponseCode());
    }
}
