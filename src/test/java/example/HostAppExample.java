/*
 * Runs as a JUnit test but serves as a usage example, printing each step instead of asserting. It
 * prepares the HTML interstitial with a listener that shows the ad from its ready callback, then
 * finishes the page load by hand. It opens the started screen, taps the shop link and then the
 * close link. Next it points the SDK at a local AdEventServer through the adsdk.server property,
 * shows a dislike list for one ad, clicks an item and prints the event the server receives.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.zalvebex.ads.FuseInterstitial;
import com.zalvebex.ads.FuseInterstitialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.AdEventServer;
import unnamed.AdSdkClient;
import unnamed.AdSdkHolder;
import unnamed.MaterialMeta;

/**
 * Opens the HTML interstitial and the dislike list the way a host app does and prints what
 * happens. Run with: mvn -B test -Dtest=HostAppExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {
    @Test public void run() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);

        // The HTML interstitial: prepare the page, show it once loaded, tap its link, then close.
        FuseInterstitial ad = FuseInterstitial.getInstance();
        ad.setListener(new FuseInterstitial.Listener() {
            public void onFuseAdClicked(FuseInterstitial i) { System.out.println("interstitial: clicked"); }
            public void onFuseAdClosed(FuseInterstitial i) { System.out.println("interstitial: closed"); }
            public void onFuseAdDisplayed(FuseInterstitial i) { System.out.println("interstitial: displayed"); }
            public void onFuseAdError(FuseInterstitial i) { System.out.println("interstitial: load error"); }
            // Calling displayAd inside the ready callback means the host starts the interstitial
            // screen as soon as onPageFinished runs.
            public void onFuseAdReady(FuseInterstitial i) { System.out.println("interstitial: ready, shown: " + i.displayAd()); }
        });
        ad.prepare(1, "open", "<a href='http://shop.example/'>Buy</a> <a href='exit://close'>Close</a>",
                new FuseInterstitial.Size(320, 480, 480, 320), FuseInterstitial.ORIENTATION_ANY, host);
        // Robolectric's WebView renders nothing: the page load ends here as a browser engine would end it.
        WebView page = ad.getWebView();
        // This fires onFuseAdReady, which displays the ad, so the screen's intent already exists
        // when the next line reads it.
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://www.adserver.example");
        ActivityController<FuseInterstitialActivity> screen =
                Robolectric.buildActivity(FuseInterstitialActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        System.out.println("interstitial screen holds the page: " + (page.getParent() != null));
        WebViewClient taps = shadowOf(page).getWebViewClient();
        // Expected to report a click and start a view intent from the screen, whose data is
        // printed next.
        taps.shouldOverrideUrlLoading(page, "http://shop.example/");
        System.out.println("link opened: " + shadowOf(screen.get()).getNextStartedActivity().getData());
        // The close link finishes the screen before it is destroyed, and the listener then prints
        // closed.
        taps.shouldOverrideUrlLoading(page, "exit://close");
        screen.destroy();

        // The dislike list, reporting to the ad server stand-in on this machine.
        try (AdEventServer server = new AdEventServer(0)) {
            // Port 0 lets the system pick a free port. The property is set before the SDK client
            // below is built.
            System.setProperty("adsdk.server", server.url());
            // A new holder with a client bound to this host, so the list reports through it.
            AdSdkHolder.instance = new AdSdkHolder();
            AdSdkHolder.instance.sdkClient = new AdSdkClient(host);
            TTDislikeListView list = new TTDislikeListView(host);
            list.setAdapter(new ArrayAdapter<>(host, android.R.layout.simple_list_item_1,
                    new FilterWord[] {new FilterWord("1", "Not interested"), new FilterWord("2", "Seen it too often")}));
            MaterialMeta meta = new MaterialMeta();
            meta.extra = "ad-1";
            // The meta ties the dislike to the ad named ad-1.
            list.setMaterialMeta(meta);
            list.setOnItemClickListener((parent, view, position, id) ->
                    System.out.println("dislike list: chose " + parent.getItemAtPosition(position)));
            host.setContentView(list);
            // Clicks the second item, "Seen it too often". takeEvent then waits for the server's
            // report, with a limit of 5000.
            list.performItemClick(null, 1, 1);
            System.out.println("ad server got: " + server.takeEvent(5000));
        }
    }
}
