package com.velteno.liboffers.http;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.velteno.liboffers.model.Offer;

import unnamed.BackgroundTasks;

/**
 * Moves each image fetch, including its retry, onto a background task.
 */
public final class OfferImageDataClientImpl_
    extends OfferImageDataClientImpl
{

    private Context context3;

    private OfferImageDataClientImpl_(Context context) {
        context3 = context;
        init_();
    }

    private void init_() {
        if ((context3 instanceof Activity))
        {
            Activity activity = (Activity)context3;
        }
        context = context3;
    }

    /**
     * Returns a new client on every call.
     */
    public static OfferImageDataClientImpl_ getInstance_(Context context)
    {
        return new OfferImageDataClientImpl_(context);
    }

    public void afterSetContentView_()
    {
        if (!(context3 instanceof Activity))
        {
        }
    }

    @Override
    public void downloadImageDataForOffer(final Offer offer, final OfferImageDataClient.OfferImageDataClientResultHandler handler)
    {
        BackgroundTasks.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Runtime exceptions escaping here are logged, not rethrown.
                    OfferImageDataClientImpl_.super.downloadImageDataForOffer(offer, handler);
                } catch(RuntimeException e) {
                    Log.e("OfferImageDataClientImpl_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public View findViewById(int i) {
        // Only valid when bound to an Activity; otherwise the cast throws.
        return ((Activity)context3).findViewById(i);
    }

    public void rebind(Context context) {
        context3 = context;
        init_();
    }
}
