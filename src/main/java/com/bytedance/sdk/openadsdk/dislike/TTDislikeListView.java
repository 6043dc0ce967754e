/*
 * A list view of dislike reasons that runs its own click handler before the app's listener. Each
 * click must land on an adapter item that is a FilterWord. When that word has no second-level
 * options and ad metadata has been supplied through setMaterialMeta, the handler builds a
 * one-action JSON dislike event, posts it to the dislike endpoint if the reporting switch is on,
 * and logs the ad's dislike icon. It then passes the click to whatever listener the app
 * registered. Because setOnItemClickListener is overridden to only store the app's listener, the
 * internal handler stays installed for the view's whole life.
 */
package com.bytedance.sdk.openadsdk.dislike;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.FilterWord;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AdSdkHolder;
import unnamed.BaseRequest;
import unnamed.AdSdkClient;
import unnamed.UrlUtils;
import unnamed.RequestOptions;
import unnamed.SwitchUtils;
import unnamed.RequestQueue;
import unnamed.NetworkManager;
import unnamed.PostRequest;
import unnamed.MaterialMeta;
import unnamed.AdLog;

public class TTDislikeListView extends ListView {

    /**
     * Handler that every constructor installs on the base ListView. It is kept here so the same
     * instance stays reachable, since the public setter never replaces it.
     */
    public AdapterView.OnItemClickListener internalItemClickListener;
    /**
     * The app's listener, set through the overridden setOnItemClickListener and called last on
     * each click; while null, clicks are not forwarded.
     */
    public AdapterView.OnItemClickListener clientItemClickListener;

    /**
     * Read fresh on every click, so a value set after construction still applies; while it is null
     * no event is sent and nothing is logged.
     */
    public MaterialMeta materialMeta;

