/*
 * Returns a composable lambda that draws the label as 11 sp text, bold when selected and normal
 * weight otherwise.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal fun SalaryChipLabel(label: String, selected: Boolean): @Composable () -> Unit = {
        Text(label, fontSize = 11.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal)
}
