/*
 * Shows an employee's attendance and lets them punch in and out. AttendanceScreen collects the
 * view model's flows, loads the month the current tab needs and checks the current IP against the
 * cached office networks. It passes all of this, with view-model method references as callbacks,
 * to AttendanceScreenContent. The content is a LazyColumn: the home tab shows the punch card and
 * late-reason card, the history tab shows the month header, date filter and totals, and both then
 * show one AttendanceDailyCard per day group from the Success state. A swipe release calls
 * handleSwipeRelease, which may call onPunchRequested; a pending outside-office punch then opens
 * OutsidePunchSelfie, which ends in confirmOutsidePunch or cancelOutsidePunch.
 */
package com.brivedex.Attendance.ui.attendance

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brivedex.Attendance.data.local.OfficeNetworkCache
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.model.AttendanceApprovalRequestDto
import com.brivedex.Attendance.data.model.AttendanceGroupModel
import com.brivedex.Attendance.data.model.AttendanceRecordModel
import com.brivedex.Attendance.ui.components.AppLanguage
import com.brivedex.Attendance.ui.theme.BrandOrange
import com.brivedex.Attendance.ui.theme.DarkSurface
import com.brivedex.Attendance.ui.theme.LocalIsDark
import com.brivedex.Attendance.ui.theme.StatusAbsent
import com.brivedex.Attendance.ui.theme.StatusPresent
import com.brivedex.Attendance.util.LiveLocationState
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * The employee's attendance tab (showHistory = false: punch card, late reason, today) and history
 * tab (true: month, totals, every day). Punching itself is the caller's: onPunchClick; an
 * outside-office punch asked for through requestOutsidePunchConfirmation gets its live selfie here.
 */
@Composable
fun AttendanceScreen(
    viewModel: AttendanceViewModel,
    currentIp: String,
    companyIp: String?,
    onPunchClick: () -> Unit,
    onLogout: () -> Unit,
    showHistory: Boolean,
    locationState: LiveLocationState,
    onOpenSettings: () -> Unit,
    onRefreshLocation: () -> Unit,
    onRefreshIp: () -> Unit,
) {
    // PreferenceManager is remembered with no key, so one instance serves this composition; it is
    // read for the cached office networks and for the app language.
    val context = LocalContext.current
    val prefs = remember { PreferenceManager(context) }
    // Each flow is collected with collectAsStateWithLifecycle, so collection pauses while the
    // lifecycle is below STARTED, and every new value recomposes the screen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val month by viewModel.currentMonth.collectAsStateWithLifecycle()
    val syncState by viewModel.syncState.collectAsStateWithLifecycle()
    val isPunching by viewModel.isPunching.collectAsStateWithLifecycle()
    val punchStage by viewModel.punchSubmissionStage.collectAsStateWithLifecycle()
    val punchResult by viewModel.punchResult.collectAsStateWithLifecycle()
    val repeatPrompt by viewModel.repeatPunchPrompt.collectAsStateWithLifecycle()
    val pendingOutsidePunch by viewModel.pendingOutsidePunch.collectAsStateWithLifecycle()
    val selfieState by viewModel.attendanceSelfieState.collectAsStateWithLifecycle()
    val approvalSubmission by viewModel.approvalSubmission.collectAsStateWithLifecycle()
    val filterFrom by viewModel.filterFrom.collectAsStateWithLifecycle()
    val filterTo by viewModel.filterTo.collectAsStateWithLifecycle()
    val officeIp by viewModel.officeIp.collectAsStateWithLifecycle()

    // Keyed only on showHistory, so this runs on the first composition and again on every tab
    // switch, not on other state changes: the history tab asks for fresh history, the home tab
    // makes sure the home month is loaded.
    LaunchedEffect(showHistory) {
        if (showHistory) viewModel.ensureHistoryFresh() else viewModel.ensureHomeMonthLoaded()
    }
    // The office networks are cached in preferences by refreshOfficeIp, so this follows officeIp.
    val onOfficeNetwork = remember(currentIp, officeIp) {
        // The cached networks are decoded again on every recomputation. Only a non-null result
        // from matches counts as being on an office network; prefs itself is not a key, so a
        // stored change is seen only when currentIp or officeIp changes.
        OfficeNetworkCache.matches(OfficeNetworkCache.decode(prefs.officeNetworksJson), currentIp, null, null) != null
    }

    // Check-in and check-out both go to the same onPunchClick, so the direction chosen in the
    // content does not change what runs here. The late-reason card is passed in as a slot, which
    // lets AttendanceScreenContent draw without a view model.
    AttendanceScreenContent(
        uiState = uiState,
        selectedMonthCalendar = month,
        currentIp = currentIp,
        companyIp = companyIp,
        isGpsReady = locationState.isGpsEnabled,
        liveLocation = locationState,
        onRefreshLocation = onRefreshLocation,
        onRequestCheckIn = onPunchClick,
        onRequestCheckOut = onPunchClick,
        showHistory = showHistory,
        isOnOfficeNetwork = onOfficeNetwork,
        isPunching = isPunching,
        punchStage = punchStage,
        punchResult = punchResult,
        syncState = syncState,
        filterFrom = filterFrom,
        filterTo = filterTo,
        approvalSubmission = approvalSubmission,
        onDismissPunchResult = viewModel::clearPunchResult,
        onPreviousMonth = viewModel::previousMonth,
        onNextMonth = viewModel::nextMonth,
        onRefresh = viewModel::refresh,
        onRefreshIp = onRefreshIp,
        onOpenSettings = onOpenSettings,
        onLogout = onLogout,
        onSetDateFilter = viewModel::setDateFilter,
        onClearDateFilter = viewModel::clearDateFilter,
        onRequestApproval = viewModel::requestApproval,
        onViewSelfie = viewModel::openAttendanceSelfie,
        onClearApprovalSubmission = ApprovalClearRef(viewModel),
        lateReasonCard = { LateReasonCard(viewModel) },
    )

    // Both dismissing the dialog and its dismiss button call dismissRepeatPunch. The network part
    // of the message appears only when existingNetwork is non-null: with minutesAgo 3 and no
    // network the text reads "(3 min ago)".
    repeatPrompt?.let { prompt ->
        AlertDialog(
            onDismissRequest = viewModel::dismissRepeatPunch,
            icon = `lambda$-516440527`,
            title = `lambda$264102886`,
            text = {
                Text(
                    "You punched ${prompt.existingType} at ${prompt.existingTime} (${prompt.minutesAgo} min ago" +
                        "${prompt.existingNetwork?.let { ", $it" }.orEmpty()}). Punch ${prompt.nextType} at ${prompt.nextTime} as well?",
                )
            },
            confirmButton = { Button(onClick = viewModel::confirmRepeatPunch, content = `lambda$1759822302`) },
            dismissButton = { TextButton(onClick = viewModel::dismissRepeatPunch, content = `lambda$1701962020`) },
        )
    }

    // The language is remembered only while this branch stays in composition; once
    // pendingOutsidePunch goes back to null and the branch leaves, the next outside punch reads
    // the language again, and the flow inside starts over at its first step.
    if (pendingOutsidePunch != null) {
        OutsidePunchSelfie(viewModel, remember { AppLanguage.of(prefs) })
    }

    // The viewer stays up while the selfie state is visible; closing it goes through
    // dismissAttendanceSelfie, which is what ends that visibility.
    if (selfieState.isVisible) {
        SelfieViewerDialog(selfieState, viewModel::dismissAttendanceSelfie)
    }
}

