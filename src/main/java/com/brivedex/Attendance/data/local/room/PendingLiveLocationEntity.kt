/*
 * Defines the Room table row for one queued location fix, along with its sync bookkeeping, and the
 * composite index serves the status-and-due-time filter used when picking rows to upload.
 */
package com.brivedex.Attendance.data.local.room

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "pending_live_locations",
    indices = [
        Index(value = ["syncStatus", "nextAttemptAt"]),
        Index(value = ["createdAt"]),
    ],
)
data class PendingLiveLocationEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val activeAttendanceId: Long?,
    val latitude: Double,
    val longitude: Double,
    val accuracyMeters: Double?,
    val address: String?,
    val capturedAtUtc: String,
    val createdAt: Long = System.currentTimeMillis(),
    val retryCount: Int = 0,
    val syncStatus: String = "PENDING",
    val lastError: String? = null,
    val lastAttemptAt: Long? = null,
    val nextAttemptAt: Long = 0,
)
