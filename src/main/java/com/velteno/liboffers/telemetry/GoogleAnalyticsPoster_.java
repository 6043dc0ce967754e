/*
 * Gives GoogleAnalyticsPoster a single process-wide instance and wires its UuidUtils dependency
 * from UuidUtils_ at construction time. Its one behavioural change is that the advertising-id
 * availability event runs on BackgroundExecutor, so callers return before that event is sent.
 */
package com.velteno.liboffers.telemetry;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.velteno.liboffers.utils.UuidUtils_;

import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class GoogleAnalyticsPoster_
    extends GoogleAnalyticsPoster
{

    private Context context_;
    private static GoogleAnalyticsPoster_ instance_;

    /**
     * Lazily creates the shared instance on first call. Later calls ignore their context and
     * return the same object.
     */
    public static GoogleAnalyticsPoster_ getInstance_(Context context) {
        if (instance_ == null) {
            // Storing the application context keeps the long-lived singleton from holding on to
            // whichever Activity asked first.
            instance_ = new GoogleAnalyticsPoster_(context.getApplicationContext());
        }
        return instance_;
    }

    private GoogleAnalyticsPoster_(Context context) {
        context_ = context;
        initDependencies();
    }

    private void initDependencies() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        // The UuidUtils_ instance fills the inherited uuidUtils field, which
        // logAdvertisingIdAvailabilityEvent reads.
        uuidUtils = UuidUtils_.getInstance_(context_);
    }

    public void rebind(Context context) {
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((UuidUtils_) uuidUtils).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    @Override
    public void logAdvertisingIdAvailabilityEvent() {
        // The parent method queries the advertising id before sending, so that work is moved off
        // the calling thread.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    GoogleAnalyticsPoster_.super.logAdvertisingIdAvailabilityEvent();
                } catch (RuntimeException e) {
                    // A runtime exception is logged and dropped here rather than reaching the
                    // caller, because the caller has already returned.
                    Log.e("GoogleAnalyticsPoster_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

}
