package com.zalvebex.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads an interstitial's html into a WebView and launches
 * FuseInterstitialActivity to show it once the page has finished loading.
 */
public class FuseInterstitial extends WebViewClient {

    /**
     * Base URL handed to loadDataWithBaseURL; relative links in the html resolve against it.
     */
    private static final String BASE_URL = "http://www.adserver.example";
    private static final String ENCODING = "UTF-8";
    private static final String MIME_TYPE = "text/html";

    /**
     * Orientation codes are stored under the "o" extra and read by
     * FuseInterstitialActivity.calculateAdSize. ANY is resolved from the device orientation at
     * display time.
     */
    public static final int ORIENTATION_ANY = 0;
    public static final int ORIENTATION_LANDSCAPE = 2;

    public static final int ORIENTATION_PORTRAIT = 1;

    /**
     * Created lazily by getInstance; FuseInterstitialActivity's fetcher returns this same object.
     */
    private static FuseInterstitial sInstance = null;

    /**
     * Returns the shared instance, creating it on first use.
     *
     * @return the shared instance
     */
    public static FuseInterstitial getInstance() {
        if (sInstance == null) {
            sInstance = new FuseInterstitial(new WebViewFactory());
        }
        return sInstance;
    }

    private Bundle adExtras;
    private Context context;
    private Listener listener;
    private boolean loadFailed;
    private boolean ready;
    private WebView webView;
    private final WebViewFactory webViewFactory;

    public FuseInterstitial(WebViewFactory factory) {
        super();
        if (factory == null) {
            throw new IllegalArgumentException("Factory may not be null");
        }
        webViewFactory = factory;
        ready = false;
    }

    /**
     * Returns false and starts nothing until the current page has finished loading. The context
     * and extras come from the last prepare call.
     */
    public boolean displayAd() {
        if (!isReady()) {
            return false;
        }
        final Intent intent = new Intent(context, FuseInterstitialActivity.class);
        intent.putExtras(adExtras);
        context.startActivity(intent);
        return true;

    }

    public Bundle getAdExtras() {
        return adExtras;
    }

    /**
     * Taking the WebView clears the ready flag. A second displayAd for the same load then returns
     * false until prepare loads a page again.
     */
    public WebView getWebView() {
        ready = false;
        return webView;
    }

    public boolean isReady() {
        return ready;
    }

    public void onAdClicked() {
        if (listener != null) {
            listener.onFuseAdClicked(this);
        }
    }

    public void onAdClosed() {
        if (listener != null) {
            listener.onFuseAdClosed(this);
        }
    }

    public void onAdDisplayed() {
        if (listener != null) {
            listener.onFuseAdDisplayed(this);
        }
    }

    /**
     * Marks the ad displayable once its html has loaded, unless the load failed or the page is
     * not the one of the last prepare. The activity later swaps in its own client, so page events
     * after display go there instead.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (view != webView || loadFailed) {
            return;
        }
        ready = true;
        if (listener != null) {
            listener.onFuseAdReady(this);
        }
    }

    /**
     * A load error of the last prepared page leaves the ad not ready. The listener is told, and
     * nothing is retried.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (view != webView) {
            return;
        }
        loadFailed = true;
        ready = false;
        if (listener != null) {
            listener.onFuseAdError(this);
        }
    }

    /**
     * Prepare the FuseInterstitial, begin loading html into a WebView.
     * Calling this method will invalidate the FuseInterstitial until it
     * is flagged as ready again when the page finishes loading.
     *
     * @param adId ad id number, must be positive
     * @param action action to click through to
     * @param htmlBody html file contents
     * @param adSize Size object representing portrait and landscape dimensions
     * @param adOrientation the interstitial orientation
     * @param context context used to create the WebView and start the activity
     */
    public void prepare(int adId, String action, String htmlBody, Size adSize, int adOrientation, Context context) {
        if (adId <= 0) {
            throw new IllegalArgumentException("Ad id must not be null or empty");
        }
        if (action == null || action.length() == 0) {
            throw new IllegalArgumentException("Action must not be null or empty");
        }
        if (htmlBody == null || htmlBody.length() == 0) {
            throw new IllegalArgumentException("Html body must not be null or empty");
        }
        if (adSize == null) {
            throw new IllegalArgumentException("Size must not be null");
        }
        // Cleared before the new load, so a ready flag from the previous page cannot launch the
        // activity before this page finishes.
        ready = false;
        loadFailed = false;
        this.context = context;
        webView = webViewFactory.createWebView(context);
        // Registered before loading so onPageFinished and onReceivedError for this page reach this
        // object.
        webView.setWebViewClient(this);
        webView.loadDataWithBaseURL(BASE_URL, htmlBody, MIME_TYPE, ENCODING, null);
        // FuseInterstitialActivity reads these extras back in onCreate.
        adExtras = new Bundle();
        adExtras.putString(FuseInterstitialActivity.EXTRA_AD_ACTION, action);
        adExtras.putInt(FuseInterstitialActivity.EXTRA_AD_ID, adId);
        adExtras.putInt(FuseInterstitialActivity.EXTRA_AD_ORIENTATION, adOrientation);
        adExtras.putInt(FuseInterstitialActivity.EXTRA_AD_PHEIGHT, adSize.portraitHeight);
        adExtras.putInt(FuseInterstitialActivity.EXTRA_AD_PWIDTH, adSize.portraitWidth);
        adExtras.putInt(FuseInterstitialActivity.EXTRA_AD_LHEIGHT, adSize.landscapeHeight);
        adExtras.putInt(FuseInterstitialActivity.EXTRA_AD_LWIDTH, adSize.landscapeWidth);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The ad's width and height in portrait and in landscape.
     */
    public static class Size {
        public final int landscapeHeight;
        public final int landscapeWidth;
        public final int portraitHeight;
        public final int portraitWidth;

        public Size(int portraitWidth, int portraitHeight, int landscapeWidth, int landscapeHeight) {
            this.portraitWidth = portraitWidth;
            this.portraitHeight = portraitHeight;
            this.landscapeWidth = landscapeWidth;
            this.landscapeHeight = landscapeHeight;
        }
    }

    public interface Listener {
        public void onFuseAdClicked(FuseInterstitial interst);

        public void onFuseAdClosed(FuseInterstitial interst);

        public void onFuseAdDisplayed(FuseInterstitial interst);

        public void onFuseAdError(FuseInterstitial interst);

        public void onFuseAdReady(FuseInterstitial interst);

    }
}
