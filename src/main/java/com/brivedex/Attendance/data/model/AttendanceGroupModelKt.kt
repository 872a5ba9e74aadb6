@file:JvmName("AttendanceGroupModelKt")

package com.brivedex.Attendance.data.model

// Stores the number of groups with a late entry on the first group of the list.
fun normalizeAttendanceHistoryLateSummary(
    groups: List<AttendanceGroupModel>
): List<AttendanceGroupModel> {
    if (groups.isEmpty()) return groups

    // Counts groups, not entries: three late groups give 3.
    val totalLateCount: Int = groups.count { it.hasLateEntry }

    return groups.mapIndexed { index: Int, group: AttendanceGroupModel ->
        if (index == 0) {
            // Only the first group carries the total; later groups keep their own value.
            group.copy(
                totalLateEntry = totalLateCount
            )
        } else {
            group
        }
    }
}
