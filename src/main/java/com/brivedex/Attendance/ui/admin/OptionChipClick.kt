package com.brivedex.Attendance.ui.admin

internal class OptionChipClick(
    private val onSelect: (String) -> Unit,
    private val value: String
) : () -> Unit {
    /**
     * Passes the value fixed at construction, unchanged, to onSelect.
     */
    override fun invoke() {
        onSelect(value)
    }
}
