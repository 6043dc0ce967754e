/*
 * Broadcast receiver that posts a prebuilt Notification carried in its intent. Each receipt first
 * gets the notification manager and, on API 26 and later, registers the channel, then posts the
 * notification under the id from the intent.
 */
package se.lanledor.rb;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class NotificationPublisher extends BroadcastReceiver {
    public static final int DEFAULT_ID = 0;
    private static String CHANNEL_ID = "CHANNEL_ID";

    public static NotificationManager getNotificationManager(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel whose id already exists is accepted by the platform, so doing it on
        // every broadcast is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel nch = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(nch);
        }
        return nm;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        NotificationManager nm = getNotificationManager(context);
        Notification notification = intent.getParcelableExtra("NOTIFICATION");
        // Without a NOTIFICATION_ID extra the id is 1001, so such notifications replace each
        // other.
        int notificationId = intent.getIntExtra("NOTIFICATION_ID", 1001);

        // An intent with no NOTIFICATION extra posts nothing.
        if (notification != null) {
            nm.notify(notificationId, notification);
        }
    }
}
