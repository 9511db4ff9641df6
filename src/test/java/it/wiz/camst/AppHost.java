package it.wiz.camst;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import stubserver.StubServer;

/** Runs the app under Robolectric as Android would: starts the activities it asks for, in turn, against the replacement servers. */
public final class AppHost {
    public final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    public AppHost() {
        StubServer.ensureStarted();
        android.content.Context app = RuntimeEnvironment.getApplication();
        // an installed app is signed; Armadillo (the WiFi SDK's store) derives its key from that signature
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new android.content.pm.Signature[] {new android.content.pm.Signature(new byte[] {1, 2, 3})};
        installProviders();
    }

    /** Creates the manifest's content providers, as Android does before the first activity (Robolectric does not). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void installProviders() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers != null)
                for (ProviderInfo provider : info.providers)
                    Robolectric.setupContentProvider((Class) Class.forName(provider.name), provider.authority);
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the manifest's launcher activity (CamstApplication is already created by Robolectric). */
    public AppHost launch(Intent intent) {
        start(intent);
        return this;
    }

    public AppHost launch() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            started.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity current() {
        return started.get(started.size() - 1).get();
    }

    /** Lets the main looper, the clock and the app's worker threads run, starting each activity the app asks for, until the condition holds or time runs out. */
    public boolean runUntil(Predicate<AppHost> done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) start(next);
            if (done.test(this)) return true;
            if (System.currentTimeMillis() > end) return false;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
    }

    public void run(long millis) {
        runUntil(h -> false, millis);
    }

    public boolean waitFor(Class<? extends Activity> type, long millis) {
        return runUntil(h -> type.isInstance(h.current()), millis);
    }

    /** The texts a user sees: the front dialog's, else the current activity's. */
    public String screen() {
        StringBuilder out = new StringBuilder(current().getClass().getSimpleName()).append(':');
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) texts(dialog.getWindow().getDecorView(), out.append(" [dialog]"));
        texts(current().getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(" | ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }
}
