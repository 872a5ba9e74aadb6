/*
 * Shows an admin hub that swaps between a home page of two step cards and two sub-screens, all
 * inside one composable. A single remembered page value drives a when: each card's click sets it
 * to Schedules or EmployeeWeek, each sub-screen's onBack sets it back to Home, and the home page's
 * own back arrow calls the caller's onBack instead. The repository and view model are not read on
 * the home page; they are only handed on to the sub-screens. isDark picks light or dark surface
 * and background colours everywhere, and WorkSetupCard draws each step card.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.CalendarViewWeek
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivedex.Attendance.data.repository.AdminRepository
import com.brivedex.Attendance.ui.employee.EmployeeViewModel
import com.brivedex.Attendance.ui.theme.brandBlue
import com.brivedex.Attendance.ui.theme.darkBackground
import com.brivedex.Attendance.ui.theme.darkSurface
import com.brivedex.Attendance.ui.theme.lightBackground

/**
 * The caller's onBack is only reachable from the Home page's top bar, so leaving this screen from
 * a sub-screen takes two back presses: one to Home, then one out.
 */
@Composable
fun AdminWorkSetupScreen(
    employeeViewModel: EmployeeViewModel,
    adminRepository: AdminRepository,
    isDark: Boolean,
    onBack: () -> Unit
) {
    // Uses remember, not rememberSaveable, so the chosen page survives recomposition but falls
    // back to Home after a configuration change such as rotation, or whenever this composable
    // leaves and re-enters composition.
    var page by remember { mutableStateOf(WorkSetupPage.Home) }

    // Only one branch is composed at a time, so switching pages drops the previous page's
    // composition along with any remembered state inside it.
    when (page) {
        // The sub-screen's onBack only resets local page state here; it does not call the outer
        // onBack.
        WorkSetupPage.Schedules -> AdminScheduleManagementScreen(
            adminRepository = adminRepository,
            isDark = isDark,
            onBack = { page = WorkSetupPage.Home }
        )
        // This is the only branch that receives employeeViewModel as well as the repository.
        WorkSetupPage.EmployeeWeek -> AdminRosterAssignmentScreen(
            employeeViewModel = employeeViewModel,
            adminRepository = adminRepository,
            isDark = isDark,
            onBack = { page = WorkSetupPage.Home }
        )
        // The Scaffold's content padding is applied to the list below so that items start beneath
        // the top app bar rather than under it.
        WorkSetupPage.Home -> Scaffold(
            topBar = {
                CenterAlignedTopAppBar(
                    title = {
                        Text("Work Setup", fontWeight = FontWeight.Bold)
                    },
                    navigationIcon = {
                        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                    },
                    colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = if (isDark) darkSurface else Color.White)
                )
            },
            containerColor = if (isDark) darkBackground else lightBackground
        ) { padding ->
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                item { Text("Set up your team's work in two steps.", fontSize = 14.sp) }
                item {
                    // The number prefixes in the titles are plain text; the code does not force
                    // the order. The second card can be opened before any schedule exists.
                    WorkSetupCard(
                        icon = Icons.Default.Schedule,
                        title = "1. Work Schedules",
                        description = "Create the working hours and break options your team uses.",
                        action = "Manage schedules",
                        isDark = isDark,
                        onClick = { page = WorkSetupPage.Schedules }
                    )
                }
                item {
                    WorkSetupCard(
                        icon = Icons.Default.CalendarViewWeek,
                        title = "2. Employee Work Week",
                        description = "Choose each employee's work days, days off and schedule.",
                        action = "Set employee week",
                        isDark = isDark,
                        onClick = { page = WorkSetupPage.EmployeeWeek }
                    )
                }
                // This is a hint for the user only; nothing here checks that schedules exist
                // before the employee week page opens.
                item { Text("Create schedules first, then assign them to employees.", fontSize = 12.sp) }
            }
        }
    }
}

/**
 * Draws the whole card as one clickable surface, so a tap anywhere on it, not just on the action
 * text, runs onClick.
 */
@Composable
private fun WorkSetupCard(icon: ImageVector, title: String, description: String, action: String, isDark: Boolean, onClick: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    // The outline uses the theme colour at 12% alpha, so the border stays faint in both light and
    // dark modes.
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        color = if (isDark) darkSurface else Color.White,
        border = BorderStroke(1.dp, colors.outline.copy(alpha = 0.12f))
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon sits on a brandBlue tint at 12% alpha, and the icon itself is drawn in full
            // brandBlue.
            Surface(shape = RoundedCornerShape(12.dp), color = brandBlue.copy(alpha = 0.12f)) {
                Icon(icon, null, tint = brandBlue, modifier = Modifier.padding(12.dp).size(26.dp))
            }
            Spacer(Modifier.width(14.dp))
            // weight(1f) gives the text column all width left over after the icon box and the
            // trailing arrow, so long descriptions wrap instead of pushing the arrow off the card.
            Column(verticalArrangement = Arrangement.spacedBy(5.dp), modifier = Modifier.weight(1f)) {
                Text(title, fontWeight = FontWeight.ExtraBold, fontSize = 17.sp)
                Text(description, color = colors.onSurface.copy(alpha = 0.62f), fontSize = 13.sp)
                Text(action, color = brandBlue, fontWeight = FontWeight.Bold, fontSize = 13.sp)
            }
            // A null content description keeps this arrow, and the leading icon, out of
            // accessibility announcements, leaving the three texts to describe the card.
            Icon(Icons.AutoMirrored.Filled.ArrowForward, null, tint = colors.onSurface.copy(alpha = 0.42f))
        }
    }
}
