/*
 * Renders the admin dashboard as one scrolling list. The list holds a blue gradient header with
 * refresh, a theme toggle, a date bar and company-wide totals, then an error line, a
 * pending-approvals entry, the payroll alert card and one card per branch. Branch rows, loading,
 * error and the selected date all come from AdminViewModel flows. The date bar sends day moves and
 * picked dates back to that view model. The header totals are sums over the same branch list that
 * fills the cards, so the two always agree. SelectedDateBar converts between the local Calendar
 * and the date picker's UTC milliseconds.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.model.BranchWiseCurrentStatus
import com.brivedex.Attendance.data.repository.AdminRepository
import com.brivedex.Attendance.ui.admin.ComposableSingletonsAdminBranchStatusScreenKt as Lambdas
import com.brivedex.Attendance.ui.theme.BrandBlueDark
import com.brivedex.Attendance.ui.theme.StatusAbsent
import com.brivedex.Attendance.ui.theme.StatusPresent
import com.brivedex.Attendance.ui.theme.StatusWeeklyOff
import com.brivedex.Attendance.ui.theme.brandBlue
import com.brivedex.Attendance.ui.theme.brandOrange

import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneOffset
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Admin home: branch-wise present, late and absent counts for the selected day, the payroll-setup
 * alert and a way into the pending approvals.
 */
@Composable
fun AdminDashboardScreen(
    preferenceManager: PreferenceManager,
    adminRepository: AdminRepository,
    onBranchClick: (Int, String) -> Unit,
    onPendingClick: () -> Unit,
    onToggleTheme: () -> Unit
) {
    // The factory carries the preference manager and repository into the view model; viewModel()
    // returns the instance already held by the current owner, so recomposition does not create a
    // new one.
    val vm: AdminViewModel = viewModel(factory = AdminViewModelFactory(preferenceManager, adminRepository))
    // collectAsStateWithLifecycle only collects while the lifecycle is at least started, so the
    // flows are not read while the screen is in the background.
    val branches by vm.branchStatusList.collectAsStateWithLifecycle()
    val isLoading by vm.isLoading.collectAsStateWithLifecycle()
    val error by vm.errorMessage.collectAsStateWithLifecycle()
    // date is the Calendar shown and changed by SelectedDateBar; the branch counts are for this
    // day.
    val date by vm.selectedDate.collectAsStateWithLifecycle()
    val cs = MaterialTheme.colorScheme

    // Keyed on Unit, so the first load runs once when the screen enters composition and not on
    // every recomposition; the Refresh button calls the same load again.
    LaunchedEffect(Unit) { vm.loadBranchStatus() }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Column(
                Modifier.fillMaxWidth().background(Brush.verticalGradient(listOf(BrandBlueDark, brandBlue)))
                    .padding(horizontal = 12.dp, vertical = 10.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f).padding(start = 4.dp)) {
                        Text("Dashboard", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
                        // The company line is only shown when the stored name is non-null.
                        preferenceManager.companyName?.let { Text(it, color = Color.White.copy(alpha = 0.75f), fontSize = 12.sp) }
                    }
                    IconButton(onClick = { vm.loadBranchStatus() }) { Icon(Icons.Default.Refresh, "Refresh", tint = Color.White) }
                    IconButton(onClick = onToggleTheme) { Icon(Icons.Default.DarkMode, "Toggle theme", tint = Color.White) }
                }
                // Arrows pass -1 or +1 to moveSelectedDate; a date chosen in the picker goes to
                // setSelectedDate as a local Calendar.
                SelectedDateBar(date, { vm.moveSelectedDate(it) }, { vm.setSelectedDate(it) })
                // Each total sums one field over all branches. For example, branches with 10 and 5
                // staff give "15 Staff", and an empty list gives 0 for every badge.
                val totals = listOf(
                    "Staff" to branches.sumOf { it.totalEmp }, "Present" to branches.sumOf { it.present },
                    "Late" to branches.sumOf { it.lateEntry }, "Absent" to branches.sumOf { it.absent }
                )
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    totals.forEach { (label, count) -> StatBadge("$count $label", Color.White) }
                }
            }
            // Shown inside the header item only while loading, so the cards already on screen stay
            // visible during a refresh.
            if (isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
        }
        // The error item exists only while errorMessage is non-null.
        error?.let { item { Text(it, Modifier.padding(horizontal = 16.dp), color = StatusAbsent, fontSize = 13.sp) } }
        item {
            Surface(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).clickable(onClick = onPendingClick),
                shape = RoundedCornerShape(14.dp),
                color = brandOrange.copy(alpha = 0.1f),
                border = BorderStroke(1.dp, brandOrange.copy(alpha = 0.3f))
            ) {
                Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.HourglassTop, null, tint = brandOrange)
                    Spacer(Modifier.width(10.dp))
                    Text("Pending approvals", Modifier.weight(1f), fontWeight = FontWeight.Bold)
                    Icon(Icons.AutoMirrored.Filled.ArrowForward, null, tint = brandOrange)
                }
            }
        }
        item { Box(Modifier.padding(horizontal = 16.dp)) { PayrollSetupAlertCard(adminRepository) } }
        // One row per branch; branchIdF is passed as the key selector, and the content builder
        // gets the list, colour scheme and click handler.
        items(
            count = branches.size,
            key = AdminDashboardItemKey(branches) { it.branchIdF },
            contentType = AdminDashboardItemContentType(branches, AdminDashboardItemNullDefault)
        ) { AdminDashboardItemContent(branches, cs, onBranchClick)(this, it) }
        // All three conditions are needed: without them the empty message would flash during the
        // first load or sit next to an error.
        if (!isLoading && branches.isEmpty() && error == null) {
            item { Text("No branches found.", Modifier.padding(16.dp), color = cs.onSurface.copy(alpha = 0.6f)) }
        }
    }
}

