/*
 * Renders a day's segments as a vertical timeline inside a lazy list. dayTimelineItems emits one
 * TimelineRow per segment, or a single empty-state item. Each row draws a colored rail node and
 * then a stay body or a move body. Stay rows show a place name read from the map that
 * rememberStopPlaceNames fills in the background with Geocoder, and both sides build their keys
 * with placeKey. TimelineHeader sums up the stop count, the longest stay and the coverage above
 * the list, and the format helpers turn minutes, meters and timestamp strings into display text.
 */
package com.brivedex.Attendance.ui.team

import android.location.Geocoder
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Accent roles: StayColor marks middle stays and mid coverage, MoveColor marks moves, StartColor
 * marks the first stay and high coverage, and EndColor marks the last stay.
 */
private val StayColor = Color(0xFFF59E0B)
private val MoveColor = Color(0xFF0EA5E9)
private val StartColor = Color(0xFF16A34A)
private val EndColor = Color(0xFFF97316)

/** Emits the timeline rows as items of the enclosing lazy list. */
fun LazyListScope.dayTimelineItems(
    segments: List<DaySegment>,
    placeNames: Map<String, String>,
    cs: ColorScheme,
    selectedIndex: Int?,
    onSelect: (Int, DaySegment) -> Unit,
) {
    // An empty list gets one placeholder item, and the early return keeps itemsIndexed from
    // running at all.
    if (segments.isEmpty()) {
        item { EmptyTimeline(cs, Modifier) }
        return
    }
    // Only stays look up a name, so moves always get null. isFirst and isLast are judged against
    // the whole list, which decides the accent color and the rail connectors.
    itemsIndexed(segments) { index, segment ->
        val name = (segment as? StaySegment)?.let { placeNames[it.placeKey()] }
        TimelineRow(
            segment = segment,
            placeName = name,
            scheme = cs,
            isFirst = index == 0,
            isLast = index == segments.lastIndex,
            isSelected = index == selectedIndex,
            onClick = { onSelect(index, segment) },
            modifier = Modifier.padding(horizontal = 16.dp),
        )
    }
}

@Composable
private fun EmptyTimeline(scheme: ColorScheme, modifier: Modifier) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("No stops recorded", color = scheme.onSurface.copy(alpha = 0.70f), fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text(
                "The day has no stay long enough to summarise.",
                color = scheme.onSurface.copy(alpha = 0.50f),
                fontSize = 12.sp,
            )
        }
    }
}

/**
 * The key rounds to five decimals, and Locale.US keeps a dot as the decimal separator whatever the
 * device locale. For example, 12.3456789, 77.1 becomes "12.34568,77.10000". Stays that round to
 * the same key share one lookup and one name.
 */
fun StaySegment.placeKey(): String =
    String.format(Locale.US, "%.5f,%.5f", latitude, longitude)

/** Resolves place names for stay stops off the main thread, keyed by place. */
@Composable
fun rememberStopPlaceNames(segments: List<DaySegment>): Map<String, String> {
    val context = LocalContext.current
    // The stays are remembered per segments value, so the filter runs again only when the list
    // changes.
    val stays = remember(segments) { segments.filterIsInstance<StaySegment>() }
    // The name map is recreated when segments change, which drops names from the previous list.
    // Because it is snapshot state, each write recomposes any row that reads it.
    val names = remember(segments) { mutableStateMapOf<String, String>() }
    // The effect is keyed on stays, so a new list cancels any lookup still running and starts
    // over.
    LaunchedEffect(stays) {
        // Without a geocoder backend the map stays empty, and rows fall back to the stop address
        // or "Locating…".
        if (!Geocoder.isPresent()) return@LaunchedEffect
        val geocoder = Geocoder(context, Locale.getDefault())
        stays.forEach { segment ->
            val key = segment.placeKey()
            // Keys that already have a name are skipped, so repeated visits to the same rounded
            // place are resolved once.
            if (key !in names) {
                // The lookup runs on the IO dispatcher, off the main thread, one stay at a time in
                // list order.
                val resolved = withContext(Dispatchers.IO) {
                    resolveStopPlaceName(geocoder, segment)
                }
                // Null or blank results are not stored, so a later stay with the same key tries
                // the lookup again.
                if (!resolved.isNullOrBlank()) names[key] = resolved
            }
        }
    }
    // The live map is returned, so names appear in the list as each lookup finishes.
    return names
}

