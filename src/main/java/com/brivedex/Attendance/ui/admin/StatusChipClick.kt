package com.brivedex.Attendance.ui.admin

internal class StatusChipClick(
    private val onStatusChange: (String) -> Unit,
    private val value: String
) : () -> Unit {
    /**
     * Passes the value fixed at construction, unchanged, to onStatusChange.
     */
    override fun invoke() {
        onStatusChange(value)
    }
}
