/*
 * Exercises the CartaOk features of a logged-in user: the hub and detail with balance, movements
 * and payment QR, card and Ticket Day top-ups, the subscription for a user with no card, fidelity
 * rewards and the hub's refusals. Each test first calls login, which fills the home, app and main
 * fields that every helper reads. Navigation goes through the drawer and await, and waiting is
 * done by until, which runs the app for up to 30 seconds. Server-side state is read through
 * StubServer's private list method by reflection and steered with setPaid and answerNext. Dialogs
 * are found through ShadowDialog and answered with MaterialDialog buttons.
 */
package it.wiz.camst.app.Fragment.CartaOk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import it.wiz.camst.AppHost;
import it.wiz.camst.MainScreen;
import it.wiz.camst.R;
import it.wiz.camst.app.Activity.BaseActivity;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Fragment.web.Camst_Fragment_PagineWeb;
import it.wiz.camst.app.Fragment.web.Camst_Fragment_WebTicketDay;
import it.wiz.camst.app.Fragment.web.Camst_Fragment_Web_FlussoPagamentoRicarica;
import it.wiz.camst.utils.Costanti;
import stubserver.StubServer;

/** The CartaOk jobs from the drawer of a logged-in user, against the replacement card system and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CartaOkJobsTest {
    /**
     * Set only by login. Every helper reads these fields, so none of them may run before login in
     * a test.
     */
    MainScreen home;
    AppHost app;
    Camst_Activity_Main main;

    void login(String email) {
        // The password is chosen by the e-mail prefix. Addresses with the prefix tested here get
        // the first password, and every other user gets the second, so another seeded user must
        // use the second one.
        home = new MainScreen(email, email.startsWith("mario") ? "Tavola2024!" : "Carta2024!");
        app = home.app;
        main = home.main;
    }

    void until(Supplier<Boolean> done) {
        // On timeout the assertion message is the current screen dump, which shows what the app
        // displayed instead.
        assertTrue(app.screen(), app.runUntil(h -> done.get(), 30000));
    }

    MaterialDialog dialog() {
        // Waits for a MaterialDialog that is still showing. A dialog already dismissed fails
        // isShowing, so the wait goes on until a new one opens.
        until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    void press(DialogAction action) {
        Dialog d = dialog();
        ((MaterialDialog) d).getActionButton(action).performClick();
        // 300 ms of app time lets the click handler and the dismissal run before the caller looks
        // at the next screen.
        app.run(300);
    }

    String shown(Fragment f) {
        RecyclerView list = f.getView().findViewById(R.id.recycle_list);
        if (list != null) {
            // Robolectric does not lay views out by itself. Measuring the list and placing it in a
            // 1000 by 3000 box makes the RecyclerView bind its rows, so their texts can be
            // collected.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 3000);
        }
        StringBuilder out = new StringBuilder();
        // The result is the text of every visible TextView, each followed by a pipe, in view-tree
        // order; a card row, for example, reads number|name|balance|.
        texts(f.getView(), out);
        return out.toString();
    }

    static void texts(View v, StringBuilder out) {
        // A hidden or gone view ends the walk for its whole subtree, so its children are skipped
        // too.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof android.widget.TextView) out.append(((android.widget.TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    static JsonArray server(String list) throws Exception {
        // list is private, so it is reached by reflection. The invoke call passes null as the
        // receiver, so the method must be static; it returns the named server collection as a
        // JsonArray.
        java.lang.reflect.Method m = StubServer.class.getDeclaredMethod("list", String.class);
        m.setAccessible(true);
        return (JsonArray) m.invoke(null, list);
    }

    /** Opens the recharge screen from the card detail. */
    Camst_Fragment_CartaOk_Ricarica openRecharge() {
        home.drawer("CartaOk");
        // The hub's card tile opens the detail, and the detail's recharge entry opens the recharge
        // screen. Each step waits with await for the next fragment.
        home.await(Camst_Fragment_CartaOk_intermedio.class).getView().findViewById(R.id.constraintLayout3).performClick();
        home.await(Camst_Fragment_CartaOk.class).getView().findViewById(R.id.textView79).performClick();
        return home.await(Camst_Fragment_CartaOk_Ricarica.class);
    }

    /** The page of the web flow reaches this address: the WebViewClient is handed it as Robolectric's WebView loads nothing. */
    void reach(Fragment web, String url) {
        WebView view = (WebView) ((ViewGroup) web.getView().findViewById(R.id.webview)).getChildAt(0);
        // Only the client's override hook is called, and its return value is ignored. The app's
        // reaction to that address is what the test then checks.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    @Test
    public void cardHubDetailAndPaymentQr() throws Exception {
        login("mario.rossi@example.com");
        home.drawer("CartaOk");
        Camst_Fragment_CartaOk_intermedio hub = home.await(Camst_Fragment_CartaOk_intermedio.class);
        // the balance is CreditT+CreditC+CreditS+CreditV in cents (800+1500+200), points from the card system
        assertTrue(shown(hub), shown(hub).contains("7700010000|La mia carta|25.00 €|"));
        // The double space between the points and the word punti is part of the rendered text.
        assertTrue(shown(hub), shown(hub).contains("120  punti"));

        hub.getView().findViewById(R.id.constraintLayout3).performClick();
        Camst_Fragment_CartaOk detail = home.await(Camst_Fragment_CartaOk.class);
        RecyclerView list = detail.getView().findViewById(R.id.recycle_list);
        // The movements arrive from the server after the fragment is shown, so the test waits for
        // all three rows before reading them.
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        String rows = shown(detail);
        // movements: newest first; top-ups labelled by pay type, a payment split into convenzione / scarico
        assertTrue(rows, rows.contains("14.50 €|Ricarica con prepagato online|"));
        assertTrue(rows, rows.contains("|Scarico CartaOK|-9.50 €|"));
        assertTrue(rows, rows.contains("20.00 €|Ricarica in contanti|"));

        // the QR holds DGH_|brand|circuit|card key|time|token|encrypted e-mail
        detail.getView().findViewById(R.id.textView77).performClick();
        Camst_Fragment_CartaOk_Pagamento qr = home.await(Camst_Fragment_CartaOk_Pagamento.class);
        ImageView image = qr.getView().findViewById(R.id.imgBarcode);
        until(() -> image.getDrawable() instanceof BitmapDrawable);
        String text = MainScreen.decodeQr(image);
        // The pipe is escaped because a bare | as a regex would split between every character.
        // Only the DGH_ prefix and the card key in the fourth field are compared, since the other
        // fields vary from run to run.
        String[] parts = text.split("\\|");
        assertEquals(text, 7, parts.length);
        assertEquals("DGH_", parts[0]);
        assertEquals("1", parts[3]);
        assertTrue(shown(qr).contains("7700010000"));
    }

    /** Enters an amount in the top-up dialog of a recharge tile and lets the app create the payment. */
    Camst_Fragment_Web_FlussoPagamentoRicarica pay(Camst_Fragment_CartaOk_Ricarica recharge, int tile) {
        recharge.getView().findViewById(tile).performClick();
        // The amount is typed the way a user would, euro sign included. The 12.50 is what the
        // later balance check adds up.
        dialog().getInputEditText().setText("€ 12.50");
        press(DialogAction.POSITIVE);
        // The payment id travels in the web fragment's arguments under paymentId, and the success
        // address passed to reach is built from it.
        return home.await(Camst_Fragment_Web_FlussoPagamentoRicarica.class);
    }

    @Test
    public void topUpByCardUnpaidThenPaidWithItsLog() throws Exception {
        login("mario.rossi@example.com");
        Camst_Fragment_CartaOk_Ricarica recharge = openRecharge();
        // card top-up: the gateway stand-in answers unpaid, the outcome is the gateway's log and the flow is left
        Camst_Fragment_Web_FlussoPagamentoRicarica web = pay(recharge, R.id.constraintLayout8);
        String paymentId = web.getArguments().getString("paymentId");
        // The success address makes the app ask for the payment's state. By default StubServer
        // answers unpaid, which gives the not-completed dialog.
        reach(web, "https://menu.brand.example/payments/success?paymentId=" + paymentId);
        assertEquals("Pagamento non completato", dialog().getContentView().getText().toString());
        press(DialogAction.POSITIVE);
        until(() -> home.front() instanceof Camst_Fragment_CartaOk);
        // the flow's steps reach the application log under the session the recharge screen opened
        until(() -> {
            try {
                return server("logs").toString().contains("infoPagamento andato a buon fine con status created");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        for (com.google.gson.JsonElement log : server("logs")) {
            // Every log entry on the server, not only this flow's, must carry a session id of
            // exactly ten lower-case letters or digits.
            assertTrue(log.toString(), log.getAsJsonObject().get("sessionId").getAsString().matches("[a-z0-9]{10}"));
        }

        // paid by the test's own call: captured, outcome with the receipt, then the card shows the new balance
        StubServer.setPaid(true);
        // openRecharge is called again because the first flow ended on the card detail. The second
        // top-up uses a different tile.
        web = pay(openRecharge(), R.id.constraintLayout6);
        reach(web, "https://menu.brand.example/payments/success?paymentId=" + web.getArguments().getString("paymentId"));
        Camst_Fragment_CartaOk_EsitoRicarica outcome = home.await(Camst_Fragment_CartaOk_EsitoRicarica.class);
        until(() -> outcome.getArguments().getString("url").startsWith("https://www.dashboart.it/receipts/"));
        // the status check answers its caller once, with the receipt
        List<String> answers = new ArrayList<>();
        // Called directly to check that the status check answers exactly once, with the receipt
        // URL the outcome screen got. A second answer or an error answer would make the list
        // differ from the one-element list expected.
        Camst_Fragment_CartaOk_Method.infoPagamento(main, outcome.getArguments().getString("id"), new BaseActivity.VolleyCallback() {
            public void onSuccess(String url) { answers.add(url); }
            public void onError(String log) { answers.add("error " + log); }
        });
        until(() -> !answers.isEmpty());
        assertEquals(Arrays.asList(outcome.getArguments().getString("url")), answers);
        // continue re-reads the card and opens its detail
        outcome.getView().findViewById(R.id.textView85).performClick();
        // 37.50 is the seeded 25.00 plus the 12.50 entered in pay. The unpaid first attempt added
        // nothing.
        until(() -> home.front() instanceof Camst_Fragment_CartaOk && shown(home.front()).contains("37.50 €"));
    }

    @Test
    public void ticketDayTopUpWithFiscalReceipt() throws Exception {
        // a user whose card is the one of a linked account: every card call keys it by that account's id
        login("giulia.conti@example.com");
        // Ticket Day answers unpaid: no voucher authorised
        openRecharge().getView().findViewById(R.id.constraintLayout7).performClick();
        Camst_Fragment_WebTicketDay web = home.await(Camst_Fragment_WebTicketDay.class);
        // Costanti.urlTicketDay_Success is the return address that ends the Ticket Day page.
        reach(web, Costanti.urlTicketDay_Success);
        assertEquals("Pagamento non eseguito", dialog().getContentView().getText().toString());
        press(DialogAction.POSITIVE);

        StubServer.setPaid(true);
        // the card system refuses the recharge: an error, and the vouchers are not captured
        StubServer.answerNext("cardrecharge", 200, "{\"status\":4,\"info\":\"Carta bloccata\"}");
        openRecharge().getView().findViewById(R.id.constraintLayout7).performClick();
        reach(home.await(Camst_Fragment_WebTicketDay.class), Costanti.urlTicketDay_Success);
        assertEquals("Carta bloccata", dialog().getContentView().getText().toString());
        assertTrue(server("payments").toString().contains("\"state\":\"authorized\""));
        press(DialogAction.POSITIVE);
        openRecharge().getView().findViewById(R.id.constraintLayout7).performClick();
        web = home.await(Camst_Fragment_WebTicketDay.class);
        reach(web, Costanti.urlTicketDay_Success);
        // recharge on the card, capture, Mercurio receipt, charge movement, then the outcome with the receipt
        Camst_Fragment_CartaOk_EsitoRicarica outcome = home.await(Camst_Fragment_CartaOk_EsitoRicarica.class);
        String url = outcome.getArguments().getString("url");
        assertTrue(url, url.startsWith("https://www.dashboart.it/"));
        JsonArray movements = server("movements");
        // The last entry of the server's movements is the charge this top-up just recorded.
        String movement = movements.get(movements.size() - 1).toString();
        assertTrue(movement, movement.contains("\"chargeMethods\":\"ticket\"") && movement.contains("\"ticketValue\":\"100.0\""));
        // The movement's fiscalID equals the id handed to the outcome screen, which ties the
        // receipt to the charge.
        assertTrue(movement, movement.contains("\"fiscalID\":\"" + outcome.getArguments().getString("id") + "\""));
        outcome.getView().findViewById(R.id.textView97).performClick();
        assertEquals(url, home.await(Camst_Fragment_PagineWeb.class).getArguments().getString("UrlWeb"));
        // Back from the receipt page returns to the outcome screen, whose continue button then
        // reloads the card.
        main.onBackPressed();
        home.await(Camst_Fragment_CartaOk_EsitoRicarica.class).getView().findViewById(R.id.textView85).performClick();
        // Both the card row showing 100.00 and a ticket top-up movement of 100.00 must be on this
        // user's card detail.
        until(() -> home.front() instanceof Camst_Fragment_CartaOk && shown(home.front()).contains("7700010501|100.00 €|") && shown(home.front()).contains("100.00 €|Ricarica con ticket restaurant|"));
    }

    @Test
    public void subscriptionGivesANewUserACard() {
        login("anna.neri@example.com");
        home.drawer("CartaOk");
        // no card yet: the creation dialog leads to the subscription
        assertEquals(main.getString(R.string.creazione_carta_popup), dialog().getContentView().getText().toString());
        press(DialogAction.POSITIVE);
        Camst_Fragment_SottoscrizioneCartaOk form = home.await(Camst_Fragment_SottoscrizioneCartaOk.class);
        // Saving before accepting brings up the acceptance alert. After that, the 15-character
        // fiscal code is refused, and the 16-character one typed next is accepted.
        form.getView().findViewById(R.id.bt_salva).performClick();
        assertEquals(main.getString(R.string.accettazione_1), dialog().getContentView().getText().toString());
        press(DialogAction.POSITIVE);
        ((EditText) form.getView().findViewById(R.id.edt_codicefiscale)).setText("NRENNA90H55A944");
        ((android.widget.CheckBox) form.getView().findViewById(R.id.ch_acconsento_1)).setChecked(true);
        ((android.widget.CheckBox) form.getView().findViewById(R.id.ch_acconsento_2)).setChecked(true);
        form.getView().findViewById(R.id.bt_salva).performClick();
        assertEquals(main.getString(R.string.cf_obbligatorio), dialog().getContentView().getText().toString());
        press(DialogAction.POSITIVE);
        ((EditText) form.getView().findViewById(R.id.edt_codicefiscale)).setText("NRENNA90H55A944K");
        form.getView().findViewById(R.id.bt_salva).performClick();
        // the card system issues the card, the profile takes it with the contract agreed
        until(() -> Costanti.UtenteLoggato.getOk_card_contract_agreement() == 1);
        assertEquals(main.getString(R.string.update), dialog().getContentView().getText().toString());
        String card = Costanti.UtenteLoggato.getOk_card_code();
        // The issued card number is 77 followed by eight digits, and it differs from the seeded
        // card's number.
        assertTrue(card, card.matches("77\\d{8}") && !card.equals("7700010000"));
        press(DialogAction.POSITIVE);
        // The new card's row shows a zero balance.
        until(() -> home.front() instanceof Camst_Fragment_CartaOk && shown(home.front()).contains(card + "|0.00 €|"));
    }

    @Test
    public void fidelityRewardsByThreshold() {
        login("mario.rossi@example.com");
        home.drawer("CartaOk");
        home.await(Camst_Fragment_CartaOk_intermedio.class).getView().findViewById(R.id.ctrFidelity).performClick();
        Camst_Fragment_Fidelity fidelity = home.await(Camst_Fragment_Fidelity.class);
        RecyclerView list = fidelity.getView().findViewById(R.id.recycle_list);
        // rewards sorted by threshold; 300 points are out of reach with 120
        String rows = shown(fidelity);
        // Order is checked by position in the rendered text: the 100-point reward must come before
        // the 300-point one.
        assertTrue(rows, rows.indexOf("100 punti|") >= 0 && rows.indexOf("100 punti|") < rows.indexOf("300 punti|"));
        // ctr_disabled marks a reward out of reach. It is gone on the 100-point row and visible on
        // the 300-point row when the user has 120 points.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ctr_disabled).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.ctr_disabled).getVisibility());
        list.getChildAt(1).findViewById(R.id.ctr_item).performClick();
        assertEquals("Punti insufficienti per usufruire del premio", dialog().getContentView().getText().toString());
        press(DialogAction.POSITIVE);

        list.getChildAt(0).findViewById(R.id.ctr_item).performClick();
        home.await(Camst_Fragment_Fidelity_Dettaglio.class).getView().findViewById(R.id.textView133).performClick();
        assertEquals(main.getString(R.string.premio_richiesto_con_successo), dialog().getContentView().getText().toString());
        press(DialogAction.POSITIVE);
        // the card system took the points: the hub shows what is left
        until(() -> home.front() instanceof Camst_Fragment_CartaOk_intermedio && shown(home.front()).contains("20  punti"));
    }

    @Test
    public void hubRefusesWithoutContractServiceOrToken() {
        login("paolo.gallo@example.com");
        // a card code without the contract: the subscription dialog; cancel goes back to the first drawer entry
        home.drawer("CartaOk");
        assertEquals(main.getString(R.string.sottoscrizione_carta_popup), dialog().getContentView().getText().toString());
        Fragment first = home.front();
        press(DialogAction.NEGATIVE);
        // Only a change of the front fragment is checked after cancel.
        until(() -> home.front() != first);

        // the card system refuses the token: the spinner stops
        String user = Costanti.usernamecartaOk;
        // Contract set to 1 so the hub passes its contract check and goes on to the token request.
        Costanti.UtenteLoggato.setOk_card_contract_agreement(1);
        Costanti.usernamecartaOk = "intruder";
        try {
            home.drawer("CartaOk");
            // The spinner shows right after the drawer click and must hide once the token is
            // refused.
            assertEquals(View.VISIBLE, main.getSpinner().getVisibility());
            until(() -> main.getSpinner().getVisibility() == View.GONE);
        } finally {
            // Restored in finally, so a failing wait does not leave the altered username for the
            // rest of the test.
            Costanti.usernamecartaOk = user;
        }

        // a preferred store without the card service
        for (it.wiz.camst.app.Beans.Locali_Item store : Costanti.structLustStores) {
            // The loop leaves the last store without the card service selected. The seeded store
            // list must hold at least one such store for the dialog to appear.
            if (!store.isOkCardAvailable()) Costanti.LocaleSelezionato = store;
        }
        home.drawer("CartaOk");
        assertEquals("La cartaOk non è disponibile per il tuo locale predefinito", dialog().getContentView().getText().toString());
    }
}
