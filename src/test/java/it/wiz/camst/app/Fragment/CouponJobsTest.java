/*
 * Covers the coupon list and its two detail screens. The first test posts a fidelity redemption
 * straight to the server with the logged-in token. It then checks the list, the plain coupon's QR
 * page fetched over HTTP and decoded, and the fidelity coupon's QR. The second test rewrites a
 * copy of the server seed so every coupon has expired, and expects the empty panel. Expected
 * validity texts come from day and until, which format today plus a number of days as the app
 * does. The @After hook closes the screen, removes the seed property and resets StubServer, so a
 * changed seed or queued answer does not reach other tests.
 */
package it.wiz.camst.app.Fragment;

import static it.wiz.camst.MainScreen.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;

import javax.imageio.ImageIO;

import it.wiz.camst.MainScreen;
import it.wiz.camst.R;
import it.wiz.camst.app.Engine.MethodsDate;
import it.wiz.camst.utils.Costanti;
import stubserver.StubServer;

/** The coupons: plain coupons and the user's active fidelity coupons, their details, and the empty list. */
@RunWith(RobolectricTestRunner.class)
public class CouponJobsTest {

    @After
    public void seed() {
        MainScreen.closeLast();
        System.clearProperty("stubs.seed");
        StubServer.reset();
    }

    static String day(int days) {
        // Calendar.getInstance is the current local time. day(14), for example, is today's date 14
        // days ahead, formatted by the app's own ConvertiGiornoSelezionato.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return MethodsDate.ConvertiGiornoSelezionato(day);
    }

    static String until(int days) {
        return "Valido fino al " + day(days);
    }

    @Test
    public void plainAndActiveFidelityCouponsOpenTheirDetail() throws Exception {
        MainScreen s = new MainScreen();
        // the user redeemed the 100-point reward earlier: an active fidelity coupon
        HttpURLConnection redeem = (HttpURLConnection) new URL("https://users.brand.example/api/fidelity/coupons").openConnection();
        redeem.setRequestMethod("POST");
        redeem.setDoOutput(true);
        redeem.setRequestProperty("Authorization", "Bearer " + Costanti.TokenUtenteLoggato);
        redeem.getOutputStream().write("{\"code\":\"FID100\",\"couponNumber\":1}".getBytes(StandardCharsets.UTF_8));
        // Asking for the response code sends the request after the body is written. Only a 200
        // reply lets the list checks go on.
        assertEquals(200, redeem.getResponseCode());

        s.drawer("Coupon");
        Fragment coupons = s.await(Camst_Fragment_Coupon.class);
        RecyclerView list = coupons.getView().findViewById(R.id.rl_recicle);
        assertTrue(s.app.runUntil(h -> list.getAdapter() != null, 20000));
        // Each validity text is computed from today; until(25), for example, is Valido fino al
        // followed by the date 25 days ahead.
        assertEquals(Arrays.asList(
                "Caffè omaggio | " + until(25) + " | Un caffè omaggio con il pranzo completo. | Mostra il coupon",
                "Dolce a metà prezzo | " + until(14) + " | Il dolce a metà prezzo il venerdì. | Mostra il coupon",
                "Primo in omaggio | " + until(60) + " | Un primo piatto in omaggio. | Mostra il coupon"), rows(list));

        // Row 1 is the coupon valid for 14 days, and rl_qrcode is the part of the row that opens
        // its detail.
        s.tapRow(list, 1, R.id.rl_qrcode);
        Fragment plain = s.await(Camst_Fragment_Coupon_dettaglio.class);
        assertEquals("Dolce a metà prezzo", ((TextView) plain.getView().findViewById(R.id.Titolo)).getText().toString());
        assertEquals(day(14), ((TextView) plain.getView().findViewById(R.id.textView39)).getText().toString());
        String qrPage = shadowOf((WebView) plain.getView().findViewById(R.id.web_qrcode)).getLastLoadedUrl();
        assertEquals("https://qrcode.ristorazione.example/qrcode/DOLCE20/mario.rossi@example.com", qrPage);
        // the page the web view shows holds the QR code the till reads
        String html = new String(new URL(qrPage).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The greedy leading pattern keeps the base64 payload of the last base64 image in the
        // page, up to its closing quote. That payload is decoded into an image whose pixels go to
        // decodeQr.
        BufferedImage qr = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(html.replaceAll("(?s).*base64,([^\"]+)\".*", "$1"))));
        // The QR holds the coupon code and the user's e-mail joined by a pipe, the same two values
        // that end the QR page address.
        assertEquals("DOLCE20|mario.rossi@example.com",
                MainScreen.decodeQr(qr.getWidth(), qr.getHeight(), qr.getRGB(0, 0, qr.getWidth(), qr.getHeight(), null, 0, qr.getWidth())));

        // Back to the list by popping the back stack. The list's adapter is awaited again before
        // the next tap.
        s.main.getSupportFragmentManager().popBackStack();
        RecyclerView back = s.await(Camst_Fragment_Coupon.class).getView().findViewById(R.id.rl_recicle);
        assertTrue(s.app.runUntil(h -> back.getAdapter() != null, 20000));
        // Row 2 is the fidelity coupon created by the redemption above.
        s.tapRow(back, 2, R.id.rl_qrcode);
        Fragment fidelity = s.await(Camst_Fragment_CouponFidelity_dettaglio.class);
        // The loader hides once the fidelity code is ready. The QR then holds FIDELITY: followed
        // by code FID100 and couponNumber 1, giving FID1001.
        assertTrue(s.app.runUntil(h -> fidelity.getView().findViewById(R.id.pbLoader).getVisibility() == View.GONE, 20000));
        assertEquals("FIDELITY:FID1001", MainScreen.decodeQr(fidelity.getView().findViewById(R.id.imgBarcode)));
        // a fidelity answer that can't be read leaves the coupons unlisted
        StubServer.answerNext("api/fidelity/coupons?", 200, "Servizio non disponibile");
        s.drawer("Coupon");
        s.app.run(3000);
        assertTrue(s.front() instanceof Camst_Fragment_Coupon);
    }

    @Test
    public void noCouponShowsTheEmptyPanel() throws Exception {
        Path seed = Files.createTempFile("seed", ".json");
        // Every @day+ validity in a copy of the seed becomes @day-, so all coupons end in the
        // past. The original seed file is not changed.
        Files.write(seed, Files.readString(Paths.get("stubs/server/seed.json")).replace("\"validToDate\": \"@day+", "\"validToDate\": \"@day-").getBytes(StandardCharsets.UTF_8));
        // Set before the screen is created, and cleared again in the @After hook.
        System.setProperty("stubs.seed", seed.toString());
        MainScreen s = new MainScreen();
        s.drawer("Coupon");
        Fragment coupons = s.await(Camst_Fragment_Coupon.class);
        assertTrue(s.app.runUntil(h -> coupons.getView().findViewById(R.id.no_coupon).getVisibility() == View.VISIBLE, 20000));
        assertTrue(s.app.screen(), s.app.screen().contains("Nessun coupon disponibile"));
    }
}
