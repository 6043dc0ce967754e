/*
 * Batches Actions per endpoint and sends them as one request per endpoint through a Volley queue.
 * postAction reports blocked actions as failed with BLOCKED, stamps the rest with a running id and
 * queues them. A flush is posted to the handler, on the main looper by default, once a
 * non-queueable action arrives or five actions are pending across all endpoints. Queue access is
 * synchronized on this object because flush runs on the handler's thread.
 */
package com.zalvebex.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalvebex.FuseError;
import com.zalvebex.analytics.UserInfoManager;
import com.zalvebex.log.FuseLog;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class APIBase {
    private static final String TAG = "Api";

    /**
     * The threshold is counted over all endpoints combined, not per endpoint.
     */
    private static final int QUEUE_SIZE = 5;

    private final RequestQueue mVolleyRequestQueue;
    private final RequestBuilder requestBuilder;
    /**
     * Lists are created on first use and only emptied by flush, never removed, so empty lists can
     * stay in this map.
     */
    HashMap<Endpoint, ArrayList<Action>> endpointQueues;
    private int actionCounter;
    private final ActionBlocker mActionBlocker;
    Handler handler;

    public APIBase(Context context, RequestBuilder requestBuilder) {
        this(context,
                Volley.newRequestQueue(context),
                requestBuilder,
                new Handler(Looper.getMainLooper()),
                new ActionBlocker());
    }

    public APIBase(Context context,
                      RequestQueue requestQueue,
                      RequestBuilder requestBuilder,
                      Handler handler,
                      ActionBlocker actionBlocker) {
        mVolleyRequestQueue = requestQueue;
        this.requestBuilder = requestBuilder;
        endpointQueues = new HashMap<Endpoint, ArrayList<Action>>();
        actionCounter = 0;
        this.handler = handler;
        mActionBlocker = actionBlocker;
    }

    /**
     * Posting through the handler makes the flush run after the current call stack unwinds, so
     * actions posted in the same pass join the batch.
     */
    Runnable flushNextTickRunnable = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };

    synchronized int getNumQueuedActions() {
        int totalActionCount = 0;
        for (ArrayList<Action> endpointQueue : endpointQueues.values()) {
            totalActionCount += endpointQueue.size();
        }
        return totalActionCount;
    }

    synchronized boolean queueAction(Action action) {
        // put action in queue
        ArrayList<Action> endpointQueue = endpointQueues.get(action.getEndpoint());
        if (endpointQueue == null) {
            endpointQueue = new ArrayList<Action>();
            endpointQueues.put(action.getEndpoint(), endpointQueue);
        }
        endpointQueue.add(action);
        // flush queue in next 'tick', i.e. at base of stack
        boolean shouldFlushOnNextTick = false;
        if (!action.isQueueable()) {
            shouldFlushOnNextTick = true;
        }
        if (!shouldFlushOnNextTick) {
            // Example: with four queueable actions pending, a fifth makes the total 5, which meets
            // QUEUE_SIZE and requests a flush.
            if (getNumQueuedActions() >= QUEUE_SIZE) {
                shouldFlushOnNextTick = true;
            }
        }
        return shouldFlushOnNextTick;
    }

    synchronized void postAction(Action action) {
        // Blocked actions are reported as failed and never get an id or enter a queue, so the
        // counter only advances for queued actions.
        if (mActionBlocker.shouldBlockAction(action)) {
            FuseLog.i(TAG, "Action blocked: " + action.actionType);
            if (action.listener != null) {
                action.listener.onActionRequestFailed(FuseError.BLOCKED);
            }
        } else {
            //add the action number as a parameter
            action.setActionCounter(actionCounter++);

            boolean shouldFlushOnNextTick = queueAction(action);
            if (shouldFlushOnNextTick) {
                FuseLog.v("API Request", "Action queue will flush");
                handler.post(flushNextTickRunnable);
            }
        }
    }

    /*
     * Triggers a flush of all queued items.
     */
    private synchronized void flush() {

        // Drops any further pending posts of this runnable: this pass sends everything queued, and
        // a second run would find only empty lists.
        handler.removeCallbacks(flushNextTickRunnable);

        // send all requests from endpointQueues, then clear
        for (Endpoint endpoint : endpointQueues.keySet()) {
            ArrayList<Action> actions = endpointQueues.get(endpoint);
            if (actions == null || actions.size() == 0) {
                continue;
            }
            // The batch is copied before clearing, so the request owns a list that later
            // queueAction calls cannot change.
            List<Action> actionsCopy = new ArrayList<>(actions);
            actions.clear();
            for (Action action : actionsCopy) {
                FuseLog.d("API Request", "Sending API Request: " + action);
            }
            // Each endpoint with pending actions yields one request carrying that endpoint's whole
            // batch.
            Request request = requestBuilder.createRequest(endpoint, actionsCopy);
            mVolleyRequestQueue.add(request);
        }
    }

    public void setActionEnabled(ActionType actionType, boolean enabled) {
        mActionBlocker.setActionEnabled(actionType, enabled);
    }

    public void setUserInfoManager(UserInfoManager manager) {
        mActionBlocker.setUserInfoManager(manager);
    }

    public static class ActionBlocker {

        HashSet<ActionType> blockedActionTypes = new HashSet<>();

        private UserInfoManager userInfoManager = null;

        public void setActionEnabled(ActionType actionType, boolean enabled) {
            // Disabling adds the type to the blocked set and enabling removes it; repeating either
            // call has no further effect.
            if (!enabled) {
                blockedActionTypes.add(actionType);
            } else {
                blockedActionTypes.remove(actionType);
            }
        }

        public boolean shouldBlockAction(Action action) {
            // Opt-out only applies to types marked optOutable, and only once a UserInfoManager is
            // set; a type disabled through setActionEnabled is blocked whatever the opt-out state.
            boolean isBlockOptOut = action.actionType.optOutable && userInfoManager != null && userInfoManager.getOptOut();
            return isBlockOptOut || blockedActionTypes.contains(action.actionType);
        }

        public void setUserInfoManager(UserInfoManager userInfoManager) {
            this.userInfoManager = userInfoManager;
        }
    }
}
