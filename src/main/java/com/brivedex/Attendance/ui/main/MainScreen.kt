/*
 * Builds the signed-in shell of the app as one Scaffold whose bottom bar, body and optional top
 * banner all depend on whether the stored roles match Admin. Admins get three tabs, and the More
 * tab keeps its own sub-screen state. Employees get four tabs, and their Home tab acts as a small
 * router driven by moreDestination. Moving around is plain state: nav items write selectedTab, and
 * each sub-screen's back callback writes the MoreDestination to return to. Two produceState loops
 * poll stored tracking flags and system requirements every two seconds to drive the live-tracking
 * banner, and the IP is refreshed at start and on network changes.
 */
package com.brivedex.Attendance.ui.main

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.PriorityHigh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.produceState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.repository.AdminRepository
import com.brivedex.Attendance.data.repository.AttendanceRepository
import com.brivedex.Attendance.data.repository.AuthRepository
import com.brivedex.Attendance.service.LiveTrackingPermissionGate
import com.brivedex.Attendance.ui.admin.AdminAlarmSettingsScreen
import com.brivedex.Attendance.ui.admin.AdminBranchHolidayManagementScreen
import com.brivedex.Attendance.ui.admin.AdminDashboardScreen
import com.brivedex.Attendance.ui.admin.AdminManualPunchScreen
import com.brivedex.Attendance.ui.admin.AdminPendingApprovalsScreen
import com.brivedex.Attendance.ui.admin.AdminRosterAssignmentScreen
import com.brivedex.Attendance.ui.admin.AdminScheduleManagementScreen
import com.brivedex.Attendance.ui.admin.AdminWorkSetupScreen
import com.brivedex.Attendance.ui.attendance.AttendanceScreen
import com.brivedex.Attendance.ui.attendance.AttendanceViewModel
import com.brivedex.Attendance.ui.classes.AdminClassApprovalScreen
import com.brivedex.Attendance.ui.classes.ClassEntryViewModel
import com.brivedex.Attendance.ui.classes.MyClassesScreen
import com.brivedex.Attendance.ui.employee.CreateEditEmployeeScreen
import com.brivedex.Attendance.ui.employee.EmployeeDetailScreen
import com.brivedex.Attendance.ui.employee.EmployeeListScreen
import com.brivedex.Attendance.ui.employee.EmployeeViewModel
import com.brivedex.Attendance.ui.leave.LeaveScreen
import com.brivedex.Attendance.ui.more.MoreDashboardScreen
import com.brivedex.Attendance.ui.notice.NoticeBoardScreen
import com.brivedex.Attendance.ui.profile.ProfileScreen
import com.brivedex.Attendance.ui.requests.MyRequestsScreen
import com.brivedex.Attendance.ui.salary.SalarySlipScreen
import com.brivedex.Attendance.ui.team.TeamAttendanceScreen
import com.brivedex.Attendance.ui.theme.brandBlue
import com.brivedex.Attendance.ui.theme.brandOrange
import com.brivedex.Attendance.ui.theme.darkBackground
import com.brivedex.Attendance.ui.theme.lightBackground
import com.brivedex.Attendance.util.LiveLocationManager
import com.brivedex.Attendance.util.LiveLocationState
import com.brivedex.Attendance.utils.NetworkUtils
import kotlinx.coroutines.delay

/**
 * Expects the caller to own the view models, repositories and location manager, and to handle
 * punches, logout and admin sub-view navigation through the callbacks. attendanceRepository may be
 * null, and then the salary, team and requests screens draw nothing. openAttendance is written
 * back to false once it has been read, so a caller holding that state can set it to true again to
 * repeat the jump.
 */
