/*
 * Keeps a queue of captured locations waiting for upload. Each row goes from PENDING or RETRYING
 * to SYNCING, and then is either deleted or set to RETRYING with a later nextAttemptAt. A caller
 * claims a batch with claimReady, uploads it, then calls deleteByIds on success or markRetry on
 * failure.
 */
package com.brivedex.Attendance.data.local.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface PendingLiveLocationDao {
    @Insert
    suspend fun insert(point: PendingLiveLocationEntity): Long

    /**
     * A row qualifies once nextAttemptAt has passed, and the earliest due rows come first, with
     * ties broken by creation time.
     */
    @Query(
        """
        SELECT * FROM pending_live_locations
        WHERE syncStatus IN ('PENDING', 'RETRYING') AND nextAttemptAt <= :now
        ORDER BY nextAttemptAt ASC, createdAt ASC
        LIMIT :limit
        """,
    )
    suspend fun getReady(now: Long, limit: Int): List<PendingLiveLocationEntity>

    @Transaction
    suspend fun claimReady(now: Long, limit: Int): List<PendingLiveLocationEntity> {
        val ready = getReady(now, limit)
        if (ready.isEmpty()) return emptyList()

        val ids = ready.map { it.id }
        // The status guard in markSyncing skips any row that left PENDING or RETRYING after it was
        // read, so claimed can be smaller than ready.size.
        val claimed = markSyncing(ids, now)
        if (claimed <= 0) return emptyList()
        // Only as many rows as were actually marked are handed out as SYNCING
        return ready.take(claimed).map {
            it.copy(syncStatus = "SYNCING", lastAttemptAt = now)
        }
    }

    @Query(
        """
        UPDATE pending_live_locations
        SET syncStatus = 'SYNCING', lastAttemptAt = :now
        WHERE id IN (:ids) AND syncStatus IN ('PENDING', 'RETRYING')
        """,
    )
    suspend fun markSyncing(ids: List<Long>, now: Long): Int

    @Query("DELETE FROM pending_live_locations WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>)

    /**
     * All given ids get the same retryCount and lastError, and getReady skips them until now
     * reaches nextAttemptAt.
     */
    @Query(
        """
        UPDATE pending_live_locations
        SET syncStatus = 'RETRYING',
            retryCount = :retryCount,
            lastError = :lastError,
            nextAttemptAt = :nextAttemptAt
        WHERE id IN (:ids)
        """,
    )
    suspend fun markRetry(ids: List<Long>, retryCount: Int, lastError: String?, nextAttemptAt: Long)

    /**
     * Only rows with a recorded attempt older than staleBefore are reset, and nextAttemptAt 0
     * makes them due at once.
     */
    @Query(
        """
        UPDATE pending_live_locations
        SET syncStatus = 'PENDING', nextAttemptAt = 0, lastError = null
        WHERE syncStatus = 'SYNCING' AND lastAttemptAt IS NOT NULL AND lastAttemptAt < :staleBefore
        """,
    )
    suspend fun resetInterrupted(staleBefore: Long)

    @Query("DELETE FROM pending_live_locations")
    suspend fun clearAll()
}
