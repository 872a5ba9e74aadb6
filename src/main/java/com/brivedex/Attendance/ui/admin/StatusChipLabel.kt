/*
 * Returns, rather than emits, a composable chip label: one line of 11 sp text, extra bold when
 * selected and semibold otherwise.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal fun StatusChipLabel(
    label: String,
    isSelected: Boolean
): @Composable () -> Unit = {
        Text(
            text = label,
            fontSize = 11.sp,
            fontWeight = if (isSelected) FontWeight.ExtraBold else FontWeight.SemiBold,
            maxLines = 1
        )
}
