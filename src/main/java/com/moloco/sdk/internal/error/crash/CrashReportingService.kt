package com.moloco.sdk.internal.error.crash

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.PowerManager
import android.os.Process
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.configs.CrashReportingConfig
import com.moloco.sdk.internal.error.crash.anr.AnrScanner
import com.moloco.sdk.internal.error.crash.data.CrashReportRepository
import com.moloco.sdk.internal.error.crash.data.local.CrashReportDb
import com.moloco.sdk.internal.error.crash.delivery.CrashDelivery
import com.moloco.sdk.internal.error.crash.delivery.CrashDeliveryHolder
import com.moloco.sdk.internal.error.crash.delivery.CrashDeliveryUseCase
import com.moloco.sdk.internal.error.crash.model.CrashMetadata
import com.moloco.sdk.internal.scheduling.dispatcherProvider
import com.moloco.sdk.internal.services.AdDataService
import com.moloco.sdk.internal.services.AppInfoService
import com.moloco.sdk.internal.services.DeviceInfoService
import com.moloco.sdk.internal.services.ScreenInfoService
import com.moloco.sdk.internal.services.ServiceResult
import com.moloco.sdk.internal.services.config.ConfigService
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Reports uncaught crashes once enableCrashReporting has succeeded. Before that, and after a
 * failed enable, onCrash logs and drops every crash because endpoint stays null.
 */
