/*
 * Fires the MRAID ready event once and marks the controller ready.
 */
package unnamed;

public final class ReadyEventRunnable implements SafeRunnable {
    public final MraidHost owner;

    public ReadyEventRunnable(MraidHost owner) {
        this.owner = owner;
    }

    @Override
    public final void onRun() {
        MraidController controller = owner.controller;
        if (controller != null) {
            // Only the first run can claim readyScheduled, so if the controller has not loaded by
            // then, the event is never fired from here.
            if (controller.readyScheduled.compareAndSet(false, true) && controller.loaded.get()
                    && controller.readyEventFired.compareAndSet(false, true)) {
                controller.webBridge.evaluateJs("mraid.fireReadyEvent();");
            }
            // This runs whether or not the event fired.
            controller.setReady(true);
        }
    }
}
