/*
 * Runs take-away ordering from the start screen against the stub servers. It covers the box list
 * and cart, orders paid at pickup, by card, through the web gateway and by the wallet card, the
 * order history with its cancellations, and the slot and booking-window rules. Each test starts a
 * fresh MainScreen with the static cart and take-away store cleared. The private steps each wrap
 * one user action and let the app run afterwards. Several steps write straight into Costanti, the
 * static state the screens read, so the booking window and slots can be set to any case.
 */
package it.wiz.camst.app.Fragment.TakeAway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import it.wiz.camst.AppHost;
import it.wiz.camst.MainScreen;
import it.wiz.camst.R;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Beans.ElencoSlotOrari;
import it.wiz.camst.app.Beans.OrariTakeAway;
import it.wiz.camst.app.Beans.SlotOrario;
import it.wiz.camst.app.Engine.MethodsDate;
import it.wiz.camst.app.Fragment.Camst_Fragment_SelezionaMenu;
import it.wiz.camst.app.Fragment.Camst_Fragment_Vuoto;
import it.wiz.camst.app.Fragment.web.Camst_Fragment_Web_PagamentiAxerve;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;
import stubserver.StubServer;

/** Take-away ordering, run from the login against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TakeAwayTest {
    /**
     * Holds the screen built by login, its app host and its main activity; every step looks up
     * views through main.
     */
    private MainScreen home;
    private AppHost app;
    private Camst_Activity_Main main;

    @Before
    public void login() {
        // Costanti holds the cart and the take-away store as static fields, so without these
        // resets a previous test's values would carry over.
        Costanti.CartLunchBox.clear();
        Costanti.LocaleTakeAway = null;
        home = new MainScreen();
        app = home.app;
        main = home.main;
        // Lets the start finish its queued work before the test acts.
        app.run(200);
    }

    /** Android ends the activities with the process (Main's end stops the WiFi SDK its start began); the billing stand-ins go back to unpaid. */
    @After
    public void close() {
        // app.started holds every activity the app started, and each is taken through pause, stop
        // and destroy in that order.
        for (ActivityController<? extends Activity> activity : app.started) activity.pause().stop().destroy();
        StubServer.reset();
    }

    @Test
    public void boxListFromTheDrawerAndTheCart() {
        // Sets the window to an empty start and a 24:00 end. In historyAndCancellingByDate, this
        // same setting allows a cancel that a 00:00 to 00:00 window refuses.
        window("", "24:00");
        drawerTakeAway();
        // R.id.textView40 on the take-away intro opens the box list.
        click(R.id.textView40);
        home.await(Camst_Fragment_ElencoBox.class);
        assertTrue(screen(), screen().contains("Box Classico") && screen().contains("Box Leggero") && screen().contains("Box Veggie"));
        click(R.id.carrello);
        // On an empty cart the cart icon only shows this toast and stays on the list.
        assertEquals("Il carrello è vuoto", ShadowToast.getTextOfLatestToast());
        // R.id.imageView31 on a row adds that box. Rows 0 and 1 are added here, then box 0 again
        // from its detail page through R.id.imageView30, three items in all.
        row(R.id.recycle_box, 0).findViewById(R.id.imageView31).performClick();
        row(R.id.recycle_box, 1).findViewById(R.id.imageView31).performClick();
        row(R.id.recycle_box, 0).findViewById(R.id.rl_item_locale_list).performClick();
        home.await(Camst_Fragment_Item_boxLunch.class);
        assertTrue(screen(), screen().contains("Lasagne, cotoletta e patate al forno"));
        click(R.id.imageView30);
        assertEquals(3, Costanti.CartLunchBox.size());
        main.onBackPressed();
        home.await(Camst_Fragment_ElencoBox.class);
        click(R.id.carrello);
        home.await(Camst_Fragment_Carrello.class);
        // The slot spinner fills once the cart has loaded its slots, so the wait ends at the first
        // entry.
        assertTrue(app.runUntil(h -> spinner().getCount() > 0, 10000));
        assertEquals(3, rows(R.id.recycle_carrello));
        // 26.80 is two Box Classico at 9.50 plus one Box Leggero at 7.80. Removing row 0 leaves
        // 9.50 + 7.80 = 17.30, and removing it again leaves 9.50.
        assertTrue(screen(), screen().contains("26.80"));
        // R.id.imageView32 removes a cart row. rows() counts laid-out children, which here are all
        // the rows.
        row(R.id.recycle_carrello, 0).findViewById(R.id.imageView32).performClick();
        app.run(300);
        assertEquals(2, rows(R.id.recycle_carrello));
        assertTrue(screen(), screen().contains("Box Leggero") && screen().contains("17.30 €"));
        row(R.id.recycle_carrello, 0).findViewById(R.id.imageView32).performClick();
        app.run(300);
        assertEquals(1, rows(R.id.recycle_carrello));
        assertTrue(screen(), screen().contains("Box Classico") && screen().contains("9.50 €"));
    }

    @Test
    public void orderPaidAtPickupWithANoteThenCancelled() {
        // Chooses day offset 2 through the picker, then adds rows 0 and 1, 9.50 plus 7.80, for a
        // 17.30 cart.
        chooseDay(2);
        addBoxes(0, 1);
        click(R.id.textView48);
        // Spinner position 0 is not a slot, so confirming while it is selected only shows this
        // toast. Position 1 is the first slot.
        assertEquals("Seleziona una fascia oraria", ShadowToast.getTextOfLatestToast());
        spinner().setSelection(1);
        // R.id.textView102 opens a text dialog for the order note, which is confirmed with its
        // positive button.
        click(R.id.textView102);
        dialog().getInputEditText().setText("Senza glutine");
        positive();
        click(R.id.textView48);
        // Confirming the cart shows a dialog with the phone number, which must be confirmed before
        // the payment screen.
        assertTrue(screen(), screen().contains("3331234567"));
        positive();
        home.await(Camst_Fragment_ModPagamento.class);
        assertTrue(screen(), screen().contains("17.30"));
        click(R.id.textView68);
        // Paying with no method checked shows this message in a dialog, which is dismissed before
        // a method is picked.
        assertTrue(screen(), screen().contains("Non è stato selezionato alcun metodo di pagamento"));
        dialog().dismiss();
        pay(R.id.paga_al_ritiro);
        home.await(Camst_Fragment_EsitoOrdine.class);
        // The outcome screen shows the stub's order code, the box, the "In cassa" payment, the
        // note, and the day with the slot at position 1, 12:00-12:30.
        assertTrue(screen(), screen().contains("Ordine n. TA001-1006") && screen().contains("Box Leggero") && screen().contains("In cassa")
            && screen().contains("Note | Senza glutine") && screen().contains(day(2) + "\n12:00-12:30"));
        cancelAndConfirm();
        // The cancelled state only appears after the server answers, so the test waits for it.
        assertTrue(screen(), app.runUntil(h -> screen().contains("ORDINE ANNULLATO"), 10000));
    }

    @Test
    public void cardPaymentRefusedUnpaidThenPaidThroughThe3DSecurePage() {
        chooseDay(2);
        addBoxes(0);
        toPayment();
        // R.id.paga_diretto leads to the card form. A first confirm with the form empty lists both
        // the length error and the expiry error.
        pay(R.id.paga_diretto);
        home.await(Camst_Fragment_Pagamento_CartaDiCredito.class);
        click(R.id.textView94);
        assertTrue(screen(), screen().contains("Il numero carta deve essere di 16 caratteri") && screen().contains("Selezionare il mese di scadenza"));
        dialog().dismiss();
        // The stub refuses this number with "Autorizzazione negata", and the positive button
        // closes the notice. addBoxes with no rows then only goes from the box list back to the
        // cart, whose box is still there.
        card("5555555555554444");
        click(R.id.textView94);
        assertTrue(screen(), app.runUntil(h -> screen().contains("Autorizzazione negata"), 10000));
        positive();
        addBoxes();
        toPayment();

        // From here StubServer answers payments as paid, until close resets it.
        StubServer.setPaid(true);
        pay(R.id.paga_diretto);
        home.await(Camst_Fragment_Pagamento_CartaDiCredito.class);
        card("4111111111111111");
        click(R.id.textView94);
        home.await(Camst_Fragment_Web_PagamentiAxerve.class);
        gatewayAnswers();
        home.await(Camst_Fragment_EsitoOrdine.class);
        // The outcome screen may still be filling after the await, so its text is waited for.
        assertTrue(screen(), app.runUntil(h -> screen().contains("Carta di credito") && screen().contains("Ordine n. TA001-1006"), 5000));
        cancelAndConfirm();
        assertTrue(screen(), app.runUntil(h -> screen().contains("ORDINE ANNULLATO"), 10000));
    }

    @Test
    public void paypalLeftUnpaidThenSatispayPaid() {
        chooseDay(2);
        addBoxes(2);
        toPayment();
        pay(R.id.paga_paypal);
        home.await(Camst_Fragment_Web_PagamentiAxerve.class);
        // R.id.imageView41 on the gateway page leaves it without paying. The app then shows the
        // cancelled-payment notice and returns to the method choice.
        click(R.id.imageView41);
        assertTrue(screen(), app.runUntil(h -> screen().contains("Pagamento annullato"), 10000));
        positive();
        home.await(Camst_Fragment_ModPagamento.class);

        StubServer.setPaid(true);
        pay(R.id.paga_satispay);
        home.await(Camst_Fragment_Web_PagamentiAxerve.class);
        gatewayAnswers();
        home.await(Camst_Fragment_EsitoOrdine.class);
        // 6.50 is the price of box row 2 alone.
        assertTrue(screen(), app.runUntil(h -> screen().contains("Satispay") && screen().contains("6.50"), 5000));
    }

    @Test
    public void walletPaymentRefusedWhenShortThenDebitedAndRecredited() {
        chooseDay(2);
        // Rows 0, 0 and 1 make 9.50 + 9.50 + 7.80 = 26.80. That is more than the card's 800 plus
        // 1500 credit (23.00 in all), so the wallet refuses it.
        addBoxes(0, 0, 1);
        toPayment();
        pay(R.id.paga_cartaok);
        assertTrue(screen(), screen().contains("Il credito della carta è insufficiente"));
        dialog().dismiss();
        // Goes back to the list and then the cart, where removing row 0 leaves 17.30.
        main.onBackPressed();
        home.await(Camst_Fragment_ElencoBox.class);
        click(R.id.carrello);
        home.await(Camst_Fragment_Carrello.class);
        row(R.id.recycle_carrello, 0).findViewById(R.id.imageView32).performClick();
        toPayment();
        // StubServer.answerNext gives the next "cardwrite" call this canned answer. Its info text
        // surfaces as the "Carta bloccata" message, and the retry after it goes through.
        StubServer.answerNext("cardwrite", 200, "{\"status\":4,\"info\":\"Carta bloccata\"}");
        pay(R.id.paga_cartaok);
        assertTrue(screen(), app.runUntil(h -> screen().contains("Carta bloccata"), 5000));
        dialog().dismiss();
        pay(R.id.paga_cartaok);
        home.await(Camst_Fragment_EsitoOrdine.class);
        assertTrue(screen(), app.runUntil(h -> screen().contains("CartaOK") && screen().contains("17.30"), 5000));
        // Traced: 17.30 is 1730 in these units. All 800 of credit T is used first, and the other
        // 930 comes from credit C, leaving 1500 - 930 = 570.
        assertEquals(0, Costanti.card.getCreditT());
        assertEquals(570, Costanti.card.getCreditC());
        cancelAndConfirm();
        assertTrue(screen(), app.runUntil(h -> screen().contains("ORDINE ANNULLATO"), 15000));
        // Cancelling puts both credits back to 800 and 1500.
        assertEquals(800, Costanti.card.getCreditT());
        assertEquals(1500, Costanti.card.getCreditC());
    }

    @Test
    public void historyAndCancellingByDate() {
        drawerTakeAway();
        // R.id.textView38 on the take-away intro opens the order history.
        click(R.id.textView38);
        home.await(Camst_Fragment_StoricoOrdine.class);
        String list = screen();
        assertTrue(list, list.contains("TA001-0901") && list.contains("TA001-0902") && list.contains("TA001-0903") && list.contains("TA001-0905"));
        // Order TA001-0904 from the stubs is not listed, while the others are.
        assertFalse(list, list.contains("TA001-0904"));

        history("TA001-0903");
        // TA001-0903's detail has no visible cancel view: R.id.textView9 is either absent or not
        // shown.
        assertFalse(screen(), main.findViewById(R.id.textView9) != null && main.findViewById(R.id.textView9).isShown());

        history("TA001-0901");
        assertTrue(screen(), screen().contains("Note | Senza cipolla") && screen().contains("In cassa"));
        // A 00:00 to 00:00 window makes the cancel refused with "Impossibile eliminare". Reopening
        // the window lets the same order be cancelled.
        window("00:00", "00:00");
        click(R.id.textView9);
        assertTrue(screen(), screen().contains("Impossibile eliminare"));
        dialog().dismiss();
        window("", "24:00");
        cancelAndConfirm();
        assertTrue(screen(), app.runUntil(h -> screen().contains("ORDINE ANNULLATO"), 10000));

        history("TA001-0902");
        cancelAndConfirm();
        assertTrue(screen(), app.runUntil(h -> screen().contains("ORDINE ANNULLATO"), 15000));
        // Cancelling TA001-0902 gives back 435 to credit T and 345 to credit C, 780 in all, on top
        // of the 800 and 1500 the previous cancels restored.
        assertEquals(800 + 435, Costanti.card.getCreditT());
        assertEquals(1500 + 345, Costanti.card.getCreditC());

        history("TA001-0905");
        cancelAndConfirm();
        assertTrue(screen(), app.runUntil(h -> screen().contains("ORDINE ANNULLATO"), 10000));
    }

    @Test
    public void noBookingScreenAndSlotRules() throws Exception {
        // Day offset 6 has no boxes, so the picker lands on the empty screen, which names the day.
        chooseDay(6);
        home.await(Camst_Fragment_Vuoto.class);
        assertTrue(screen(), screen().contains("Nessun piatto disponibile") && screen().contains(day(6)));

        // The empty screen takes the day in either dd/MM/yyyy or yyyy-MM-dd form, and both give
        // the same message with the 24:00 - 24:30 window.
        window("24:00", "24:30");
        for (String today : new String[] {format("dd/MM/yyyy", 0), format("yyyy-MM-dd", 0)}) {
            noBooking(today);
            assertTrue(today + screen(), screen().contains("Nessuna prenotazione disponibile per il " + day(0) + " 24:00 - 24:30"));
        }
        // A 00:00 to 00:00 window gives the closed-bookings message, which shows only the start
        // time.
        window("00:00", "00:00");
        noBooking(format("yyyy-MM-dd", 0));
        assertTrue(screen(), screen().contains("Prenotazioni chiuse per il " + day(0) + " 00:00"));

        chooseDay(1);
        addBoxes(0);
        // After addBoxes the cart is the front fragment, so its findOrari can be called directly.
        Camst_Fragment_Carrello cart = (Camst_Fragment_Carrello) home.front();
        // The box is set to today and the slot list is replaced by hand. Today gets a 00:00 slot,
        // an unavailable 23:30 slot and an available 23:30 slot, and tomorrow gets one slot.
        Costanti.BoxTakeAway.setDataBox(format("yyyy-MM-dd", 0));
        Costanti.structListHours.clear();
        Costanti.structListHours.add(new ElencoSlotOrari(new JSONObject("{day:'" + format("yyyy-MM-dd", 0)
            + "',timeSlots:[{fromTime:'00:00',toTime:'00:00',availability:true},{fromTime:'23:30',toTime:'24:00',availability:false},"
            + "{fromTime:'23:30',toTime:'24:00',availability:true}]}")));
        Costanti.structListHours.add(new ElencoSlotOrari(new JSONObject("{day:'" + format("yyyy-MM-dd", 1)
            + "',timeSlots:[{fromTime:'12:00',toTime:'12:30',availability:true}]}")));
        cart.findOrari();
        // findOrari keeps a single slot, starting at 23:30, besides the entry at position 0. The
        // 00:00 slot and tomorrow's day are left out.
        assertEquals(2, spinner().getCount());
        assertEquals("23:30", ((SlotOrario) spinner().getItemAtPosition(1)).getDa());

        // a store whose server has no slot days: asked once, the notice, and confirm says so
        Costanti.LocaleTakeAway = Engine.FindLocaleByTitle("Tavolamica Bologna Fiera");
        Costanti.structListHours.clear();
        cart.findOrari();
        // With the slot list empty, findOrari has to fetch this store's days, and the run gives
        // the answer time to arrive.
        app.run(1000);
        // Only the position-0 entry remains, so confirming shows the no_orari string as a toast.
        assertEquals(1, spinner().getCount());
        click(R.id.textView48);
        assertEquals(main.getString(R.string.no_orari), ShadowToast.getTextOfLatestToast());
    }

    // ----------------------------------------------------------------------------------- steps

    private void drawerTakeAway() {
        // The drawer item ids are positions in the app menu parameters, so the index of the
        // take-away entry is what performIdentifierAction takes. The entry must exist, or get runs
        // past the end.
        int i = 0;
        while (!Costanti.DatiParametrici.getParam_AppMenu().get(i).getId().equals(Costanti.Lateral_Menu_Menu_TAKEAWAY)) i++;
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(i, 0);
        home.await(Camst_Fragment_IntroTakeAway.class);
    }

    /** The store-and-day picker behind the title icon, with the day the date picker would write. */
    private void chooseDay(int offset) {
        // The date is written directly into R.id.edt_data in dd/MM/yyyy form. The wait ends on the
        // box list, or on the empty screen when the day has nothing.
        drawerTakeAway();
        click(R.id.imageView6);
        home.await(Camst_Fragment_SelezionaMenu.class);
        ((TextView) main.findViewById(R.id.edt_data)).setText(format("dd/MM/yyyy", offset));
        click(R.id.salva);
        app.runUntil(h -> home.front() instanceof Camst_Fragment_ElencoBox || home.front() instanceof Camst_Fragment_Vuoto, 10000);
    }

    /** From the box list: adds the boxes at these rows and opens the cart with its slots. */
    private void addBoxes(int... positions) {
        // Positions may repeat to add the same box more than once, and a call with no positions
        // just goes from the list to the cart.
        home.await(Camst_Fragment_ElencoBox.class);
        for (int p : positions) row(R.id.recycle_box, p).findViewById(R.id.imageView31).performClick();
        click(R.id.carrello);
        home.await(Camst_Fragment_Carrello.class);
        // A count above 1 means at least one slot beyond the entry at position 0.
        assertTrue(app.runUntil(h -> spinner().getCount() > 1, 10000));
    }

    /** Picks the first slot, confirms the cart and the phone number. */
    private void toPayment() {
        // Position 1 is the first slot, and the positive button then confirms the phone-number
        // dialog.
        spinner().setSelection(1);
        click(R.id.textView48);
        positive();
        home.await(Camst_Fragment_ModPagamento.class);
    }

    private void pay(int method) {
        ((RadioButton) main.findViewById(method)).setChecked(true);
        // R.id.textView68 is the pay button of the method screen, and the longer run gives the
        // payment call time.
        click(R.id.textView68);
        app.run(500);
    }

    /** Fills the card form, month and year through their pickers (May, the fourth year from now). */
    private void card(String number) {
        ((TextView) main.findViewById(R.id.edt_numero)).setText(number);
        ((TextView) main.findViewById(R.id.edt_cvv)).setText("123");
        // Each pair is a field and the row to tap in the bottom sheet it opens, tagged
        // "fasceDateDialog". Row 4 gives month "05" and the year four from now, as checked below.
        for (int[] pick : new int[][] {{R.id.edt_mese, 4}, {R.id.edt_anno, 4}}) {
            click(pick[0]);
            Fragment sheet = main.getSupportFragmentManager().findFragmentByTag("fasceDateDialog");
            ((RecyclerView) sheet.getView().findViewById(R.id.rl_recycle)).getChildAt(pick[1]).findViewById(R.id.txt_title).performClick();
            app.run(300);
        }
        assertEquals("05", ((TextView) main.findViewById(R.id.edt_mese)).getText().toString());
        // The year is shown as two digits, the last two of the current year plus 4.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 4).substring(2), ((TextView) main.findViewById(R.id.edt_anno)).getText().toString());
    }

    /** The gateway's page sends the browser to its response page, which the app intercepts. */
    private void gatewayAnswers() {
        // The WebView is the first child of the R.id.webview container.
        WebView page = (WebView) ((ViewGroup) main.findViewById(R.id.webview)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.contains("/pagam/pay?paymentID=GP"));
        // Calling the client's shouldOverrideUrlLoading with the response-page address plays out
        // the redirect, so the app handles the result with no network.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url.replace("/pay?", "/isprisp.aspx?"));
    }

    private void history(String code) {
        // On later calls the test is on a detail page, so it first goes back to the list. On the
        // first call the list is already in front.
        if (!(home.front() instanceof Camst_Fragment_StoricoOrdine)) {
            main.onBackPressed();
            home.await(Camst_Fragment_StoricoOrdine.class);
        }
        ViewGroup list = main.findViewById(R.id.ln_dati);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Clicks every row whose texts contain the code, so the code must match a single row.
            if (texts(list.getChildAt(i)).contains(code)) list.getChildAt(i).performClick();
        }
        home.await(Camst_Fragment_DettaglioStroricoOrdine.class);
    }

    private void noBooking(String date) {
        // Opens the empty screen directly with a "data" argument, so the booking message can be
        // checked for any date form.
        Fragment vuoto = new Camst_Fragment_Vuoto();
        Bundle b = new Bundle();
        b.putString("data", date);
        Engine.startFragment(main, vuoto, b);
        app.runUntil(h -> home.front() == vuoto, 5000);
    }

    /** The take-away booking window of the app parameters, as the drawer entry copies it. */
    private void window(String from, String to) {
        try {
            // The parameters and structListHoursTakeAway both get the same window, so whichever
            // one a screen reads, the two agree.
            OrariTakeAway hours = new OrariTakeAway(new JSONObject("{timeLimit:{fromTime:'" + from + "',toTime:'" + to + "'}}"));
            Costanti.DatiParametrici.getParam_TakeAway().setParamOrariTakeAway(hours);
            Costanti.structListHoursTakeAway.clear();
            Costanti.structListHoursTakeAway.add(hours);
        } catch (JSONException e) {
            // The JSON failure is turned into an unchecked exception so callers need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    private void cancelAndConfirm() {
        // R.id.textView9 is the cancel view on an order's outcome or detail screen, and the
        // positive button confirms the cancel.
        click(R.id.textView9);
        positive();
    }

    // --------------------------------------------------------------------------------- helpers

    private String screen() {
        return app.screen();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Each click lets the app run 300 afterwards, so posted work such as fragment changes is
        // done before the next step.
        app.run(300);
    }

    private MaterialDialog dialog() {
        // The latest dialog is cast to MaterialDialog, so callers must use this only while such a
        // dialog is the latest one.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void positive() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        app.run(300);
    }

    private Spinner spinner() {
        return main.findViewById(R.id.spinner);
    }

    private View row(int list, int position) {
        // getChildAt reaches only laid-out rows, so every position used must be on screen at the
        // screen size the class config sets.
        return ((RecyclerView) main.findViewById(list)).getChildAt(position);
    }

    private int rows(int list) {
        return ((RecyclerView) main.findViewById(list)).getChildCount();
    }

    private static String texts(View v) {
        // Works depth-first: a view's own text, then each child's texts after a '|', so a whole
        // row can be searched as one string.
        StringBuilder out = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append('|').append(texts(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    private static String format(String pattern, int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        // SimpleDateFormat uses the default locale, and the offset is added in days to today's
        // date.
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    /** The day as the app writes it on its screens. */
    private static String day(int offset) {
        return MethodsDate.ConvertiGiornoSelezionato(format("yyyy-MM-dd", offset));
    }
}
