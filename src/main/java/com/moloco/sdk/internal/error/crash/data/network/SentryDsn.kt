package com.moloco.sdk.internal.error.crash.data.network

import java.net.URI

/**
 * The pieces of a Sentry DSN needed to submit envelopes over the wire: the `/envelope/`
 * endpoint URL and the `X-Sentry-Auth` header value, parsed from the DSN.
 *
 * The DSN has the form `https://<publicKey>@host[:port]/<projectId>`.
 */
class SentryDsn private constructor(
    val endpointUrl: String,
    /** `"Sentry sentry_key=<publicKey>, sentry_version=7"` — sent as `X-Sentry-Auth`. */
    val authHeader: String,
) {
    companion object {
        /**
         * Parses [dsn] into an endpoint + auth header pair.
         *
         * @return The parsed [SentryDsn], or null if [dsn] is null, blank, or malformed.
         */
        @Suppress("TooGenericExceptionCaught", "SwallowedException")
        fun parse(dsn: String?): SentryDsn? {
            // Null or blank input returns null before any URI parsing.
            val value = dsn?.trim()?.takeIf { it.isNotEmpty() } ?: return null
            return try {
                val uri = URI(value)
                val publicKey = uri.userInfo?.takeIf { it.isNotBlank() } ?: return null
                val host = uri.host?.takeIf { it.isNotBlank() } ?: return null
                val scheme = uri.scheme?.takeIf { it.isNotBlank() } ?: return null
                // Only the last path segment is the project id: "/prefix/42/" gives "42".
                val projectId = uri.path.trim('/').substringAfterLast('/').takeIf { it.isNotBlank() } ?: return null
                // A port of -1 means the DSN gave none, so the scheme's default port applies.
                val hostPart = if (uri.port != -1) "$host:${uri.port}" else host
                SentryDsn(
                    endpointUrl = "$scheme://$hostPart/api/$projectId/envelope/",
                    authHeader = "Sentry sentry_key=$publicKey, sentry_version=7",
                )
            } catch (e: Exception) {
                // Malformed input, such as a URISyntaxException, becomes null as documented.
                null
            }
        }
    }
}
