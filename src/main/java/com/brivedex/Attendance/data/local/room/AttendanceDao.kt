/*
 * Room access to attendance_cache. Writes replace any row with the same id, a read is watched as a
 * Flow for one id, and a delete removes every row for an empId.
 */
package com.brivedex.Attendance.data.local.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AttendanceDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCache(cacheEntity: AttendanceCacheEntity)

    @Query("SELECT * FROM attendance_cache WHERE id = :id")
    fun getAttendanceCache(id: String): Flow<AttendanceCacheEntity?>

    @Query("DELETE FROM attendance_cache WHERE empId = :empId")
    suspend fun clearCache(empId: String)
}
