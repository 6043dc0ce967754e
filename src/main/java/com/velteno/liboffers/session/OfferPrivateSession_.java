/*
 * Keeps one session for the process and fills its inherited dependency fields from the other
 * components' singletons when it is first built. Activation dialogs take two hops:
 * displayActivationDialog runs the parent logic on BackgroundExecutor, and the parent's call to
 * doDisplayActivationDialog is then posted to the Handler before the dialog is built. Runtime
 * exceptions on either hop are logged, not thrown.
 */
package com.velteno.liboffers.session;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.velteno.liboffers.http.Cache_;
import com.velteno.liboffers.http.OfferDownloadControllerImpl_;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.telemetry.AnalyticsPostController_;

import java.util.HashMap;

import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class OfferPrivateSession_ extends OfferPrivateSession {

    /**
     * One instance per process, bound to the application context of the first caller.
     */
    private static OfferPrivateSession_ instance;

    private Context context_;

    private OfferPrivateSession_(Context context) {
		super(context);
        context_ = context;
        init_();
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = (Activity) context_;
        }
        // Inherited fields are set here, so they are ready before init is called on the returned
        // instance.
        analyticsPostController = AnalyticsPostController_.getInstance_(context_);
        activationHandler = OfferActivationHandlerImpl_.getInstance_(context_);
        downloadController = OfferDownloadControllerImpl_.getInstance_(context_);
        cache = Cache_.getInstance_(context_);
    }

    public static OfferPrivateSession_ getInstance_(Context context) {
        if (instance == null) {
            // Stores the application context so the singleton does not keep an activity alive.
            instance = new OfferPrivateSession_(context.getApplicationContext());
        }
        return instance;
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((AnalyticsPostController_) analyticsPostController).afterSetContentView_();
            ((OfferActivationHandlerImpl_) activationHandler).afterSetContentView_();
            ((OfferDownloadControllerImpl_) downloadController).afterSetContentView_();
            ((Cache_) cache).afterSetContentView_();
        }
    }

    public void rebind(Context context) {
    }

    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    @Override
    public void displayActivationDialog(final OfferActivationHandler.DialogType type, final Offer offer, final HashMap<String, Object> params) {
        // The parent method reads the saved activity and calls doDisplayActivationDialog, which
        // this class routes back through the handler.
        BackgroundExecutor.execute(new Runnable() {

            public void run() {
                try {
                    OfferPrivateSession_.super.displayActivationDialog(type, offer, params);
                } catch (RuntimeException e) {
                    Log.e("OfferPrivateSession_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Built during construction, so it posts to the looper of the thread that first called
     * getInstance_.
     */
    private Handler handler = new Handler();

    @Override
    public void doDisplayActivationDialog(final Activity activity, final OfferActivationHandler.DialogType type, final Offer offer, final HashMap<String, Object> params) {
        // Moves dialog creation off the background executor thread onto the handler's looper
        // thread.
        handler.post(new Runnable() {

            public void run() {
                try {
                    OfferPrivateSession_.super.doDisplayActivationDialog(activity, type, offer, params);
                } catch (RuntimeException e) {
                    Log.e("OfferPrivateSession_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

}
