/*
 * Runnable that PostScore posts to the UI thread; it widens the int score to long and submits it
 * with the leaderboard id through the manager's leaderboards client.
 */
package se.lanledor.rb;

import com.google.android.gms.internal.games_v2.zzcw;

public final class PostScoreRunnable implements Runnable {
    public final int score;
    public final String id;
    public final GameServiceManager manager;

    public PostScoreRunnable(int score, String id, GameServiceManager manager) {
        this.manager = manager;
        this.score = score;
        this.id = id;
    }

    @Override
    public final void run() {
        // Skipped while initServices has not yet created the client.
        if (manager.leaderboardsClient != null) {
            zzcw submission = new zzcw(id, (long) score);

                manager.leaderboardsClient.a.a(submission);
        }
    }
}
