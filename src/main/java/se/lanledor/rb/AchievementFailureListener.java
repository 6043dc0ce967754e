/*
 * Receives a failed achievement task's exception and does nothing with it, so the failure passes
 * silently.
 */
package se.lanledor.rb;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

public final class AchievementFailureListener implements OnFailureListener {
    @Override
    public final void onFailure(@NonNull Exception task) {
    }
}
