package com.brivedex.Attendance.ui.team

/** Maps a lazy-list index to the caller-supplied key for the segment at that index. */
class DayTimelineItemKey(
    private val key: (Int, DaySegment) -> Any,
    private val items: List<DaySegment>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Throws if index is outside items, so the list must match the rendered one.
        return key(index, items[index])
    }
}
