/*
 * Drives periodic updates for a delegate. The constructor starts updating at once. In TIMER mode a
 * java.util.Timer fires update() at a fixed period derived from the frame interval, which forwards
 * to the delegate's doUpdate on the timer's own thread. Other update methods create nothing here,
 * so their calls must come from elsewhere. The update method field decides both what startUpdating
 * creates and what stopUpdating tears down, so it must match the running mode when stopping.
 */
package com.velteno.liboffers.gui.misc;

import com.velteno.liboffers.OfferSession.OffersFrameInterval;
import com.velteno.liboffers.OfferSession.OffersUpdateMethod;
import com.velteno.liboffers.utils.OffersLog;

import java.util.Timer;
import java.util.TimerTask;

public class UpdateProxy {
    private static String TAG = "UpdateProxy";
    private static boolean logEnabled = false;
    private UpdateProxyDelegate delegate;
    private OffersUpdateMethod updateMethod;
    private Timer timer;
    private Thread thread;
    private double intervalSeconds;

    public UpdateProxy(UpdateProxyDelegate delegate, OffersUpdateMethod updateMethod, OffersFrameInterval frameInterval) {
        timer = null;
        thread = null;

        this.delegate = delegate;
        this.updateMethod = updateMethod;

        startUpdating(frameInterval);
    }

    public void threadUpdate() {

    }

    void createStandardTimer(OffersFrameInterval frameInterval) {
        OffersLog.d(TAG, "createStandardTimer: " + frameInterval, logEnabled);

        // Seconds per tick at 60 ticks a second; a value of 2 gives 0.0333 s.
        intervalSeconds = (1.0 / 60.0) * frameInterval.getValue();

        timer = new Timer("offersgui");

        final TimerTask updateTask = new TimerTask() {
            @Override
            public void run() {
                update();
            }
        };

        // Delay 0 fires the first tick at once. The period truncates to whole milliseconds, so
        // 0.0333 s gives 33 ms; a period under 1 ms becomes 0, which Timer.schedule rejects.
        timer.schedule(updateTask, 0, (long) (intervalSeconds * 1000.0));
    }

    public void createThread(OffersFrameInterval frameInterval) {

    }

    public void destroyStandardTimer() {
        OffersLog.d(TAG, "destroyStandardTimer", logEnabled);

        timer.cancel();
        timer = null;
    }

    public void destroyThread() {

    }

    public void setUpdateMethod(OffersUpdateMethod updateMethod) {
        this.updateMethod = updateMethod;
    }

    public void shutdown() {
        stopUpdating();
    }

    public void startUpdating(OffersFrameInterval frameInterval) {
        OffersLog.d(TAG, "startUpdating: " + frameInterval, logEnabled);
        // Tears down any running timer first so that two never run at once.
        if (timer != null || thread != null) {
            stopUpdating();
        }

        switch (updateMethod) {
            case TIMER: {
                createStandardTimer(frameInterval);
                break;
            }
            default: {
                break;
            }
        }
    }

    public void stopUpdating() {
        OffersLog.d(TAG, "stopUpdating", logEnabled);
        switch (updateMethod) {
            case TIMER: {
                destroyStandardTimer();
                break;
            }
            default: {
                break;
            }
        }
    }

    public void update() {
        delegate.doUpdate();
    }

    public OffersUpdateMethod updateMethod() {
        return (updateMethod);
    }
}