@Composable
private fun TimelineRow(
    segment: DaySegment,
    placeName: String?,
    scheme: ColorScheme,
    isFirst: Boolean,
    isLast: Boolean,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val isStay = segment is StaySegment
    // The first matching branch wins, so a single stay that is both first and last gets
    // StartColor. A move gets MoveColor even at either end.
    val accent = when {
        isStay && isFirst -> StartColor
        isStay && isLast -> EndColor
        isStay -> StayColor
        else -> MoveColor
    }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(if (isSelected) accent.copy(alpha = 0.10f) else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 6.dp),
    ) {
        // --- rail ---
        TimelineRail(accent = accent, isFirst = isFirst, isLast = isLast, isStay = isStay)
        Spacer(Modifier.width(12.dp))
        // --- content ---
        Column(modifier = Modifier.weight(1f).padding(top = 8.dp, bottom = if (isLast) 8.dp else 14.dp)) {
            when (segment) {
                is StaySegment -> StayBody(segment, placeName, accent, scheme)
                is MoveSegment -> MoveBody(segment, scheme)
            }
        }
    }
}

@Composable
private fun TimelineRail(accent: Color, isFirst: Boolean, isLast: Boolean, isStay: Boolean) {
    // The upper connector is drawn transparent rather than left out, so the node sits at the same
    // height in every row.
    Column(
        modifier = Modifier.width(22.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // connector above (hidden for first row)
        Box(
            Modifier
                .width(2.dp)
                .height(10.dp)
                .background(if (isFirst) Color.Transparent else accent.copy(alpha = 0.28f)),
        )
        // node
        Box(
            Modifier
                .size(if (isStay) 13.dp else 9.dp)
                .clip(CircleShape)
                .background(if (isStay) accent else Color.Transparent)
                .then(if (!isStay) Modifier.background(accent.copy(alpha = 0.32f)) else Modifier),
        )
        // connector below (hidden for last row)
        if (!isLast) {
            // The lower connector is longer under a stay (44dp) than under a move (34dp), matching
            // the taller stay body. The last row has none, so the rail ends at its node.
            Box(
                Modifier
                    .width(2.dp)
                    .height(if (isStay) 44.dp else 34.dp)
                    .background(accent.copy(alpha = 0.28f)),
            )
        }
    }
}

@Composable
private fun StayBody(segment: StaySegment, placeName: String?, accent: Color, scheme: ColorScheme) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            formatTimelineTime(segment.startedAtUtc),
            color = scheme.onSurface,
            fontSize = 15.sp,
            fontWeight = FontWeight.ExtraBold,
        )
        Spacer(Modifier.width(8.dp))
        // A 999dp corner radius clamps to a full pill shape at any chip height.
        Surface(shape = RoundedCornerShape(999.dp), color = accent.copy(alpha = 0.14f)) {
            Text(
                formatTimelineDuration(segment.durationMinutes),
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                color = accent,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
    Spacer(Modifier.height(2.dp))
    // The place text falls back in order: the geocoded name first, then a non-blank stop address,
    // then "Locating…" while the lookup is pending or has failed.
    Text(
        placeName
            ?: segment.stop.address?.takeIf { it.isNotBlank() }
            ?: "Locating…",
        color = scheme.onSurface.copy(alpha = 0.85f),
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
    Text(
        "until ${formatTimelineTime(segment.endedAtUtc)} · ${segment.stop.pointCount} fixes",
        color = scheme.onSurface.copy(alpha = 0.52f),
        fontSize = 11.sp,
    )
}

@Composable
private fun MoveBody(segment: MoveSegment, scheme: ColorScheme) {
    Text(
        formatTimelineTime(segment.startedAtUtc),
        color = scheme.onSurface.copy(alpha = 0.62f),
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
    )
    // The duration is appended only for a positive minute count. For example, 2350 m over 0
    // minutes reads "Moved 2.4 km".
    val travel = buildString {
        append("Moved ").append(formatTimelineDistance(segment.distanceMeters))
        if (segment.durationMinutes > 0) append(" · ").append(formatTimelineDuration(segment.durationMinutes))
    }
    Text(travel, color = MoveColor, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold)
}

/** Compact summary line above the timeline. */
@Composable
fun TimelineHeader(
    segments: List<DaySegment>,
    coveragePercent: Int,
    cs: ColorScheme,
    modifier: Modifier = Modifier,
) {
    val stays = segments.filterIsInstance<StaySegment>()
    val stopCount = stays.size
    // longest is null when there are no stays; the summary then reads "0 stops" with no longest
    // part.
    val longest = stays.maxByOrNull { it.durationMinutes }
    Row(
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text("Day timeline", color = cs.onSurface, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
            val line = buildString {
                append(if (stopCount == 1) "1 stop" else "$stopCount stops")
                if (longest != null) append(" · longest ").append(formatTimelineDuration(longest.durationMinutes))
            }
            Text(line, color = cs.onSurface.copy(alpha = 0.55f), fontSize = 11.sp)
        }
        Surface(
            shape = RoundedCornerShape(999.dp),
            color = coverageColor(coveragePercent).copy(alpha = 0.14f),
        ) {
            Text(
                "$coveragePercent% tracked",
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                color = coverageColor(coveragePercent),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * Coverage thresholds: 75 and above uses StartColor, 40 to 74 uses StayColor, and anything lower
 * uses a third color.
 */
private fun coverageColor(percent: Int): Color = when {
    percent >= 75 -> StartColor
    percent >= 40 -> StayColor
    else -> Color(0xFFDC2626)
}

/**
 * For example, 135 gives 2 hours and 15 minutes, which reads "2h 15m". 120 reads "2h", 45 reads
 * "45m", and 0 or a negative value reads "<1m".
 */
fun formatTimelineDuration(minutes: Long): String {
    if (minutes < 1) return "<1m"
    val hours = minutes / 60
    val mins = minutes % 60
    return when {
        hours > 0 && mins > 0 -> "${hours}h ${mins}m"
        hours > 0 -> "${hours}h"
        else -> "${minutes}m"
    }
}

/**
 * From 1000 m up, the distance shows one decimal place in km with the locale's separator, so 1500
 * reads "1.5 km". Below that, toInt truncates the meters, so 999.9 reads "999 m".
 */
fun formatTimelineDistance(meters: Double): String =
    if (meters >= 1000) String.format(Locale.getDefault(), "%.1f km", meters / 1000.0)
    else "${meters.toInt()} m"

fun formatTimelineTime(value: String?): String {
    // A space between date and time becomes T to match the ISO form. A null or blank value reads
    // "--".
    val raw = value?.trim()?.replace(" ", "T").orEmpty()
    if (raw.isBlank()) return "--"
    // Zone detection looks only at the part after T: an ending Z, or a '+' or '-' there, counts as
    // a zone. With no T present, only an ending Z counts.
    val afterT = raw.substringAfter('T', missingDelimiterValue = "")
    val hasZone = raw.endsWith("Z", ignoreCase = true) ||
        afterT.contains("+") || afterT.drop(1).contains("-")
    // A string without a zone is treated as UTC by appending Z. Any string that still fails to
    // parse reads "--".
    val instant = runCatching { Instant.parse(if (hasZone) raw else "${raw}Z") }.getOrNull()
        ?: return "--"
    // The instant is shown as 12-hour time with an AM/PM marker, in the device's time zone and
    // locale.
    return DateTimeFormatter.ofPattern("hh:mm a", Locale.getDefault())
        .withZone(ZoneId.systemDefault())
        .format(instant)
}
