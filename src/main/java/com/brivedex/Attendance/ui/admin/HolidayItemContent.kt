/*
 * Renders the holiday card for one lazy-list index, wrapping the edit and delete callbacks so each
 * reports that index's holiday.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.brivedex.Attendance.data.model.AdminHolidayItem

class HolidayItemContent(
    private val items: List<AdminHolidayItem>,
    private val onEdit: (AdminHolidayItem) -> Unit,
    private val onDelete: (AdminHolidayItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val item = items[index]
        HolidayCard(
            item = item,
            onEdit = { onEdit(item) },
            onDelete = { onDelete(item) },
        )
    }
}
