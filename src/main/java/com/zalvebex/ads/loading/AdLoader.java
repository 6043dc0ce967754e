/*
 * Runs one ad zone load at a time and queues other requests by load-reason priority. loadZone does
 * one of three things: it upgrades the running task when the zone is the same, queues the new
 * request, or takes over by requeuing and cancelling the running task. Each finish, including the
 * immediate one for a disabled zone, notifies the listener and starts the next zone popped from
 * the queue.
 */
package com.zalvebex.ads.loading;

import com.zalvebex.ads.AdAdapterCollection;
import com.zalvebex.ads.model.AdLoadResult;
import com.zalvebex.ads.model.FuseCheckAdError;
import com.zalvebex.data.AdZone;

import java.util.HashSet;

public class AdLoader implements AdZoneLoaderTask.Listener {

    private static final int MAX_CONCURRENT_LOADS = 3;
    private static final int DEFAULT_ZONE_LOAD_TIME = 10000;
    private final AdAdapterCollection mAdAdapterCollection;
    private final AdZoneLoaderTask.Factory mTaskFactory;
    private final PrioritizedLoadReasonQueue mQueue;

    private int mGlobalTimeout = DEFAULT_ZONE_LOAD_TIME;
    private AdZoneLoaderTask mCurrentTask;
    private Listener mListener;

    public AdLoader(AdAdapterCollection adAdapterCollection, AdZoneLoaderTask.Factory zoneLoaderTaskFactory, PrioritizedLoadReasonQueue queue) {
        mAdAdapterCollection = adAdapterCollection;
        mTaskFactory = zoneLoaderTaskFactory;
        mQueue = queue;
    }

    public synchronized void loadZone(AdZone adZone, LoadReason loadReason) {
        if (mCurrentTask != null) {
            if (mCurrentTask.getAdZone().equals(adZone)) {
                mCurrentTask.upgradeLoadReason(loadReason);
                return;
            }
            // For example, a running task with priority 3 keeps running and queues a new request
            // with priority 1. With equal priorities, the new request takes over.
            if (mCurrentTask.getLoadReason().getPriority() > loadReason.getPriority()) {
                mQueue.add(adZone, loadReason);
                return;
            }
            mQueue.add(mCurrentTask.getAdZone(), mCurrentTask.getLoadReason());
            mCurrentTask.cancel();
        }

        if (!adZone.enabled) {
            // A disabled zone gets no task: it finishes at once with a disabled-waterfall result,
            // and loaderFinished then moves on to the queue.
            loaderFinished(adZone, new AdLoadResult(false, 0, FuseCheckAdError.CHECKAD_WATERFALL_DISABLED, new HashSet<>()));
        } else {
            mCurrentTask = mTaskFactory.newAdZoneLoaderTask(adZone, mAdAdapterCollection.getAdaptersForZone(adZone), MAX_CONCURRENT_LOADS,
                    mGlobalTimeout, loadReason, this);
            mCurrentTask.start();
        }
    }

    public AdZoneLoaderTask getCurrentTask() {
        return mCurrentTask;
    }

    @Override
    public void loaderFinished(AdZone adZone, AdLoadResult result) {
        // Cleared before the listener runs and before the next zone is loaded. A loadZone call
        // from the listener or from the queue therefore does not treat the finished task as still
        // running.
        mCurrentTask = null;
        if (mListener != null) {
            mListener.didFinishLoadingAdZone(adZone, result);
        }
        PrioritizedLoadReasonQueue.QueuedZone nextZone = mQueue.pop();
        if (nextZone != null) {
            loadZone(nextZone.adZone, nextZone.loadReason);
        }

    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setGlobalTimeout(int globalTimeout) {
        mGlobalTimeout = globalTimeout;
    }

    public interface Listener {
        void didFinishLoadingAdZone(AdZone adZone, AdLoadResult result);
    }
}