/** The screen's body; everything it shows comes in as state, so it can be drawn without a view model. */
@Composable
fun AttendanceScreenContent(
    uiState: AttendanceUiState,
    selectedMonthCalendar: Calendar,
    currentIp: String,
    companyIp: String?,
    isGpsReady: Boolean,
    liveLocation: LiveLocationState,
    onRefreshLocation: () -> Unit,
    onRequestCheckIn: () -> Unit,
    onRequestCheckOut: () -> Unit,
    showHistory: Boolean = false,
    isOnOfficeNetwork: Boolean = false,
    isPunching: Boolean = false,
    punchStage: PunchSubmissionStage = PunchSubmissionStage.IDLE,
    punchResult: PunchResultState? = null,
    syncState: AttendanceSyncState = AttendanceSyncState(),
    filterFrom: LocalDate? = null,
    filterTo: LocalDate? = null,
    approvalSubmission: ApprovalSubmissionState = ApprovalSubmissionState(),
    onDismissPunchResult: () -> Unit = {},
    onPreviousMonth: () -> Unit = {},
    onNextMonth: () -> Unit = {},
    onRefresh: () -> Unit = {},
    onRefreshIp: () -> Unit = {},
    onOpenSettings: () -> Unit = {},
    onLogout: () -> Unit = {},
    onSetDateFilter: (LocalDate?, LocalDate?) -> Unit = { _, _ -> },
    onClearDateFilter: () -> Unit = {},
    onRequestApproval: (Long, String, String?, String?, String) -> Unit = { _, _, _, _, _ -> },
    onViewSelfie: (AttendanceRecordModel) -> Unit = {},
    onClearApprovalSubmission: () -> Unit = {},
    lateReasonCard: @Composable () -> Unit = {},
) {
    // isDark comes from the theme composition local, not from a parameter, so previews and callers
    // control it through LocalIsDark.
    val isDark = LocalIsDark.current
    val cs = MaterialTheme.colorScheme
    // groups is empty for every state but Success, so the punch direction below falls back to IN
    // while loading, on error and when there are no records.
    val groups = (uiState as? AttendanceUiState.Success)?.records.orEmpty()
    // LocalDate.toString gives yyyy-MM-dd, and the group dates are cut to their first 10
    // characters before comparing, so a date that carries a time part still matches today.
    val today = LocalDate.now().toString()
    val todayRecords = groups.firstOrNull { it.date?.take(10) == today }?.records.orEmpty()
    // If today's last punch is IN the next one is OUT, so the swipe goes left; no records, a last
    // OUT or a null type all give the swipe-right IN case, because the nullable equals returns
    // false for null.
    val direction = if (todayRecords.lastOrNull()?.entryTypeF.equals("IN", ignoreCase = true)) {
        PunchSwipeDirection.SwipeLeftForOut
    } else {
        PunchSwipeDirection.SwipeRightForIn
    }
    // Local dialog state: the date-range picker below is shown while this is true and every dialog
    // button sets it back to false.
    var pickingDates by remember { mutableStateOf(false) }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
        // The first item holds the header of whichever tab is shown and the sync line, so the
        // state-dependent items below always come after it.
        item {
            if (showHistory) {
                Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onPreviousMonth) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "Previous month") }
                    `lambda$-607885738`()
                    // SimpleDateFormat uses the default locale, so "MMMM yyyy" gives the full
                    // month name in the device language followed by the year; a new formatter is
                    // built on each recomposition of this row.
                    Text(
                        SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(selectedMonthCalendar.time),
                        Modifier.padding(start = 6.dp).weight(1f),
                        fontWeight = FontWeight.Bold,
                        fontSize = 18.sp,
                    )
                    IconButton(onClick = onNextMonth) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "Next month") }
                    IconButton(onClick = { pickingDates = true }) { Icon(Icons.Default.DateRange, "Filter dates") }
                    IconButton(onClick = onRefresh) { Icon(Icons.Default.Refresh, "Refresh") }
                }
                // The clear button appears as soon as either bound is set, since a filter with
                // only one end is still active.
                if (filterFrom != null || filterTo != null) {
                    OutlinedButton(onClick = onClearDateFilter, Modifier.padding(horizontal = 16.dp), content = `lambda$-1677203115`)
                }
            } else {
                // The last argument hands PunchCard the callback that matches the direction it
                // will draw, so the swipe and the request always agree.
                PunchCard(
                    currentIp, companyIp, isOnOfficeNetwork, isGpsReady, liveLocation, direction, isPunching, punchStage,
                    punchResult, onDismissPunchResult, onRefreshIp, onRefreshLocation, onOpenSettings, onLogout,
                    if (direction == PunchSwipeDirection.SwipeRightForIn) onRequestCheckIn else onRequestCheckOut,
                )
                lateReasonCard()
            }
            // Colour is chosen in order: an error shows red even if isComplete is also set,
            // completion shows green, anything else uses the muted colour.
            if (syncState.isVisible) {
                Text(
                    syncState.message,
                    Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                    color = if (syncState.isError) StatusAbsent else if (syncState.isComplete) StatusPresent else cs.onSurfaceVariant,
                    fontSize = 12.sp,
                )
            }
        }
        // Each branch only adds items after the header item, so the punch card or month header
        // stays in place whatever the load state.
        when (uiState) {
            AttendanceUiState.Loading -> {
                // Loading adds three fixed rows, and one more at the top in history mode, before
                // any data arrives.
                if (showHistory) item(content = `lambda$1726007559`)
                items(3, itemContent = `lambda$1884960350`)
            }
            AttendanceUiState.Empty -> item {
                Text("No attendance records for this month.", Modifier.padding(16.dp), color = cs.onSurfaceVariant)
            }
            is AttendanceUiState.Error -> item {
                // The error message comes straight from the state, and the retry button calls the
                // same onRefresh as the header's refresh icon.
                Column(Modifier.padding(16.dp)) {
                    Text(uiState.message, color = StatusAbsent)
                    OutlinedButton(onClick = onRefresh, content = `lambda$-629523329`)
                }
            }
            is AttendanceUiState.Success -> {
                // The home tab keeps only groups whose date is today, so it shows at most today's
                // card even when the whole month is loaded.
                val shown = if (!showHistory) {
                    groups.filter { it.date?.take(10) == today }
                } else {
                    // A group whose date is missing or does not parse is always kept. Both bounds
                    // are inclusive and a null bound leaves that side open: with from on the 5th
                    // and to on the 10th, the 5th and the 10th are kept and the 11th is dropped.
                    groups.filter { g ->
                        val day = g.date?.take(10)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
                        day == null || ((filterFrom == null || !day.isBefore(filterFrom)) && (filterTo == null || !day.isAfter(filterTo)))
                    }
                }
                // MonthSummary reads the totals from the first group of the full list, not the
                // filtered one, so the date filter does not change them.
                if (showHistory) groups.firstOrNull()?.let { item { MonthSummary(it, isDark) } }
                // Rows are keyed by group date, or by their index when the date is null; Lazy list
                // keys must be unique, so the shown groups need distinct dates. Content type and
                // row content come from helper classes built over the same shown list.
                items(
                    shown.size,
                    ItemsIndexedKeyLambda({ index, g -> (g as AttendanceGroupModel).date ?: index }, shown),
                    ItemsIndexedContentTypeLambda(shown),
                    approvalDailyCardItem(
                        shown, isDark, cs, onRequestApproval, onViewSelfie, uiState.approvalRequests,
                        approvalSubmission, onClearApprovalSubmission,
                    ),
                )
            }
        }
    }

    // The range picker state is remembered inside this branch, so each opening of the dialog
    // starts with no selection.
    if (pickingDates) {
        val state = rememberDateRangePickerState()
        // The picker reports each chosen day as milliseconds at UTC midnight, so converting at UTC
        // gives back that same day; converting in a zone west of UTC would give the day before.
        fun dayOf(millis: Long?) = millis?.let { Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate() }
        // Confirm sends both ends even when one is null, for example when only a start day was
        // picked, and onSetDateFilter decides what a single bound means; dismiss closes without
        // changing the filter.
        DatePickerDialog(
            onDismissRequest = { pickingDates = false },
            confirmButton = {
                TextButton(onClick = {
                    onSetDateFilter(dayOf(state.selectedStartDateMillis), dayOf(state.selectedEndDateMillis))
                    pickingDates = false
                }, content = `lambda$1531678098`)
            },
            dismissButton = { TextButton(onClick = { pickingDates = false }, content = `lambda$2085733157`) },
        ) { DateRangePicker(state, Modifier.height(460.dp)) }
    }
}

