/*
 * Renders the live-tracking health UI from TrackingRequirementRow values: a dialog that lists
 * every row under a summary headline, and a banner shown only while essential requirements are
 * unmet. Both use the same classification: a completed row is green, an incomplete essential row
 * is a red blocker, and an incomplete non-essential row is an amber warning. The dialog counts
 * blockers and warnings from its rows, while the banner takes its blocker count from the caller.
 * All actions arrive as callbacks (onDismiss, onOpen, each row's onAction), so these composables
 * hold no state of their own.
 */
package com.brivedex.Attendance.ui.tracking

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PriorityHigh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Status colors shared by the headline, the row badges, the row buttons and the banner, so each
 * state looks the same everywhere.
 */
private val Good = Color(0xFF16A34A)
private val Warn = Color(0xFFF59E0B)
private val Bad = Color(0xFFDC2626)

/** The health dialog. */
@Composable
fun TrackingHealthDialog(rows: List<TrackingRequirementRow>, onDismiss: () -> Unit) {
    // A row is a blocker only when it is both incomplete and essential, and completed rows count
    // toward neither total; rows (done, essential missing, optional missing) give blockers=1 and
    // warnings=1.
    val blockers = rows.count { !it.isCompleted && it.isEssential }
    val warnings = rows.count { !it.isCompleted && !it.isEssential }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("OK", fontWeight = FontWeight.Bold) } },
        title = {
            Column {
                Text("Live tracking status", fontWeight = FontWeight.ExtraBold, fontSize = 18.sp)
                Spacer(Modifier.height(4.dp))
                // Blockers win over warnings: with blockers=2 and warnings=3 the red headline
                // reads "Tracking is off — 2 items need attention", and the warning line appears
                // only when blockers is zero. The plural "s" is added only for counts above one.
                Text(
                    if (blockers > 0)
                        "Tracking is off — $blockers item${if (blockers > 1) "s" else ""} need attention"
                    else if (warnings > 0) "Tracking is on, but updates may be delayed"
                    else "Everything tracking needs is in place",
                    color = if (blockers > 0) Bad else if (warnings > 0) Warn else Good,
                    fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold,
                )
            }
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                rows.forEach { row -> RequirementRow(row) }
            }
        },
    )
}

/** One requirement line: status badge, title and detail, plus an optional action button while unsatisfied. */
@Composable
private fun RequirementRow(row: TrackingRequirementRow) {
    val cs = MaterialTheme.colorScheme
    // Completion is checked first, so a completed essential row shows green, not red.
    val color = when {
        row.isCompleted -> Good
        row.isEssential -> Bad
        else -> Warn
    }
    Row(verticalAlignment = Alignment.Top) {
        // The badge fills a circle with the status color at 16% alpha and draws the icon in full
        // color; the 2dp top padding lines it up with the label, since the row aligns its children
        // to the top.
        Box(
            Modifier.padding(top = 2.dp).size(20.dp).clip(CircleShape)
                .background(color.copy(alpha = 0.16f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                if (row.isCompleted) Icons.Default.Check else Icons.Default.PriorityHigh,
                contentDescription = null, modifier = Modifier.size(13.dp), tint = color,
            )
        }
        Spacer(Modifier.width(10.dp))
        // Weight 1 gives the text all the width left over, which pushes any action button to the
        // trailing edge.
        Column(Modifier.weight(1f)) {
            Text(row.label, fontWeight = FontWeight.Bold, fontSize = 13.5.sp,
                color = cs.onSurface)
            Text(row.status, fontSize = 11.5.sp,
                color = cs.onSurface.copy(alpha = 0.62f))
        }
        // The button shows only for an incomplete row that has both a label and a callback, and it
        // takes the row's status color, red for blockers and amber for warnings.
        if (!row.isCompleted && row.actionLabel != null && row.onAction != null) {
            Spacer(Modifier.width(8.dp))
            Button(
                onClick = row.onAction, shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = color),
                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp),
            ) { Text(row.actionLabel, fontWeight = FontWeight.Bold, fontSize = 11.sp, color = Color.White) }
        }
    }
}

/** Banner shown while there are blockers; renders nothing when blockerCount is zero or less. */
@Composable
fun TrackingHealthBanner(blockerCount: Int, onOpen: () -> Unit, modifier: Modifier = Modifier) {
    // Returning early emits nothing, so a caller can place the banner without checking the count
    // itself.
    if (blockerCount <= 0) return
    Surface(
        modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
        shape = RoundedCornerShape(10.dp),
        color = Bad.copy(alpha = 0.10f),
    ) {
        Row(Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.PriorityHigh, contentDescription = null,
                modifier = Modifier.size(18.dp), tint = Bad)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text("Live tracking is not running", fontWeight = FontWeight.Bold, fontSize = 13.sp,
                    color = MaterialTheme.colorScheme.onSurface)
                // For example, blockerCount 3 reads "3 settings need attention".
                Text("$blockerCount setting${if (blockerCount > 1) "s" else ""} need attention",
                    fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
            }
            // Fix only invokes onOpen; what it opens is decided by the caller.
            Button(onClick = onOpen, shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Bad),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 5.dp)) {
                Text("Fix", fontWeight = FontWeight.Bold, fontSize = 11.sp, color = Color.White)
            }
        }
    }
}
