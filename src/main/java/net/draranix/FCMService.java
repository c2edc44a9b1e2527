/*
 * Receives Firebase Cloud Messaging callbacks, storing each new registration token in a private
 * preferences file and turning an incoming message's notification title and body into a system
 * notification. For each message it registers the channel on Android 8+ and looks through up to
 * five running tasks for a top activity from this package other than PushActivity. It falls back
 * to StartActivity when none matches and wraps the chosen activity in the PendingIntent that the
 * notification opens. Every notification is posted under id 0, so a newer one replaces the older,
 * and the activities that cancel id 0 on resume clear it.
 */
package net.draranix;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

public class FCMService extends FirebaseMessagingService {

    /**
     * N_MR1 is API 25, so Android 7.1 and older take the legacy builder and 8.0 and newer the
     * compat one; both set the same icon, text, auto-cancel and content intent on the same channel
     * id.
     */
    private Notification buildNotification(final String title, final String text, PendingIntent contentIntent) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            return buildLegacyNotification(title, text, contentIntent);
        }

        return buildCompatNotification(title, text, contentIntent);
    }

    // Not named getToken: the android-all that this builds against holds Android's hidden static
    // Context.getToken(Context), which a method returning String cannot hide.
    public static String getRegistrationToken(Context context) {
        // Reads from the same "_" file and "fcm" key that saveToken writes, and returns "empty"
        // until onNewToken has saved a token.
        return context.getSharedPreferences("_", MODE_PRIVATE).getString("fcm", "empty");
    }

    public static void saveToken(Context context, String token) {
        // apply() commits to disk in the background, but the in-memory value is visible to
        // getRegistrationToken at once.
        context.getSharedPreferences("_", MODE_PRIVATE).edit().putString("fcm", token).apply();
    }

    private Notification buildCompatNotification(final String title, final String text, PendingIntent contentIntent) {

        // The channel id must match the one registered in createNotificationChannel, or Android
        // 8+ will not show the notification.
        final NotificationCompat.Builder b = new NotificationCompat.Builder(this, "renet_channel");
        b.setSmallIcon(R.drawable.app_icon);
        b.setContentTitle(title);
        b.setContentText(text);
        b.setAutoCancel(true);
        b.setContentIntent(contentIntent);
        return b.build();
    }

    /**
     * Called for every message so the channel exists before notify posts to it; re-creating a
     * channel with an existing id does not reset its light or lock-screen settings.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            final NotificationChannel channel = new NotificationChannel("renet_channel", "RE.NET",
                NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.WHITE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            final NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
    }

    private Notification buildLegacyNotification(final String title, final String text, PendingIntent contentIntent) {

        final NotificationCompat.Builder b = new NotificationCompat.Builder(this, "renet_channel");
        b.setSmallIcon(R.drawable.app_icon);
        b.setContentTitle(title);
        b.setContentText(text);
        b.setAutoCancel(true);
        b.setContentIntent(contentIntent);
        return b.build();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        NetUtils.logMessage("FCM message:getFrom:" + message.getFrom());

        if (message == null) {
            NetUtils.logMessage("FMC_ERROR: remoteMessage is not exist.");
            return;
        }

        // Data-only messages carry no notification part and are dropped here without showing
        // anything.
        if (message.getNotification() == null) {
            NetUtils.logMessage("FMC_ERROR: notification is not exist.");
            return;
        }

        String notificationTitle = message.getNotification().getTitle();
        String notificationBody = message.getNotification().getBody();
        NetUtils.logMessage("FCM message:getNotification:" + notificationTitle);
        NetUtils.logMessage("FCM message:getNotification:" + notificationBody);

        {
            createNotificationChannel();

            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Since Android 5.0 this returns only this app's own tasks, so the loop can only ever
            // match this app's activities.
            List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(5);

            String activeClass = null;

            // Use the first app activity on top of a task that is not the push activity
            if (taskInfoList != null) {
                for (ActivityManager.RunningTaskInfo runningTaskInfo : taskInfoList) {
                    // Example: a top activity of "net.draranix.OptionActivity" is picked, while
                    // "net.draranix.PushActivity" or a class from another package is skipped.
                    if ((runningTaskInfo.topActivity.getClassName().indexOf("net.draranix") != -1) && (runningTaskInfo.topActivity.getClassName().indexOf("PushActivity") == -1)) {
                        activeClass = runningTaskInfo.topActivity.getClassName();
                        break;
                    }
                }
            }

            if (activeClass == null) {
                activeClass = "net.draranix.StartActivity";
            }

            Intent intent = new Intent();
            intent.setClassName(getApplicationContext(), activeClass);
            // NEW_TASK is required because the activity is started from a service context rather
            // than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            // このIDに対して通知を登録
            notificationManager.notify(0, buildNotification(notificationTitle, notificationBody, pendingIntent));
        }

        }

    @Override
    public void onNewToken(String token) {
        // Saving the token here is what lets getRegistrationToken return something other than
        // "empty".
        super.onNewToken(token);

        NetUtils.logMessage("onNewToken:"+token);
        saveToken(this, token);
    }
}