internal class CrashReportingService(
    private val context: Context,
    private val crashReportBuilder: CrashReportBuilder,
    private val crashRepository: CrashReportRepository,
    private val delivery: CrashDeliveryUseCase,
    private val sendPendingUseCase: CrashDelivery,
    private val configService: ConfigService,
    private val appInfoService: AppInfoService,
    private val deviceInfoService: DeviceInfoService,
    private val screenInfoService: ScreenInfoService,
    private val adDataService: AdDataService,
    private val metrics: CrashMetrics,
    private val ioDispatcher: CoroutineDispatcher = dispatcherProvider().io,
    private val nowMillis: () -> Long =
        System::currentTimeMillis,
    /** ProGuard mapping UUID; empty by default. */
    private val proguardUuid: String = "",
    /** Optional ANR scanner; `null` disables the ANR scan. */
    private val anrScanner: AnrScanner? = null,
) : CrashReporter {

    private val enabled = AtomicBoolean(false)
    private val inCrashHandler = AtomicBoolean(false)
    /**
     * Volatile so onCrash on any thread sees the Endpoint written by enableCrashReporting or
     * setEndpointUrl. Each write replaces the whole object, so url and metadata are always read as
     * a matching pair.
     */
    @Volatile private var endpoint: Endpoint? = null

    /**
     * Internal endpoint holder. [metadata] is captured once at [enableCrashReporting]
     * time and kept when only the url is replaced.
     */
    internal class Endpoint(val url: String, val metadata: CrashMetadata)

    override suspend fun enableCrashReporting(config: CrashReportingConfig) {
        if (!config.enabled) return
        /**
         * Blank url returns before the enabled flag is touched, so a later call with a valid url
         * can still enable.
         */
        val uuid = config.reportingUrl.takeIf { it.isNotBlank() } ?: return
        /**
         * Only the first concurrent caller proceeds; the catch block resets the flag so a failed
         * enable can be retried.
         */
        if (!enabled.compareAndSet(false, true)) return
        try {
            // Load the ad data off the calling thread.
            val adDataUuid = withContext(ioDispatcher) {
                (adDataService.load() as? ServiceResult.Success)?.value
            }
            val metadata = buildMetadata(adDataUuid)
            CrashReportDb.getInstance(context)
            val holder = CrashDeliveryHolder.instance
            holder.setDeliveryProvider { delivery }
            holder.setSendPendingProvider { sendPendingUseCase }
            // Must be assigned before scanForAnrs, which reads metadata from endpoint and returns
            // early while it is null.
            endpoint = Endpoint(uuid, metadata)
            metrics.setEnabled(true)
            MolocoLogger.info(TAG, "Crash reporting enabled — endpoint=$uuid")
            scanForAnrs(uuid)
            scanPendingCrashes()
        } catch (t: Throwable) {
            // Metrics are switched off again because endpoint may already be set when a later step
            // throws.
            metrics.setEnabled(false)
            MolocoLogger.error(TAG, "Crash reporting enable failed", t)
            enabled.set(false)
        }
    }

    override fun onCrash(throwable: Throwable) {
        // Re-entrancy guard: a crash thrown while a crash is being handled, on this or another
        // thread, returns at once. The finally block clears the flag for the next crash.
        if (!inCrashHandler.compareAndSet(false, true)) return
        try {
            // Captured once so a concurrent setEndpointUrl cannot split url and metadata within
            // one report.
            val ep = endpoint ?: run {
                MolocoLogger.debug(TAG, "onCrash ignored — reporting not enabled")
                return
            }
            // Self-crash guard: a crash raised by the crash pipeline itself is never reported.
            if (isFromCrashPipeline(throwable)) {
                MolocoLogger.debug(TAG, "onCrash ignored — crash originates in the crash pipeline (self-crash guard)")
                return
            }
            metrics.recordCrash()
            val thread = Thread.currentThread()
            val report = crashReportBuilder.build(throwable, thread, ep.metadata, nowMillis())
            // nowMillis is read again here, so the save time can be later than the report time.
            val rowId = crashRepository.save(report, ep.metadata.asSnapshot(), ep.url, nowMillis())
            // A null rowId means nothing was persisted, so there is nothing to enqueue.
            if (rowId != null) {
                val useWm = ConfigFlags.useWorkManager(configService)
                MolocoLogger.info(
                    TAG,
                    "Moloco crash captured — eventId=${report.eventId}, rowId=$rowId, " +
                        "endpoint=${ep.url}, wmEnqueue=${!useWm}",
                )
                if (!useWm) {
                    // Hand the persisted crash straight to delivery.
                    delivery.enqueue(rowId, report.eventId)
                }
            } else {
                MolocoLogger.warn(TAG, "Moloco crash captured but not persisted (eventId=${report.eventId})")
            }
        } catch (t: Throwable) {
            metrics.record("on_crash")
            MolocoLogger.error(TAG, "Crash reporting failed", t)
        } finally {
            inCrashHandler.set(false)
        }
    }

    /**
     * Build [CrashMetadata] from the DI-provided services.
     */
    private fun buildMetadata(adDataUuid: String?): CrashMetadata {
        val appInfo = appInfoService()
        val deviceInfo = deviceInfoService.get()
        val screenInfo = screenInfoService.get()
        return CrashMetadata(
            mediationId = "4.13.0",
            proguardUuid = proguardUuid,
            bundleId = appInfo.bundleId,
            appName = appInfo.appName,
            appVersionName = appInfo.appVersionName,
            appBuild = appInfo.appBuild,
            buildType = if (isDebuggable()) "debug" else "release",
            deviceModel = deviceInfo.model,
            deviceBrand = deviceInfo.brand,
            deviceArch = Build.SUPPORTED_ABIS?.firstOrNull().orEmpty(),
            language = Locale.getDefault().toString(),
            screenWidth = screenInfo.width,
            screenHeight = screenInfo.height,
            isEmulator = isEmulator(),
            androidVersion = deviceInfo.osVersion,
            androidBuild = Build.DISPLAY.orEmpty(),
            androidApiLevel = deviceInfo.apiLevel,
            jvmVendor = System.getProperty("java.vm.vendor"),
            adDataService = adDataUuid,
            sessionId = null,
            country = Locale.getDefault().country,
            powerSaveMode = isPowerSaveMode().toString(),
            processId = Process.myPid().toString(),
        )
    }

    /**
     * Whether the OS Battery Saver / Power Saving mode is currently on. Returns false
     * when the state cannot be read.
     */
    @Suppress("TooGenericExceptionCaught")
    private fun isPowerSaveMode(): Boolean =
        try {
            (context.getSystemService(Context.POWER_SERVICE) as? PowerManager)?.isPowerSaveMode == true
        } catch (_: Throwable) {
            // An unreadable power state is reported as "false", not as an error.
            false
        }

    /** Whether the host app is built with the debuggable flag. */
    private fun isDebuggable(): Boolean =
        (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    /**
     * Returns true when the crash exception chain contains at least one frame from
     * the SDK crash-pipeline package ([SelfCrashFilter.CRASH_PIPELINE_PACKAGE]).
     *
     * Cycle detection uses an [java.util.IdentityHashMap]-backed set, so only the exact
     * same instance being visited twice is treated as a cycle.
     */
    private fun isFromCrashPipeline(throwable: Throwable?): Boolean {
        val seen = java.util.Collections.newSetFromMap(
            java.util.IdentityHashMap<Throwable, Boolean>()
        )
        // The walk stops at a null cause, after MAX_CAUSE_DEPTH throwables, or when an instance
        // repeats. For a chain A -> B -> A, only A and B are scanned.
        var t: Throwable? = throwable
        var iterations = 0
        while (t != null && iterations < MAX_CAUSE_DEPTH && seen.add(t)) {
            for (frame in t.stackTrace) {
                // Prefix match without a trailing dot, so the package itself and its subpackages
                // both count.
                if (SelfCrashFilter.isCrashPipelineClass(frame.className)) return true
            }
            t = t.cause
            iterations++
        }
        return false
    }

    /**
     * Return the crash-reporter endpoint currently in use, or null when reporting
     * has not been enabled yet.
     */
    override fun getEndpointUrl(): String? = endpoint?.url

    /**
     * Replace the current crash-reporter endpoint, keeping the metadata captured during
     * [enableCrashReporting]. No-op for a blank url or when reporting has not been
     * enabled yet.
     */
    override fun setEndpointUrl(url: String) {
        // A blank url is ignored, so the current endpoint stays usable.
        if (url.isBlank()) return
        // Before enable there is no metadata to keep, so the override is dropped rather than
        // stored.
        val ep = endpoint ?: return
        endpoint = Endpoint(url, ep.metadata)
        MolocoLogger.info(TAG, "Crash reporting endpoint overridden — endpoint=$url")
    }

    /**
     * Persists ANR reports found in ApplicationExitInfo through [anrScanner], handing
     * each saved row to delivery unless WorkManager delivery is configured.
     */
    private fun scanForAnrs(uuid: String) {
        val scanner = anrScanner ?: return
        try {
            val meta = this.endpoint?.metadata ?: return
            // The callback runs once per saved row, with the same WorkManager check as onCrash.
            val saved = scanner.scan(meta, uuid) { rowId: Long, eventId: String ->
                if (!ConfigFlags.useWorkManager(configService)) {
                    delivery.enqueue(rowId, eventId)
                }
            }
            if (saved > 0) {
                MolocoLogger.info(TAG, "Persisted $saved ANR report(s) from ApplicationExitInfo")
            }
        } catch (t: Throwable) {
            MolocoLogger.error(TAG, "ANR scan failed", t)
            metrics.record("anr_scan")
        }
    }

    /**
     * True when the runtime is obviously an emulator, judged by the build fingerprint,
     * model and hardware.
     */
    private fun isEmulator(): Boolean {
        val fingerprint = Build.FINGERPRINT.orEmpty()
        val model = Build.MODEL.orEmpty()
        val hardware = Build.HARDWARE.orEmpty()
        // Checks are case-sensitive substring matches; any one hit marks the device as an
        // emulator.
        return fingerprint.contains("generic") ||
            fingerprint.contains("emulator") ||
            model.contains("Emulator") ||
            model.contains("sdk_gphone") ||
            hardware.contains("ranchu") ||
            hardware.contains("goldfish")
    }

    private suspend fun scanPendingCrashes() {
        // The disable flag skips both delivery paths.
        if (ConfigFlags.isScanDisabled(configService)) {
            return
        }
        try {
            // With WorkManager, pending rows go through sendPendingUseCase; otherwise delivery
            // sends them directly.
            if (ConfigFlags.useWorkManager(configService)) {
                sendPendingUseCase.send("app_start_scan")
            } else {
                delivery.sendPending()
            }
        } catch (t: Throwable) {
            MolocoLogger.error(TAG, "Pending crash report scan failed", t)
            metrics.record("pending_scan")
        }
    }

    private companion object {
        private const val TAG = "CrashReportingService"

        /** Upper bound on the number of causes walked by [isFromCrashPipeline]. */
        private const val MAX_CAUSE_DEPTH = 20
    }
}
