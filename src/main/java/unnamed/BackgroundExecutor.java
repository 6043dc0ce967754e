package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs tasks off the calling thread on a shared pool of daemon threads. BackgroundTasks,
 * BackgroundRunner and RunnableDispatcher hand their tasks to the same pool.
 */
public final class BackgroundExecutor {

    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "background");
            thread.setDaemon(true);
            return thread;
        }
    });

    private BackgroundExecutor() {}

    public static void execute(Runnable task) {
        POOL.execute(task);
    }
}
