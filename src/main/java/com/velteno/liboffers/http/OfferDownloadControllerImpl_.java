/*
 * Subclass that wires the controller's collaborators from a Context and moves work between
 * threads. doDownloadOfferData runs on BackgroundExecutor. Both offer-data callbacks are reposted
 * to the Handler created with this instance, so the parent's state changes and listener calls
 * happen on that Handler's thread. A RuntimeException inside any posted block is logged rather
 * than thrown. rebind swaps the context and rebuilds every collaborator.
 */
package com.velteno.liboffers.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.model.OfferData;
import com.velteno.liboffers.utils.UuidUtils_;

import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class OfferDownloadControllerImpl_
    extends OfferDownloadControllerImpl
{

    private Context context_;
    /**
     * Handler() binds to the Looper of the constructing thread, so the instance must be created on
     * a thread that has one.
     */
    private Handler handler = new Handler();

    private OfferDownloadControllerImpl_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Fills the parent's package-private fields from context_. Calling it again, as rebind does,
     * replaces every collaborator.
     */
    private void init_() {
        if ((context_ instanceof Activity))
        {
            Activity activity = (Activity)context_;
        }
        context = context_;
        uuidUtils = UuidUtils_.getInstance_(context_);
        imageDataClient = OfferImageDataClientImpl_.getInstance_(context_);
        cache = Cache_.getInstance_(context_);
        offerDataController = OfferDataControllerImpl_.getInstance_(context_);
    }

    public static OfferDownloadControllerImpl_ getInstance_(Context context)
    {
        return new OfferDownloadControllerImpl_(context);
    }

    /**
     * Forwards only when the context is an Activity; otherwise it does nothing.
     */
    public void afterSetContentView_()
    {
        if ((context_ instanceof Activity))
        {
            ((UuidUtils_)uuidUtils).afterSetContentView_();
            ((OfferImageDataClientImpl_)imageDataClient).afterSetContentView_();
            ((Cache_)cache).afterSetContentView_();
            ((OfferDataControllerImpl_)offerDataController).afterSetContentView_();
        }
    }

    /**
     * The request runs off the calling thread, so the parent's startDownload returns before any
     * data arrives.
     */
    @Override
    public void doDownloadOfferData(final String baseUrl, final OfferSession.StoreType storeType)
    {
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    OfferDownloadControllerImpl_.super.doDownloadOfferData(baseUrl, storeType);
                } catch(RuntimeException e) {
                    Log.e("OfferDownloadControllerImpl_", "A runtime exception was thrown while executing code in a runnable", e);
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
     * The result is reposted to the Handler, so retries and listener notification run on its
     * thread rather than on the download thread.
     */
    @Override
    public void offerDataDownloadFailed(final String reason)
    {
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    OfferDownloadControllerImpl_.super.offerDataDownloadFailed(reason);
                } catch(RuntimeException e) {
                    Log.e("OfferDownloadControllerImpl_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * offerData is written and image fetches are started on the Handler's thread, the same thread
     * that runs downloadFinished when it is the main looper.
     */
    @Override
    public void offerDataDownloaded(final OfferData offerDataIn)
    {
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    OfferDownloadControllerImpl_.super.offerDataDownloaded(offerDataIn);
                } catch(RuntimeException e) {
                    Log.e("OfferDownloadControllerImpl_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * Only the context and collaborators change. offerData, listenerRef and retryCount carry over.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
