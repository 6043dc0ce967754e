/*
 * Starts YouTube playback by building an intent with YoutubeIntentFactory and launching it from
 * gameActivity, which must be assigned before use. When the factory reports YouTube unavailable,
 * nothing is launched, yet each method returns true either way. The stop and resume methods do
 * nothing.
 */
package se.lanledor.utils;

import android.content.Intent;

import se.lanledor.rb.GameActivity;

import unnamed.YoutubeIntentFactory;

public class leYoutubePlayer {
    public GameActivity gameActivity;

    public boolean StartYoutubePlaylistWithID(String playListId) {
        if (YoutubeIntentFactory.isYoutubeAvailable(gameActivity)) {
            // The playlist ID is appended to a fixed prefix and passed with true, whereas
            // StartVideoWithID passes the bare ID with false.
            final Intent lVideoIntent = YoutubeIntentFactory.createIntent(gameActivity, "=1&index=0&list=" + playListId, true);

            gameActivity.startActivity(lVideoIntent);
        }
        return true;
    }

    public boolean StopYoutubePlayer() {
        return true;
    }

    public boolean ResumeYoutubePlayer() {
        return true;
    }

    public boolean StartVideoWithID(String videoId) {
        if (YoutubeIntentFactory.isYoutubeAvailable(gameActivity)) {
            final Intent lVideoIntent = YoutubeIntentFactory.createIntent(gameActivity, videoId, false);

            gameActivity.startActivity(lVideoIntent);
        }
        return true;
    }
}
