/*
 * Handles Firebase Cloud Messaging pushes and token refreshes. Each shown message becomes a system
 * notification that opens the Splash screen. The data payload's "page" value is stored in
 * Costanti.OpenPush and carried as the intent action. A refreshed token is saved in Costanti and
 * in preferences, and it is posted to the token endpoint when a user is logged in.
 */
package it.wiz.camst.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.BaseActivity;
import it.wiz.camst.app.Activity.Camst_Activity_Splash;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

import okhttp3.MultipartBody;

import org.json.JSONObject;

public class MyFirebaseMessagingService
  extends FirebaseMessagingService
{
  private static final String TAG = "MyFirebaseMsgService";

  public void onMessageReceived(RemoteMessage message)
  {
    Log.d(TAG, "Message data payload: " + message.toString());
    // Data-only messages carry no notification part
    if (message.getNotification() != null)
    {
      Log.d(TAG, "Message data payload: " + message.getNotification().getTitle());
      Log.d(TAG, "Message data payload: " + message.getNotification().getBody());
    }

    // When a message has both parts, only this data branch posts a notification. Its text is the
    // data "title", and the whole data map's string form goes into the "push" extra. A message
    // with only a notification part does not change OpenPush, so the previous page value is
    // reused.
    if (message.getData().size() > 0)
    {
      Costanti.OpenPush = new JSONObject(message.getData()).optString("page");
      Log.d(TAG, "Message data payload: " + message.getData());
      sendNotification(message.getData().get("title"), message.getData().toString());
      scheduleJob();
    }
    else if (message.getNotification() != null)
    {
      sendNotification(message.getNotification().getTitle(), message.getNotification().getBody());
    }
  }

  public void onNewToken(String token)
  {
    Log.d(TAG, "Refreshed token received");
    sendRegistrationToServer(token);
  }

  private void sendNotification(String title, String payload)
  {
    Intent intent = new Intent(this, Camst_Activity_Splash.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("push", payload);
    // Splash reads the page to open from the action
    intent.setAction(Costanti.OpenPush);
    // Android 12 and later require PendingIntents to declare mutability. FLAG_ONE_SHOT lets this
    // intent be used once.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    // The notification's title is the app_name string, looked up by name at run time, and its text
    // is the title argument.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getResources().getString(R.string.default_notification_channel_id)).setSmallIcon(R.mipmap.ic_stat_onesignal_default).setContentTitle(Engine.getContext().getResources().getText(Engine.getContext().getResources().getIdentifier("app_name", "string", Engine.getContext().getPackageName()))).setContentText(title).setAutoCancel(true).setSound(soundUri).setContentIntent(pendingIntent);
    NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    // Notification channels exist from Android 8.0. Creating a channel that already exists leaves
    // it as it was, so calling this for each message does not add duplicates.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      notificationManager.createNotificationChannel(new NotificationChannel(getResources().getString(R.string.default_notification_channel_id), Engine.getContext().getResources().getText(Engine.getContext().getResources().getIdentifier("app_name", "string", Engine.getContext().getPackageName())), NotificationManager.IMPORTANCE_DEFAULT));
    }
    // With the fixed id 0, each new notification replaces the one shown before.
    notificationManager.notify(0, builder.build());
  }

  private void scheduleJob()
  {
  }

  private void handleNow()
  {
    Log.d(TAG, "Short lived task is done.");
  }

  private void sendRegistrationToServer(String token)
  {
    // The token can arrive before the Splash has configured the app
    if (Engine.getPrefMan() == null) Engine.InitConfiguration();
    Costanti.TokenPushNotification = token;
    // Keeping the token in preferences as well lets it outlast a process restart. The upload
    // passes this service as caller with tag "", so returnTofragmentCallBack drops the reply.
    Engine.getPrefMan().saveString(Costanti.Pref_Token_Push, token);
    // Without a user the Splash or Main sends it after the login
    if (Costanti.UtenteLoggato != null)
      BaseActivity.genericCallAsynck(new MultipartBody.Builder().setType(MultipartBody.FORM)
              .addFormDataPart("token", token)
              .addFormDataPart("os", "android")
              .addFormDataPart("userId", "" + Costanti.UtenteLoggato.getId())
              .addFormDataPart("deviceId", Costanti.DeviceId)
              .build(), null, Engine.API_TOKEN, null, this, "");
  }
}
