package com.moloco.sdk.internal.error.crash.delivery

import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.error.crash.CrashConfig
import com.moloco.sdk.internal.error.crash.data.CrashReportRepository
import com.moloco.sdk.internal.error.crash.data.network.ClientError
import com.moloco.sdk.internal.error.crash.data.network.CrashReportApi
import com.moloco.sdk.internal.error.crash.data.network.RetryAfter
import com.moloco.sdk.internal.error.crash.data.network.SendSuccess
import com.moloco.sdk.internal.error.crash.data.network.ServerError
import com.moloco.sdk.internal.error.crash.model.CrashReport
import com.moloco.sdk.internal.error.crash.model.CrashReportSerializer
import kotlinx.coroutines.delay
import kotlinx.serialization.json.jsonObject

/**
 * [CrashDelivery] implementation: checks each pending report's eligibility, serializes it via
 * [CrashReportSerializer] and sends it through [CrashReportApi].
 *
 * @property repository durable outbox for [CrashReport] rows.
 * @property networkDataSource sender for serialized reports.
 * @property currentAppVersionProvider current app version (for the stale-version mismatch tags);
 *   an empty string is treated as "unknown" and disables the patch.
 * @property nowMillis clock used for eligibility and rate-limit bookkeeping. Defaults to
 *   [System.currentTimeMillis].
 * @property isNetworkAvailable connectivity gate consulted before sending. When false the report is
 *   left pending. A throwing probe is treated as online so a probe bug cannot stall delivery forever.
 * @property tunables crash-config source (retry and age caps).
 * @property outcomeListener receives every [sendReport] result together with its tag. Default no-op.
 */
