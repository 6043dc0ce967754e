// Stand-in for AndroidX's NotificationCompat (androidx.core:core), served only as an AAR: its
// builder under the member names the code calls, making an Android Notification.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {
    /** The builder. */
    public static class Builder {
        private static final int MAX_TEXT_LENGTH = 5 * 1024;

        private final Context context;
        private final String channelId;
        /** The notification being built: its icon is set here directly. */
        public Notification mNotification = new Notification();
        /** Title. */
        public CharSequence mContentTitle;
        /** Text. */
        public CharSequence mContentText;
        /** The intent sent when the notification is tapped. */
        public PendingIntent mContentIntent;

        public Builder(Context context, String channelId) {
            this.context = context;
            this.channelId = channelId;
        }

        /** Cuts a text to the length a notification takes. */
        public static CharSequence limitCharSequenceLength(CharSequence text) {
            if (text != null && text.length() > MAX_TEXT_LENGTH)
                return text.subSequence(0, MAX_TEXT_LENGTH);
            return text;
        }

        /** Auto-cancel: a tap removes the notification. */
        public Builder setAutoCancel(boolean autoCancel) {
            if (autoCancel)
                mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            else
                mNotification.flags &= ~Notification.FLAG_AUTO_CANCEL;
            return this;
        }

        /** Builds the notification. */
        public Notification build() {
            Notification.Builder builder = new Notification.Builder(context, channelId)
                    .setSmallIcon(mNotification.icon)
                    .setContentTitle(mContentTitle)
                    .setContentText(mContentText)
                    .setContentIntent(mContentIntent)
                    .setAutoCancel((mNotification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
            return builder.build();
        }
    }
}
