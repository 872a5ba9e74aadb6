/*
 * Shows an admin warning card for employees whose payroll setup needs fixing, with a one-tap
 * action that fixes all of them. PayrollSetupAlertCard loads the issues from AdminRepository once
 * when it first enters composition. It hides itself while the list is empty or when the load
 * fails, and otherwise draws an amber card whose collapsible list renders each issue through
 * PayrollIssueRow. The button calls fixPayrollSetup, stores a confirmation on success and then
 * reloads. Once a fix has succeeded, an empty reloaded list switches the card to a green
 * confirmation.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoFixHigh
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivedex.Attendance.data.model.PayrollSetupIssue
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.repository.AdminRepository

import java.util.Locale

import kotlinx.coroutines.launch

/**
 * Amber colours the warning card, the fix button and the shortfall badges; green colours only the
 * confirmation shown after a successful fix.
 */
private val AlertAmber = Color(0xFFF59E0B)
private val AlertGreen = Color(0xFF16A34A)

/**
 * Self-contained warning banner listing employees whose roster has off days
 * while their salary is still divided by 30 days. It renders NOTHING when there
 * are no such employees (or the check fails), so it never shows noise when the
 * setup is already correct. It owns its own state.
 */
@Composable
fun PayrollSetupAlertCard(adminRepository: AdminRepository) {
    val colors = MaterialTheme.colorScheme
    val scope = rememberCoroutineScope()
    // Starts empty, so nothing is drawn until the first load returns a non-empty list.
    var issues by remember { mutableStateOf<List<PayrollSetupIssue>>(emptyList()) }
    var expanded by remember { mutableStateOf(false) }
    // True from the button press until the reload after the fix finishes; while set, the button is
    // disabled and its label changes.
    var fixing by remember { mutableStateOf(false) }
    // Set only by a successful fix and never cleared, so the card stays on screen, as the green
    // confirmation, after the list becomes empty.
    var fixedMessage by remember { mutableStateOf<String?>(null) }
    // Once set, the whole card disappears, including a confirmation from an earlier successful
    // fix; only a later successful reload clears it.
    var loadFailed by remember { mutableStateOf(false) }

    // Copies the repository result into state. Success replaces the issue list and clears the
    // failure flag, Error sets the flag, and any other result leaves state unchanged.
    suspend fun reload() {
        when (val r = adminRepository.getPayrollSetupIssues()) {
            is NetworkResult.Success -> { issues = r.data.issues; loadFailed = false }
            // On a check failure the card simply stays hidden.
            is NetworkResult.Error   -> loadFailed = true
            else -> {}
        }
    }

    // Keyed on Unit, so it runs once per entry into composition and not on recomposition;
    // afterwards only the fix button triggers a reload.
    LaunchedEffect(Unit) { reload() }

    if (loadFailed) return
    // Example: an empty list with no message draws nothing, an empty list with a message draws the
    // green row, and a non-empty list draws the amber card whether or not a message exists.
    if (issues.isEmpty() && fixedMessage == null) return

    // Turns the chevron from 0 to 180 degrees over 220 ms each time the header toggles expanded.
    val arrowRotation by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        animationSpec = tween(220),
        label = "expandArrow"
    )

    // Nothing left to fix: show the confirmation instead of the warning.
    if (issues.isEmpty()) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            color = AlertGreen.copy(alpha = 0.1f),
            border = BorderStroke(1.dp, AlertGreen.copy(alpha = 0.26f))
        ) {
            Row(
                modifier = Modifier.padding(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    Icons.Default.CheckCircle,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = AlertGreen
                )
                Spacer(Modifier.width(10.dp))
                // Here issues is empty, and the check above returned unless fixedMessage is set,
                // so the elvis only satisfies the nullable type.
                Text(
                    text = fixedMessage ?: "",
                    color = colors.onSurface.copy(alpha = 0.78f),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
        return
    }

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = AlertAmber.copy(alpha = 0.1f),
        border = BorderStroke(1.dp, AlertAmber.copy(alpha = 0.3f))
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The whole header row is the tap target that opens and closes the issue list.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { expanded = !expanded },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(AlertAmber.copy(alpha = 0.16f)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Default.Warning,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = AlertAmber
                    )
                }
                Spacer(Modifier.width(11.dp))
                // Weight 1 lets the two text lines take the leftover width, which keeps the
                // chevron pinned to the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    // The count comes straight from the loaded list, so three issues read "3
                    // employee(s) paid on the wrong formula".
                    Text(
                        text = "${issues.size} employee(s) paid on the wrong formula",
                        color = colors.onSurface,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                    Text(
                        text = "Their roster has off days, but salary is still divided by 30 days.",
                        color = colors.onSurface.copy(alpha = 0.6f),
                        fontSize = 11.sp
                    )
                }
                Icon(
                    Icons.Default.ExpandMore,
                    contentDescription = null,
                    modifier = Modifier.rotate(arrowRotation),
                    tint = AlertAmber
                )
            }

            // The rows stay out of the layout while collapsed; expanding fades them in and grows
            // the height, and collapsing reverses it a little faster.
            AnimatedVisibility(
                visible = expanded,
                enter = fadeIn(tween(160)) + expandVertically(tween(220)),
                exit = fadeOut(tween(120)) + shrinkVertically(tween(200))
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    issues.forEach { PayrollIssueRow(it) }
                }
            }

            // fixing is set before the coroutine starts, so the button disables at once and a
            // double tap cannot send a second request. The coroutine runs in the composition's
            // scope and is cancelled if the card leaves composition.
            Button(
                onClick = {
                    fixing = true
                    scope.launch {
                        // A failed fix sets no message, so the amber card stays up with whatever
                        // the reload returns.
                        if (adminRepository.fixPayrollSetup() is NetworkResult.Success) {
                            fixedMessage = "All listed employees now use roster-based salary."
                        }
                        // Runs whether or not the fix succeeded, so the list always reflects the
                        // latest server check before fixing is cleared.
                        reload()
                        fixing = false
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(46.dp),
                enabled = !fixing,
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = AlertAmber)
            ) {
                Icon(
                    Icons.Default.AutoFixHigh,
                    contentDescription = null,
                    modifier = Modifier.size(17.dp)
                )
                Spacer(Modifier.width(7.dp))
                Text(
                    text = if (fixing) "Fixing…" else "Switch all to roster-based salary",
                    color = Color.White,
                    fontWeight = FontWeight.Bold
                )
            }

            // A fixed footnote shown under the button whenever the warning card is visible.
            Text(
                text = "Already generated salary slips stay unchanged — this applies from the next calculation.",
                color = colors.onSurface.copy(alpha = 0.5f),
                fontSize = 10.sp
            )
        }
    }
}

