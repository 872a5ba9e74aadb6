/*
 * Renders one entry of a lazy list of filters as a FilterChip. The element at the given index is
 * cast to PendingFilter and compared with the active filter to decide whether the chip shows as
 * selected. Clicking the chip hands that filter to the change callback.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.sp

/**
 * Item content of the filter list in the approval filter sheet: one chip per filter,
 * selected when it is the active filter.
 */
internal class ApprovalFilterSheetItem(
    private val items: Array<out Any?>,
    private val activeFilter: PendingFilter,
    private val onFilterChange: (PendingFilter) -> Unit,
)
{
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int,
    ) {
        // The cast throws if the element at this index is not a PendingFilter. An index past the
        // array's end also throws.
        val filter = items[index] as PendingFilter
        val selected = activeFilter == filter
        // Keyed on the callback and the filter's ordinal, so the same click lambda is reused
        // across recompositions until either of them changes.
        val onClick = remember(onFilterChange, filter.ordinal) {
            { -> onFilterChange(filter) }
        }
        FilterChip(
            selected = selected,
            onClick = onClick,
            label = {
                Text(
                    text = filter.label,
                    fontSize = 12.sp,
                )
            },
        )
    }
}
