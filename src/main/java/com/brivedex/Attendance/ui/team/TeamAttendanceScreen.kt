package com.brivedex.Attendance.ui.team

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.model.AttendanceGroupModel
import com.brivedex.Attendance.data.model.BranchEmployee
import com.brivedex.Attendance.data.repository.AttendanceRepository
import com.brivedex.Attendance.ui.attendance.YearMonth
import com.brivedex.Attendance.ui.components.EmployeePhoto
import com.brivedex.Attendance.ui.team.ComposableSingletonsTeamAttendanceScreenKt as Lambdas
import com.brivedex.Attendance.ui.theme.BrandBlueDark
import com.brivedex.Attendance.ui.theme.BrandSkyBlueDark
import com.brivedex.Attendance.ui.theme.DarkSurface
import com.brivedex.Attendance.ui.theme.LocalIsDark
import com.brivedex.Attendance.ui.theme.StatusAbsent
import com.brivedex.Attendance.ui.theme.StatusPresent
import com.brivedex.Attendance.ui.theme.StatusWeeklyOff
import com.brivedex.Attendance.ui.theme.brandBlue
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The branch's employees with today's live-tracking status; a tap opens that employee's month
 * ([TeamAttendanceViewer]) and its Map button the day's live route.
 */
@Composable
fun TeamAttendanceScreen(
    preferenceManager: PreferenceManager,
    attendanceRepository: AttendanceRepository,
    onBack: () -> Unit
) {
    val vm: TeamAttendanceViewModel = viewModel(factory = TeamAttendanceViewModelFactory(preferenceManager, attendanceRepository))
    val state by vm.uiState.collectAsStateWithLifecycle()
    val selected by vm.selectedEmployee.collectAsStateWithLifecycle()
    LaunchedEffect(Unit) { vm.loadEmployees() }
    if (selected != null) {
        TeamAttendanceViewer(vm, vm::backToList)
        return
    }
    val cs = MaterialTheme.colorScheme
    val isDark = LocalIsDark.current
    Column(Modifier.fillMaxSize().background(cs.background)) {
        TeamHeader("Team attendance", "Branch employees and today's live status", onBack, Lambdas.backIcon)
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 8.dp)) {
            when (val s = state) {
                is TeamAttendanceUiState.EmployeeList -> {
                    if (s.employees.isEmpty()) item { Text("No employees in this branch.", Modifier.padding(16.dp), color = cs.onSurfaceVariant) }
                    items(
                        s.employees.size,
                        TeamEmployeeListKey({ _, e -> (e as BranchEmployee).empId }, s.employees),
                        TeamEmployeeListContentType(s.employees)
                    ) { TeamEmployeeListItem(s.employees, cs, isDark, vm::selectEmployee).invoke(this, it) }
                }
                is TeamAttendanceUiState.Error -> item { ErrorBlock(s.message, vm::loadEmployees) }
                else -> items(6, itemContent = Lambdas.shimmerItem)
            }
            item(content = Lambdas.spacer24)
        }
    }
}

/**
 * One employee's month for the admin's branch screen: loads the branch's employees into a view
 * model of its own, then opens [employeeId]'s history at [yearMonth].
 */
@Composable
fun TeamEmployeeHistory(
    preferenceManager: PreferenceManager,
    attendanceRepository: AttendanceRepository,
    branchId: Int,
    employeeId: Long,
    yearMonth: YearMonth,
    onBack: () -> Unit
) {
    val vm: TeamAttendanceViewModel = viewModel(
        key = "team-history-$branchId-$employeeId-$yearMonth",
        factory = TeamAttendanceViewModelFactory(preferenceManager, attendanceRepository, branchId, yearMonth)
    )
    val state by vm.uiState.collectAsStateWithLifecycle()
    LaunchedEffect(Unit) { vm.loadEmployees() }
    LaunchedEffect(state) {
        (state as? TeamAttendanceUiState.EmployeeList)?.employees?.firstOrNull { it.empId == employeeId }
            ?.let { vm.openEmployeeHistory(it, vm.currentYearMonth.value) }
    }
    TeamAttendanceViewer(vm, onBack)
}

