package com.brivedex.Attendance.data.repository

import android.util.Log

import com.brivedex.Attendance.data.local.room.AttendanceCacheEntity
import com.brivedex.Attendance.data.model.AttendanceGroupModel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.builtins.ListSerializer

/**
 * Adapts a collector of decoded attendance groups so it can receive raw cache entities from Room.
 */
class CachedAttendanceCollector(
    private val collector: FlowCollector<List<AttendanceGroupModel>?>,
    private val repository: AttendanceRepository,
) : FlowCollector<AttendanceCacheEntity?> {
    override suspend fun emit(value: AttendanceCacheEntity?) {
        // A missing or undecodable cache entry is emitted as null
        val decoded =
            value?.let {
                try {
                    repository.jsonParser
                        .decodeFromString(
                            ListSerializer(AttendanceGroupModel.serializer()),
                            it.recordsJson,
                        )
                } catch (e: Exception) {
                    // A corrupt entry is logged and swallowed here, so one bad cache row does not
                    // end the collecting flow.
                    Log.e("AttendanceRepository", "Failed to decode cache", e)
                    null
                }
            }
        // Null is passed on too, so downstream sees an empty or cleared cache as well as a filled
        // one.
        collector.emit(decoded)
    }
}