class PendingCrashSender(
    private val repository: CrashReportRepository,
    private val networkDataSource: CrashReportApi,
    private val currentAppVersionProvider: () -> String,
    private val nowMillis: () -> Long = System::currentTimeMillis,
    private val isNetworkAvailable: () -> Boolean = { true },
    private val tunables: () -> CrashConfig = { CrashConfig.default() },
    private val outcomeListener: (SendResult, String) -> Unit = { _, _ -> },
) : CrashDelivery {

    // The listener sees every result, including missing and offline outcomes, before the caller
    // does.
    override suspend fun sendReport(id: Long, tag: String): SendResult {
        val result = sendNextReport(id)
        outcomeListener(result, tag)
        return result
    }

    /** Sends the report with the given id if it is eligible now. */
    private suspend fun sendNextReport(id: Long): SendResult {
        val now = nowMillis()
        // A report that no longer exists fails without any repository write.
        val report = repository.findReport(id) ?: return SendFailed(REASON_MISSING)

        // An ineligible report is counted as one more attempt, not deleted here. The check runs
        // before the rate-limit check, so expired or exhausted reports are still counted while
        // their deadline is pending.
        checkEligibility(report, now)?.let { reason ->
            repository.recordAttempt(report.id)
            return SendFailed(reason)
        }

        if (report.notBeforeMs > now) return RateLimited(report.notBeforeMs)

        // Connectivity gate: defer without touching the stored report while offline.
        val online = try {
            isNetworkAvailable()
        } catch (e: Throwable) {
            true // fail open: a buggy/unsafe probe must never silently block the outbox
        }
        // Returning RateLimited(null) means sendAllPending keeps looping, and every remaining
        // report is deferred the same way.
        if (!online) {
            MolocoLogger.info(TAG, "Offline — deferring crash report delivery (no attempt consumed)")
            return RateLimited(null)
        }

        // The payload is patched for an app version mismatch before it is serialized.
        val envelope = CrashReportSerializer.serialize(
            report.crashId,
            CrashReportSerializer.sentAt(now),
            patchAppVersion(report),
        )
        return when (val outcome = networkDataSource.send(report.url, envelope)) {
            // A delivered report leaves the outbox.
            is SendSuccess -> SendDone.also { repository.discard(report.id) }
            is RetryAfter -> {
                // A missing Retry-After falls back to one minute. For example, now = 1_000_000
                // with no value gives 1_060_000. A reschedule records no attempt, so rate limiting
                // never uses up maxAttempts.
                val push = now + (outcome.retryAfterMs ?: DEFAULT_RATE_LIMIT_REFRESH_MS)
                repository.reschedule(report.id, push)
                RateLimited(push)
            }
            is ServerError -> {
                // Server errors use up one attempt, so repeated failures end in max_attempts.
                repository.recordAttempt(report.id)
                SendFailed(REASON_API_ERROR)
            }
            is ClientError -> {
                // A client error drops the report for good. Returning RateLimited(null) keeps
                // sendAllPending moving to the next report instead of stopping.
                repository.discard(report.id)
                RateLimited(null)
            } // skip & continue
        }
    }

    /**
     * Sends every due report in order, pausing between consecutive reports.
     *
     * Stops early when [sendReport] returns a [RateLimited] with a non-null `notBeforeMs`; an offline
     * deferral (`notBeforeMs = null`) does not stop the loop.
     *
     * @return per-report [SendResult] list, in the order each report was attempted.
     */
    override suspend fun sendAllPending(tag: String): List<SendResult> {
        // The due list is fixed by this single timestamp. Each sendReport reads the clock again
        // for its own eligibility and rate-limit checks.
        val now = nowMillis()
        val due = repository.dueReports(now)
        val out = mutableListOf<SendResult>()
        for ((idx, report) in due.withIndex()) {
            // Spacing between reports only, not before the first one.
            if (idx > 0) delay(INTER_REPORT_DELAY_MS)
            // Calling sendReport instead of sendNextReport makes every batch result reach
            // outcomeListener.
            val result = sendReport(report.id, tag)
            out.add(result)
            // Stop early only on a server-driven rate limit that carries a deadline.
            if (result is RateLimited && result.notBeforeMs != null) {
                MolocoLogger.info(TAG, "sendAllPending stopped early — rate limited (notBeforeMs=${result.notBeforeMs})")
                return out
            }
        }
        return out
    }

    // ---------- eligibility ----------

    private fun checkEligibility(report: CrashReport, now: Long): String? {
        val config = tunables()
        if (report.url.isBlank()) {
            return REASON_BAD_URL
        }
        // With maxAttempts = 3, reports with 0, 1 or 2 recorded attempts may still be sent.
        if (report.attempts >= config.maxAttempts) return REASON_MAX_ATTEMPTS
        // The comparison is strict: a report exactly maxAgeMs old is still eligible. With maxAgeMs
        // = 86_400_000, one created at now - 86_400_001 is expired.
        if (report.createdAtMs < now - config.maxAgeMs) return REASON_EXPIRED
        return null
    }

    /**
     * If the report was captured under a different app version than the one currently running, sets
     * `appVersionMismatch` (on `tags`) and `crashFromOlderAppVersion` (on `extra`) in the persisted
     * payload's JSON tree and re-serializes it.
     *
     * **Failure mode:** any decode/transform error is logged and the original [CrashReport.payload]
     * is returned unchanged.
     *
     * An empty [currentAppVersionProvider] value means the version is unknown; no patch is applied.
     */
    private fun patchAppVersion(report: CrashReport): String {
        val installed = currentAppVersionProvider()
        // Empty string means "version unknown": no mismatch tagging.
        if (installed.isEmpty() || installed == report.appVersion) return report.payload
        return try {
            // A payload that is not a JSON object, or a tags or extra value that is not an object,
            // throws here. The catch below then returns the original payload.
            val json = kotlinx.serialization.json.Json.parseToJsonElement(report.payload).jsonObject
            val withTags = json.toMutableMap().apply {
                val existingTags = this[TAGS_KEY]?.jsonObject.orEmpty()
                put(
                    TAGS_KEY,
                    kotlinx.serialization.json.JsonObject(
                        existingTags.toMutableMap().apply {
                            // Any existing value under this key is overwritten. It is stored as
                            // the string "true", not a JSON boolean.
                            put(VERSION_MISMATCH_TAG, kotlinx.serialization.json.JsonPrimitive("true"))
                        },
                    ),
                )
                val existingExtra = this[EXTRA_KEY]?.jsonObject.orEmpty()
                put(
                    EXTRA_KEY,
                    kotlinx.serialization.json.JsonObject(
                        existingExtra.toMutableMap().apply {
                            // This records the version the crash was captured under, not the
                            // running one.
                            put(STALE_VERSION_EXTRA, kotlinx.serialization.json.JsonPrimitive(report.appVersion))
                        },
                    ),
                )
            }
            kotlinx.serialization.json.JsonObject(withTags).toString()
        } catch (e: Exception) {
            // On any decode/transform error, log and send the original unpatched payload.
            MolocoLogger.error(
                TAG,
                "appVersionMismatch patch failed, sending unpatched report",
                e,
            )
            report.payload
        }
    }

    private fun kotlinx.serialization.json.JsonObject?.orEmpty(): kotlinx.serialization.json.JsonObject =
        this ?: kotlinx.serialization.json.JsonObject(emptyMap())

    private companion object {
        // Payload keys touched by the stale-version patch.
        private const val TAGS_KEY = "tags"
        private const val EXTRA_KEY = "extra"
        private const val VERSION_MISMATCH_TAG = "appVersionMismatch"
        private const val STALE_VERSION_EXTRA = "crashFromOlderAppVersion"

        private const val DEFAULT_RATE_LIMIT_REFRESH_MS = 60_000L
        private const val INTER_REPORT_DELAY_MS = 100L

        // Failure reasons carried by SendFailed.
        private const val REASON_MISSING = "missing"
        private const val REASON_BAD_URL = "bad_url"
        private const val REASON_MAX_ATTEMPTS = "max_attempts"
        private const val REASON_EXPIRED = "expired"
        private const val REASON_API_ERROR = "api_error"
        private const val TAG = "SendPendingCrashReports"
    }
}
