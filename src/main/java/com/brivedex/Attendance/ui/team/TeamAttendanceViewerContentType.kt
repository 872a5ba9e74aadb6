package com.brivedex.Attendance.ui.team

/**
 * Gives every index the same null content type.
 */
internal class TeamAttendanceViewerContentType(private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Items share no content type.
        items.get(index)
        // Reached only after the index lookup above, which throws when index is out of range.
        return null
    }
}
