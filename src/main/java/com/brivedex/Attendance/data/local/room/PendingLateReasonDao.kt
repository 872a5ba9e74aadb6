/*
 * Room queries for late-arrival reasons, one row per clientPunchId, scoped by userId. The status
 * values 'AWAITING_INPUT' and 'PENDING_SYNC' decide which of the two reading queries returns a
 * row.
 */
package com.brivedex.Attendance.data.local.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface PendingLateReasonDao {

    /**
     * On a clientPunchId that already exists, IGNORE makes the insert a no-op, so the stored row,
     * including its status, is kept.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertIfAbsent(item: PendingLateReasonEntity)

    /**
     * Matches the row by its primary key, clientPunchId. If no row matches, nothing changes.
     */
    @Update
    suspend fun update(item: PendingLateReasonEntity)

    @Query("DELETE FROM pending_late_reasons WHERE clientPunchId = :clientPunchId")
    suspend fun delete(clientPunchId: String)

    /**
     * Emits null when nothing matches, else the oldest match.
     */
    @Query("SELECT * FROM pending_late_reasons WHERE userId = :userId AND status = 'AWAITING_INPUT' ORDER BY createdAt ASC LIMIT 1")
    fun observeAwaitingInput(userId: String): Flow<PendingLateReasonEntity?>

    /**
     * Rows come back oldest first, ordered by createdAt.
     */
    @Query("SELECT * FROM pending_late_reasons WHERE userId = :userId AND status = 'PENDING_SYNC' ORDER BY createdAt ASC")
    suspend fun getPendingSync(userId: String): List<PendingLateReasonEntity>

    @Query("DELETE FROM pending_late_reasons WHERE userId = :userId")
    suspend fun clearForUser(userId: String)

    @Query("DELETE FROM pending_late_reasons")
    suspend fun clearAll()
}
