/*
 * Uploads queued live-location points to the server in one batch of up to 50 per call and reports
 * the outcome as a SyncResult. Each call first passes a five-minute-old cutoff to
 * resetInterrupted, then claims ready rows and sends them together. Success deletes the sent rows,
 * a 403 or 409 wipes the queue, and any other error reschedules the batch with growing delays.
 */
package com.brivedex.Attendance.service

import com.brivedex.Attendance.data.local.room.PendingLiveLocationDao
import com.brivedex.Attendance.data.local.room.PendingLiveLocationEntity
import com.brivedex.Attendance.data.remote.LiveLocationPointRequest
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.repository.AttendanceRepository

object PendingLiveLocationSyncer {
    sealed class SyncResult {
        data class Synced(val count: Int) : SyncResult()
        data class Stopped(val message: String) : SyncResult()
        data class RetryLater(val message: String) : SyncResult()
        object Idle : SyncResult()
    }

    private const val MAX_BATCH_SIZE = 50
    private const val SYNCING_STALE_MS = 5 * 60_000L
    private const val MAX_BACKOFF_MS = 30 * 60_000L

    suspend fun sync(
        repository: AttendanceRepository,
        dao: PendingLiveLocationDao
    ): SyncResult {
        val now = System.currentTimeMillis()
        // Only claims older than SYNCING_STALE_MS fall before this cutoff.
        dao.resetInterrupted(now - SYNCING_STALE_MS)
        val pending = dao.claimReady(now, MAX_BATCH_SIZE)
        if (pending.isEmpty()) return SyncResult.Idle

        val batch = pending.map { it.toRequest() }
        return when (val result = repository.updateLiveLocationBatch(batch)) {
            is NetworkResult.Success -> {
                dao.deleteByIds(pending.map { it.id })
                SyncResult.Synced(pending.size)
            }
            is NetworkResult.Error -> {
                // These codes stop syncing entirely: clearAll drops every queued row, not just
                // this batch.
                if (result.code == 403 || result.code == 409) {
                    dao.clearAll()
                    SyncResult.Stopped(result.message)
                } else {
                    // The whole batch shares one count, one above its highest, e.g. counts 0 and 2
                    // give 3.
                    val nextRetryCount = (pending.maxOfOrNull { it.retryCount } ?: 0) + 1
                    dao.markRetry(
                        ids = pending.map { it.id },
                        retryCount = nextRetryCount,
                        lastError = result.message.take(240),
                        nextAttemptAt = now + retryDelayMillis(nextRetryCount)
                    )
                    SyncResult.RetryLater(result.message)
                }
            }
            is NetworkResult.Loading -> SyncResult.Idle
        }
    }

    // One minute doubled per retry (up to 2^5), capped at MAX_BACKOFF_MS.
    private fun retryDelayMillis(retryCount: Int): Long {
        // Shift is kept to 0..5, so retry 1 waits 2 minutes and retry 5 gives 32, cut to 30.
        val multiplier = 1L shl retryCount.coerceIn(0, 5)
        return (60_000L * multiplier).coerceAtMost(MAX_BACKOFF_MS)
    }

    /**
     * Only location fields are sent; id and retry bookkeeping stay local.
     */
    private fun PendingLiveLocationEntity.toRequest(): LiveLocationPointRequest =
        LiveLocationPointRequest(
            latitude = latitude,
            longitude = longitude,
            accuracyMeters = accuracyMeters,
            address = address,
            capturedAtUtc = capturedAtUtc
        )
}
