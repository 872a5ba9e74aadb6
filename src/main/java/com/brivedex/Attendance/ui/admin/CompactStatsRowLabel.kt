/*
 * Draws a stats badge's text with the count first, so count 5 and label "absent" give "5 absent".
 * The text is bold 11sp, with 10dp horizontal and 7dp vertical padding.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Content of a stats badge in the compact stats row, shown as "count label".
 */
private class CompactStatsRowLabel(
    private val count: Int,
    private val label: String,
)
{
    @Composable
    operator fun invoke() {
        Text(
            text = "$count $label",
            modifier = Modifier.padding(
                horizontal = 10.dp,
                vertical = 7.dp,
            ),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
