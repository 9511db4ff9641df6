/*
 * Checks the content screens reached from the drawer of the user a default MainScreen opens with:
 * news, promotions, company page, contest, store traffic and in-app web pages. Each test builds a
 * screen through home and reaches the target by drawer label or by a header or footer view. It
 * then waits for the fragment with await and compares the toolbar title with the texts that
 * MainScreen's texts and rows helpers collect. The @After hook closes the screen after every test.
 */
package it.wiz.camst.app.Fragment;

import static it.wiz.camst.MainScreen.rows;
import static it.wiz.camst.MainScreen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import it.wiz.camst.MainScreen;
import it.wiz.camst.R;
import it.wiz.camst.app.Engine.MethodsDate;
import it.wiz.camst.app.Fragment.web.Camst_Fragment_PagineWeb;
import it.wiz.camst.utils.Engine;
import stubserver.StubServer;

/** News, promo, company, contest, store traffic and in-app web pages, from the drawer of the seeded user. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
    @After
    public void close() {
        MainScreen.closeLast();
    }


    /**
     * Every test starts from a screen for the default seeded user.
     */
    static MainScreen home() {
        MainScreen s = new MainScreen();
        return s;
    }

    static String shown(Fragment f) {
        // texts appends to the builder it is given and returns it, so this one call yields the
        // fragment's whole visible text.
        return texts(f.getView(), new StringBuilder()).toString();
    }

    static WebView web(Fragment f) {
        // The WebView is the first child of the webview container.
        return (WebView) ((ViewGroup) f.getView().findViewById(R.id.webview)).getChildAt(0);
    }

    @Test
    public void newsListTheirTitleDateOfCreationAndText() {
        MainScreen s = home();
        // the news can't be had: the screen is free again
        StubServer.answerNext("api/news", 500, "");
        s.drawer("Novità");
        assertTrue(s.app.runUntil(h -> s.main.findViewById(R.id.Rl_Spinner).getVisibility() == View.GONE, 15000));
        s.drawer("Novità");
        Fragment news = s.await(Camst_Fragment_News.class);
        assertEquals("NEWS", s.title());
        assertEquals(Arrays.asList(
                "Nuovo menu d'autunno | " + MethodsDate.ConvertiGiornoSelezionato(MethodsDate.getStringDataOdierna(-2)) + " | Da lunedì arrivano i piatti di stagione.",
                "Take away in tutti i locali | " + MethodsDate.ConvertiGiornoSelezionato(MethodsDate.getStringDataOdierna(-10)) + " | Prenota il tuo box dall'app e ritiralo senza code."),
                rows(news.getView().findViewById(R.id.rl_recicle)));
        // a row showing a news picture, reused for the news without one, shows none
        RecyclerView list = news.getView().findViewById(R.id.rl_recicle);
        // A holder is created and bound by hand to test reuse. Bound to item 0 it loads a picture;
        // bound again to item 1, which has none, the image must be cleared.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(row, 0);
        ImageView image = row.itemView.findViewById(R.id.imageView18);
        // The picture loads asynchronously, so the test waits up to 10 seconds for it.
        assertTrue(s.app.runUntil(h -> image.getDrawable() != null, 10000));
        list.getAdapter().bindViewHolder(row, 1);
        assertNull(image.getDrawable());
    }

    @Test
    public void promoPageShowsItsText() {
        MainScreen s = home();
        s.drawer("Promozioni");
        Fragment promo = s.await(Camst_Fragment_Promo.class);
        assertEquals("PROMO", s.title());
        assertEquals("Con CartaOk ogni euro speso vale un punto.", shown(promo).trim());
    }

    @Test
    public void companyPageOpensFromTheDrawerHeaderAndItsEntry() {
        MainScreen s = home();
        // rl_scopri in the drawer header and the Scopri drawer entry must both open the company
        // page with the same title.
        s.main.findViewById(R.id.rl_scopri).performClick();
        Fragment company = s.await(Camst_Fragment_Company.class);
        assertEquals("TAVOLAMICA IN BREVE", s.title());
        assertEquals("Tavolamica: la ristorazione di qualità vicino a te.", shown(company).trim());
        s.drawer("Promozioni");
        s.await(Camst_Fragment_Promo.class);
        s.drawer("Scopri");
        s.await(Camst_Fragment_Company.class);
        assertEquals("TAVOLAMICA IN BREVE", s.title());
    }

    @Test
    public void contestStartsTheSurveyWithTheUsersData() {
        MainScreen s = home();
        s.drawer("La tua opinione");
        Fragment contest = s.await(Camst_Fragment_Concorso.class);
        assertEquals("LA TUA OPINIONE", s.title());
        s.tap(contest.getView(), "Inizia");
        // The survey request is read from the last line logged under the survey tag. It must start
        // with the not-available message and carry the preferred store, the user id and the client
        // code in its JSON.
        String survey = ShadowLog.getLogsForTag("SurveyMonkey").get(ShadowLog.getLogsForTag("SurveyMonkey").size() - 1).msg;
        assertTrue(survey, survey.startsWith("survey not available: 9GP5QH3 {"));
        assertTrue(survey, survey.contains("\"locale_preferito\":\"TA001\"") && survey.contains("\"identificativo_utente\":\"1\"") && survey.contains("\"clientCode\":\"C0001\""));
    }

    @Test
    public void storeTrafficPageLoadsTheStoresAddress() {
        MainScreen s = home();
        s.drawer("Affluenza");
        Fragment page = s.await(Camst_Fragment_PagineWeb.class);
        assertEquals("AFFLUENZA", s.title());
        // The store traffic address ends with the preferred store's code, the same TA001 the
        // contest sends.
        assertEquals("https://www.caterer.example/affluenza/TA001", shadowOf(web(page)).getLastLoadedUrl());
        assertTrue(web(page).getSettings().getJavaScriptEnabled());
    }

    @Test
    public void webPagesKeepTheirTitleAndTheirLinksInside() {
        MainScreen s = home();
        // The footer opens the profile, whose privacy entry opens the web page fragment at
        // Engine.Privacy.
        s.main.findViewById(R.id.rl_Footer).performClick();
        Fragment profile = s.await(Camst_Fragment_Profilo.class);
        profile.getView().findViewById(R.id.textView4s).performClick();
        Fragment page = s.await(Camst_Fragment_PagineWeb.class);
        assertEquals("Privacy Policy", s.title());
        WebView web = web(page);
        assertEquals(Engine.Privacy, shadowOf(web).getLastLoadedUrl());
        // A true return means the client handled the link itself. The last loaded URL then shows
        // it opened the link in the same WebView.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "https://www.caterer.example/cookie-policy"));
        assertEquals("https://www.caterer.example/cookie-policy", shadowOf(web).getLastLoadedUrl());
    }
}
