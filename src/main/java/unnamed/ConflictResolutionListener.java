/*
 * Handles the outcome of a snapshot conflict resolution task for GameServiceManager. On success it
 * picks the snapshot at conflictIndex and reports its metadata back through
 * manager.onActivityResult, as if an activity had returned RESULT_OK for requestId.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import se.lanledor.rb.GameServiceManager;

public final class ConflictResolutionListener implements OnCompleteListener {
    public final GameServiceManager manager;
    public final int conflictIndex;
    public final int requestId;

    public ConflictResolutionListener(GameServiceManager manager, int requestId, int conflictIndex) {
        this.manager = manager;
        this.requestId = requestId;
        this.conflictIndex = conflictIndex;
    }

    @Override
    public final void onComplete(Task task) {
        // A failed task is only logged, so the manager gets no callback for this request.
        if (!task.isSuccessful()) {
            Log.e("GameServiceManager", "Error resolving conflict", task.getException());
            return;
        }

        SnapshotsClient.DataOrConflict result = (SnapshotsClient.DataOrConflict) task.getResult();
        // A null snapshot also ends here silently, with no result delivered.
        Snapshot snapshot = GameServiceManager.extractSnapshot(result, conflictIndex);
        if (snapshot != null) {
            Intent intent = new Intent();
            // The metadata travels under this extra key so that onActivityResult can read it the
            // same way as a real activity result.
            intent.putExtra("com.google.android.gms.games.SNAPSHOT_METADATA", snapshot.getMetadata());
            manager.onActivityResult(requestId, Activity.RESULT_OK, intent);
        }
    }
}
