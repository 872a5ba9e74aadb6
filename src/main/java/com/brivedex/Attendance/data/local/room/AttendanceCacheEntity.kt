/*
 * Room table row that stores one attendance cache entry: a string id, empId, year and month, the
 * serialized records and a lastUpdated timestamp.
 */
package com.brivedex.Attendance.data.local.room

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "attendance_cache")
data class AttendanceCacheEntity(
    @PrimaryKey val id: String,
    val empId: String,
    val year: Int,
    val month: Int,
    val recordsJson: String, // Store full records as JSON string
    val lastUpdated: Long
)
