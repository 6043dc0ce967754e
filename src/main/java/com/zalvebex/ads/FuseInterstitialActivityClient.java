/*
 * Passes the WebView's page-start, page-finish, error and url-loading callbacks to the matching
 * FuseInterstitialActivity methods, so the activity decides what link taps do. The activity
 * installs it in onCreate and swaps it for a plain WebViewClient in onDestroy.
 */
package com.zalvebex.ads;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class FuseInterstitialActivityClient extends WebViewClient {

    final FuseInterstitialActivity owner;
    FuseInterstitialActivity activity;

    public FuseInterstitialActivityClient(FuseInterstitialActivity owner, FuseInterstitialActivity activity) {
        super();
        this.owner = owner;
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        activity.onPageFinished(view, url);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.onPageStarted(view, url, favicon);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Maps onReceivedError to the activity's onReceiveError.
        activity.onReceiveError(view, errorCode, description, failingUrl);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The activity returns true for every url, so the WebView itself never navigates.
        return activity.shouldOverrideUrlLoading(view, url);
    }
}
