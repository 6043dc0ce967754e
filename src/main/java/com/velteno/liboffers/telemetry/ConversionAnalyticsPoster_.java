/*
 * Supplies the conversion poster with its context and advertising-id source, and makes its two
 * posting handlers asynchronous. Callers of logSessionStartEvent and logAppstoreOpenEventForOffer
 * return at once. The base logic, including the preference read and write and the poster callback,
 * runs later on the executor. All other handlers run on the caller's thread.
 */
package com.velteno.liboffers.telemetry;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.utils.UuidUtils_;

import com.googlecode.androidannotations.api.BackgroundExecutor;

/**
 * Process-wide single instance bound to the application context. The two conversion calls that
 * post are moved into Runnables given to BackgroundExecutor.
 */
public final class ConversionAnalyticsPoster_
    extends ConversionAnalyticsPoster
{

    private static ConversionAnalyticsPoster_ instance;
    private Context context_;

    private ConversionAnalyticsPoster_(Context context) {
        context_ = context;
        initFields();
    }

    private void initFields() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        context = context_;
        // UuidUtils_ supplies the advertising identifier that both posting handlers need; both
        // fields are set in the constructor, before getInstance_ hands the object to anyone who
        // could call init.
        uuidUtils = UuidUtils_.getInstance_(context_);
    }

    /**
     * Once an instance exists the Context argument is ignored, so every caller shares the first
     * application context and whatever state init set.
     */
    public static ConversionAnalyticsPoster_ getInstance_(Context context) {
        if (instance == null) {
            instance = new ConversionAnalyticsPoster_(context.getApplicationContext());
        }
        return instance;
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((UuidUtils_) uuidUtils).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    public void rebind(Context context) {}

    @Override
    public void logAppstoreOpenEventForOffer(final Offer offer, final int offerIndex) {
        // The base method runs inside a Runnable given to BackgroundExecutor. A RuntimeException
        // it throws is logged there and does not reach the caller.
        BackgroundExecutor.execute(new Runnable() {

            public void run() {
                try {
                    ConversionAnalyticsPoster_.super.logAppstoreOpenEventForOffer(offer, offerIndex);
                } catch (RuntimeException re) {
                    Log.e("ConversionAnalyticsPoster_", "A runtime exception was thrown while executing code in a runnable", re);
                }
            }
        });
    }

    @Override
    public void logSessionStartEvent() {
        // The advertising id lookup, the preference access and the network post all move off the
        // caller's thread; a RuntimeException is logged and dropped, as in the appstore handler.
        BackgroundExecutor.execute(new Runnable() {

            public void run() {
                try {
                    ConversionAnalyticsPoster_.super.logSessionStartEvent();
                } catch (RuntimeException re) {
                    Log.e("ConversionAnalyticsPoster_", "A runtime exception was thrown while executing code in a runnable", re);
                }
            }
        });
    }

}
