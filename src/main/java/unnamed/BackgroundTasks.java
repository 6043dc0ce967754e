package unnamed;

/** Runs a task on the shared background pool (see BackgroundExecutor). */
public final class BackgroundTasks {

    private BackgroundTasks() {}

    public static void execute(Runnable task) {
        BackgroundExecutor.execute(task);
    }
}
