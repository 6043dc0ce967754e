package se.lanledor.rb;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Turns an incoming Firebase message into a local notification that opens RobberybobActivity.
 */
public class PushNotificationService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(RemoteMessage msg) {

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        boolean notitificationsEnabled = false;

        // On API 26 and later, only the channel whose id is the app_name string is checked; the
        // main activity creates it. If the user has turned it off, the message is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel im =
                    nm.getNotificationChannel(getResources().getString(R.string.app_name));

            if (im != null) {
                int importance = im.getImportance();
                notitificationsEnabled = importance != NotificationManager.IMPORTANCE_NONE;
            }
        } else {
            notitificationsEnabled = nm.areNotificationsEnabled();
        }

        if (!notitificationsEnabled) return;
        else {
            // Messages are shown only when they carry a notification part, whose title and body
            // become the notification's title and text.
            if (msg.getNotification() != null) {
                Intent intent = new Intent(this, RobberybobActivity.class);
                // MAIN with LAUNCHER makes a tap open the app the same way the launcher icon does.
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // API 31 and later require a mutability flag on PendingIntents. FLAG_ONE_SHOT lets
                // the intent be sent only once.
                int flags = PendingIntent.FLAG_ONE_SHOT
                        | PendingIntent.FLAG_IMMUTABLE;
                PendingIntent appIntent = PendingIntent.getActivity(this, 0, intent, flags);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                        getResources().getString(R.string.app_name));
                builder.mNotification.icon = R.drawable.ic_stat_notification;
                builder.mContentTitle = NotificationCompat.Builder.limitCharSequenceLength(msg.getNotification().title);
                builder.mContentText = NotificationCompat.Builder.limitCharSequenceLength(msg.getNotification().body);
                builder.mContentIntent = appIntent;
                builder.setAutoCancel(true);
                int notificationId = 0; // same id for every message, so a new one replaces the previous
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.notify(notificationId, builder.build());
            }
        }
        return;
    }

}
