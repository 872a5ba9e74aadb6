package com.brivedex.Attendance.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A pulsing grey bar standing in for text while attendance loads. */
@Composable
private fun ShimmerBar(modifier: Modifier) {
    val alpha by rememberInfiniteTransition(label = "shimmer").animateFloat(
        0.25f, 0.6f, infiniteRepeatable(tween(700), RepeatMode.Reverse), label = "alpha",
    )
    Box(modifier.height(14.dp).background(MaterialTheme.colorScheme.onSurface.copy(alpha = alpha * 0.3f), RoundedCornerShape(7.dp)))
}

/** Placeholder of one day's attendance card. */
@Composable
fun ShimmerAttendanceCard() {
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            ShimmerBar(Modifier.fillMaxWidth(0.5f))
            ShimmerBar(Modifier.fillMaxWidth(0.8f))
            ShimmerBar(Modifier.fillMaxWidth(0.35f))
        }
    }
}

/** Placeholder of the month's totals. */
@Composable
fun ShimmerSummaryCard() {
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Row(Modifier.padding(14.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            repeat(4) { ShimmerBar(Modifier.weight(1f)) }
        }
    }
}
