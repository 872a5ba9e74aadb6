/*
 * Draws the (label, count) pair at a list index as a rounded badge. The text puts the count first,
 * so ("late", 3) shows "3 late". The badge uses the theme's primary container color at 60%
 * opacity.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Item content of the compact stats row: a (label, count) pair drawn as a rounded badge.
 */
internal class CompactStatsRowItem(
    private val items: List<Pair<String, Int>>,
)
{
    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int,
    ) {
        // An index past the list's end throws here.
        val (label, count) = items[index]
        Surface(
            shape = RoundedCornerShape(size = 10.dp),
            color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.6f),
        ) {
            // The padding is on the Text, inside the Surface, so the badge color also fills the
            // padded area around the words.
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
}
