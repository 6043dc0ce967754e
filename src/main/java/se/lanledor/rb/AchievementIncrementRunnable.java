/*
 * Runnable that IncrementAchievement posts to the UI thread; it builds a zzck request from the id
 * and step count and hands it to the manager's achievements client.
 */
package se.lanledor.rb;

import com.google.android.gms.internal.games_v2.zzck;

public final class AchievementIncrementRunnable implements Runnable {
    public final GameServiceManager manager;
    public final int count;
    public final String id;

    public AchievementIncrementRunnable(int count, String id, GameServiceManager manager) {
        this.manager = manager;
        this.count = count;
        this.id = id;
    }

    @Override
    public final void run() {
        // Counts of zero or below are dropped, so no request is built for them.
        if (count > 0) {

            // Skipped while initServices has not yet created the client.
            if (manager.achievementsClient != null) {
                zzck increment = new zzck(id, count);
                manager.achievementsClient.a.a(increment);
            }
        }
    }
}
