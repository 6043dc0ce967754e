/*
 * Shows the WebView prepared by the shared FuseInterstitial as a full-screen ad. onCreate reads
 * the ad parameters from the intent extras, takes the WebView through the fetcher and swaps in
 * FuseInterstitialActivityClient so page events and link taps come back here. It then centres the
 * view in a transparent layout. Link taps open an external view intent and count as clicks.
 * Display, click and close are reported back to the interstitial, which passes them on to its
 * listener.
 */
package com.zalvebex.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

public class FuseInterstitialActivity extends Activity {

    /**
     * Keys shared with FuseInterstitial.prepare, which writes the action, id, orientation and four
     * dimensions under them for onCreate to read back.
     */
    public static final String EXTRA_AD_ACTION = "AD_ACTION";
    public static final String EXTRA_AD_HTML = "AD_HTML";
    public static final String EXTRA_AD_ID = "AD_ID";
    public static final String EXTRA_AD_LHEIGHT = "LH";
    public static final String EXTRA_AD_LWIDTH = "LW";
    public static final String EXTRA_AD_ORIENTATION = "o";
    public static final String EXTRA_AD_PHEIGHT = "PH";
    public static final String EXTRA_AD_PWIDTH = "PW";
    private String action;
    private int adId;
    private int lHeight;
    private int lWidth;
    private RelativeLayout layout;
    private FrameLayout.LayoutParams layoutParams;
    @SuppressWarnings("unused")
    private int orientation;
    @SuppressWarnings("unused")
    private int pHeight;
    @SuppressWarnings("unused")
    private int pWidth;
    private LayoutParams params;
    private final InterstitialFetcher interstitialFetcher;
    private WebView webView;
    private int webViewScale;

    /**
     * Activities are created through this no-argument constructor; the other one lets another
     * fetcher supply the interstitial.
     */
    public FuseInterstitialActivity() {
        this(new InterstitialFetcher());
    }

    public FuseInterstitialActivity(InterstitialFetcher fetcher) {
        interstitialFetcher = fetcher;
    }

    /**
     * With ORIENTATION_ANY the device orientation decides. Portrait picks the portrait pair and
     * any other value falls to the landscape pair. For example, pw=320, ph=480, lw=480, lh=320 on
     * a portrait device gives Size(320, 480), while orientation 7 gives Size(480, 320).
     */
    public Size calculateAdSize(int adOrientation, OrientationProvider orientationProv, int pw, int ph, int lw, int lh) {
        int w = lw;
        int h = lh;
        int orientationToUse = adOrientation;
        if (orientationToUse == FuseInterstitial.ORIENTATION_ANY) {
            if (orientationProv.isPortrait()) {
                orientationToUse = FuseInterstitial.ORIENTATION_PORTRAIT;
            } else {
                orientationToUse = FuseInterstitial.ORIENTATION_LANDSCAPE;
            }
        }
        switch (orientationToUse) {
        case FuseInterstitial.ORIENTATION_PORTRAIT:
            w = pw;
            h = ph;
            break;
        default:
            // landscape, do nothing
            break;
        }
        return new Size(w, h);
    }

    /**
     * Returns 100 for any size and metrics, and onCreate passes that to setInitialScale.
     */
    public int calculateWebViewScale(Size adSize, DisplayMetrics dm) {
        return 100;
    }

    /**
     * getWebView clears the interstitial's ready flag, so its displayAd returns false until a
     * later prepare finishes loading.
     */
    public WebView loadWebView() {
        return interstitialFetcher.fetchInterstitial().getWebView();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before addContentView below, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            // Without extras there is no ad to show, but onDestroy still reports a close.
            finish();
        } else {
            extras.setClassLoader(getClassLoader());
            //
            // Read the ad parameters
            //
            action = extras.getString(EXTRA_AD_ACTION);
            // getInt yields 0 for a missing key, so an absent orientation acts as ORIENTATION_ANY
            // and absent sizes become 0.
            adId = extras.getInt(EXTRA_AD_ID);
            orientation = extras.getInt(EXTRA_AD_ORIENTATION);
            pWidth = extras.getInt(EXTRA_AD_PWIDTH);
            pHeight = extras.getInt(EXTRA_AD_PHEIGHT);
            lWidth = extras.getInt(EXTRA_AD_LWIDTH);
            lHeight = extras.getInt(EXTRA_AD_LHEIGHT);
            //
            // Create Relative layout to hold web view
            //
            layout = new RelativeLayout(this);
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layout.setGravity(Gravity.CENTER);
            layout.setLayoutParams(params);
            layout.setBackgroundColor(Color.TRANSPARENT); // transparent background
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            //
            // Fetch the prepared WebView
            //
            webView = loadWebView();
            if (webView != null) {
                // From here FuseInterstitial's own onPageFinished and onReceivedError no longer
                // run for this view.
                webView.setWebViewClient(new FuseInterstitialActivityClient(this, this));
            }
            // add to the layout as the first view
            // A view that still has a parent cannot be added to another layout, so in that case
            // the activity ends instead.
            if (webView != null && webView.getParent() == null) {
                layout.addView(webView);
                OrientationProvider orientationProv = new OrientationProvider(this);
                Size adSize = calculateAdSize(orientation, orientationProv, pWidth, pHeight, lWidth, lHeight);
                layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                DisplayMetrics dm = getResources().getDisplayMetrics();
                webViewScale = calculateWebViewScale(adSize, dm);
                webView.setInitialScale(webViewScale);
                addContentView(layout, layoutParams);
                // Reports the ad as shown; the interstitial forwards this to its listener if one
                // is set.
                interstitialFetcher.fetchInterstitial().onAdDisplayed();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared interstitial keeps the WebView, so it lets go of this activity's layout and
        // client.
        if (webView != null) {
            // Clearing the parent lets a later onCreate pass the getParent check for this same
            // WebView.
            layout.removeView(webView);
            webView.setWebViewClient(new WebViewClient());
        }
        // Runs on every destroy, including after an early finish, so a close is reported even when
        // nothing was shown.
        interstitialFetcher.fetchInterstitial().onAdClosed();
    }

    /**
     * Hooks called by FuseInterstitialActivityClient; they take no action.
     */
    public void onPageFinished(WebView view, String url) {
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onReceiveError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.toLowerCase().contains("http://") || url.contains("https://")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            browserIntent.setData(Uri.parse(url));
            startActivity(browserIntent);
            interstitialFetcher.fetchInterstitial().onAdClicked();
        } else if (url.toLowerCase().contains("market://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
            interstitialFetcher.fetchInterstitial().onAdClicked();
        } else if (url.toLowerCase().contains("exit://")) {
            finish();
        }
        // Returning true keeps the WebView from loading any url itself, so unmatched urls are
        // dropped and the ad page stays.
        return true;
    }

    public static class Size {
        int height;
        int width;

        public Size(int w, int h) {
            width = w;
            height = h;
        }
    }

    /**
     * Each call returns the FuseInterstitial singleton, which is created on first use.
     */
    static class InterstitialFetcher {
        public InterstitialFetcher() {
        }

        public FuseInterstitial fetchInterstitial() {
            return FuseInterstitial.getInstance();
        }
    }

}
