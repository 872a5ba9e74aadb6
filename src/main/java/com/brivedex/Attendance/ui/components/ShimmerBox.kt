package com.brivedex.Attendance.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A pulsing grey block standing in for content while it loads; [modifier] gives its size and clip. */
@Composable
fun ShimmerBox(modifier: Modifier = Modifier) {
    val alpha by rememberInfiniteTransition(label = "shimmer").animateFloat(
        0.25f, 0.6f, infiniteRepeatable(tween(700), RepeatMode.Reverse), label = "alpha",
    )
    Box(modifier.background(MaterialTheme.colorScheme.onSurface.copy(alpha = alpha * 0.3f), RoundedCornerShape(8.dp)))
}
