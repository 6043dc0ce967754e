/*
 * Subclass that binds the image client to a Context and runs each download on BackgroundExecutor.
 * The parent's blocking fetch and retry therefore happen off the calling thread, while its result
 * is still posted to the main looper. If a RuntimeException escapes the background run, it is
 * logged and the result handler is not called.
 */
package com.velteno.liboffers.http;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.velteno.liboffers.model.Offer;

import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class OfferImageDataClientImpl_
    extends OfferImageDataClientImpl
{

    private Context context_;

    private OfferImageDataClientImpl_(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
        if ((context_ instanceof Activity))
        {
            Activity activity = (Activity)context_;
        }
        // Sets the parent's context field, which supplies the main Looper for posting results.
        context = context_;
    }

    public static OfferImageDataClientImpl_ getInstance_(Context context)
    {
        return new OfferImageDataClientImpl_(context);
    }

    /**
     * Performs no work whatever the context type.
     */
    public void afterSetContentView_()
    {
        if (!(context_ instanceof Activity))
        {
        }
    }

    @Override
    public void downloadImageDataForOffer(final Offer offer, final OfferImageDataClient.OfferImageDataClientResultHandler handler)
    {
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    OfferImageDataClientImpl_.super.downloadImageDataForOffer(offer, handler);
                } catch(RuntimeException e) {
                    Log.e("OfferImageDataClientImpl_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public View findViewById(int i) {
        return ((Activity)context_).findViewById(i);
    }

    /**
     * Later downloads post their results through the new context's main Looper.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
