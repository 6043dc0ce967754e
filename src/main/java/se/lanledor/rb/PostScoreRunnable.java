package se.lanledor.rb;

import com.google.android.gms.internal.games_v2.zzcw;

/**
 * Runs on the UI thread and submits the score widened to long. Nothing is sent while the
 * leaderboards client is null.
 */
public final class PostScoreRunnable implements Runnable {
    public final int score;
    public final String id;
    public final GameServiceManager com;

    public PostScoreRunnable(int score, String id, GameServiceManager com) {
        this.com = com;
        this.score = score;
        this.id = id;
    }

    @Override
    public final void run() {
        if (com.leaderboardsClient != null) {
            zzcw submission = new zzcw(id, (long) score);

                com.leaderboardsClient.a.a(submission);
        }
    }
}
