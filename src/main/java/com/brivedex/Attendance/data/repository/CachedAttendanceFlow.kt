package com.brivedex.Attendance.data.repository

import com.brivedex.Attendance.data.local.room.AttendanceCacheEntity
import com.brivedex.Attendance.data.model.AttendanceGroupModel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Cold flow: each collect subscribes to upstream anew and decodes every entity it emits.
 */
class CachedAttendanceFlow(
    private val upstream: Flow<AttendanceCacheEntity?>,
    private val repository: AttendanceRepository,
) : Flow<List<AttendanceGroupModel>?> {
    override suspend fun collect(collector: FlowCollector<List<AttendanceGroupModel>?>) {
        upstream.collect(CachedAttendanceCollector(collector, repository))
    }
}