/**
 * Draws one issue: the name, a details line with duty days and an optional branch, and a shortfall
 * badge on the right when the factor exceeds one.
 */
@Composable
private fun PayrollIssueRow(issue: PayrollSetupIssue) {
    val colors = MaterialTheme.colorScheme
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = colors.surface,
        border = BorderStroke(1.dp, colors.outline.copy(alpha = 0.1f))
    ) {
        Row(
            modifier = Modifier.padding(11.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                // Falls back to the id when the name is null, e.g. "Employee 42".
                Text(
                    text = issue.employeeName ?: "Employee ${issue.employeeId}",
                    color = colors.onSurface,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // listOfNotNull drops a null or blank branch, so 6 days with branch "Main" gives
                // "6 duty day(s)/week • Main" and a blank branch gives only "6 duty day(s)/week".
                Text(
                    text = listOfNotNull(
                        "${issue.dutyDaysPerWeek} duty day(s)/week",
                        issue.branchName?.takeIf { it.isNotBlank() }
                    ).joinToString(" • "),
                    color = colors.onSurface.copy(alpha = 0.56f),
                    fontSize = 11.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // Badge showing how far the pay falls short.
            if (issue.deductionShortfallFactor > 1.0) {
                // A factor of exactly 1.0 or below gets no badge, so the row then shows only the
                // name and details.
                Surface(
                    shape = RoundedCornerShape(6.dp),
                    color = AlertAmber.copy(alpha = 0.14f)
                ) {
                    // Locale.US keeps a dot as the decimal separator whatever the device locale,
                    // so a factor of 1.25 is rounded to one decimal and reads "1.3× under".
                    Text(
                        text = "%.1f× under".format(Locale.US, issue.deductionShortfallFactor),
                        modifier = Modifier.padding(horizontal = 7.dp, vertical = 3.dp),
                        color = AlertAmber,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
