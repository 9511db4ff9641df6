package it.wiz.camst.app.Fragment.CartaOk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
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
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Supplier;

import it.wiz.camst.AppHost;
import it.wiz.camst.R;
import it.wiz.camst.app.Activity.Camst_Activity_Login;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Fragment.web.Camst_Fragment_PagineWeb;
import it.wiz.camst.app.Fragment.web.Camst_Fragment_WebTicketDay;
import it.wiz.camst.app.Fragment.web.Camst_Fragment_Web_FlussoPagamentoRicarica;
import it.wiz.camst.utils.Costanti;
import stubserver.StubServer;

/** The CartaOk jobs (J22-J29, J48) from the drawer of a logged-in user, against the replacement card system and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CartaOkJobsTest {
    AppHost app;
    Camst_Activity_Main main;

    @Before
    public void seed() {
        StubServer.reset();
    }

    void login(String email) {
        app = new AppHost().launch();
        assertTrue(app.waitFor(Camst_Activity_Login.class, 30000));
        ((EditText) app.current().findViewById(R.id.edt_username)).setText(email);
        ((EditText) app.current().findViewById(R.id.edt_password_login)).setText(email.startsWith("mario") ? "Tavola2024!" : "Carta2024!");
        app.current().findViewById(R.id.Bt_Login).performClick();
        assertTrue(app.waitFor(Camst_Activity_Main.class, 30000));
        main = (Camst_Activity_Main) app.current();
        app.run(500);
    }

    /** Taps the drawer row with that name. */
    void drawer(String name) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        for (int i = 0; i < nav.getMenu().size(); i++) {
            if (nav.getMenu().getItem(i).getTitle().toString().equals(name)) {
                main.onNavigationItemSelected(nav.getMenu().getItem(i));
                return;
            }
        }
        throw new AssertionError("no drawer row " + name);
    }

    Fragment front() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frameContent);
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T await(Class<T> type) {
        assertTrue(type.getSimpleName() + " not reached: " + app.screen(), app.runUntil(h -> type.isInstance(front()), 30000));
        app.run(300);
        return (T) front();
    }

    void until(Supplier<Boolean> done) {
        assertTrue(app.screen(), app.runUntil(h -> done.get(), 30000));
    }

    MaterialDialog dialog() {
        until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    void press(DialogAction action) {
        Dialog d = dialog();
        ((MaterialDialog) d).getActionButton(action).performClick();
        app.run(300);
    }

    String shown(Fragment f) {
        StringBuilder out = new StringBuilder();
        texts(f.getView(), out);
        return out.toString();
    }

    static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof android.widget.TextView) out.append(((android.widget.TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    static JsonArray server(String list) throws Exception {
        java.lang.reflect.Method m = StubServer.class.getDeclaredMethod("list", String.class);
        m.setAccessible(true);
        return (JsonArray) m.invoke(null, list);
    }

    /** Opens the recharge screen from the card detail. */
    Camst_Fragment_CartaOk_Ricarica openRecharge() {
        drawer("CartaOk");
        await(Camst_Fragment_CartaOk_intermedio.class).getView().findViewById(R.id.constraintLayout3).performClick();
        await(Camst_Fragment_CartaOk.class).getView().findViewById(R.id.textView79).performClick();
        return await(Camst_Fragment_CartaOk_Ricarica.class);
    }

    /** The page of the web flow reaches this address: the WebViewClient is handed it as Robolectric's WebView loads nothing. */
    void reach(Fragment web, String url) {
        WebView view = (WebView) ((ViewGroup) web.getView().findViewById(R.id.webview)).getChildAt(0);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    @Test
    public void cardHubDetailAndPaymentQr() throws Exception {
        login("mario.rossi@example.com");
        drawer("CartaOk");
        Camst_Fragment_CartaOk_intermedio hub = await(Camst_Fragment_CartaOk_intermedio.class);
        // J22: balance is CreditT+CreditC+CreditS+CreditV in cents (800+1500+200), points from the card system
        assertTrue(shown(hub), shown(hub).contains("7700010000|25.00 €|"));
        assertTrue(shown(hub), shown(hub).contains("120  punti"));

        hub.getView().findViewById(R.id.constraintLayout3).performClick();
        Camst_Fragment_CartaOk detail = await(Camst_Fragment_CartaOk.class);
        RecyclerView list = detail.getView().findViewById(R.id.recycle_list);
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        String rows = shown(detail);
        // J23: newest first; top-ups labelled by pay type, a payment split into convenzione / scarico
        assertTrue(rows, rows.contains("Ricarica con prepagato online|14.50 €|"));
        assertTrue(rows, rows.contains("10.50 €|") && rows.contains("-20.00 €|"));
        assertTrue(rows, rows.contains("Ricarica in contanti|20.00 €|"));

        // J24: the QR holds DGH_|brand|circuit|card key|time|token|encrypted e-mail
        detail.getView().findViewById(R.id.textView77).performClick();
        Camst_Fragment_CartaOk_Pagamento qr = await(Camst_Fragment_CartaOk_Pagamento.class);
        ImageView image = qr.getView().findViewById(R.id.imgBarcode);
        until(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        String[] parts = text.split("\\|");
        assertEquals(text, 7, parts.length);
        assertEquals("DGH_", parts[0]);
        assertEquals("1", parts[3]);
        assertTrue(shown(qr).contains("7700010000"));
    }
}
