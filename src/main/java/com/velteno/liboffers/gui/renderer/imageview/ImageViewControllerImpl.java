/*
 * Hosts a frame loop in an Android FrameLayout. Either an UpdateProxy timer or each draw pass
 * triggers runFrame on the UI thread. runFrame records timestamps, warns when frames arrive far
 * apart and, unless paused, steps the shared Scenegraph and then the subclass update hook. The
 * frame interval and update method setters restart the proxy so that changes take effect. They
 * also constrain each other: draw-linked updating forces the LOW interval, and devices below
 * Honeycomb force draw-linked updating.
 */
package com.velteno.liboffers.gui.renderer.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.widget.FrameLayout;

import com.velteno.liboffers.OfferSession.OffersFrameInterval;
import com.velteno.liboffers.OfferSession.OffersUpdateMethod;
import com.velteno.liboffers.gui.misc.UpdateProxy;
import com.velteno.liboffers.gui.misc.UpdateProxyDelegate;
import com.velteno.liboffers.gui.renderer.ViewController;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.Date;

public class ImageViewControllerImpl extends FrameLayout implements UpdateProxyDelegate, ViewController {
    private OffersUpdateMethod updateMethod;
    private OffersFrameInterval frameInterval;
    private Date previousTime, currentTime;
    private boolean paused;
    private double timestep;
    private UpdateProxy proxy;

    public ImageViewControllerImpl(Context context) {
        super(context);

        setClipChildren(false);

        paused = false;

        setClickable(true);
        // updateMethod is still null here, so no LOW clamp applies. Each setter's restartProxy
        // also advances the timestamps, so by the first frame previousTime is no longer null.
        setFrameInterval(OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW);
        setUpdateMethod(OffersUpdateMethod.TIMER);

        advanceTimestamps();

        proxy = new UpdateProxy(this, updateMethod, frameInterval);
    }

    void restartProxy() {
        advanceTimestamps();

        if (proxy != null) {
            proxy.startUpdating(frameInterval);
        }
    }

    void stopProxy() {
        if (proxy != null) {
            proxy.stopUpdating();
        }
    }

    void advanceTimestamps() {
        previousTime = currentTime;
        currentTime = new Date();
    }

    public void cleanup() {
        proxy.shutdown();
        proxy = null;
    }

    void checkUpdateDuration() {
        // Measured seconds between the last two runFrame calls; it shadows the timestep field,
        // which stays fixed.
        double timestep = ((double) currentTime.getTime() - (double) previousTime.getTime()) / 1000;
        double expected = 1.0 / (60.0 / frameInterval.getValue());
        // For a value of 2, expected is 0.0333 s, and a gap of 0.333 s or more logs the warning.
        double threshold = 10 * expected;

        if ((timestep >= threshold)) {
            OffersLog.publicAPI("Offers",
                    "WARNING: Update longer than expected. [Timestep = " + timestep + ", Expected = " + expected + ", Threshold = " + threshold + ", FrameInterval = " + frameInterval + "]");
        }
    }

    @Override
    public void doUpdate() {
        // Timer ticks arrive on the timer thread; post moves the frame onto the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                runFrame();
            }
        });
    }

    double getTimestep() {
        return (timestep);
    }

    void runFrame() {
        advanceTimestamps();
        checkUpdateDuration();

        // Timestamps advance even while paused, so resuming does not trip the long-update warning.
        if (!isPaused()) {
            updateScenegraph();
        }
    }

    public OffersFrameInterval frameInterval() {
        return (frameInterval);
    }

    void updateScenegraph() {
        // Uses the configured step, not the measured gap. A value of 2 gives 0.0333 s and a frame
        // count of 1.0; a value of 1 gives 0.5.
        double timestep = getTimestep();

        /* Frame count relative to a fixed 30 fps frame time */
        double frames = timestep / 0.0333333333;

        // A failing scenegraph update is logged and swallowed, so the subclass update still runs
        // and the loop keeps going.
        try {
            Scenegraph.getInstance().update(timestep, frames);
        } catch (Throwable t) {
            OffersLog.e("OffersImageViewController", "Failed to update scenegraph");
            t.printStackTrace();
        }

        update(timestep, frames);
    }

    public boolean isPaused() {
        return (paused);
    }

    public void onDraw(Canvas canvas) {
        if (updateMethod() == OffersUpdateMethod.LINKED_TO_DRAW) {
            if (DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(Build.VERSION_CODES.HONEYCOMB)) {
                /* Push task into UI event queue to update next cycle */
                post(new Runnable() {
                    @Override
                    public void run() {
                        runFrame();
                    }
                });
            } else {
                runFrame();
            }
        }

        super.onDraw(canvas);

        // Requesting another draw keeps draw-linked frames coming on every pass.
        invalidate();
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void setFrameInterval(OffersFrameInterval frameInterval) {
        if (this.updateMethod == OffersUpdateMethod.LINKED_TO_DRAW) {
            frameInterval = OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW;

            OffersLog.d("OffersImageViewController", "Limiting the frame interval to LOW because the update method is currently set to be linked to the draw phase");
        }

        if (frameInterval != this.frameInterval) {
            this.frameInterval = frameInterval;

            this.timestep = 1.0 / (60.0 / this.frameInterval.getValue());

            // Stopping and restarting reschedules the proxy timer with the new period.
            stopProxy();
            restartProxy();
        }
    }

    public void setPaused(boolean shouldPause) {
        paused = shouldPause;
    }

    protected void update(double time, double frames) {

    }

    public void setUpdateMethod(OffersUpdateMethod updateMethod) {
        if (DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(Build.VERSION_CODES.HONEYCOMB) == false) {
            updateMethod = OffersUpdateMethod.LINKED_TO_DRAW;

            OffersLog.d("OffersImageViewController", "Limiting the update method to be linked to the draw phase due to an older version of Android being detected");
        }

        if (this.updateMethod != updateMethod) {
            // Stop runs while the proxy still holds the old method, because stopUpdating
            // dispatches on it and would otherwise leave the old timer running.
            stopProxy();

            if (proxy != null) {
                proxy.setUpdateMethod(updateMethod);
            }

            restartProxy();

            this.updateMethod = updateMethod;
        }
    }

    public OffersUpdateMethod updateMethod() {
        return (updateMethod);
    }
}