/**
 * The home tab's card: today's date and logout, network status, location status or its problem,
 * then either the punch progress or the swipe control, and the last punch result.
 */
@Composable
private fun PunchCard(
    currentIp: String,
    companyIp: String?,
    isOnOfficeNetwork: Boolean,
    isGpsReady: Boolean,
    liveLocation: LiveLocationState,
    direction: PunchSwipeDirection,
    isPunching: Boolean,
    punchStage: PunchSubmissionStage,
    punchResult: PunchResultState?,
    onDismissPunchResult: () -> Unit,
    onRefreshIp: () -> Unit,
    onRefreshLocation: () -> Unit,
    onOpenSettings: () -> Unit,
    onLogout: () -> Unit,
    onPunchRequested: () -> Unit,
) {
    // A GPS that is off takes precedence over a location error; null means no problem, and the
    // location line is shown instead.
    val validation = when {
        !isGpsReady -> ValidationState("Location is off. Turn it on for outside-office punches.", isGpsOff = true)
        liveLocation.error != null -> ValidationState(liveLocation.error)
        else -> null
    }
    Card(Modifier.fillMaxWidth().padding(16.dp), shape = RoundedCornerShape(20.dp)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("Today", fontWeight = FontWeight.ExtraBold, fontSize = 20.sp)
                    // ofPattern without a locale formats with the default locale, so the weekday
                    // and month names follow the device language.
                    Text(LocalDate.now().format(DateTimeFormatter.ofPattern("EEEE, dd MMM yyyy")), fontSize = 13.sp)
                }
                IconButton(onClick = onLogout) { Icon(Icons.AutoMirrored.Filled.Logout, "Log out") }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon, title and colour all depend only on isOnOfficeNetwork, which the
                // caller works out from the cached office networks.
                Icon(Icons.Default.Wifi, null, Modifier.size(18.dp), tint = if (isOnOfficeNetwork) StatusPresent else BrandOrange)
                Column(Modifier.weight(1f).padding(start = 8.dp)) {
                    Text(if (isOnOfficeNetwork) "Office network" else "Outside the office network", fontWeight = FontWeight.Bold)
                    // The office part is added only when companyIp is non-null; otherwise just the
                    // current IP is shown.
                    Text("IP $currentIp" + companyIp?.let { " · office $it" }.orEmpty(), fontSize = 12.sp)
                }
                IconButton(onClick = onRefreshIp) { Icon(Icons.Default.Refresh, "Refresh IP") }
            }
            if (validation != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    `lambda$-527008079`()
                    Text(validation.message, Modifier.weight(1f).padding(horizontal = 8.dp), fontSize = 13.sp)
                    // A GPS-off problem leads to settings, any other location error to a new
                    // location request.
                    TextButton(onClick = if (validation.isGpsOff) onOpenSettings else onRefreshLocation) {
                        Text(if (validation.isGpsOff) "Turn on" else "Retry")
                    }
                }
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.LocationOn, null, Modifier.size(18.dp), tint = StatusPresent)
                    // Falls back from the address to the coordinates with five decimals, then to
                    // "Locating..."; String.format uses the default locale, so the decimal
                    // separator can be a comma.
                    Text(
                        liveLocation.address ?: liveLocation.latitude?.let { "%.5f, %.5f".format(it, liveLocation.longitude) } ?: "Locating...",
                        Modifier.padding(start = 8.dp),
                        fontSize = 13.sp,
                    )
                }
            }
            // While a punch is running the swipe is replaced by a progress row of the same 64 dp
            // height, so the card does not change size; an IDLE stage during a punch is read as
            // the location step, and COMPLETED shares the saving text.
            if (isPunching) {
                Row(Modifier.fillMaxWidth().height(64.dp), verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
                    Text(
                        when (punchStage) {
                            PunchSubmissionStage.PREPARING_SELFIE -> "Preparing selfie..."
                            PunchSubmissionStage.UPLOADING -> "Sending punch..."
                            PunchSubmissionStage.CHECKING_CONFIRMATION -> "Checking with the server..."
                            PunchSubmissionStage.SAVING_ATTENDANCE, PunchSubmissionStage.COMPLETED -> "Saving attendance..."
                            PunchSubmissionStage.IDLE -> "Getting your location..."
                        },
                        Modifier.padding(start = 12.dp),
                    )
                }
            } else {
                PunchSwipe(direction, onPunchRequested)
            }
            // The result stays on the card until onDismissPunchResult clears it in the view model.
            punchResult?.let { result ->
                Row(verticalAlignment = Alignment.Top) {
                    if (result.isSuccess) `lambda$-972545390`()
                    Column(Modifier.weight(1f).padding(start = 8.dp)) {
                        Text(
                            if (result.isSuccess) "Punch ${result.punchType} recorded" else "Punch not recorded",
                            fontWeight = FontWeight.Bold,
                            color = if (result.isSuccess) StatusPresent else StatusAbsent,
                        )
                        Text(result.message, fontSize = 13.sp)
                        // The time, date and location line appears only for a successful punch; a
                        // failure shows just its message.
                        if (result.isSuccess) Text("${result.time} · ${result.date}\n${result.location}", fontSize = 12.sp)
                    }
                    TextButton(onClick = onDismissPunchResult, content = `lambda$-1929521351`)
                }
            }
        }
    }
}

