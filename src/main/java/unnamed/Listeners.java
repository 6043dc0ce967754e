/*
 * Groups two callback interfaces around WorkItem. ResultListener reports failure, start and end
 * for an item. EventListener covers begin, progress, retry decisions and finish, plus scheduling
 * by id after a delay with a ResultListener, cancelling by id and enabling.
 */
package unnamed;

import androidx.annotation.NonNull;

public interface Listeners {

    interface ResultListener {
        void onFailure(WorkItem item, Exception error);
        void onStart(WorkItem item);
        void onEnd(WorkItem item);
    }

    interface EventListener {
        void onBegin(@NonNull String id);
        void onProgress(@NonNull WorkItem item, @NonNull String message, int progress);
        boolean shouldRetry(@NonNull WorkItem item);
        void onFinish(@NonNull WorkItem item);
        void schedule(@NonNull String id, ResultListener listener, long delay);
        void cancel(@NonNull String id);
        void setEnabled(boolean enabled);
    }

}
