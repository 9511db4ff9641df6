package it.wiz.camst.app.Engine;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.BaseActivity;
import it.wiz.camst.app.Fragment.CartaOk.Camst_Fragment_CartaOk_Ricarica;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

/**
 * Dialogs and screen changes shared by the whole app. Each dialog is tinted with the brand's
 * positive-button colour.
 */
public class Alert {

    /**
     * The activity in front, kept by the callbacks that CamstApplication registers, so that an
     * error raised by a network reply reaches whatever screen is showing.
     */
    private static Activity activityInFront;

    public static void trackActivities(Application application) {
        activityInFront = null;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                activityInFront = activity;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activityInFront == activity) activityInFront = null;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Error popup on the screen in front. With no screen showing, or one that is closing, the
     * text becomes a toast.
     */
    public static void PopUP_Errore(String message) {
        Activity activity = activityInFront;
        if (activity == null || activity.isFinishing()) {
            Toast.makeText(Engine.getContext(), message, Toast.LENGTH_LONG).show();
            return;
        }
        activity.runOnUiThread(() -> AlertComunicazione(activity, "", message));
    }

    /**
     * Information dialog with an OK button. An empty title shows none.
     */
    public static void AlertComunicazione(Activity activity, String title, String message) {
        MaterialDialog.Builder builder = builder(activity, message).positiveText(R.string.ok);
        if (title != null && !title.isEmpty()) builder.title(title).titleGravity(GravityEnum.CENTER);
        builder.show();
    }

    /**
     * Message-only information dialog. Fragments pass getActivity(), which is null once they are
     * detached: the dialog then goes to the screen in front.
     */
    public static void AlertAggiornamentoDati(Activity activity, String message) {
        AlertComunicazione(activity != null ? activity : activityInFront, "", message);
    }

    /**
     * Dialog that can only be left through its buttons. The positive button runs the callback;
     * the negative one, shown only when negativeText is given, just closes it.
     */
    public static void alertComunicazioneCallBack(Activity activity, String title, String message, String positiveText, String negativeText, BaseActivity.Callback callback) {
        MaterialDialog.Builder builder = builder(activity, message)
                .positiveText(positiveText)
                .onPositive((dialog, which) -> callback.getResult(positiveText))
                .cancelable(false);
        if (title != null && !title.isEmpty()) builder.title(title).titleGravity(GravityEnum.CENTER);
        if (negativeText != null) {
            builder.negativeText(negativeText)
                    .negativeColor(MethodsForVersion.getColorForPositiveButton(activity))
                    .onNegative((dialog, which) -> dialog.dismiss());
        }
        builder.show();
    }

    /**
     * The card balance does not cover the order. When the card has been read, the dialog offers
     * its top-up screen.
     */
    public static void AlertImportoInsufficiente(Activity activity, String message, FragmentManager fragmentManager) {
        MaterialDialog.Builder builder = builder(activity, message);
        if (Costanti.card != null) {
            builder.positiveText(R.string.bt_do_ricarica)
                    .onPositive((dialog, which) -> fragmentManager.beginTransaction()
                            .replace(R.id.frameContent, new Camst_Fragment_CartaOk_Ricarica())
                            .addToBackStack(null)
                            .commit())
                    .negativeText(R.string.bt_annulla)
                    .negativeColor(MethodsForVersion.getColorForPositiveButton(activity));
        } else {
            builder.positiveText(R.string.ok);
        }
        builder.show();
    }

    /**
     * Opens target as a new task, so that Back cannot return to the screens left behind (splash,
     * login, or the whole app after a logout).
     */
    public static void StartActivity(Activity from, Class<?> target) {
        Intent intent = new Intent(from, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        from.startActivity(intent);
        from.finish();
    }

    private static MaterialDialog.Builder builder(Activity activity, String message) {
        return new MaterialDialog.Builder(activity)
                .content(message)
                .contentGravity(GravityEnum.CENTER)
                .positiveColor(MethodsForVersion.getColorForPositiveButton(activity));
    }
}
