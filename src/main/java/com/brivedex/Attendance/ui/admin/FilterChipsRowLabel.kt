package com.brivedex.Attendance.ui.admin

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Chip label in the filter chips row, shown as "label (count)"; bold when selected.
 */
private class FilterChipsRowLabel(
    private val filter: PendingFilter,
    private val count: Int,
    private val selected: Boolean,
)
{
    @Composable
    operator fun invoke() {
        // A filter labelled "X" with count 5 shows "X (5)". Selection changes only the font
        // weight, never the text, so chip width stays stable.
        Text(
            text = "${filter.label} ($count)",
            fontSize = 12.sp,
            fontWeight = when(selected) {
                true -> FontWeight.Bold
                else -> FontWeight.Normal
            },
        )
    }
}