/** Swipe right for IN, left for OUT; a swipe over 74% of the track asks for the punch. */
@Composable
private fun PunchSwipe(direction: PunchSwipeDirection, onPunchRequested: () -> Unit) {
    // Swipe right for IN, left for OUT; handleSwipeRelease decides on release whether the drag
    // asks for a punch.
    val haptics = LocalHapticFeedback.current
    val isSwipeIn = direction == PunchSwipeDirection.SwipeRightForIn
    // Thumb travel, track width minus track height, is set from onSizeChanged and stays 0 until
    // the first layout: a 360 px wide, 64 px high track gives 296 px.
    var maxOffsetPx by remember { mutableFloatStateOf(0f) }
    // offsetPx is a plain MutableState object, not a delegate, because the reset effect and the
    // release handler both take it and write to it.
    val offsetPx = remember { mutableStateOf(0f) }
    // IN starts at the left end and OUT at the right end. Because the OUT start depends on
    // maxOffsetPx, the effect runs again after the first measure and moves the OUT thumb from 0 to
    // the right end.
    val startOffset = if (isSwipeIn) 0f else maxOffsetPx
    LaunchedEffect(startOffset) { resetSwipeOffsetOnStart(offsetPx, startOffset) }
    val color = if (isSwipeIn) StatusPresent else BrandOrange
    Box(
        Modifier
            .fillMaxWidth()
            .height(64.dp)
            .clip(RoundedCornerShape(32.dp))
            .background(color.copy(alpha = 0.15f))
            .onSizeChanged { maxOffsetPx = (it.width - it.height).toFloat().coerceAtLeast(0f) }
            .semantics(mergeDescendants = true) {}
            .draggable(
                rememberDraggableState { offsetPx.value = (offsetPx.value + it).coerceIn(0f, maxOffsetPx) },
                Orientation.Horizontal,
                onDragStopped = { handleSwipeRelease(maxOffsetPx, isSwipeIn, !isSwipeIn, haptics, onPunchRequested, startOffset, offsetPx) },
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(if (isSwipeIn) "Swipe right to punch IN" else "Swipe left to punch OUT", fontWeight = FontWeight.Bold, color = color)
        // The thumb is 52 dp plus 6 dp padding on each side, 64 dp, the track's height, which is
        // why the travel is width minus height.
        Box(
            Modifier
                .align(Alignment.CenterStart)
                .offset { IntOffset(offsetPx.value.roundToInt(), 0) }
                .padding(6.dp)
                .size(52.dp)
                .clip(CircleShape)
                .background(color),
            contentAlignment = Alignment.Center,
        ) {
            Icon(if (isSwipeIn) Icons.AutoMirrored.Filled.ArrowForward else Icons.AutoMirrored.Filled.ArrowBack, null, tint = Color.White)
        }
    }
}

/** Asks for the reason of a late punch until the server has it. */
@Composable
private fun LateReasonCard(viewModel: AttendanceViewModel) {
    // The card needs the view model's four late-reason flows: the pending punch, the suggestions,
    // the error and the submitting flag.
    val pending by viewModel.pendingLateReason.collectAsStateWithLifecycle()
    val suggestions by viewModel.lateReasonSuggestions.collectAsStateWithLifecycle()
    val error by viewModel.lateReasonError.collectAsStateWithLifecycle()
    val submitting by viewModel.isSubmittingLateReason.collectAsStateWithLifecycle()
    // Nothing is drawn while no late reason is pending; the state below exists only while one is.
    val late = pending ?: return
    // The typed text is keyed on the punch id, so a new late punch starts with an empty field.
    var text by remember(late.clientPunchId) { mutableStateOf("") }
    val requester = remember { BringIntoViewRequester() }
    val scope = rememberCoroutineScope()
    // Suggestions that arrive non-empty scroll the card into view so the chips are not hidden
    // below the fold; an empty list does nothing.
    LaunchedEffect(suggestions) { if (suggestions.isNotEmpty()) bringLateReasonIntoView(requester) }
    // Every edit clears any earlier error and asks for suggestions for the new text.
    val onText = { value: String ->
        text = value
        viewModel.clearLateReasonError()
        viewModel.loadLateReasonSuggestions(value)
    }
    Card(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        colors = CardDefaults.cardColors(containerColor = BrandOrange.copy(alpha = 0.12f)),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                `lambda$1763884486`()
                Text("You were ${late.lateByMinutes} min late. Why?", Modifier.padding(start = 8.dp), fontWeight = FontWeight.Bold)
            }
            OutlinedTextField(
                text,
                onText,
                Modifier
                    .fillMaxWidth()
                    .bringIntoViewRequester(requester)
                    .onFocusChanged { if (it.isFocused) scope.launch { revealLateReason(requester) } },
                label = `lambda$-979081976`,
                placeholder = `lambda$392401255`,
                trailingIcon = if (text.isNotEmpty()) ({ IconButton(onClick = { onText("") }, content = `lambda$-1750882583`) }) else null,
                isError = error != null,
                supportingText = error?.let { { Text(it) } },
            )
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                suggestions.forEach { suggestion ->
                    AssistChip(onClick = { text = suggestion }, label = { Text(suggestion) }, leadingIcon = `lambda$-272008742`)
                }
            }
            // Disabled while a submission runs; the text is sent as it stands, empty or not.
            Button(onClick = { viewModel.submitLateReason(text) }, enabled = !submitting, content = `lambda$-1047406214`)
        }
    }
}

