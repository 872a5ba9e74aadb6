/*
 * Keeps each user's offline punches in a queue and hands them to a sync worker one at a time.
 * claimNext reads the earliest due PENDING row and flips it to SYNCING inside one transaction.
 * resetInterrupted returns stuck SYNCING rows to PENDING, and retryFailed also revives FAILED
 * rows, both with nextAttemptAt 0 so the rows are due at once.
 */
package com.brivedex.Attendance.data.local.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface PendingPunchDao {
    @Query("SELECT * FROM pending_punches WHERE userId = :userId ORDER BY timestamp ASC")
    suspend fun getAll(userId: String): List<PendingPunchEntity>

    @Query("SELECT COUNT(*) FROM pending_punches WHERE userId = :userId")
    suspend fun count(userId: String): Int

    @Query("SELECT COUNT(*) FROM pending_punches WHERE userId = :userId")
    fun countFlow(userId: String): Flow<Int>

    /**
     * Only PENDING rows are claimable here, and LIMIT 1 makes claiming strictly one punch per
     * call.
     */
    @Query(
        """
        SELECT * FROM pending_punches
        WHERE userId = :userId AND syncStatus = 'PENDING' AND nextAttemptAt <= :now
        ORDER BY nextAttemptAt ASC, timestamp ASC
        LIMIT 1
        """
    )
    suspend fun getNextReady(userId: String, now: Long): PendingPunchEntity?

    @Transaction
    suspend fun claimNext(userId: String, now: Long): PendingPunchEntity? {
        val ready = getNextReady(userId, now) ?: return null
        // markSyncing changes the row only while it is still PENDING, so a result other than 1
        // means it left that state after being read, and null is returned instead of the row.
        val claimed = markSyncing(ready.id, now)
        return if (claimed == 1) {
            ready.copy(syncStatus = STATUS_SYNCING, lastAttemptAt = now)
        } else {
            null
        }
    }

    @Query(
        """
        UPDATE pending_punches
        SET syncStatus = 'SYNCING', lastAttemptAt = :now
        WHERE id = :id AND syncStatus = 'PENDING'
        """
    )
    suspend fun markSyncing(id: Long, now: Long): Int

    @Query("UPDATE pending_punches SET syncStatus = 'PENDING', nextAttemptAt = 0 WHERE userId = :userId AND syncStatus IN ('SYNCING', 'FAILED')")
    suspend fun retryFailed(userId: String)

    /**
     * A SYNCING row with a null lastAttemptAt also counts as stale. For example, staleBefore 5000
     * resets a row attempted at 1000 but not one attempted at 6000.
     */
    @Query(
        """
        UPDATE pending_punches
        SET syncStatus = 'PENDING', nextAttemptAt = 0
        WHERE userId = :userId AND syncStatus = 'SYNCING' AND (lastAttemptAt IS NULL OR lastAttemptAt < :staleBefore)
        """
    )
    suspend fun resetInterrupted(userId: String, staleBefore: Long)

    @Insert
    suspend fun insert(punch: PendingPunchEntity): Long

    @Update
    suspend fun update(punch: PendingPunchEntity)

    @Query("DELETE FROM pending_punches WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM pending_punches WHERE userId = :userId")
    suspend fun clearForUser(userId: String)

    @Query("DELETE FROM pending_punches")
    suspend fun clearAll()

    @Query("SELECT * FROM pending_punches WHERE userId = :userId ORDER BY timestamp ASC")
    fun getAllFlow(userId: String): Flow<List<PendingPunchEntity>>
}
