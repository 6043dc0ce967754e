package com.moloco.sdk.internal.bidsession

import com.moloco.sdk.acm.CountEvent
import com.moloco.sdk.acm.recorder.MetricsRecorder
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.client_metrics_data.CountMetric
import com.moloco.sdk.internal.scheduling.dispatcherProvider
import com.moloco.sdk.internal.services.DataStoreService
import com.moloco.sdk.internal.services.TimeProvider
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import unnamed.JsonSerialization

/**
 * Repository for managing the per-SDK bid session and session counter.
 *
 * - Tracks the latest session by UUID.
 * - Rotates the session when:
 *   - There is no active session, or
 *   - The elapsed time since [BidSession.updatedAtMs] exceeds sessionTimeoutMs.
 * - Maintains a monotonic sessionCounter that is incremented through [incrementSessionCounter].
 * - Persists the current session and restores it when the lifecycle is enabled.
 * - Reports started, expired and resumed sessions through the injected metrics recorder.
 */
internal class BidSessionRepository(
    private val dataStoreService: DataStoreService,
    private val timeProvider: TimeProvider,
    private val metricsRecorder: MetricsRecorder = MetricsRecorder.withNoMediation(),
    scope: CoroutineScope = CoroutineScope(
        dispatcherProvider().io + SupervisorJob(),
    ),
) {
    /**
     * Serializes writes of the session to the data store.
     */
    private val mutex = Mutex()
    private var enabled = false
    private var active = false
    private var sessionTimeoutMs = 0L
    private var session: BidSession? = null
    private var sessionCounter = 0L
    private var generation = 0
    private var restorePending = false
    private var pendingFallbackCompletion: CompletableDeferred<Unit>? = null

    /**
     * Enables or disables the bid session lifecycle.
     *
     * @return the new generation when the persisted session has to be restored, otherwise null.
     */
    @Synchronized
    private fun configure(active: Boolean, sessionTimeoutMs: Long): Int? {
        val oldPendingFallbackCompletion = pendingFallbackCompletion
        // Set even when deactivating, so prepareFallbackTouch never re-enables a lifecycle that
        // was explicitly turned off.
        this.enabled = true
        this.active = active
        this.sessionTimeoutMs = sessionTimeoutMs
        // Each configure call bumps the generation, so a restore started by an older call is
        // ignored when it finishes instead of overwriting newer state.
        generation += 1
        val configGeneration = generation

        if (!active) {
            session = null
            restorePending = false
            pendingFallbackCompletion = null
            oldPendingFallbackCompletion?.complete(Unit)
            return null
        }

        restorePending = true
        pendingFallbackCompletion = CompletableDeferred()
        // The previous waiters are woken only after the new deferred is installed, so a woken
        // caller in awaitSessionCounter finds restorePending set again and waits on the new
        // deferred.
        oldPendingFallbackCompletion?.complete(Unit)
        return configGeneration
    }

    /**
     * Increments the session counter.
     */
    @Synchronized
    fun incrementSessionCounter() {
        // The counter is kept only in memory, is never persisted, and is not reset when the
        // session rotates.
        sessionCounter += 1
    }

    /**
     * Refreshes the current bid session.
     *
     * Rules:
     * - If there is no active session, or the session is expired, a new session is started,
     *   unless a restore of the persisted session is still pending.
     * - When a session is reused, only its [BidSession.updatedAtMs] is refreshed.
     *
     * This can be called on every event that represents user activity.
     */
    @Synchronized
    private fun refreshSession() {
        if (!enabled || !active) return

        val now = timeProvider.currentTimeMillis()
        val currentSession = session

        if (currentSession == null || isExpired(
                updatedAtMs = currentSession.updatedAtMs,
                nowMs = now,
            )
        ) {
            // No new session is started while the persisted one may still be restored, so a
            // resumed session is not replaced by a fresh one.
            if (restorePending) {
                return
            }
            if (currentSession != null) {
                metricsRecorder.recordCountEvent(
                    CountEvent(CountMetric.BidSessionExpired.metricName),
                )
            }
            metricsRecorder.recordCountEvent(
                CountEvent(CountMetric.BidSessionStarted.metricName),
            )
            // Start a new session
            session = BidSession(
                sessionId = UUID.randomUUID().toString(),
                createdAtMs = now,
                updatedAtMs = now,
            )
        } else {
            // Reuse the existing session and just refresh its updatedAt
            session = currentSession.copy(updatedAtMs = now)
        }
        persistSession()
    }

    /**
     * Refreshes the session and returns the session counter, or null while a restore is pending.
     */
    @Synchronized
    private fun getSessionCounterNow(): Long? {
        if (restorePending) {
            return null
        }
        refreshSession()
        return sessionCounter
    }

    /**
     * Enables or disables the bid session lifecycle asynchronously.
     *
     * This only reads persisted state when the session lifecycle is being enabled.
     *
     * @param active if true, the session lifecycle is enabled.
     * @param sessionTimeoutMs the timeout after which an inactive session expires.
     */
    suspend fun configureSuspend(active: Boolean, sessionTimeoutMs: Long) {
        val configGeneration = configure(
            active = active,
            sessionTimeoutMs = sessionTimeoutMs,
        ) ?: return
        restoreFromStore(configGeneration)
    }

    /**
     * Returns the session counter after refreshing the session.
     *
     * If the lifecycle was never configured, it is enabled with the default timeout and the
     * persisted session is restored first; if a restore is in progress, waits for it.
     */
    suspend fun awaitSessionCounter(): Long {
        while (true) {
            val preparation = prepareFallbackTouch()
            val fallbackGeneration = preparation.fallbackGeneration

            if (fallbackGeneration != null) {
                restoreFromStore(fallbackGeneration)
            } else {
                preparation.restoreCompletion?.await()
            }
            // Null means a restore is still pending, possibly from a newer configure call, so the
            // loop prepares and waits again.
            getSessionCounterNow()?.let { sessionCounter ->
                return sessionCounter
            }
        }
    }

    private suspend fun restoreFromStore(configGeneration: Int) {
        val serializedSession = try {
            dataStoreService.getString(BID_SESSION_STORE_KEY)
        } catch (exception: CancellationException) {
            // Waiters are released before cancellation propagates, so no caller of
            // awaitSessionCounter stays blocked.
            completeFallback(configGeneration)
            throw exception
        } catch (exception: Exception) {
            MolocoLogger.error("BidSessionRepository", "Error reading persisted bid session", exception)
            // A read failure is treated like an empty store: the lifecycle proceeds and the next
            // refresh starts a new session.
            completeFallback(configGeneration)
            return
        }
        restoreFromPersisted(
            serializedSession = serializedSession,
            configGeneration = configGeneration,
        )
    }

    /**
     * Returns the current active session.
     */
    @Synchronized
    fun getActiveSession(): BidSession? {
        return if (enabled && active) {
            session
        } else {
            null
        }
    }

    @Synchronized
    private fun completeFallback(configGeneration: Int) {
        if (configGeneration != generation) return
        restorePending = false
        val completion = pendingFallbackCompletion
        pendingFallbackCompletion = null
        completion?.complete(Unit)
    }

    @Synchronized
    private fun restoreFromPersisted(serializedSession: String?, configGeneration: Int) {
        // This check sits outside the try, so a stale generation does not clear restorePending or
        // complete the newer configuration's deferred.
        if (configGeneration != generation || !active) return
        try {
            // An in-memory session kept from an earlier active configuration takes precedence over
            // the stored one.
            if (session == null && serializedSession != null) {
                val restoredSessionData = try {
                    JsonSerialization.json.decodeFromString(
                        deserializer = SessionData.serializer(),
                        string = serializedSession,
                    )
                } catch (exception: Exception) {
                    MolocoLogger.error("BidSessionRepository", "Error deserializing persisted bid session", exception)
                    return
                }
                val restoredSessionId = try {
                    UUID.fromString(restoredSessionData.sessionId)
                } catch (exception: IllegalArgumentException) {
                    null
                }
                // UUID.fromString also accepts non-canonical forms, so the id must round-trip
                // through toString; ignoreCase still allows upper-case hex digits.
                if (
                    restoredSessionId == null ||
                    !restoredSessionId.toString().equals(restoredSessionData.sessionId, ignoreCase = true)
                ) {
                    // Only session ids in canonical UUID form are accepted.
                    MolocoLogger.error("BidSessionRepository", "Discarding persisted bid session with invalid sessionId")
                    return
                }
                val now = timeProvider.currentTimeMillis()
                if (isExpired(
                        updatedAtMs = restoredSessionData.updatedAtMs,
                        nowMs = now,
                    )
                ) {
                    // An expired stored session is dropped, leaving session null so the next
                    // refresh starts a new one.
                    metricsRecorder.recordCountEvent(
                        CountEvent(CountMetric.BidSessionExpired.metricName),
                    )
                    return
                }
                session = BidSession(
                    sessionId = restoredSessionData.sessionId,
                    createdAtMs = restoredSessionData.createdAtMs,
                    updatedAtMs = restoredSessionData.updatedAtMs,
                )
                metricsRecorder.recordCountEvent(
                    CountEvent(CountMetric.BidSessionResumed.metricName),
                )
            }
        } finally {
            // Runs on every exit from the try, including the invalid-data returns, so waiters are
            // always released.
            restorePending = false
            val completion = pendingFallbackCompletion
            pendingFallbackCompletion = null
            completion?.complete(Unit)
        }
    }

    data class FallbackTouchPreparation(
        val fallbackGeneration: Int?,
        val restoreCompletion: CompletableDeferred<Unit>?,
    )

    @Synchronized
    fun prepareFallbackTouch(): FallbackTouchPreparation {
        /**
         * Only the first caller gets a generation and performs the restore; later callers receive
         * the pending deferred and wait on it.
         */
        if (!enabled) {
            return FallbackTouchPreparation(
                fallbackGeneration = configure(
                    active = true,
                    sessionTimeoutMs = 1_800_000L,
                ),
                restoreCompletion = null,
            )
        }
        return FallbackTouchPreparation(
            fallbackGeneration = null,
            restoreCompletion = pendingFallbackCompletion,
        )
    }

    @Synchronized
    fun getSessionCounter(): Long {
        // Returns the counter without refreshing the session and without waiting for a pending
        // restore.
        return sessionCounter
    }

    @Synchronized
    private fun getSessionSnapshot(): SessionData? {
        val currentSession = session ?: return null
        return SessionData(
            sessionId = currentSession.sessionId,
            createdAtMs = currentSession.createdAtMs,
            updatedAtMs = currentSession.updatedAtMs,
        )
    }

    private val scope = scope

    private fun persistSession() {
        scope.launch {
            mutex.withLock {
                try {
                    // The snapshot is read at write time under the mutex, so queued writes store
                    // the latest session; a null session writes nothing and leaves the stored
                    // value in place.
                    val snapshot = getSessionSnapshot() ?: return@launch
                    dataStoreService.putString(
                        key = BID_SESSION_STORE_KEY,
                        value = JsonSerialization.json.encodeToString(
                            serializer = SessionData.serializer(),
                            value = snapshot,
                        ),
                    )
                } catch (exception: CancellationException) {
                    // Rethrown so coroutine cancellation is not logged as a persistence error.
                    throw exception
                } catch (exception: Exception) {
                    MolocoLogger.error("BidSessionRepository", "Error persisting bid session", exception)
                }
            }
        }
    }

    @Serializable
    private data class SessionData(
        val sessionId: String,
        val createdAtMs: Long,
        val updatedAtMs: Long,
    )

    /**
     * Determines whether the session should be rotated.
     *
     * A session is treated as expired when:
     * - The current time ([nowMs]) is later than [updatedAtMs], and
     * - The elapsed time since [updatedAtMs] is greater than [sessionTimeoutMs]
     *   or cannot be computed without overflow.
     */
    private fun isExpired(updatedAtMs: Long, nowMs: Long): Boolean {
        // If time does not move forward, just refresh the existing session
        if (nowMs <= updatedAtMs) return false

        /**
         * With a timeout of 1_800_000, updatedAtMs 1_000 and nowMs 1_801_001 give 1_800_001, which
         * is expired; exactly 1_800_000 is not.
         */
        val elapsedMs = try {
            Math.subtractExact(nowMs, updatedAtMs)
        } catch (_: ArithmeticException) {
            // Overflow, for example nowMs Long.MAX_VALUE with updatedAtMs -1, means the gap is too
            // large to represent, so the session counts as expired.
            return true
        }
        return elapsedMs > sessionTimeoutMs
    }

    companion object {
        private const val BID_SESSION_STORE_KEY = "bid_session_store"
    }
}