/** Confirmation, camera permission and live selfie of an outside-office punch; the proof goes to confirmOutsidePunch. */
@Composable
private fun OutsidePunchSelfie(viewModel: AttendanceViewModel, language: AppLanguage) {
    // Confirmation, camera permission and live selfie of an outside-office punch, one step at a
    // time.
    val context = LocalContext.current
    // The reason outlives the step changes and is read through reasonProvider, so the selfie
    // dialog gets the latest text when its proof is ready.
    var reason by remember { mutableStateOf("") }
    // 0: confirmation, 1: camera permission refused, 2: live selfie challenge
    var step by remember { mutableStateOf(0) }
    // The permission result picks the step: granted opens the selfie challenge, refused shows the
    // explanation dialog.
    val cameraPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        step = if (granted) 2 else 1
    }
    when (step) {
        // Dismissing and the dismiss button both cancel the pending outside punch in the view
        // model.
        0 -> AlertDialog(
            onDismissRequest = viewModel::cancelOutsidePunch,
            icon = `lambda$182590006`,
            title = `lambda$1532914418`,
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("You are outside the office network. A live selfie and your location are sent with this punch for approval.")
                    OutlinedTextField(reason, { reason = it }, label = `lambda$167223747`, placeholder = `lambda$738453090`)
                }
            },
            confirmButton = {
                Button(onClick = {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        step = 2
                    } else {
                        cameraPermission.launch(Manifest.permission.CAMERA)
                    }
                }, content = `lambda$-176668611`)
            },
            dismissButton = { TextButton(onClick = viewModel::cancelOutsidePunch, content = `lambda$46022957`) },
        )
        // Step 1 only explains; retry launches the same permission request, whose result sets the
        // step again.
        1 -> AlertDialog(
            onDismissRequest = viewModel::cancelOutsidePunch,
            title = `lambda$-1681626825`,
            text = { Text("The live selfie needs the camera. Allow camera access to continue.") },
            confirmButton = {
                TextButton(onClick = { cameraPermission.launch(Manifest.permission.CAMERA) }, content = `lambda$-629523329`)
            },
            dismissButton = { TextButton(onClick = viewModel::cancelOutsidePunch, content = `lambda$1451618738`) },
        )
        else -> LiveSelfieChallengeDialog(
            challenge = remember { randomSelfieChallenge() },
            reasonProvider = { reason },
            onProofReady = viewModel::confirmOutsidePunch,
            onError = {},
            onProcessingChanged = {},
            onDismiss = viewModel::cancelOutsidePunch,
            language = language,
        )
    }
}

