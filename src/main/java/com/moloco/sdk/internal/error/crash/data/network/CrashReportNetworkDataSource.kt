package com.moloco.sdk.internal.error.crash.data.network

import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.scheduling.DispatcherProvider
import com.moloco.sdk.internal.scheduling.defaultDispatcherProvider
import com.moloco.sdk.xenoss.sdkdevkit.android.core.setRequestTimeout
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.withContext
import kotlin.reflect.typeOf
import unnamed.FU0
import unnamed.HU0
import unnamed.NS2
import unnamed.OX
import unnamed.TT0
import unnamed.VU0
import unnamed.cT0
import unnamed.gU0
import unnamed.hU0
import unnamed.sV0

/**
 * HTTP client for POSTing Sentry envelopes to the DSN-derived endpoint.
 *
 * This data source owns the [cT0] call itself — URL, headers (including
 * `Content-Encoding: gzip` when compression succeeded), timeout, and
 * response-to-[SendOutcome] mapping.
 */
internal class CrashReportNetworkDataSource(
    private val httpClient: cT0,
    /** `"Sentry sentry_key=<publicKey>, sentry_version=7"` — sent as `X-Sentry-Auth`. */
    private val authKey: String? = null,
    private val nowMillis: () -> Long = System::currentTimeMillis,
    private val dispatcherProvider: DispatcherProvider = defaultDispatcherProvider(),
) : CrashReportApi {

    /**
     * Runs on the IO dispatcher. Any failure other than cancellation is logged and returned as
     * ClientError, so callers never see an exception from here.
     */
    override suspend fun postEnvelope(endpointUrl: String, envelope: ByteArray): SendOutcome =
        withContext(dispatcherProvider.io) {
            try {
                // Compress the body; keep the raw body if gzip fails.
                val body = runCatching { gzip(envelope) }.getOrNull()
                val bodyNote = if (body != null) ", gzip ${body.size} bytes" else ""
                MolocoLogger.info(
                    TAG,
                    "POST crash envelope → $endpointUrl (${envelope.size} bytes$bodyNote, auth=${authKey != null})",
                )
                // Debug-build log of the uncompressed envelope body.
                MolocoLogger.debugBuildLog(TAG, "Crash envelope body:\n${envelope.decodeToString()}")

                val request = FU0()
                request.method = hU0.b.post
                HU0.url(request, endpointUrl)
                // Falls back to the uncompressed envelope when gzip failed. Content-Encoding is
                // added below only in the gzip case, so the header always matches the body.
                request.body = body ?: envelope
                request.bodyType = NS2(ByteArray::class, runCatching { typeOf<ByteArray>() }.getOrNull())
                if (body != null) {
                    HU0.headers(request) { it.append(TT0.a.contentEncoding, "gzip") }
                }
                gU0.contentType(request, OX.f.parse("application/x-sentry-envelope"))
                if (authKey != null) {
                    HU0.headers(request) { it.append("X-Sentry-Auth", authKey) }
                }
                request.setRequestTimeout(10_000L)
                request.method = hU0.b.post
                val response = sV0(request, httpClient).execute()
                MolocoLogger.info(TAG, "Crash envelope response: ${response.status.value} from $endpointUrl")
                mapResponse(response)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                MolocoLogger.error(TAG, "Crash report POST failed", e)
                SendOutcome.ClientError
            }
        }

    /** Maps the response status: 2xx accepted, 429 backs off (honoring `Retry-After`), 4xx reported with its code, anything else generic. */
    private fun mapResponse(response: VU0): SendOutcome = when (response.status.value) {
        in 200..299 -> SendOutcome.SendSuccess
        429 -> SendOutcome.RetryAfter(
            backoffMillis = parseRetryAfter(response.headers[TT0.a.retryAfter]),
        )
        in 400..499 -> SendOutcome.ServerError(response.status.value)
        else -> SendOutcome.ClientError
    }

    /**
     * Parses the `Retry-After` value — delta seconds or an HTTP-date.
     *
     * @return The backoff in milliseconds, or null when absent/unparseable.
     */
    private fun parseRetryAfter(value: String?): Long? {
        val raw = value?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        // Numeric values are seconds and may be fractional: "2.5" gives 2500 ms. Negative values
        // clamp to 0.
        raw.toDoubleOrNull()?.let { seconds -> return (seconds * 1_000).toLong().coerceAtLeast(0L) }
        return try {
            // Locale.US keeps English day and month names parseable whatever the device locale is.
            // A date already in the past gives a backoff of 0.
            val date = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(raw)
            date?.let { (it.time - nowMillis()).coerceAtLeast(0L) }
        } catch (_: Exception) {
            // Unparseable values give null, the same result as a missing header.
            null
        }
    }

    /**
     * @return A new byte array with the GZIP compressed data.
     */
    private fun gzip(bytes: ByteArray): ByteArray {
        // Half the input size is only an initial capacity guess. The buffer grows as needed.
        val output = ByteArrayOutputStream(bytes.size / 2)
        // The stream must be closed before the bytes are read, because close writes the gzip
        // trailer. Reading earlier would give a truncated stream.
        GZIPOutputStream(output).use { it.write(bytes) }
        return output.toByteArray()
    }

    companion object {
        private const val TAG = "CrashReportNetworkDataSource"
    }
}