/** One branch's counts for the selected day; a tap opens the branch's staff status. */
@Composable
fun BranchSummaryCard(bs: BranchWiseCurrentStatus, cs: ColorScheme, onBranchClick: (Int, String) -> Unit) {
    // The whole card is the tap target and passes the branch id and name to onBranchClick.
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).clickable { onBranchClick(bs.branchIdF, bs.branchName) },
        shape = RoundedCornerShape(14.dp),
        color = cs.surface,
        border = BorderStroke(1.dp, cs.outline.copy(alpha = 0.12f))
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(bs.branchName, Modifier.weight(1f), fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
                Text("${bs.totalEmp} staff", color = cs.onSurface.copy(alpha = 0.6f), fontSize = 12.sp)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                StatBadge("${bs.present} Present", StatusPresent)
                StatBadge("${bs.lateEntry} Late", StatusWeeklyOff)
                StatBadge("${bs.absent} Absent", StatusAbsent)
            }
        }
    }
}

/**
 * Draws a pill with a 16% alpha tint of color behind bold text in the full color; the header uses
 * white, and branch cards use the status colours.
 */
@Composable
internal fun StatBadge(text: String, color: Color) {
    Surface(shape = RoundedCornerShape(10.dp), color = color.copy(alpha = 0.16f)) {
        Text(text, Modifier.padding(horizontal = 10.dp, vertical = 6.dp), color = color, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

/** Previous and next day around the selected date, on the blue header; tapping the date opens a picker. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SelectedDateBar(date: Calendar, onMove: (Int) -> Unit, onPick: (Calendar) -> Unit) {
    // picking decides whether the dialog below is composed; remember keeps it across
    // recompositions of the bar.
    var picking by remember { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // -1 asks the view model for the day before the selected one.
        IconButton(onClick = { onMove(-1) }, Modifier.semantics { contentDescription = "Previous day" }, content = Lambdas.`lambda$_1988725980`)
        Surface(
            modifier = Modifier.weight(1f).clickable { picking = true },
            shape = RoundedCornerShape(10.dp),
            color = Color.White
        ) {
            Row(Modifier.padding(8.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                Lambdas.`lambda$599101250`()
                Spacer(Modifier.width(6.dp))
                // Locale.US keeps the English day and month abbreviations whatever the device
                // language is.
                Text(SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(date.time), fontWeight = FontWeight.Bold, color = BrandBlueDark)
            }
        }
        IconButton(onClick = { onMove(1) }) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "Next day", tint = Color.White) }
    }
    // While picking is false the dialog and its state leave composition, so each opening starts
    // again from the current date.
    if (picking) {
        // The picker works in UTC midnights; the chosen day is carried over to a local calendar.
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            // clear() drops the current time of day, so timeInMillis is exactly UTC midnight of
            // the selected local year, month and day, the value the picker highlights.
            clear(); set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
        }
        // The initial selection is read only when this state is first created, that is, each time
        // the dialog opens.
        val state = rememberDatePickerState(initialSelectedDateMillis = utc.timeInMillis)
        // Dismissing or cancelling only closes the dialog; onPick is not called.
        DatePickerDialog(
            onDismissRequest = { picking = false },
            confirmButton = {
                TextButton(onClick = {
                    picking = false
                    state.selectedDateMillis?.let { ms ->
                        val d = Instant.ofEpochMilli(ms).atZone(ZoneOffset.UTC).toLocalDate()
                        // Calendar.getInstance() is in the device zone and keeps the current time
                        // of day; only year, month and day are replaced. Calendar months start at
                        // 0, so a LocalDate month of 3 becomes Calendar month 2.
                        onPick(Calendar.getInstance().apply { set(d.year, d.monthValue - 1, d.dayOfMonth) })
                    }
                }, content = Lambdas.`lambda$186297908`)
            },
            dismissButton = { TextButton(onClick = { picking = false }, content = Lambdas.`lambda$1710060530`) }
        ) { DatePicker(state) }
    }
}
