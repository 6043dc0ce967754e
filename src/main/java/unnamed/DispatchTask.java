/*
 * Runnable whose mode picks one of three actions on a single target: dispatching a final event and
 * releasing an EventDispatcher's listeners, executing a PendingAction, or passing the target to
 * com.applovin.impl.f2.C.
 */
package unnamed;

public final class DispatchTask implements Runnable {
    public final int mode;
    public final Object target;

    public DispatchTask(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * The entry argument is ignored; this constructor always yields mode 1, so run executes the
     * action.
     */
    public DispatchTask(ActionQueue.Entry entry, PendingAction action) {
        this.mode = 1;
        this.target = action;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                {
                    EventDispatcher dispatcher = (EventDispatcher) target;
                    EventListener.EventTime eventTime = dispatcher.currentEventTime();
                    // The event is dispatched with the current event time before listenerSet is
                    // released.
                    dispatcher.dispatch(eventTime, 1028, new ReleasedEventCallback(eventTime));
                    dispatcher.listenerSet.release();
                    return;
                }
            case 1:
                ((PendingAction) target).execute();
                return;
            default:
                com.applovin.impl.f2.C((com.applovin.impl.f2) target);
                return;
        }
    }
}
