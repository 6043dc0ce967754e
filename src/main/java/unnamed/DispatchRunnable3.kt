/*
 * Defers one of thirty call sites to whichever thread runs this Runnable. The primary constructor
 * captures a target, a mode number and two values. run() switches on mode, casts those values to
 * the types that branch expects and makes one call. Nothing checks the casts against mode when the
 * object is built, so a mismatched pairing only fails with ClassCastException at run time.
 * Branches share no state and read only the four captured fields. Modes 0 to 28 are explicit, and
 * any other value, negatives included, takes the last branch.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.Pair
import android.view.SurfaceView

import com.applovin.impl.mediation.ads.MaxAdViewImpl
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.iab.omid.library.appodeal.adsession.ErrorType
import com.ironsource.S1
import com.tiktok.appevents.TTAppEventLogger
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ironsourceads.InitListener
import com.unity3d.ironsourceads.InitRequest
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.services.core.properties.SdkProperties

import io.bidmachine.media3.common.VideoFrameProcessingException
import io.bidmachine.media3.exoplayer.video.VideoSink.VideoSinkException

import org.json.JSONObject

// Runs one of several captured actions, chosen by mode, with up to three captured values.
class DispatchRunnable3(
    @JvmField val target: Any?,
    @JvmField val mode: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : Runnable {

    override fun run() {
        // Each branch fixes its own meaning for target, first and second, and they are not in the
        // same slots across branches: for example, the loaded ad is in first for modes 1 and 3,
        // but the shown ad is in target for modes 2 and 4.
        when (mode) {
            // The endpoint is resolved from the captured string only when the runnable runs, not
            // when it is built.
            0 -> UrlOpener.openUrlWithPostback(
                target as Context,
                EndpointResolver.findEndpoint(first as String),
                second as PostbackListener,
            )
            1 -> {
                val ad = first as InternalAd
                val context = target as Context
                val listener = second as InternalAdLoadListener
                // The status is set before loadAd so the ad already reads as Loading while its
                // load runs. Any Throwable, including one from the status setter, is logged and
                // turned into an onAdLoadFailed call, so no exception leaves run() from here.
                try {
                    ad.status = InternalAdState.Loading
                    ad.loadAd(context, listener)
                } catch (e: Throwable) {
                    ExceptionLogger.log(e)
                    listener.onAdLoadFailed(ad, AdError.throwable("Exception loading InternalAd object", e))
                }
            }
            2 -> {
                val ad = target as ShowableInternalAd
                val activity = first as Activity
                val listener = second as InternalAdShowListener
                // The failure path casts the listener to InternalAdShowCallback, so the listener
                // must also implement that type, or the cast itself throws out of the catch block.
                try {
                    ad.status = InternalAdState.Showing
                    ad.showAd(activity, listener)
                } catch (e: Throwable) {
                    ExceptionLogger.log(e)
                    val error = AdError.throwable("Exception showing InternalAd object", e)
                    (listener as InternalAdShowCallback).onAdShowFailed(error)
                }
            }
            3 -> {
                val ad = first as InternalGam
                val context = target as Context
                val listener = second as InternalGamLoadListener
                // This follows the same load pattern as mode 1, with the Gam types and their own
                // status value.
                try {
                    ad.status = InternalGamState.Loading
                    ad.loadAd(context, listener)
                } catch (e: Throwable) {
                    ExceptionLogger.log(e)
                    listener.onAdLoadFailed(ad, AdError.throwable("Exception loading InternalGAM object", e))
                }
            }
            4 -> {
                val ad = target as ShowableInternalGam
                val activity = first as Activity
                val listener = second as InternalGamShowListener
                // Like mode 2, the show listener must also be an InternalGamShowCallback for the
                // failure report to reach it.
                try {
                    ad.status = InternalGamState.Showing
                    ad.showAd(activity, listener)
                } catch (e: Throwable) {
                    ExceptionLogger.log(e)
                    val error = AdError.throwable("Exception showing InternalGAM object", e)
                    (listener as InternalGamShowCallback).onAdShowFailed(error)
                }
            }
            // Modes 5 to 7 pass the captured values straight to static helpers in target, first,
            // second order.
            5 -> MaxAdViewImpl.l(
                target as MaxAdViewImpl,
                first as com.applovin.impl.mediation.ads.a.a,
                second as com.applovin.impl.i,
            )
            6 -> MaxFullscreenAdImpl.b.b(
                target as MaxFullscreenAdImpl.b,
                first as com.applovin.impl.g3,
                second as MaxAd,
            )
            7 -> MaxFullscreenAdImpl.b.a(
                target as MaxFullscreenAdImpl.b,
                first as String,
                second as MaxError,
            )
            // Modes 8 to 10 call build() at run time, so the list reflects what the builder holds
            // when the runnable runs, not when it was queued.
            8 -> (target as PlayerPeriodQueue).analytics.updateMediaPeriodQueueInfo(
                (first as PeriodListBuilder).build(),
                second as PlayerPeriodId,
            )
            9 -> (target as io.bidmachine.media3.exoplayer.e).c.updateMediaPeriodQueueInfo(
                (first as PeriodListBuilder).build(),
                second as BidMachinePeriodId,
            )
            10 -> (target as StreamPeriodQueue).analytics.updateMediaPeriodQueueInfo(
                (first as PeriodListBuilder).build(),
                second as StreamPeriodId,
            )
            11 -> {
                // The window index and period id come from the dispatcher in target. Only the
                // listener and the load data are captured per call.
                val outer = target as StreamEventDispatcher
                (first as StreamSourceEventListener).onDownstreamFormatChanged(
                    outer.windowIndex,
                    outer.periodId,
                    second as StreamLoadData,
                )
            }
            12 -> {
                val outer = target as PlayerEventDispatcher
                (first as PlayerSourceEventListener).onDownstreamFormatChanged(
                    outer.windowIndex,
                    outer.periodId,
                    second as PlayerLoadData,
                )
            }
            13 -> {
                val eventListener = (target as io.bidmachine.media3.exoplayer.f.a).`this$0`.h
                // The pair must hold a boxed Int first and a period id second, or unboxing and the
                // cast fail.
                val pair = first as Pair<*, *>
                eventListener.onDrmSessionManagerError(
                    pair.first as Int,
                    pair.second as BidMachinePeriodId,
                    second as Exception,
                )
            }
            14 -> {
                val eventListener = (target as StreamSourceList.ForwardingListener).outer.drmErrorListener
                val pair = first as Pair<*, *>
                eventListener.onDrmSessionManagerError(
                    pair.first as Int,
                    pair.second as StreamPeriodId,
                    second as Exception,
                )
            }
            15 -> {
                val outer = target as OmidSessionTracker
                val errorType = second as ErrorType
                val errorMessage = first as String
                try {
                    // The error is reported only when a session exists, and "error" is logged only
                    // after session.error returns normally. Any Throwable is logged and swallowed.
                    outer.adSession?.let { session ->
                        session.error(errorType, errorMessage)
                        outer.logEvent("error")
                    }
                } catch (e: Throwable) {
                    ExceptionLogger.log(e)
                }
            }
            16 -> {
                val outer = target as OmidSessionTracker
                val handler = second as Handler
                try {
                    // The event references are cleared before finish(), so they are already null
                    // even if finishing throws.
                    outer.mediaEvents = null
                    outer.adEvents = null
                    outer.adSession?.finish()
                    outer.logEvent("destroy")
                } catch (e: Throwable) {
                    ExceptionLogger.log(e)
                    // If teardown throws, the follow-up runnable is not posted.
                    return
                }
                // A null first means there is nothing to schedule after teardown, so the branch
                // ends here.
                val runnable = first as Runnable? ?: return
                try {
                    // The delay comes from the tracker itself rather than from the caller.
                    handler.postDelayed(runnable, outer.finishDelay())
                } catch (e: Throwable) {
                    ExceptionLogger.log(e)
                }
            }
            17 -> {
                val outer = target as VideoSinkBridge
                (first as VideoSinkListener).onVideoSizeChanged(outer, second as VideoSizeInfo)
            }
            18 -> {
                val outer = target as VideoSinkBridge
                // This throws if the bridge has no input format yet, before the listener is
                // called.
                val format = StateAssertions.checkStateNotNull(outer.inputFormat)
                val cause = second as VideoFrameProcessingException
                val videoCodecError = VideoSinkException(cause, format)
                (first as VideoSinkListener).onError(outer, videoCodecError)
            }
            19 -> {
                val outer = target as SurfaceSyncHelper
                val surface = (first as SurfaceView).rootSurfaceControl
                // When the view has no root surface control, nothing in this block runs, including
                // the captured callback in second.
                surface?.let {
                    outer.syncGroup = SyncGroupFactory.create()
                    // A fresh sync group replaces any previous one, and checkState throws if add
                    // reports false. The callback then runs between joining the group and applying
                    // the update.
                    StateAssertions.checkState(outer.syncGroup.add(it, IndexedTask(5)))
                    (second as Runnable).run()
                    SurfaceUpdates.applyUpdate(it, SurfaceUpdateFactory.create())
                }
            }
            // The callee order differs from the field order in some modes. Mode 21 passes first
            // before target, and mode 23 passes second before first.
            20 -> com.ironsource.R9.b(
                target as com.ironsource.ue,
                first as InitListener,
                second as com.ironsource.ue,
            )
            21 -> com.ironsource.R9.c(
                first as InitRequest,
                target as Context,
                second as InitListener,
            )
            22 -> S1.c.b(
                target as S1,
                first as String,
                second as S1.d,
            )
            23 -> SdkProperties.a(
                target as IUnityAdsInitializationListener,
                second as UnityAds.UnityAdsInitializationError,
                first as String,
            )
            24 -> com.ironsource.T8.d(
                target as com.ironsource.T8,
                first as String,
                second as LevelPlayImpressionDataListener,
            )
            25 -> TTAppEventLogger.f(
                first as String,
                target as JSONObject,
                second as JSONObject,
            )
            26 -> com.unity3d.ads.UnityAds.a(
                target as IUnityAdsShowListener,
                first as String,
                second as Throwable,
            )
            27 -> com.unity3d.ads.UnityAds.c(
                target as IUnityAdsLoadListener,
                first as String,
                second as Throwable,
            )
            28 -> {
                val outer = target as BidMachineVideoEventDispatcher
                // castNonNull gives no check of its own here. A missing listener fails when the
                // call below dereferences it.
                val listener = BidMachineNullChecks.castNonNull(outer.listener) as BidMachineVideoEventListener
                listener.onVideoInputFormatChanged(
                    first as io.bidmachine.media3.common.b,
                    second as BidMachineFormatChangeInfo,
                )
            }
            else -> {
                val outer = target as Media3VideoEventDispatcher
                // This is the fallback for every unmatched mode, so an unexpected mode number ends
                // up casting target to Media3VideoEventDispatcher.
                val listener = Media3NullChecks.castNonNull(outer.listener) as Media3VideoEventListener
                listener.onVideoInputFormatChanged(
                    first as androidx.media3.common.b,
                    second as Media3FormatChangeInfo,
                )
            }
        }
    }

    /**
     * This constructor swaps the order: state goes into second and text into first. For example,
     * passing a tracker, an ErrorType, a message and mode 15 yields first = message and second =
     * the ErrorType, which is what the mode 15 branch reads.
     */
    constructor(target: Any?, state: Enum<*>?, text: String?, mode: Int) : this(target, mode, text, state)

    // The boolean only tells this overload apart from the others.
    constructor(first: Any?, target: Any?, second: Any?, flag: Boolean, mode: Int) : this(target, mode, first, second)
}
