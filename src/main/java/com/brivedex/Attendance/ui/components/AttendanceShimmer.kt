package com.brivedex.Attendance.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Placeholder of one day's attendance card. */
@Composable
fun ShimmerAttendanceCard() {
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            ShimmerBox(Modifier.fillMaxWidth(0.5f).height(14.dp))
            ShimmerBox(Modifier.fillMaxWidth(0.8f).height(14.dp))
            ShimmerBox(Modifier.fillMaxWidth(0.35f).height(14.dp))
        }
    }
}

/** Placeholder of the month's totals. */
@Composable
fun ShimmerSummaryCard() {
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Row(Modifier.padding(14.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            repeat(4) { ShimmerBox(Modifier.weight(1f).height(14.dp)) }
        }
    }
}