/** The selected employee's days of the month, with month navigation, pull-to-refresh and the Map button. */
@Composable
fun TeamAttendanceViewer(vm: TeamAttendanceViewModel, onBack: () -> Unit) {
    val state by vm.uiState.collectAsStateWithLifecycle()
    val employee by vm.selectedEmployee.collectAsStateWithLifecycle()
    val month by vm.currentYearMonth.collectAsStateWithLifecycle()
    val refreshing by vm.isRefreshing.collectAsStateWithLifecycle()
    var showRoute by rememberSaveable { mutableStateOf(false) }
    if (showRoute) {
        LiveRouteView(vm) { vm.stopLiveRoutePolling(); showRoute = false }
        return
    }
    val cs = MaterialTheme.colorScheme
    val isDark = LocalIsDark.current
    val context = LocalContext.current
    Column(Modifier.fillMaxSize().background(cs.background)) {
        TeamHeader(employee?.name.orEmpty(), employee?.phone ?: "Attendance history", onBack, Lambdas.backIconMid) {
            Button(
                onClick = { vm.startLiveRoutePolling(); showRoute = true },
                colors = ButtonDefaults.buttonColors(containerColor = Color.White.copy(alpha = 0.2f)),
                content = Lambdas.mapButtonContent
            )
        }
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = vm::previousMonth, content = Lambdas.chevronIcon)
            Text(
                SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.toCalendar().time),
                Modifier.weight(1f), color = cs.onSurface, fontSize = 17.sp, fontWeight = FontWeight.Bold
            )
            IconButton(onClick = vm::nextMonth) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = BrandSkyBlueDark) }
        }
        PullToRefreshBox(refreshing, vm::refresh, Modifier.fillMaxSize()) {
            LazyColumn(Modifier.fillMaxSize()) {
                when (val s = state) {
                    is TeamAttendanceUiState.AttendanceView -> {
                        if (s.records.isEmpty()) item { Text("No attendance records for this month.", Modifier.padding(16.dp), color = cs.onSurfaceVariant) }
                        items(
                            s.records.size,
                            TeamAttendanceViewerKey({ index, g -> (g as AttendanceGroupModel).date ?: index }, s.records),
                            TeamAttendanceViewerContentType(s.records)
                        ) { TeamAttendanceViewerItem(s.records, isDark, cs, context).invoke(this, it) }
                    }
                    is TeamAttendanceUiState.Error -> item { ErrorBlock(s.message, vm::refresh) }
                    else -> items(4, itemContent = Lambdas.shimmerDayCard)
                }
                item(content = Lambdas.spacer24)
            }
        }
    }
}

