/*
 * Wraps a fixed index and segment in a no-argument callback that passes both to onSelect.
 */
package com.brivedex.Attendance.ui.team

private class DaySegmentSelectAction(
    private val onSelect: (Int, DaySegment) -> Unit,
    private val index: Int,
    private val segment: DaySegment,
) : () -> Unit {
    override fun invoke() {
        onSelect(index, segment)
    }
}
