/*
 * Covers two ways notifications get posted. NotificationPublisher is a broadcast receiver that
 * posts the Notification carried in its intent. PushNotificationService turns a message's title
 * and body into a notification on the app's channel that opens the main activity. Both are driven
 * directly with intents, and the results are read back through the shadow notification manager.
 */
package se.lanledor.rb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system notification manager, which records each posted notification by id.
     */
    private final ShadowNotificationManager notifications = shadowOf(
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void publisherPostsTheNotificationUnderItsId() {
        Notification n = new Notification.Builder(context, "CHANNEL_ID")
                .setSmallIcon(R.drawable.ic_stat_notification).setContentTitle("Come back").build();
        context.sendBroadcast(new Intent(context, NotificationPublisher.class)
                .putExtra("NOTIFICATION", n).putExtra("NOTIFICATION_ID", 7));
        // Of three broadcasts (id 7, no id, no notification), only two post: one under 7 and one
        // under 1001 for the one without an id. The main looper must idle before any broadcast is
        // delivered.
        context.sendBroadcast(new Intent(context, NotificationPublisher.class).putExtra("NOTIFICATION", n));
        context.sendBroadcast(new Intent(context, NotificationPublisher.class));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, notifications.size());
        assertNotNull(notifications.getNotification(7));
        assertEquals("Come back", shadowOf(notifications.getNotification(1001)).getContentTitle());
    }

    /**
     * A null title leaves out both extras, which gives a message with no notification part.
     */
    private Intent push(String title, String body) {
        Intent intent = new Intent(context, PushNotificationService.class);
        if (title != null)
            intent.putExtra(RemoteMessage.KEY_TITLE, title).putExtra(RemoteMessage.KEY_BODY, body);
        return intent;
    }

    @Test
    public void pushShowsANotificationThatOpensTheGame() throws Exception {
        String channel = context.getString(R.string.app_name);
        // Before the game has ever started its channel is missing: the message is dropped.
        Robolectric.buildService(PushNotificationService.class, push("Hi", "Bob")).create().startCommand(0, 1);
        assertEquals(0, notifications.size());

        // Launching the activity creates the channel, named after the app, that the later message
        // needs.
        Game.launch();
        // A message without a notification part shows nothing.
        Robolectric.buildService(PushNotificationService.class, push(null, null)).create().startCommand(0, 2);
        assertEquals(0, notifications.size());

        Robolectric.buildService(PushNotificationService.class, push("Hi", "Bob")).create().startCommand(0, 3);
        // The push notification is expected under id 0.
        Notification n = notifications.getNotification(0);
        assertEquals("Hi", shadowOf(n).getContentTitle());
        assertEquals("Bob", shadowOf(n).getContentText());
        assertEquals(channel, n.getChannelId());
        assertEquals(R.drawable.ic_stat_notification, n.getSmallIcon().getResId());
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
        // Clears the activities the launch started, so the next one read is the one the content
        // intent opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        n.contentIntent.send();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RobberybobActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, open.getAction());
    }
}
