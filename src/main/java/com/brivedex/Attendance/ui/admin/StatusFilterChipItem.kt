/*
 * Renders one status filter chip from a (filter value, label) pair looked up by index. Selection
 * comes from comparing the current filter state with the chip's value, colour from
 * adminStatusColor or BrandBlue, and clicks go to a remembered FilterSetter.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.brivedex.Attendance.ui.theme.BrandBlue

/** One chip of the status filter row; the chip of the current status filter is selected. */
@Composable
internal fun LazyItemScope.StatusFilterChipItem(
    items: List<Pair<String?, String>>,
    viewModel: AdminSalaryViewModel,
    statusFilter: State<String?>,
    index: Int,
) {
        val filterValue = items[index].first
        val label = items[index].second
        // A chip whose value is null is selected when no status filter is set, since null equals
        // null.
        val isSelected = statusFilter.value == filterValue
        // A null value has no status to colour by, so it falls back to BrandBlue.
        val chipColor = if (filterValue != null) adminStatusColor(filterValue) else BrandBlue
        // Rebuilt only when the view model or this chip's value changes, so recomposition keeps
        // the same handler.
        val onClick = remember(viewModel, filterValue) {
            FilterSetter(viewModel, filterValue)
        }
        // Selected chips tint the container at 18% and the border at 50% of the status colour;
        // unselected borders use the theme outline at 30%.
        FilterChip(
            selected = isSelected,
            onClick = onClick,
            label = StatusChipLabel(label = label, isSelected = isSelected),
            colors = FilterChipDefaults.filterChipColors(
                selectedContainerColor = chipColor.copy(alpha = 0.18f),
                selectedLabelColor = chipColor
            ),
            border = FilterChipDefaults.filterChipBorder(
                enabled = true,
                selected = isSelected,
                borderColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f),
                selectedBorderColor = chipColor.copy(alpha = 0.5f)
            )
        )
}
