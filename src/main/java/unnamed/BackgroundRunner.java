package unnamed;

/** Runs a task on the shared background pool (see BackgroundExecutor). */
public final class BackgroundRunner {

    private BackgroundRunner() {}

    public static void execute(Runnable task) {
        BackgroundExecutor.execute(task);
    }
}