/**
 * Five equal-width columns of the month's totals, each drawn as value above label.
 */
@Composable
private fun MonthSummary(g: AttendanceGroupModel, isDark: Boolean) {
    Card(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
        colors = CardDefaults.cardColors(containerColor = if (isDark) DarkSurface else Color.White),
    ) {
        Row(Modifier.padding(vertical = 14.dp)) {
            listOf(
                "Worked" to g.getTotalWorkedDurationAllDisplay(),
                "Overtime" to g.getTotalOTAllDisplay(),
                "Off time" to g.getTotalOffTimeAllDisplay(),
                "Absent" to g.totalAbsentDaysapi.toString(),
                "Late" to g.totalLateEntry.toString(),
            ).forEach { (label, value) ->
                Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(value, fontWeight = FontWeight.ExtraBold)
                    Text(label, fontSize = 11.sp)
                }
            }
        }
    }
}

/**
 * Labels for request types; the daily card only opens forms for TIME_FIX, OUTSIDE and OT, and
 * falls back to the raw type for any type not listed here.
 */
private val REQUEST_LABELS = mapOf("TIME_FIX" to "Time fix", "OUTSIDE" to "Outside punch", "OT" to "Overtime", "DELETE" to "Delete")

/**
 * One day: its punches, totals and, unless hideActions, the selfie and approval actions; the team
 * view passes (item, isDark, scheme, index, hideActions, showMap, onOpenMap) positionally.
 */
