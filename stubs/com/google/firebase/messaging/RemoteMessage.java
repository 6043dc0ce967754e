// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging),
// which no registry here serves: a message built from the data bundle that delivers it, carrying
// its notification's title and body.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    /** Bundle keys of a message's notification part. */
    public static final String KEY_TITLE = "gcm.notification.title";
    public static final String KEY_BODY = "gcm.notification.body";

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The notification part: null for a message that carries data only. */
    public Notification getNotification() {
        String title = bundle.getString(KEY_TITLE);
        String body = bundle.getString(KEY_BODY);
        if (title == null && body == null)
            return null;
        return new Notification(title, body);
    }

    public static class Notification {
        /** The title. */
        public final String title;
        /** The body. */
        public final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }
    }
}
