/*
 * Checks how the dislike list view handles item clicks. A click on a filter word sends a dislike
 * action to a local event server, carrying the material meta's extra and the word's id, and then
 * passes the position on to the host's click listener. The constructor points the SDK at the
 * server through a system property, installs a holder with an SDK client, and fills the adapter
 * with two words and a plain string; the @After step undoes all three.
 */
package com.bytedance.sdk.openadsdk.dislike;

import static org.junit.Assert.*;

import android.widget.ArrayAdapter;

import com.bytedance.sdk.openadsdk.FilterWord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AdEventServer;
import unnamed.AdSdkClient;
import unnamed.AdSdkHolder;
import unnamed.MaterialMeta;

@RunWith(RobolectricTestRunner.class)
public class TTDislikeListViewTest {
    final List<Integer> clicks = new ArrayList<>();
    final AdEventServer server;
    final TTDislikeListView list = new TTDislikeListView(RuntimeEnvironment.getApplication());
    final FilterWord boring = new FilterWord("7", "Boring");
    /**
     * Overriding hasSecondOptions makes this word the one that is forwarded without being
     * reported.
     */
    final FilterWord other = new FilterWord("8", "Other reasons") {
        @Override public boolean hasSecondOptions() { return true; }
    };

    public TTDislikeListViewTest() throws Exception {
        server = new AdEventServer(0);
        System.setProperty("adsdk.server", server.url());
        AdSdkHolder.instance = new AdSdkHolder();
        AdSdkHolder.instance.sdkClient = new AdSdkClient(RuntimeEnvironment.getApplication());
        // Position 2 holds a plain string rather than a FilterWord, so clicking it exercises the
        // IllegalArgumentException path.
        list.setAdapter(new ArrayAdapter<Object>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1,
                new Object[] {boring, other, "not a word"}));
        list.setOnItemClickListener((parent, view, position, id) -> clicks.add(position));
        MaterialMeta meta = new MaterialMeta();
        meta.extra = "ad-42";
        list.setMaterialMeta(meta);
    }

    @After public void stop() {
        server.close();
        System.clearProperty("adsdk.server");
        AdSdkHolder.instance = null;
    }

    @Test public void clickedWordIsReportedAndForwarded() throws Exception {
        list.performItemClick(null, 0, 0);
        JSONObject action = server.takeEvent(5000).getJSONArray("actions").getJSONObject(0);
        assertEquals("dislike", action.getString("action"));
        assertEquals("ad-42", action.getString("extra"));
        assertEquals("[\"7\"]", action.getJSONArray("filter_words").toString());
        assertEquals(List.of(0), clicks);
    }

    @Test public void wordsWithOptionsAndAdsWithoutMetaAreForwardedUnreported() throws Exception {
        list.performItemClick(null, 1, 1);
        list.setMaterialMeta(null);
        list.performItemClick(null, 0, 0);
        list.setOnItemClickListener((parent, view, position, id) -> { throw new IllegalStateException(); });
        list.performItemClick(null, 0, 0);
        assertEquals(List.of(1, 0), clicks);
        // A 500 ms wait with no event shows that neither the word with second options nor the
        // click without meta was reported.
        assertNull(server.takeEvent(500));
    }

    @Test public void otherItemsOrNoSdkClientThrowBeforeForwarding() {
        assertThrows(IllegalArgumentException.class, () -> list.performItemClick(null, 2, 2));
        AdSdkHolder.instance.sdkClient = null;
        assertThrows(NullPointerException.class, () -> list.performItemClick(null, 0, 0));
        // Neither failing click reaches the listener, so no position was recorded.
        assertEquals(List.of(), clicks);
    }
}