@Composable
fun AttendanceDailyCard(
    data: AttendanceGroupModel,
    isDark: Boolean,
    cs: ColorScheme,
    index: Int,
    hideActions: Boolean = false,
    showMap: Boolean = false,
    onOpenMap: (Double, Double) -> Unit = { _, _ -> },
    onRequestApproval: (Long, String, String?, String?, String) -> Unit = { _, _, _, _, _ -> },
    onViewSelfie: (AttendanceRecordModel) -> Unit = {},
    approvalRequests: List<AttendanceApprovalRequestDto> = emptyList(),
    approvalSubmission: ApprovalSubmissionState = ApprovalSubmissionState(),
    onClearApprovalSubmission: () -> Unit = {},
) {
    // The open approval form as its record and request type; null means closed, and a card has at
    // most one form open.
    var form by remember { mutableStateOf<Pair<AttendanceRecordModel, String>?>(null) }
    val records = data.records.orEmpty()
    // Opening a form clears the last submission first, so an earlier message or success does not
    // show on the new form.
    val open = { record: AttendanceRecordModel, type: String ->
        onClearApprovalSubmission()
        form = record to type
    }
    Card(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
        colors = CardDefaults.cardColors(containerColor = if (isDark) DarkSurface else Color.White),
    ) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(data.dateDisplay, Modifier.weight(1f), fontWeight = FontWeight.Bold, color = cs.onSurface)
                // Badges in order: absent, weekly off only when there are no records, late,
                // present; a day with none of these gets no badge.
                when {
                    data.isAbsent -> Text("Absent", color = StatusAbsent, fontSize = 12.sp)
                    data.isWeeklyOff && records.isEmpty() -> Text("Weekly off", color = cs.onSurfaceVariant, fontSize = 12.sp)
                    data.hasLateEntry -> Text("Late", color = BrandOrange, fontSize = 12.sp)
                    records.isNotEmpty() -> Text("Present", color = StatusPresent, fontSize = 12.sp)
                }
            }
            records.forEach { r ->
                val request = approvalRequests.firstOrNull { it.id == r.id }
                // A request of type OT with status APPROVED reads "Overtime approved" and one that
                // is PENDING reads "Overtime awaiting approval"; with no request, isApproved false
                // reads "Awaiting approval" and null shows nothing.
                val status = when {
                    request != null -> "${REQUEST_LABELS[request.requestType] ?: request.requestType} " +
                        if (request.approvalStatus == "PENDING") "awaiting approval" else request.approvalStatus.lowercase()
                    r.isApproved == false -> "Awaiting approval"
                    else -> null
                }
                Row(Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        r.entryTypeF.orEmpty(),
                        Modifier.width(44.dp),
                        fontWeight = FontWeight.ExtraBold,
                        color = if (r.entryTypeF.equals("IN", true)) StatusPresent else BrandOrange,
                    )
                    Column(Modifier.weight(1f)) {
                        Text(r.timeinDisplay, fontWeight = FontWeight.Bold, color = cs.onSurface)
                        (r.locationAddress ?: r.networkIP)?.let { Text(it, fontSize = 12.sp, color = cs.onSurfaceVariant) }
                        status?.let { Text(it, fontSize = 12.sp, color = BrandOrange) }
                    }
                }
                Row {
                    // The selfie button needs a selfie path and is hidden whenever hideActions is
                    // set.
                    if (!hideActions && r.selfiePath != null) TextButton(onClick = { onViewSelfie(r) }, content = `lambda$-554763224`)
                    // The map button needs showMap and both coordinates.
                    if (showMap && r.latitude != null && r.longitude != null) {
                        TextButton(onClick = { onOpenMap(r.latitude, r.longitude) }, content = `lambda$394910278`)
                    }
                    // The fix and outside buttons are hidden only while this record's request is
                    // PENDING; no request or any other status shows them again.
                    if (!hideActions && request?.approvalStatus != "PENDING") {
                        TextButton(onClick = { open(r, "TIME_FIX") }, content = `lambda$-893576532`)
                        if (r.isOutsideOfficePunch) TextButton(onClick = { open(r, "OUTSIDE") }, content = `lambda$-2022431284`)
                    }
                }
            }
            // The summary line needs showSummary and at least one record.
            if (data.showSummary && records.isNotEmpty()) {
                Text(
                    "Worked ${data.totalWorkedStr} · OT ${data.overtimeStr} · Off ${data.offTimeStr}",
                    Modifier.padding(top = 8.dp),
                    fontSize = 12.sp,
                    color = cs.onSurfaceVariant,
                )
                // Overtime and off-time requests are made against the day's last record.
                val last = records.last()
                // These buttons are hidden while the last record has a pending request.
                if (!hideActions && approvalRequests.none { it.id == last.id && it.approvalStatus == "PENDING" }) {
                    Row {
                        // A duration of "00:00" means none, so that button is left out.
                        if (data.overtimeStr != "00:00") TextButton(onClick = { open(last, "OT") }, content = `lambda$-1938711318`)
                        if (data.offTimeStr != "00:00") TextButton(onClick = { open(last, "TIME_FIX") }, content = `lambda$-1924674987`)
                    }
                }
            }
            // A record without an id is submitted with id 0.
            form?.let { (record, type) ->
                ApprovalForm(record, type, approvalSubmission, { time, entryType, reason ->
                    onRequestApproval(record.id ?: 0L, type, time, entryType, reason)
                }) {
                    // Closing clears the submission as well as the form, so its message is gone
                    // when the form opens again.
                    onClearApprovalSubmission()
                    form = null
                }
            }
        }
    }
    // The success dialog shows only in a card with a form open, and closing it clears both the
    // submission and the form.
    if (form != null && approvalSubmission.isSuccess) {
        val done = {
            onClearApprovalSubmission()
            form = null
        }
        AlertDialog(
            onDismissRequest = done,
            icon = `lambda$569737415`,
            title = `lambda$1087377107`,
            text = { Text(approvalSubmission.message.orEmpty()) },
            confirmButton = { TextButton(onClick = done, content = `lambda$1314284991`) },
        )
    }
}

/**
 * The fields of one approval request; time and IN or OUT are asked only for a time fix.
 */
@Composable
private fun ApprovalForm(
    record: AttendanceRecordModel,
    type: String,
    submission: ApprovalSubmissionState,
    onSubmit: (String?, String?, String) -> Unit,
    onClose: () -> Unit,
) {
    // The fields are remembered without a key, so they hold their values while this form stays in
    // the card.
    var reason by remember { mutableStateOf("") }
    // The time starts from the first five characters of the record's time, "09:30:00" giving
    // "09:30", or "09:00" when it has none.
    var time by remember { mutableStateOf(record.timeinF?.take(5) ?: "09:00") }
    var entryType by remember { mutableStateOf(record.entryTypeF ?: "IN") }
    var picking by remember { mutableStateOf(false) }
    val requester = remember { BringIntoViewRequester() }
    val scope = rememberCoroutineScope()
    // When a message arrives, the reason field is brought into view so the error under it can be
    // seen.
    LaunchedEffect(submission.message) { if (submission.message != null) bringReasonFieldIntoView(requester) }
    Column(Modifier.padding(top = 10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("Request: ${REQUEST_LABELS[type]}", fontWeight = FontWeight.Bold)
        // Other request types still send the initial time and entry type, since onSubmit always
        // gets all three values.
        if (type == "TIME_FIX") {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Requested time $time", Modifier.weight(1f))
                TextButton(onClick = { picking = true }, content = `lambda$-1850862180`)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf("IN", "OUT").forEach { t ->
                    FilterChip(
                        entryType == t,
                        { entryType = t },
                        label = { Text(t) },
                        leadingIcon = if (entryType == t) `lambda$-1014630040` else null,
                    )
                }
            }
        }
        OutlinedTextField(
            reason,
            { reason = it },
            Modifier
                .fillMaxWidth()
                .bringIntoViewRequester(requester)
                .onFocusChanged { if (it.isFocused) scope.launch { revealApprovalReason(requester) } },
            label = `lambda$-979081976`,
            placeholder = `lambda$434200611`,
        )
        // Only failure messages show here; success is shown by the daily card's dialog.
        submission.message?.takeIf { !submission.isSuccess }?.let { Text(it, color = StatusAbsent, fontSize = 12.sp) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onClose, content = `lambda$838886990`)
            Spacer(Modifier.weight(1f))
            // The button is disabled while a submission runs, so the same request cannot be sent
            // twice from this form.
            Button(onClick = { onSubmit(time, entryType, reason) }, enabled = !submission.isSubmitting, content = `lambda$1944400829`)
        }
    }
    if (picking) {
        // "09:30" opens the picker at hour 9 and minute 30; an unparsable part falls back to 9 or
        // 0.
        val state = rememberTimePickerState(time.take(2).toIntOrNull() ?: 9, time.drop(3).toIntOrNull() ?: 0)
        AlertDialog(
            onDismissRequest = { picking = false },
            title = `lambda$436220415`,
            text = { TimePicker(state) },
            confirmButton = {
                TextButton(onClick = {
                    time = "%02d:%02d".format(state.hour, state.minute)
                    picking = false
                }, content = `lambda$-370429805`)
            },
            dismissButton = { TextButton(onClick = { picking = false }, content = `lambda$2085733157`) },
        )
    }
}

