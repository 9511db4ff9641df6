/*
 * Robolectric tests that call MyFirebaseMessagingService directly instead of going through
 * Firebase delivery. Each test first brings the app to its home screen with HomeTest.home(). The
 * token test checks that onNewToken stores the token in two places: the static
 * Costanti.TokenPushNotification and the preference under Costanti.Pref_Token_Push. The tap helper
 * posts a data message and takes the intent from the notification's PendingIntent. It then
 * relaunches the app from that intent in a fresh AppHost. The tests wait up to 20 s for the main
 * activity and then 10 s more for the expected fragment in front.
 */
package it.wiz.camst.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import it.wiz.camst.AppHost;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Activity.Camst_Activity_Splash;
import it.wiz.camst.app.Activity.HomeTest;
import it.wiz.camst.app.Fragment.Camst_Fragment_Coupon;
import it.wiz.camst.app.Fragment.Camst_Fragment_News;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push token is kept for the users server; a data message posts a notification whose tap opens News or Coupons after the start. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** The service gets a data message for the page; the tap on its notification starts the app again, in a new process. */
    static AppHost tap(String page) {
        // Robolectric builds the service and runs its onCreate, so onMessageReceived can be called
        // in the test thread with a message made by the Builder.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("page", page).addData("title", "Novità per te").build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the first notification posted, so the message must have produced one; an empty
        // list throws IndexOutOfBoundsException here.
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Novità per te", shadowOf(posted).getContentText());
        // The PendingIntent's shadow gives back the Intent it wraps, so the tap is simulated by
        // launching that Intent, not by sending the PendingIntent.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(Camst_Activity_Splash.class.getName(), open.getComponent().getClassName());
        // OpenPush is static and keeps its value between launches in the same JVM, so it is
        // cleared to make the relaunch depend on the intent alone.
        Costanti.OpenPush = null;
        return new AppHost().launch(open);
    }

    @Test
    public void aNewTokenIsKeptAndANewsPushOpensTheNews() {
        AppHost app = HomeTest.home();
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", Costanti.TokenPushNotification);
        assertEquals("fcm-token-1", Engine.getPrefMan().getString(Costanti.Pref_Token_Push, null));
        AppHost opened = tap("news");
        // The relaunch starts at the splash activity, which is why reaching the main activity gets
        // the longer wait before the fragment check.
        assertTrue(opened.waitFor(Camst_Activity_Main.class, 20000));
        assertTrue(opened.runUntil(h -> HomeTest.front(h) instanceof Camst_Fragment_News, 10000));
    }

    @Test
    public void aCouponPushOpensTheCoupons() {
        HomeTest.home();
        AppHost opened = tap("coupon");
        assertTrue(opened.waitFor(Camst_Activity_Main.class, 20000));
        assertTrue(opened.runUntil(h -> HomeTest.front(h) instanceof Camst_Fragment_Coupon, 10000));
    }
}