    /**
     * Code-only constructor that installs the reporting click handler. The handler is identical in
     * all three constructors, so any change to it must be repeated in each.
     */
    public TTDislikeListView(Context context) {
        super(context);
        // Calls the base class setter directly, because the overridden setter in this class would
        // only store the handler as the app listener and install nothing.
        super.setOnItemClickListener(internalItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // A click throws out of the click dispatch when the list has no adapter or the
                // item at that position is null or not a FilterWord. In that case the app listener
                // is not reached.
                if (getAdapter() == null || getAdapter().getItem(position) == null || !(getAdapter().getItem(position) instanceof FilterWord)) {
                    throw new IllegalArgumentException("adapter数据异常，必须为FilterWord");
                }
                final FilterWord filterWord = (FilterWord) getAdapter().getItem(position);
                // Words that open a second level of options are not reported or logged here; only
                // the forwarding step below runs for them.
                if (!filterWord.hasSecondOptions()) {
                    // The list always holds exactly this one word, so the empty branch below is
                    // never taken from this handler and filter_words carries a single id.
                    List<FilterWord> list = new ArrayList<>();
                    list.add(filterWord);
                    MaterialMeta meta = materialMeta;
                    if (meta != null) {
                        // Double-checked creation of the shared holder: the unlocked check skips
                        // the lock once the holder exists, and the locked recheck stops two
                        // threads from both creating one.
                        if (AdSdkHolder.instance == null) {
                            synchronized (AdSdkHolder.class) {
                                if (AdSdkHolder.instance == null) {
                                    AdSdkHolder.instance = new AdSdkHolder();
                                }
                            }
                        }
                        AdSdkClient sdkClient = (AdSdkClient) AdSdkHolder.instance.sdkClient;
                        // Throws NullPointerException when the holder has no client. This runs
                        // before the switch check, so the click fails even when reporting is off.
                        Objects.requireNonNull(sdkClient);
                        // Report the dislike event to the ad server
                        if (SwitchUtils.isEnabled()) {
                            JSONObject body = new JSONObject();
                            // Builds a body shaped as
                            // {"actions":[{"action":"dislike","timestamp":<ms>,"ad_sdk_version":...,"extra":<meta.extra>,"filter_words":[<word
                            // id>]}]}. An exception partway through is ignored, and the request is
                            // still sent with whatever was put before it.
                            try {
                                JSONObject action = new JSONObject();
                                action.put("action", "dislike");
                                action.put("timestamp", System.currentTimeMillis());
                                action.put("ad_sdk_version", "3.4.1.1");
                                action.put("extra", meta.extra);
                                JSONArray filterWords;
                                if (list.isEmpty()) {
                                    filterWords = null;
                                } else {
                                    filterWords = new JSONArray();
                                    for (FilterWord word : list) {
                                        filterWords.put(word.getId());
                                    }
                                }
                                // With org.json, putting a null value removes the key, so an empty
                                // list would leave filter_words out of the action rather than send
                                // null.
                                action.put("filter_words", filterWords);
                                JSONArray actions = new JSONArray();
                                actions.put(action);
                                body.put("actions", actions);
                            } catch (Exception ignored) {
                            }
                            // The body is serialized by UrlUtils from the JSON object built above,
                            // whether or not that object was completed.
                            BaseRequest request = new PostRequest(1, UrlUtils.buildUrl("/api/ad/union/dislike_event/"), UrlUtils.toRequestBody(body), null);
                            RequestOptions options = new RequestOptions();
                            // Ten-second timeout, in milliseconds, attached to this request only.
                            options.timeoutMs = 10000;
                            request.options = options;
                            // The queue is looked up by the client's context, not this view's.
                            // init() is called before networkManager is read, and if the manager
                            // is still null afterwards the event is dropped without error.
                            RequestQueue queue = RequestQueue.get(sdkClient.context);
                            queue.init();
                            NetworkManager networkManager = queue.networkManager;
                            if (networkManager != null) {
                                networkManager.add(request);
                            }
                        }
                        // Logged whether or not the reporting switch is on, as long as metadata is
                        // present.
                        if (AdLog.enabled) {
                            AdLog.print("AdEvent", new StringBuilder("tt_dislike_icon ").append(meta.dislikeIcon).toString());
                        }
                    }
                }
                // Runs for every click that passed the type check, reported or not. Any Throwable
                // from the app listener is caught and dropped, so it never propagates out of the
                // view's click handling.
                try {
                    if (clientItemClickListener != null) {
                        clientItemClickListener.onItemClick(parent, view, position, id);
                    }
                } catch (Throwable ignored) {
                }
            }
        });
    }

    /**
     * Constructor used for layout inflation with attributes; it installs the same handler as the
     * one-argument constructor.
     */
    public TTDislikeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnItemClickListener(internalItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                if (getAdapter() == null || getAdapter().getItem(position) == null || !(getAdapter().getItem(position) instanceof FilterWord)) {
                    throw new IllegalArgumentException("adapter数据异常，必须为FilterWord");
                }
                final FilterWord filterWord = (FilterWord) getAdapter().getItem(position);
                // As in the other constructors, only words without second options go on to
                // reporting; all valid clicks still reach the forwarding step.
                if (!filterWord.hasSecondOptions()) {
                    List<FilterWord> list = new ArrayList<>();
                    list.add(filterWord);
                    MaterialMeta meta = materialMeta;
                    if (meta != null) {
                        if (AdSdkHolder.instance == null) {
                            synchronized (AdSdkHolder.class) {
                                if (AdSdkHolder.instance == null) {
                                    AdSdkHolder.instance = new AdSdkHolder();
                                }
                            }
                        }
                        AdSdkClient sdkClient = (AdSdkClient) AdSdkHolder.instance.sdkClient;
                        Objects.requireNonNull(sdkClient);
                        // Report the dislike event to the ad server
                        if (SwitchUtils.isEnabled()) {
                            JSONObject body = new JSONObject();
                            try {
                                JSONObject action = new JSONObject();
                                action.put("action", "dislike");
                                action.put("timestamp", System.currentTimeMillis());
                                action.put("ad_sdk_version", "3.4.1.1");
                                action.put("extra", meta.extra);
                                JSONArray filterWords;
                                if (list.isEmpty()) {
                                    filterWords = null;
                                } else {
                                    filterWords = new JSONArray();
                                    for (FilterWord word : list) {
                                        filterWords.put(word.getId());
                                    }
                                }
                                action.put("filter_words", filterWords);
                                JSONArray actions = new JSONArray();
                                actions.put(action);
                                body.put("actions", actions);
                            } catch (Exception ignored) {
                            }
                            BaseRequest request = new PostRequest(1, UrlUtils.buildUrl("/api/ad/union/dislike_event/"), UrlUtils.toRequestBody(body), null);
                            RequestOptions options = new RequestOptions();
                            options.timeoutMs = 10000;
                            request.options = options;
                            RequestQueue queue = RequestQueue.get(sdkClient.context);
                            queue.init();
                            NetworkManager networkManager = queue.networkManager;
                            if (networkManager != null) {
                                networkManager.add(request);
                            }
                        }
                        if (AdLog.enabled) {
                            AdLog.print("AdEvent", new StringBuilder("tt_dislike_icon ").append(meta.dislikeIcon).toString());
                        }
                    }
                }
                try {
                    if (clientItemClickListener != null) {
                        clientItemClickListener.onItemClick(parent, view, position, id);
                    }
                } catch (Throwable ignored) {
                }
            }
        });
    }

    /**
     * Constructor with a default style attribute; it sets up the same handler as the other two.
     */
    public TTDislikeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnItemClickListener(internalItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                if (getAdapter() == null || getAdapter().getItem(position) == null || !(getAdapter().getItem(position) instanceof FilterWord)) {
                    throw new IllegalArgumentException("adapter数据异常，必须为FilterWord");
                }
                final FilterWord filterWord = (FilterWord) getAdapter().getItem(position);
                if (!filterWord.hasSecondOptions()) {
                    List<FilterWord> list = new ArrayList<>();
                    list.add(filterWord);
                    MaterialMeta meta = materialMeta;
                    if (meta != null) {
                        if (AdSdkHolder.instance == null) {
                            synchronized (AdSdkHolder.class) {
                                if (AdSdkHolder.instance == null) {
                                    AdSdkHolder.instance = new AdSdkHolder();
                                }
                            }
                        }
                        AdSdkClient sdkClient = (AdSdkClient) AdSdkHolder.instance.sdkClient;
                        // Same null check as above: a holder without a client makes every valid
                        // leaf click throw here.
                        Objects.requireNonNull(sdkClient);
                        // Report the dislike event to the ad server
                        if (SwitchUtils.isEnabled()) {
                            JSONObject body = new JSONObject();
                            try {
                                JSONObject action = new JSONObject();
                                action.put("action", "dislike");
                                action.put("timestamp", System.currentTimeMillis());
                                action.put("ad_sdk_version", "3.4.1.1");
                                action.put("extra", meta.extra);
                                JSONArray filterWords;
                                if (list.isEmpty()) {
                                    filterWords = null;
                                } else {
                                    filterWords = new JSONArray();
                                    for (FilterWord word : list) {
                                        filterWords.put(word.getId());
                                    }
                                }
                                action.put("filter_words", filterWords);
                                JSONArray actions = new JSONArray();
                                actions.put(action);
                                body.put("actions", actions);
                            } catch (Exception ignored) {
                            }
                            BaseRequest request = new PostRequest(1, UrlUtils.buildUrl("/api/ad/union/dislike_event/"), UrlUtils.toRequestBody(body), null);
                            RequestOptions options = new RequestOptions();
                            options.timeoutMs = 10000;
                            request.options = options;
                            RequestQueue queue = RequestQueue.get(sdkClient.context);
                            queue.init();
                            NetworkManager networkManager = queue.networkManager;
                            if (networkManager != null) {
                                networkManager.add(request);
                            }
                        }
                        if (AdLog.enabled) {
                            AdLog.print("AdEvent", new StringBuilder("tt_dislike_icon ").append(meta.dislikeIcon).toString());
                        }
                    }
                }
                try {
                    if (clientItemClickListener != null) {
                        clientItemClickListener.onItemClick(parent, view, position, id);
                    }
                } catch (Throwable ignored) {
                }
            }
        });
    }

    /**
     * Can be called at any time, including after clicks have started. Passing null turns off
     * reporting and icon logging for later clicks.
     */
    public void setMaterialMeta(MaterialMeta meta) {
        this.materialMeta = meta;
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Does not call the base setter, so the internal handler stays installed and this listener
        // is only invoked through it, after any reporting and logging.
        this.clientItemClickListener = listener;
    }
}