/**
 * Back to no zoom and no pan; the zoom-out button calls this once the scale is back near 1.
 */
internal fun resetSelfieZoom(scaleState: MutableState<Float>, offsetState: MutableState<Offset>) {
    scaleState.value = 1f
    offsetState.value = Offset.Zero
}

/** A punch's selfie, with zoom, share and its place on a map. */
@Composable
private fun SelfieViewerDialog(state: AttendanceSelfieState, onDismiss: () -> Unit) {
    // Full-screen selfie of a punch with zoom, pan, share and its place on a map.
    val context = LocalContext.current
    // Plain MutableState objects, because the gesture handlers and buttons all write to them.
    val scale = remember { mutableStateOf(1f) }
    val offset = remember { mutableStateOf(Offset.Zero) }
    // The bytes are decoded again whenever they change, and the bitmap is null until decoding
    // ends.
    val bitmap by produceState<Bitmap?>(null, state.imageBytes) { value = state.imageBytes?.let { decodeSelfieBitmap(it) } }
    val record = state.record
    // The title is built from the record and is empty when there is none; a missing type or date
    // is left out.
    val title = record?.let { "Punch ${it.entryTypeF.orEmpty()} · ${it.timeinDisplay} · ${it.dateF?.take(10).orEmpty()}" }.orEmpty()
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize(), color = Color.Black) {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(title, Modifier.weight(1f).padding(16.dp), color = Color.White, fontWeight = FontWeight.Bold)
                    IconButton(onClick = onDismiss, content = `lambda$-1060506514`)
                }
                Box(Modifier.weight(1f).fillMaxWidth().clipToBounds(), contentAlignment = Alignment.Center) {
                    val image = bitmap
                    // Loading is checked first, then the error, then the decoded image; bytes that
                    // are present but not decoded, or fail to decode, fall to the last case.
                    when {
                        state.isLoading -> CircularProgressIndicator(color = Color.White)
                        state.error != null -> Text(state.error, Modifier.padding(16.dp), color = Color.White)
                        image != null -> Image(
                            image.asImageBitmap(),
                            "Attendance selfie",
                            Modifier
                                .fillMaxSize()
                                .pointerInput(Unit, SelfieTapGestures(scale, offset))
                                .pointerInput(Unit, SelfieTransformGestures(scale, offset))
                                .graphicsLayer {
                                    scaleX = scale.value
                                    scaleY = scale.value
                                    translationX = offset.value.x
                                    translationY = offset.value.y
                                },
                        )
                        state.imageBytes != null -> `lambda$-671683898`()
                    }
                }
                Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Zoom out divides by 1.5 with a floor of 1, and near 1 also clears the pan:
                    // 2.25 goes to 1.5, and 1.5 goes to 1 with a reset.
                    OutlinedButton(onClick = {
                        scale.value = (scale.value / 1.5f).coerceAtLeast(1f)
                        if (scale.value <= 1.01f) resetSelfieZoom(scale, offset)
                    }, content = `lambda$-492066023`)
                    // Zoom in multiplies by 1.5 up to 6: 1, 1.5, 2.25, 3.375, about 5.06, then 6.
                    OutlinedButton(onClick = { scale.value = (scale.value * 1.5f).coerceAtMost(6f) }, content = `lambda$748462097`)
                    // The shared text is the title and, on the next line, the record's address, or
                    // nothing when it has none.
                    OutlinedButton(onClick = { shareText(context, "$title\n${record?.locationAddress.orEmpty()}") }, content = `lambda$-1811834985`)
                    val lat = record?.latitude
                    val lng = record?.longitude
                    if (lat != null && lng != null) {
                        // runCatching keeps a device with no app for geo links from crashing the
                        // dialog.
                        Button(onClick = {
                            runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:$lat,$lng?q=$lat,$lng"))) }
                        }, content = `lambda$-200566917`)
                    }
                }
            }
        }
    }
}

/**
 * Sends plain text through the system chooser with no title.
 */
private fun shareText(context: Context, text: String) {
    context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null))
}
