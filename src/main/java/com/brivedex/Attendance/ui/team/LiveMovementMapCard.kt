package com.brivedex.Attendance.ui.team

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivedex.Attendance.ui.theme.BrandSkyBlue
import com.brivedex.Attendance.ui.theme.DarkSurface
import com.brivedex.Attendance.ui.theme.LocalIsDark
import com.brivedex.Attendance.ui.theme.StatusAbsent
import kotlin.math.roundToInt

/**
 * The day's live route: the server's route summary (distance, tracked, moving and stopped time),
 * presence, and the street map of [prepared] where the map engine can draw; where it cannot, the
 * map's issue message stands in its place.
 */
@Composable
fun LiveMovementMapCard(
    state: LiveRouteUiState,
    prepared: PreparedRoute,
    focusRequest: MapFocusRequest?,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier
) {
    val cs = MaterialTheme.colorScheme
    var mapIssue by remember { mutableStateOf<String?>(null) }
    val summary = LiveRouteSummary(
        pointCount = state.totalPointCount,
        distanceMeters = state.summary?.validatedDistanceMeters ?: 0.0,
        durationMinutes = state.summary?.trackingMinutes?.toLong(),
        averageAccuracyMeters = state.summary?.medianAccuracyMeters,
        lastSeenLabel = formatTimelineTime(state.points.lastOrNull()?.capturedAtUtc)
    )
    Card(
        modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = if (LocalIsDark.current) DarkSurface else Color.White)
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("Live route", color = cs.onSurface, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
                    Text(
                        "${summary.pointCount} points${if (state.isDownsampled) " (downsampled)" else ""} · last seen ${summary.lastSeenLabel}",
                        color = cs.onSurface.copy(alpha = 0.6f), fontSize = 12.sp
                    )
                }
                Button(
                    onClick = onRefresh,
                    enabled = !state.isLoading,
                    colors = ButtonDefaults.buttonColors(containerColor = BrandSkyBlue),
                    contentPadding = PaddingValues(horizontal = 10.dp),
                    content = ComposableSingletonsLiveMovementMapCardKt.refreshIcon
                )
            }
            if (state.isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
            state.errorMessage?.let { Text(it, color = StatusAbsent, fontSize = 12.sp) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                RouteStat("Distance", formatTimelineDistance(summary.distanceMeters), Modifier.weight(1f))
                RouteStat("Tracked", summary.durationMinutes?.let(::formatTimelineDuration) ?: "--", Modifier.weight(1f))
                RouteStat("Moving", formatTimelineDuration(state.summary?.movingMinutes?.toLong() ?: 0), Modifier.weight(1f))
                RouteStat("Stopped", formatTimelineDuration(state.summary?.stoppedMinutes?.toLong() ?: 0), Modifier.weight(1f))
            }
            Text(
                listOfNotNull(
                    state.presenceState.replace('_', ' '),
                    summary.averageAccuracyMeters?.let { "median accuracy ${it.roundToInt()} m" },
                    state.diagnostic
                ).joinToString(" · "),
                color = cs.onSurface.copy(alpha = 0.6f), fontSize = 11.sp
            )
            Box(
                Modifier.fillMaxWidth().height(260.dp).clip(RoundedCornerShape(12.dp)).background(Color(0xFFEAF2F8)),
                contentAlignment = Alignment.Center
            ) {
                if (prepared.isEmpty) {
                    Text("No location points for this day.", color = Color(0xFF475569), fontSize = 13.sp)
                } else {
                    LiveRouteNativeStreetMap(
                        prepared,
                        Modifier.fillMaxSize(),
                        onRouteRendered = {},
                        onMapEngineReady = {},
                        onBasemapReady = { mapIssue = null },
                        onMapIssue = { mapIssue = it },
                        focusRequest = focusRequest
                    )
                    mapIssue?.let {
                        Text(it, Modifier.padding(16.dp), color = Color(0xFF475569), fontSize = 13.sp, textAlign = TextAlign.Center)
                    }
                }
            }
        }
    }
}

@Composable
private fun RouteStat(label: String, value: String, modifier: Modifier) {
    Surface(modifier, shape = RoundedCornerShape(10.dp), color = BrandSkyBlue.copy(alpha = 0.10f)) {
        Column(Modifier.padding(horizontal = 8.dp, vertical = 6.dp)) {
            Text(value, color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1)
            Text(label, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f), fontSize = 10.sp)
        }
    }
}