@Composable
fun MainScreen(
    attendanceViewModel: AttendanceViewModel,
    preferenceManager: PreferenceManager,
    locationState: LiveLocationState,
    liveLocationManager: LiveLocationManager,
    isDark: Boolean,
    onToggleTheme: () -> Unit,
    onPunchRequested: (punchType: String) -> Unit,
    onOpenGpsSettings: () -> Unit,
    onRefreshLocation: () -> Unit,
    onLogout: () -> Unit,
    adminRepository: AdminRepository,
    authRepository: AuthRepository,
    attendanceRepository: AttendanceRepository? = null,
    employeeViewModel: EmployeeViewModel,
    classEntryViewModel: ClassEntryViewModel,
    onNavigateToAdminSubView: (AdminView) -> Unit,
    onOpenTrackingHealth: () -> Unit = {},
    openAttendance: MutableState<Boolean> = mutableStateOf(false)
) {
    // A null role value counts as not admin because of the == true comparison. The match ignores
    // case, so "admin" selects the admin layout as well.
    val isAdmin = preferenceManager.userRoles?.contains("Admin", ignoreCase = true) == true

    // For admins the shown address is the device's local one. It is read once here and re-read by
    // refreshCurrentIp, and it is kept in remembered state so that a re-read triggers
    // recomposition.
    var localIpAddress by remember { mutableStateOf(NetworkUtils.getLocalIpAddress(liveLocationManager.context)) }
    // Employees use the public IP published by the view model. Collection pauses while the
    // lifecycle is below STARTED.
    val detectedIp by attendanceViewModel.currentPublicIp.collectAsStateWithLifecycle()
    // Example: if an employee's public IP flow still holds "", the screen shows "Detecting...".
    // Once the flow holds an address, that address is shown and is also passed to punches and to
    // AttendanceScreen.
    val currentIp = when {
        isAdmin -> localIpAddress
        detectedIp.isBlank() -> "Detecting..."
        else -> detectedIp
    }

    // Shared by the startup effect, the network-change effect and the refresh button on the
    // attendance tabs, so every refresh path follows the same split between admin and employee.
    val refreshCurrentIp = {
        if (isAdmin) {
            localIpAddress = NetworkUtils.getLocalIpAddress(liveLocationManager.context)
        } else {
            // For employees the work goes to the view model, and this screen only sees a new value
            // through the flows it collects.
            attendanceViewModel.refreshOfficeIp()
        }
    }

    // Keyed on Unit, so it runs once each time MainScreen enters composition, not on
    // recomposition. This screen starts location monitoring here and never stops it.
    LaunchedEffect(Unit) {
        refreshCurrentIp()
        liveLocationManager.startMonitoring()
    }

    // Reruns whenever the reported network type changes, for example Wi-Fi to mobile data, because
    // the address can change with it. It also runs on first composition, so at startup the refresh
    // fires twice together with the effect above.
    LaunchedEffect(locationState.networkType) {
        refreshCurrentIp()
    }

    // Read during composition and used by the bottom bar's background animation.
    val colorScheme = MaterialTheme.colorScheme

    // Central tab state for Employee (0=Home,1=Attendance,2=History,3=Requests)
    // and Admin (0=Dashboard,1=Pending,2=More)
    val selectedTab = remember { mutableStateOf(0) }
    // Navigation state
    val moreDestination = remember { mutableStateOf<MoreDestination>(MoreDestination.None) }
    // A reminder notification opens the employee's Attendance tab once.
    LaunchedEffect(openAttendance.value) {
        // Admins ignore the request because their tab 1 is Pending approvals, not Attendance.
        if (openAttendance.value && !isAdmin) selectedTab.value = 1
        // The flag is reset in every case, which makes the request one-shot. The key change reruns
        // this effect, which then finds false and changes nothing.
        openAttendance.value = false
    }

    // Polls the stored live-tracking flags every 2 seconds
    val trackingConfigured by produceState(
        initialValue = preferenceManager.liveTrackingEnabled &&
            preferenceManager.liveTrackingClockedIn &&
            preferenceManager.liveTrackingShouldTrackLocation
    ) {
        // The loop runs in the produceState coroutine and is cancelled when MainScreen leaves
        // composition. The value is true only while all three stored flags are true.
        while (true) {
            value = preferenceManager.liveTrackingEnabled &&
                preferenceManager.liveTrackingClockedIn &&
                preferenceManager.liveTrackingShouldTrackLocation
            // The two-second period bounds how long the banner can lag behind a tracking change
            // made elsewhere.
            delay(2000)
        }
    }
    // Context handed to the permission check on every tick of the loop below.
    val trackingContext = liveLocationManager.context
    // Number of missing permissions/settings that keep tracking from running
    val systemBlockerCount by produceState(
        initialValue = 0,
        key1 = trackingConfigured
    ) {
        // Keyed on trackingConfigured, so the producer is cancelled and relaunched whenever that
        // flag flips. The count is then recomputed at once instead of up to two seconds later.
        while (true) {
            value = if (!trackingConfigured) {
                // When tracking is not configured nothing can block it, so the count is 0; the
                // banner is hidden in that case anyway.
                0
            } else {
                val requirements = LiveTrackingPermissionGate.requirements(trackingContext)
                // Each unmet requirement adds one, so the range is 0 to 3. Example: location
                // granted, notifications denied and location services off gives [false, true,
                // true], which counts to 2.
                listOf(
                    !requirements.approximateLocationGranted,
                    !requirements.notificationGranted,
                    !requirements.locationServicesEnabled
                ).count { it }
            }
            delay(2000)
        }
    }

    // Reset MoreDestination whenever the selected tab is not the one hosting the More dashboard
    LaunchedEffect(selectedTab.value) {
        // The employee More dashboard lives on tab 0 and the admin one on tab 2. Leaving that tab
        // clears moreDestination, so returning shows the dashboard and not the sub-screen left
        // open. Admin screens never read this state, because AdminMoreScreen keeps its own.
        if (selectedTab.value != if (isAdmin) 2 else 0) {
            // Selecting a tab again without leaving it does not change the key, so an open
            // sub-screen stays put.
            moreDestination.value = MoreDestination.None
        }
    }

    // The Scaffold container takes the theme background, while the body below paints its own
    // isDark-based colour over it.
    val bg = colorScheme.background

    Scaffold(
        topBar = {
            if (!isAdmin && trackingConfigured) {
                // Shown only to employees, and only while all three stored tracking flags are set.
                // Tapping it hands off to onOpenTrackingHealth.
                LiveTrackingStatusBar(
                    blockerCount = systemBlockerCount,
                    onClick = onOpenTrackingHealth
                )
            }
        },
        bottomBar = {
            val navBg by animateColorAsState(
                targetValue = colorScheme.surface,
                animationSpec = tween(300),
                label = "navBg"
            )

            // Raised shadow + solid color
            NavigationBar(
                modifier = Modifier
                    .shadow(16.dp, spotColor = Color.Black.copy(alpha = 0.12f)),
                containerColor = navBg,
                tonalElevation = 0.dp
            ) {
                // Both bars write the same selectedTab, so these indices must match the when
                // blocks in the body: 0–2 for admins and 0–3 for employees.
                if (isAdmin) {
                    // Admin bar
                    NavItem(selectedTab.value == 0, { selectedTab.value = 0 }, Icons.Default.Dashboard, "Dashboard", brandBlue)
                    NavItem(selectedTab.value == 1, { selectedTab.value = 1 }, Icons.Default.HourglassTop, "Pending", brandOrange)
                    NavItem(selectedTab.value == 2, { selectedTab.value = 2 }, Icons.Default.GridView, "More", Color(0xFF7C3AED))
                } else {
                    // Employee bar
                    NavItem(selectedTab.value == 0, { selectedTab.value = 0 }, Icons.Default.Home, "Home", brandBlue)
                    // Attendance and History both open AttendanceScreen; they differ only in
                    // showHistory.
                    NavItem(selectedTab.value == 1, { selectedTab.value = 1 }, Icons.Default.CalendarToday, "Attendance", brandOrange)
                    NavItem(selectedTab.value == 2, { selectedTab.value = 2 }, Icons.Default.CalendarMonth, "History", brandBlue)
                    // Requests is tab 3; the body draws it only when attendanceRepository is
                    // present.
                    NavItem(selectedTab.value == 3, { selectedTab.value = 3 }, Icons.Default.Checklist, "Requests", Color(0xFFF97316))
                }
            }
        },
        containerColor = bg
    ) { pad ->
        val ipFromApi by attendanceViewModel.officeIp.collectAsStateWithLifecycle()
        // The pending punch count feeds the employee dashboard and its sync and clear actions.
        val pendingCount by attendanceViewModel.pendingPunchCount.collectAsStateWithLifecycle()
        // A blank office IP from the API becomes null, so AttendanceScreen gets null, not "", when
        // no office address is known.
        val knownIp = ipFromApi.ifBlank { null }

        // Shadows the outer bg. The body fills with darkBackground or lightBackground according to
        // isDark, whatever the theme's background colour is.
        val bg = if (isDark) darkBackground else lightBackground

        // Padding is applied before background, so the colour fills only the area between the top
        // banner and the bottom bar.
        Box(Modifier.padding(pad).fillMaxSize().background(bg)) {
            if (isAdmin) {
                when (selectedTab.value) {
                    // The dashboard's branch and pending shortcuts leave through
                    // onNavigateToAdminSubView instead of switching local tabs.
                    0 -> AdminDashboardScreen(
                        preferenceManager,
                        adminRepository,
                        { branchId, branchName -> onNavigateToAdminSubView(AdminView.BranchStatus(branchId, branchName)) },
                        { onNavigateToAdminSubView(AdminView.PendingApprovals) },
                        onToggleTheme
                    )
                    // The third argument switches the admin back to the Dashboard tab.
                    1 -> AdminPendingApprovalsScreen(preferenceManager, adminRepository, { selectedTab.value = 0 })
                    // Salary reaches the admin More area as a ready-made jump to AdminView.Salary.
                    // Its other sub-screens are routed inside AdminMoreScreen.
                    2 -> AdminMoreScreen(
                        preferenceManager, 
                        authRepository,
                        currentIp, 
                        isDark, 
                        onToggleTheme, 
                        onLogout,
                        { onNavigateToAdminSubView(AdminView.Salary) },
                        adminRepository,
                        attendanceRepository,
                        employeeViewModel,
                        classEntryViewModel,
                        onNavigateToAdminSubView
                    )
                }
            } else {
                when (selectedTab.value) {
                    0 -> {
                        // Each MoreDestination value picks one screen, and that screen's back
                        // callback writes the destination to return to. Values with no branch
                        // here, such as None or ManualPunch, fall through to the dashboard.
                        when (val dest = moreDestination.value) {
                            is MoreDestination.Leave -> LeaveScreen(preferenceManager, { moreDestination.value = MoreDestination.None })
                            is MoreDestination.Salary -> {
                                // With no repository, Salary draws nothing. The only way out is to
                                // switch tabs, and the reset effect above then clears the
                                // destination.
                                if (attendanceRepository != null) {
                                    SalarySlipScreen(preferenceManager, attendanceRepository, { moreDestination.value = MoreDestination.None })
                                }
                            }
                            is MoreDestination.Team -> {
                                // Same null handling as Salary: with no repository the tab is left
                                // blank until the user switches tabs.
                                if (attendanceRepository != null) {
                                    TeamAttendanceScreen(preferenceManager, attendanceRepository, { moreDestination.value = MoreDestination.None })
                                }
                            }
                            is MoreDestination.Notices -> NoticeBoardScreen()
                            is MoreDestination.MyClasses -> MyClassesScreen(classEntryViewModel, isDark, { moreDestination.value = MoreDestination.None })
                            is MoreDestination.Profile -> ProfileScreen(preferenceManager, currentIp, authRepository, { moreDestination.value = MoreDestination.None })
                            is MoreDestination.Employees -> {
                                // Opened without a branch preset. Taps carry the branch id and
                                // name forward in the new destination so later back steps can
                                // return to that branch.
                                EmployeeListScreen(
                                    viewModel = employeeViewModel,
                                    onEmployeeClick = { id, bId, bName -> moreDestination.value = MoreDestination.EmployeeDetail(id, bId, bName) },
                                    onAddEmployeeClick = { bId, bName -> moreDestination.value = MoreDestination.EmployeeCreate(bId, bName) },
                                    onBack = { moreDestination.value = MoreDestination.None }
                                )
                            }
                            is MoreDestination.BranchEmployees -> {
                                // Back from detail or create lands here, and initialBranchId and
                                // initialBranchName preselect the branch.
                                EmployeeListScreen(
                                    viewModel = employeeViewModel,
                                    onEmployeeClick = { id, bId, bName -> moreDestination.value = MoreDestination.EmployeeDetail(id, bId, bName) },
                                    onAddEmployeeClick = { bId, bName -> moreDestination.value = MoreDestination.EmployeeCreate(bId, bName) },
                                    onBack = { moreDestination.value = MoreDestination.None },
                                    initialBranchId = dest.branchId,
                                    initialBranchName = dest.branchName
                                )
                            }
                            is MoreDestination.EmployeeDetail -> {
                                // Back leads to the branch-filtered list built from the
                                // destination's fromBranch values, not to the unfiltered Employees
                                // list. Edit keeps the same branch values.
                                EmployeeDetailScreen(
                                    viewModel = employeeViewModel,
                                    userId = dest.id,
                                    onEditClick = { id -> moreDestination.value = MoreDestination.EmployeeEdit(id, dest.fromBranchId, dest.fromBranchName) },
                                    onBackClick = { moreDestination.value = MoreDestination.BranchEmployees(dest.fromBranchId, dest.fromBranchName) }
                                )
                            }
                            is MoreDestination.EmployeeCreate -> {
                                // Starts the form with no employee. Backing out returns to the
                                // branch list the create was started from.
                                CreateEditEmployeeScreen(
                                    viewModel = employeeViewModel,
                                    initialEmployee = null,
                                    onBackClick = { moreDestination.value = MoreDestination.BranchEmployees(dest.branchId, dest.branchName) }
                                )
                            }
                            is MoreDestination.EmployeeEdit -> {
                                // The form is seeded from the view model's selectedEmployee flow.
                                // dest.id is used only to rebuild the detail destination on back.
                                val selectedEmployee by employeeViewModel.selectedEmployee.collectAsStateWithLifecycle()
                                CreateEditEmployeeScreen(
                                    viewModel = employeeViewModel,
                                    initialEmployee = selectedEmployee,
                                    onBackClick = { moreDestination.value = MoreDestination.EmployeeDetail(dest.id, dest.fromBranchId, dest.fromBranchName) }
                                )
                            }
                            else -> {
                                // The dashboard gets tab shortcuts that write selectedTab 1–3
                                // directly, along with the pending count. Its clear action first
                                // cancels the scheduled pending sync, then empties the local punch
                                // queue, and then schedules sync again so later punches still
                                // sync.
                                MoreDashboardScreen(
                                    preferenceManager = preferenceManager,
                                    isDark = isDark,
                                    onLeaveClick = { moreDestination.value = MoreDestination.Leave },
                                    onSalaryClick = { moreDestination.value = MoreDestination.Salary },
                                    onTeamClick = { moreDestination.value = MoreDestination.Team },
                                    onNoticesClick = { moreDestination.value = MoreDestination.Notices },
                                    onMyClassesClick = { moreDestination.value = MoreDestination.MyClasses },
                                    onProfileClick = { moreDestination.value = MoreDestination.Profile },
                                    onLogout = onLogout,
                                    showTabShortcuts = true,
                                    isAdmin = false,
                                    pendingPunchCount = pendingCount,
                                    onAttendanceClick = { selectedTab.value = 1 },
                                    onHistoryClick = { selectedTab.value = 2 },
                                    onRequestsClick = { selectedTab.value = 3 },
                                    onSyncPendingClick = attendanceViewModel::syncPendingPunches,
                                    onClearPendingJobsClick = {
                                        com.brivedex.Attendance.work.WorkManagerScheduler.cancelPendingSync(liveLocationManager.context)
                                        attendanceViewModel.clearPendingPunchQueue()
                                        com.brivedex.Attendance.work.WorkManagerScheduler.schedulePendingSync(liveLocationManager.context)
                                    },
                                    onToggleTheme = onToggleTheme
                                )
                            }
                        }
                    }
                    // onPunchClick hands currentIp to onPunchRequested. For an employee whose IP
                    // has not arrived yet, that string is "Detecting...". onRefreshIp refreshes
                    // the IP and restarts location detection together.
                    1 -> AttendanceScreen(
                        viewModel = attendanceViewModel,
                        currentIp = currentIp,
                        companyIp = knownIp,
                        onPunchClick = { onPunchRequested(currentIp) },
                        onLogout = onLogout,
                        showHistory = false,
                        locationState = locationState,
                        onOpenSettings = onOpenGpsSettings,
                        onRefreshLocation = onRefreshLocation,
                        onRefreshIp = {
                            refreshCurrentIp()
                            liveLocationManager.startDetection()
                        }
                    )
                    // Same as tab 1 except that showHistory is true.
                    2 -> AttendanceScreen(
                        viewModel = attendanceViewModel,
                        currentIp = currentIp,
                        companyIp = knownIp,
                        onPunchClick = { onPunchRequested(currentIp) },
                        onLogout = onLogout,
                        showHistory = true,
                        locationState = locationState,
                        onOpenSettings = onOpenGpsSettings,
                        onRefreshLocation = onRefreshLocation,
                        onRefreshIp = {
                            refreshCurrentIp()
                            liveLocationManager.startDetection()
                        }
                    )
                    3 -> {
                        // Without a repository this tab shows only the background.
                        if (attendanceRepository != null) {
                            // The third argument is passed as null.
                            MyRequestsScreen(preferenceManager, attendanceRepository, null)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Red when blockerCount is above 0 and green otherwise. The icon and both text lines switch on the
 * same check, and the whole full-width surface is the tap target.
 */
@Composable
private fun LiveTrackingStatusBar(
    blockerCount: Int,
    onClick: () -> Unit
) {
    val hasIssue = blockerCount > 0
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        color = if (hasIssue) Color(0xFFDC2626) else Color(0xFF16A34A),
        shadowElevation = 4.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = if (hasIssue) Icons.Default.PriorityHigh else Icons.Default.MyLocation,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Color.White
            )
            Spacer(Modifier.width(8.dp))
            // weight(1f) lets the text column take the width left after the icon and spacer.
            Column(Modifier.weight(1f)) {
                Text(
                    text = if (hasIssue) "Tracking is not running" else "You are tracking now",
                    color = Color.White,
                    fontWeight = FontWeight.ExtraBold,
                    fontSize = 13.sp
                )
                // Example: a count of 2 reads "2 settings need attention · tap to fix"; a count of
                // 1 drops the "s".
                Text(
                    text = if (hasIssue) {
                        "$blockerCount setting${if (blockerCount > 1) "s" else ""} need attention · tap to fix"
                    } else {
                        "Live location active"
                    },
                    color = Color.White.copy(alpha = 0.82f),
                    fontSize = 11.sp
                )
            }
        }
    }
}

// Bottom navigation item; text labels are always visible
@Composable
private fun RowScope.NavItem(
    selected: Boolean,
    onClick: () -> Unit,
    icon: ImageVector,
    label: String,
    selectedColor: Color
) {
    // The RowScope receiver lets this call NavigationBarItem, which exists only inside the
    // NavigationBar row.
    val scheme = MaterialTheme.colorScheme
    // Every unselected item uses one muted colour, onSurface at 40% opacity, whatever its tab
    // accent is.
    val unselectedColor = scheme.onSurface.copy(alpha = 0.4f)

    // The label doubles as the icon's content description. The selection indicator is the tab
    // accent at 12% opacity.
    NavigationBarItem(
        selected = selected,
        onClick = onClick,
        icon = { Icon(icon, label, Modifier.size(22.dp)) },
        label = { Text(label, fontSize = 11.sp) },
        colors = NavigationBarItemDefaults.colors(
            selectedIconColor = selectedColor,
            selectedTextColor = selectedColor,
            indicatorColor = selectedColor.copy(0.12f),
            unselectedIconColor = unselectedColor,
            unselectedTextColor = unselectedColor
        )
    )
}

/**
 * A self-contained router for the admin More tab. It routes Profile, employee management, manual
 * punch, work setup, schedules, branch holidays, alarm settings, roster rules, classes, class
 * approvals and team. Kiosk and salary leave through admin sub-view callbacks.
 */
@Composable
private fun AdminMoreScreen(
    preferenceManager: PreferenceManager,
    authRepository: AuthRepository,
    currentIp: String,
    isDark: Boolean,
    onToggleTheme: () -> Unit,
    onLogout: () -> Unit,
    onNavigateSalary: () -> Unit,
    adminRepository: AdminRepository,
    attendanceRepository: AttendanceRepository?,
    employeeViewModel: EmployeeViewModel,
    classEntryViewModel: ClassEntryViewModel,
    onNavigateToAdminSubView: (AdminView) -> Unit
) {
    // Remembered inside this composable, so it is dropped when the admin switches tabs and this
    // branch leaves composition; returning then shows the dashboard.
    val activeDestination = remember { mutableStateOf<MoreDestination>(MoreDestination.None) }

    // Most back callbacks return to None, which falls through to the dashboard. Employee detail,
    // create and edit chain back through the branch list, the same way as in the employee router.
    when (val dest = activeDestination.value) {
        is MoreDestination.Profile -> {
            ProfileScreen(preferenceManager, currentIp, authRepository, { activeDestination.value = MoreDestination.None })
        }
        is MoreDestination.Employees -> {
            EmployeeListScreen(
                viewModel = employeeViewModel,
                onEmployeeClick = { id, bId, bName -> activeDestination.value = MoreDestination.EmployeeDetail(id, bId, bName) },
                onAddEmployeeClick = { bId, bName -> activeDestination.value = MoreDestination.EmployeeCreate(bId, bName) },
                onBack = { activeDestination.value = MoreDestination.None }
            )
        }
        is MoreDestination.ManualPunch -> {
            AdminManualPunchScreen(employeeViewModel, adminRepository, isDark, { activeDestination.value = MoreDestination.None })
        }
        is MoreDestination.WorkSetup -> {
            AdminWorkSetupScreen(employeeViewModel, adminRepository, isDark, { activeDestination.value = MoreDestination.None })
        }
        is MoreDestination.Schedules -> {
            AdminScheduleManagementScreen(adminRepository, isDark, { activeDestination.value = MoreDestination.None })
        }
        is MoreDestination.BranchHoliday -> {
            AdminBranchHolidayManagementScreen(adminRepository, isDark, { activeDestination.value = MoreDestination.None })
        }
        is MoreDestination.AlarmSettings -> {
            AdminAlarmSettingsScreen(adminRepository, isDark, { activeDestination.value = MoreDestination.None })
        }
        is MoreDestination.RosterRules -> {
            AdminRosterAssignmentScreen(employeeViewModel, adminRepository, isDark, { activeDestination.value = MoreDestination.None })
        }
        is MoreDestination.MyClasses -> {
            MyClassesScreen(classEntryViewModel, isDark, { activeDestination.value = MoreDestination.None })
        }
        is MoreDestination.ClassApprovals -> {
            AdminClassApprovalScreen(classEntryViewModel, isDark, { activeDestination.value = MoreDestination.None })
        }
        is MoreDestination.BranchEmployees -> {
            EmployeeListScreen(
                viewModel = employeeViewModel,
                onEmployeeClick = { id, bId, bName -> activeDestination.value = MoreDestination.EmployeeDetail(id, bId, bName) },
                onAddEmployeeClick = { bId, bName -> activeDestination.value = MoreDestination.EmployeeCreate(bId, bName) },
                onBack = { activeDestination.value = MoreDestination.None },
                initialBranchId = dest.branchId,
                initialBranchName = dest.branchName
            )
        }
        is MoreDestination.EmployeeDetail -> {
            EmployeeDetailScreen(
                viewModel = employeeViewModel,
                userId = dest.id,
                onEditClick = { id -> activeDestination.value = MoreDestination.EmployeeEdit(id, dest.fromBranchId, dest.fromBranchName) },
                onBackClick = { activeDestination.value = MoreDestination.BranchEmployees(dest.fromBranchId, dest.fromBranchName) }
            )
        }
        is MoreDestination.EmployeeCreate -> {
            // Starts the form with no employee. Back returns to the branch list that the create
            // started from.
            CreateEditEmployeeScreen(employeeViewModel, null, { activeDestination.value = MoreDestination.BranchEmployees(dest.branchId, dest.branchName) })
        }
        is MoreDestination.EmployeeEdit -> {
            val selectedEmployee by employeeViewModel.selectedEmployee.collectAsStateWithLifecycle()
            // The form is seeded from the view model's selectedEmployee flow. Back rebuilds the
            // detail destination from dest's id and branch values.
            CreateEditEmployeeScreen(employeeViewModel, selectedEmployee, { activeDestination.value = MoreDestination.EmployeeDetail(dest.id, dest.fromBranchId, dest.fromBranchName) })
        }
        is MoreDestination.Team -> {
            // With no repository, Team draws nothing until the admin switches tabs.
            if (attendanceRepository != null) {
                TeamAttendanceScreen(preferenceManager, attendanceRepository, { activeDestination.value = MoreDestination.None })
            }
        }
        else -> {
            // In the admin dashboard, Leave and Notices do nothing. Salary and Kiosk leave through
            // callbacks, and every other entry sets activeDestination to open its sub-screen in
            // place.
            MoreDashboardScreen(
                preferenceManager = preferenceManager,
                isDark = isDark,
                onLeaveClick = {},
                onSalaryClick = onNavigateSalary,
                onTeamClick = { activeDestination.value = MoreDestination.Team },
                onNoticesClick = {},
                onProfileClick = { activeDestination.value = MoreDestination.Profile },
                onEmployeesClick = { activeDestination.value = MoreDestination.Employees },
                onManualPunchClick = { activeDestination.value = MoreDestination.ManualPunch },
                onKioskClick = { onNavigateToAdminSubView(AdminView.Kiosk) },
                onWorkSetupClick = { activeDestination.value = MoreDestination.WorkSetup },
                onBranchHolidayClick = { activeDestination.value = MoreDestination.BranchHoliday },
                onAlarmSettingsClick = { activeDestination.value = MoreDestination.AlarmSettings },
                onMyClassesClick = { activeDestination.value = MoreDestination.MyClasses },
                onClassApprovalsClick = { activeDestination.value = MoreDestination.ClassApprovals },
                onLogout = onLogout,
                onToggleTheme = onToggleTheme
            )
        }
    }
}
