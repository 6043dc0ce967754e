package com.zalvebex.ads;

import android.content.Context;
import android.webkit.WebView;

/**
 * Creates the WebView that FuseInterstitial loads an ad's html into.
 */
public class WebViewFactory {

    public WebView createWebView(Context context) {
        return new WebView(context);
    }
}
