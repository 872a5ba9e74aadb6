/*
 * Draws one selectable filter chip in a lazy list, picking its filter from items by index. The
 * count comes from counts, the tint from filterColor, and a click reports the filter through
 * onFilterChange so the caller can update activeFilter.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight

// One chip of the filter row; every filter except ALL is hidden while its count is zero.
@Composable
internal fun LazyItemScope.FilterChipItem(
    items: Array<PendingFilter>,
    counts: Map<PendingFilter, Int>,
    activeFilter: PendingFilter,
    onFilterChange: (PendingFilter) -> Unit,
    index: Int,
) {
    // index must lie within items, otherwise the array access throws.
    val filter = items[index]
    // A filter absent from counts is treated as zero.
    val count = counts[filter] ?: 0
    // A negative count is hidden like zero; returning here emits no chip, leaving an empty lazy
    // item.
    if (filter != PendingFilter.ALL && count <= 0) return
    val chipSelected = activeFilter == filter
    val baseColor = filterColor(filter)
    // The click lambda is remembered on onFilterChange and filter, so it is rebuilt only when
    // either changes.
    FilterChip(
        selected = chipSelected,
        onClick = remember(onFilterChange, filter) { { onFilterChange(filter) } },
        label = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = filterLabel(filter),
                    fontWeight = if (chipSelected) FontWeight.Bold else FontWeight.SemiBold,
                )
                // ALL with zero shows just its label; a count of 3 appends "  3".
                if (count > 0) {
                    Text(
                        text = "  $count",
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.ExtraBold,
                        color = if (chipSelected) baseColor else baseColor.copy(alpha = 0.9f),
                    )
                }
            }
        },
        colors = FilterChipDefaults.filterChipColors(
            selectedContainerColor = baseColor.copy(alpha = 0.16f),
            selectedLabelColor = baseColor,
            selectedLeadingIconColor = baseColor,
        ),
        border = FilterChipDefaults.filterChipBorder(
            enabled = true,
            selected = chipSelected,
            borderColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.20f),
            selectedBorderColor = baseColor.copy(alpha = 0.40f),
        )
    )
}
