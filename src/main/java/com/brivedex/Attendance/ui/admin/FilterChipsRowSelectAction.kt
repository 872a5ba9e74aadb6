package com.brivedex.Attendance.ui.admin

/**
 * Click action of a chip in the filter chips row: passes its filter to the change callback.
 */
class FilterChipsRowSelectAction(
    private val onFilterChange: (PendingFilter) -> Unit,
    private val filter: PendingFilter,
) : Function0<Unit>
{
    /**
     * The filter is fixed at construction, so each chip always reports its own filter.
     */
    override fun invoke() {
        onFilterChange(filter)
    }
}
