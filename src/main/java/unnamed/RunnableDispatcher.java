package unnamed;

/** Posts a task to the shared background pool (see BackgroundExecutor). */
public final class RunnableDispatcher {

    private RunnableDispatcher() {}

    public static void post(Runnable task) {
        BackgroundExecutor.execute(task);
    }
}