/** The day's live route: map card, the timeline of stops and moves, and the route date. */
@Composable
private fun LiveRouteView(vm: TeamAttendanceViewModel, onBack: () -> Unit) {
    val route by vm.liveRouteState.collectAsStateWithLifecycle()
    val date by vm.selectedLiveRouteDate.collectAsStateWithLifecycle()
    val employee by vm.selectedEmployee.collectAsStateWithLifecycle()
    val prepared = remember(route.points) { prepareRouteForDisplay(route.points) }
    val placeNames = rememberStopPlaceNames(prepared.segments)
    var selectedIndex by remember(prepared) { mutableStateOf<Int?>(null) }
    var focus by remember { mutableStateOf<MapFocusRequest?>(null) }
    var picking by remember { mutableStateOf(false) }
    val cs = MaterialTheme.colorScheme
    Column(Modifier.fillMaxSize().background(cs.background)) {
        TeamHeader(route.employeeName.ifBlank { employee?.name.orEmpty() }, "Live route", onBack, Lambdas.backIconSmall)
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = { picking = true }, Modifier.weight(1f)) {
                Icon(Icons.Default.DateRange, null, tint = BrandSkyBlueDark)
                Spacer(Modifier.width(6.dp))
                Text(date.format(DateTimeFormatter.ofPattern("EEE, dd MMM yyyy", Locale.getDefault())), fontWeight = FontWeight.Bold)
            }
            OutlinedButton(onClick = { vm.setLiveRouteDate(LocalDate.now()) }, content = Lambdas.todayText)
        }
        LazyColumn(Modifier.fillMaxSize()) {
            item { LiveMovementMapCard(route, prepared, focus, vm::refreshLiveRoute) }
            item { TimelineHeader(prepared.segments, prepared.coveragePercent, cs) }
            dayTimelineItems(prepared.segments, placeNames, cs, selectedIndex) { index, segment ->
                selectedIndex = index
                focus = when (segment) {
                    is StaySegment -> MapFocusRequest(segment.latitude, segment.longitude, (focus?.nonce ?: 0) + 1)
                    is MoveSegment -> MapFocusRequest(segment.fromLatitude, segment.fromLongitude, (focus?.nonce ?: 0) + 1)
                    else -> focus
                }
            }
            item(content = Lambdas.spacer24)
        }
    }
    if (picking) {
        val picker = rememberDatePickerState(date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli())
        DatePickerDialog(
            onDismissRequest = { picking = false },
            confirmButton = {
                TextButton(onClick = {
                    picker.selectedDateMillis?.let { vm.setLiveRouteDate(Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate()) }
                    picking = false
                }, content = Lambdas.okText)
            },
            dismissButton = { TextButton(onClick = { picking = false }, content = Lambdas.cancelText) }
        ) { DatePicker(picker) }
    }
}

/** One employee of the branch with today's live-tracking status and last known place. */
@Composable
fun EmployeeRow(employee: BranchEmployee, cs: ColorScheme, isDark: Boolean, onClick: () -> Unit) {
    val (status, tone) = when {
        employee.liveActive -> "Live now" to StatusPresent
        employee.liveTrackingEnabled -> "Not live" to StatusWeeklyOff
        else -> "Tracking off" to cs.onSurface.copy(alpha = 0.5f)
    }
    Card(
        onClick,
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 5.dp),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = if (isDark) DarkSurface else Color.White)
    ) {
        Row(Modifier.padding(horizontal = 14.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            EmployeePhoto(employee.empId, employee.name, false, null, 42.dp)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(employee.name, color = cs.onSurface, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Text(
                    listOfNotNull(employee.phone, employee.liveUpdatedAtUtc?.let { "seen ${formatTimelineTime(it)}" }).joinToString(" · "),
                    color = cs.onSurface.copy(alpha = 0.6f), fontSize = 12.sp
                )
                employee.liveAddress?.let {
                    Text(it, color = cs.onSurface.copy(alpha = 0.6f), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            if (employee.liveLatitude != null) Lambdas.mapIcon()
            Spacer(Modifier.width(8.dp))
            Surface(shape = RoundedCornerShape(999.dp), color = tone.copy(alpha = 0.14f)) {
                Text(status, Modifier.padding(horizontal = 8.dp, vertical = 3.dp), color = tone, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/** Placeholder of one [EmployeeRow] while the branch loads. */
@Composable
fun ShimmerEmployeeRow() {
    Card(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 5.dp),
        shape = RoundedCornerShape(14.dp),
        content = Lambdas.shimmerCard
    )
}

@Composable
private fun TeamHeader(
    title: String,
    subtitle: String,
    onBack: () -> Unit,
    backIcon: @Composable () -> Unit,
    actions: @Composable RowScope.() -> Unit = {}
) {
    Row(
        Modifier.fillMaxWidth().background(Brush.verticalGradient(listOf(BrandBlueDark, brandBlue))).padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onBack, content = backIcon)
        Column(Modifier.weight(1f)) {
            Text(title, color = Color.White, fontSize = 19.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(subtitle, color = Color.White.copy(alpha = 0.75f), fontSize = 12.sp, maxLines = 1)
        }
        actions()
    }
}

@Composable
private fun ErrorBlock(message: String, onRetry: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text(message, color = StatusAbsent)
        OutlinedButton(onClick = onRetry, content = Lambdas.retryText)
    }
}
