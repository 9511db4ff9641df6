/*
 * Logs a user in through the login activity and waits until the home activity shows its first
 * fragment. It then offers the moves a test makes there: opening drawer rows, waiting for
 * fragments, tapping texts and list rows, reading list rows as text, and decoding QR images. Each
 * move runs the app a little afterwards through AppHost, so its effects land before the next step.
 * The static last keeps the latest instance, so closeLast can destroy that home activity after a
 * test.
 */
package it.wiz.camst;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import it.wiz.camst.app.Activity.Camst_Activity_Login;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Fragment.Camst_Fragment_Menu;
import stubserver.StubServer;

/** The home screen of the seeded user, reached from the app's start through the login screen, and the moves a user makes on it. */
public class MainScreen {
    public final AppHost app;
    public final Camst_Activity_Main main;

    private static MainScreen last;

    public MainScreen() {
        this("mario.rossi@example.com", "Tavola2024!");
    }

    /** The home screen of that seeded user. */
    public MainScreen(String email, String password) {
        last = this;
        // The server is reset before launch, so each instance logs in against the same starting
        // data.
        StubServer.reset();
        app = new AppHost().launch();
        // 30 s covers whatever the app shows before the login activity. The fields are filled only
        // once that activity is current.
        assertTrue(app.waitFor(Camst_Activity_Login.class, 30000));
        ((EditText) app.current().findViewById(R.id.edt_username)).setText(email);
        ((EditText) app.current().findViewById(R.id.edt_password_login)).setText(password);
        app.current().findViewById(R.id.Bt_Login).performClick();
        // On failure, the message carries the screen's texts.
        assertTrue(app.screen(), app.waitFor(Camst_Activity_Main.class, 30000));
        main = (Camst_Activity_Main) app.current();
        // the start's first screen, the menu of the day, comes when its answer does: only then the user acts
        await(Camst_Fragment_Menu.class);
    }

    /** Closes the home screen of the last test as Android would, which stops what it started (the WiFi SDK). */
    public static void closeLast() {
        // Only the controller holding this instance's home activity is destroyed; other started
        // activities are left as they are.
        if (last != null)
            for (org.robolectric.android.controller.ActivityController<?> c : last.app.started)
                if (c.get() == last.main) c.pause().stop().destroy();
        last = null;
    }

    /** Taps the drawer row with that name. */
    public void drawer(String name) {
        // The menu button is clicked first. The matching item is then handed straight to
        // onNavigationItemSelected instead of being tapped. Titles must match exactly, and no
        // match fails the test.
        main.findViewById(R.id.menu).performClick();
        NavigationView nav = main.findViewById(R.id.nav_view);
        for (int i = 0; i < nav.getMenu().size(); i++) {
            if (nav.getMenu().getItem(i).getTitle().toString().equals(name)) {
                main.onNavigationItemSelected(nav.getMenu().getItem(i));
                return;
            }
        }
        throw new AssertionError("no drawer row " + name);
    }

    public Fragment front() {
        // Null when no fragment sits in frameContent.
        return main.getSupportFragmentManager().findFragmentById(R.id.frameContent);
    }

    /** Waits until a fragment of that type is in front, and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T await(Class<T> type) {
        assertTrue(type.getSimpleName() + " not reached: " + app.screen(), app.runUntil(h -> type.isInstance(front()), 30000));
        // After the fragment arrives, 300 ms more let its content load before it is returned.
        app.run(300);
        return (T) front();
    }

    /** The toolbar title. */
    public String title() {
        return ((TextView) main.findViewById(R.id.testo)).getText().toString();
    }

    /** Clicks the first shown view under root whose text is that. */
    public void tap(View root, String text) {
        // find searches depth first for an exact text match, without checking visibility, and
        // returns the first match.
        View v = find(root, text);
        assertTrue("no " + text + " in " + app.screen(), v != null);
        v.performClick();
        app.run(300);
    }

    /** Taps the view with that id in the row at that position of a list, bringing it into sight first. */
    public void tapRow(androidx.recyclerview.widget.RecyclerView list, int at, int id) {
        // Scrolling and running first lets the list lay out that row.
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, and the
        // click then fails.
        list.scrollToPosition(at);
        app.run(200);
        list.findViewHolderForAdapterPosition(at).itemView.findViewById(id).performClick();
        app.run(300);
    }

    /** Each row of a list as the user reads it: its shown texts joined by " | ". */
    public static java.util.List<String> rows(androidx.recyclerview.widget.RecyclerView list) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        androidx.recyclerview.widget.RecyclerView.Adapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getItemCount(); i++) {
            // A fresh holder is created and bound for every position without being attached to the
            // list, so rows off screen are read too. That is why texts checks each view's own
            // visibility instead of isShown.
            androidx.recyclerview.widget.RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            rows.add(texts(h.itemView, new StringBuilder()).toString());
        }
        return rows;
    }

    public static StringBuilder texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        // The separator goes only between texts, so a row showing A and then B reads "A | B".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(out.length() > 0 ? " | " : "").append(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    public static View find(View v, String text) {
        // Matches the whole text exactly: a view showing "OK " does not match "OK".
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The text of the QR code an ImageView shows. */
    public static String decodeQr(ImageView image) throws Exception {
        // The image must hold a BitmapDrawable; any other drawable throws ClassCastException.
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        // The stride equals the width, so px holds the rows back to back, as the other decodeQr
        // expects.
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return decodeQr(b.getWidth(), b.getHeight(), px);
    }

    /** The text of the QR code in those pixels (ARGB, row by row); a generated code alone, so read as a pure barcode. */
    public static String decodeQr(int width, int height, int[] px) throws Exception {
        // PURE_BARCODE tells ZXing the image holds only the code, so it skips locating it. An
        // unreadable image throws from decode.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, px))),
                java.util.Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
    }
}
