/*
 * Drives a team attendance screen: it loads the branch's employees, shows one selected employee's
 * attendance for a month, and fetches and polls that employee's location route for a chosen day.
 * Every piece of state is a StateFlow, and uiState moves between the employee list, loading, error
 * and attendance views. Selecting an employee or changing the month runs the same load path: fetch
 * from the network, then read the stored records. Live route loads share liveRouteRequestId with
 * the selected employee and date, so only the newest request may write liveRouteState.
 * stopLiveRoutePolling resets all route state.
 */
package com.brivedex.Attendance.ui.team

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.model.BranchEmployee
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.repository.AttendanceRepository
import com.brivedex.Attendance.ui.attendance.YearMonth
import java.time.LocalDate
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * When branchIdOverride is set, it replaces the branch id from preferences. When initialYearMonth
 * is null, the screen starts at the current month.
 */
class TeamAttendanceViewModel(
    private val preferenceManager: PreferenceManager,
    private val repository: AttendanceRepository,
    private val branchIdOverride: Int? = null,
    initialYearMonth: YearMonth? = null
) : ViewModel() {

    // Employee list state
    private val _uiState = MutableStateFlow<TeamAttendanceUiState>(TeamAttendanceUiState.Idle)
    val uiState: StateFlow<TeamAttendanceUiState> = _uiState.asStateFlow()

    // Selected employee for attendance view
    private val _selectedEmployee = MutableStateFlow<BranchEmployee?>(null)
    val selectedEmployee: StateFlow<BranchEmployee?> = _selectedEmployee.asStateFlow()

    // Month navigation
    private val _currentYearMonth = MutableStateFlow(
        initialYearMonth ?: YearMonth.now()
    )
    val currentYearMonth: StateFlow<YearMonth> = _currentYearMonth.asStateFlow()

    // Pull-to-refresh
    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    /**
     * Holds the route points, paging cursor, summary and presence data for one employee and one
     * day.
     */
    private val _liveRouteState = MutableStateFlow(LiveRouteUiState())
    val liveRouteState: StateFlow<LiveRouteUiState> = _liveRouteState.asStateFlow()

    private val _selectedLiveRouteDate = MutableStateFlow(LocalDate.now())
    val selectedLiveRouteDate: StateFlow<LocalDate> = _selectedLiveRouteDate.asStateFlow()

    /**
     * The polling job loops until it is cancelled or the selection changes, while the load job is
     * the single route fetch in flight.
     */
    private var liveRoutePollingJob: Job? = null
    private var liveRouteLoadJob: Job? = null
    /**
     * Goes up on every route request and on every stop, so a response carrying an older id is
     * dropped.
     */
    private var liveRouteRequestId: Long = 0

    /**
     * Holds the last successful list and stays empty until loadEmployees succeeds, so backToList
     * before then shows an empty list.
     */
    private var cachedEmployeeList: List<BranchEmployee> = emptyList()

    // ── Load all employees in the branch ──
    fun loadEmployees() {
        val branchId = preferenceManager.branchId
        Log.d("TEAM_DEBUG", "loadEmployees called, branchId=$branchId, userId=${preferenceManager.userId}")

        viewModelScope.launch {
            _uiState.value = TeamAttendanceUiState.LoadingEmployees
            // The override, if present, wins over the preference branch id, which is read before
            // the coroutine starts.
            val result = repository.getBranchEmployees(branchIdOverride ?: branchId)
            // Any result other than Success or Error leaves the state at LoadingEmployees.
            when (result) {
                is NetworkResult.Success -> {
                    Log.d("TEAM_DEBUG", "Success: ${result.data.size} employees")
                    cachedEmployeeList = result.data
                    _uiState.value = TeamAttendanceUiState.EmployeeList(result.data)
                }
                is NetworkResult.Error -> {
                    Log.e("TEAM_DEBUG", "Error: code=${result.code} msg=${result.message}")
                    _uiState.value = TeamAttendanceUiState.Error(result.message)
                }
                else -> { }
            }
        }
    }

    // ── Select an employee → show their attendance ──
    fun selectEmployee(employee: BranchEmployee) {
        // Always opens at the current month, whatever month was shown before.
        openEmployeeHistory(employee, YearMonth.now())
    }

    fun openEmployeeHistory(employee: BranchEmployee, yearMonth: YearMonth? = null) {
        _selectedEmployee.value = employee
        _currentYearMonth.value = yearMonth ?: YearMonth.now()
        // Stopping first clears the previous employee's route, so it cannot show under the new
        // one.
        stopLiveRoutePolling()
        loadAttendanceForSelected()
    }

    // ── Go back to employee list ──
    fun backToList() {
        stopLiveRoutePolling()
        _selectedEmployee.value = null
        _uiState.value = TeamAttendanceUiState.EmployeeList(cachedEmployeeList)
    }

    // ── Month navigation ──
    fun nextMonth() {
        // If no employee is selected, the load returns at once and only the month changes.
        _currentYearMonth.value = _currentYearMonth.value.next()
        loadAttendanceForSelected()
    }
    fun previousMonth() {
        _currentYearMonth.value = _currentYearMonth.value.prev()
        loadAttendanceForSelected()
    }

    // ── Refresh ──
    fun refresh() {
        // Because the load suspends here, isRefreshing stays true until the fetch and read finish
        // or the load returns early.
        viewModelScope.launch {
            _isRefreshing.value = true
            loadAttendanceForSelectedSuspend()
            _isRefreshing.value = false
        }
    }

    fun refreshLiveRoute() {
        val employee = _selectedEmployee.value ?: return
        // clearExisting drops the held points and resets the cursor to 0, so the next load sends
        // no cursor and fetches the whole day again.
        requestLiveRoute(employee, _selectedLiveRouteDate.value, clearExisting = true)
    }

    fun setLiveRouteDate(date: LocalDate) {
        // Picking the date already shown does not trigger a reload.
        if (_selectedLiveRouteDate.value == date) return
        _selectedLiveRouteDate.value = date
        _selectedEmployee.value?.let { employee ->
            requestLiveRoute(employee, date, clearExisting = true)
        }
    }

    fun startLiveRoutePolling(employee: BranchEmployee? = _selectedEmployee.value) {
        if (employee == null) return
        liveRoutePollingJob?.cancel()
        liveRouteLoadJob?.cancel()
        // Polling always restarts on today's date and discards any past day picked before.
        _selectedLiveRouteDate.value = LocalDate.now()

        requestLiveRoute(
            employee = employee,
            routeDate = _selectedLiveRouteDate.value,
            clearExisting = true
        )

        liveRoutePollingJob = viewModelScope.launch {
            while (true) {
                // The loop ends once the selection is cleared or moves to another employee.
                val selectedId = _selectedEmployee.value?.empId ?: break
                if (selectedId != employee.empId) break
                // Poll today's route more often than a past day's
                val isToday = _selectedLiveRouteDate.value == LocalDate.now()
                // The date is read on each pass: today waits 30 s and a past day waits 60 s. A
                // session still on the old date after midnight therefore drops to 60 s.
                val interval = if (isToday) {
                    30_000L
                } else {
                    60_000L
                }
                delay(interval)
                // clearExisting = false keeps the points for the same date, so loadLiveRoute
                // continues from the stored cursor.
                requestLiveRoute(
                    employee = employee,
                    routeDate = _selectedLiveRouteDate.value,
                    clearExisting = false
                )
            }
        }
    }

    fun stopLiveRoutePolling() {
        liveRoutePollingJob?.cancel()
        liveRoutePollingJob = null
        liveRouteLoadJob?.cancel()
        liveRouteLoadJob = null
        // Cancelling alone may not stop a response that is already arriving, so the id bump makes
        // such a response fail isCurrentLiveRouteRequest.
        liveRouteRequestId += 1
        _liveRouteState.value = LiveRouteUiState()
    }

    // ── Private: load attendance for selected employee ──
    private fun loadAttendanceForSelected() {
        viewModelScope.launch {
            loadAttendanceForSelectedSuspend()
        }
    }

    private suspend fun loadAttendanceForSelectedSuspend() {
        val employee = _selectedEmployee.value ?: return
        val ym = _currentYearMonth.value
        // A load whose employee or month was switched meanwhile leaves the view to the newer one.
        val stillSelected = { _selectedEmployee.value?.userId == employee.userId && _currentYearMonth.value == ym }

        // Shown again on every month change or refresh, replacing the list or the previous month's
        // view.
        _uiState.value = TeamAttendanceUiState.LoadingAttendance

        // Fetch from network for this specific employee
        val networkResult = repository.fetchAttendanceFromNetwork(
            empId = employee.userId,
            year = ym.year,
            month = ym.month
        )

        // Checked after each suspension point, because the user may have switched employee or
        // month while waiting.
        if (!stillSelected()) return
        if (networkResult.isFailure) {
            _uiState.value = TeamAttendanceUiState.Error(
                networkResult.exceptionOrNull()?.message ?: "Failed to load attendance"
            )
            return
        }

        // Read the stored records
        val records = repository.getAttendanceFlow(employee.userId, ym.year, ym.month).first() ?: emptyList()
        if (!stillSelected()) return
        _uiState.value = TeamAttendanceUiState.AttendanceView(
            employee = employee,
            records = records
        )
    }

    private fun requestLiveRoute(
        employee: BranchEmployee,
        routeDate: LocalDate,
        clearExisting: Boolean
    ) {
        liveRouteLoadJob?.cancel()
        liveRouteRequestId += 1
        val requestId = liveRouteRequestId
        val previous = _liveRouteState.value
        // For example, a poll for the same date keeps the existing points while the new page
        // loads, but a refresh or date change clears them. Presence, diagnostic and retention
        // values carry over in both cases until a response replaces them.
        val shouldPreserve = !clearExisting && previous.routeDate == routeDate
        _liveRouteState.value = LiveRouteUiState(
            isLoading = true,
            employeeName = employee.name,
            routeDate = routeDate,
            points = if (shouldPreserve) previous.points else emptyList(),
            totalPointCount = if (shouldPreserve) previous.totalPointCount else 0,
            isDownsampled = if (shouldPreserve) previous.isDownsampled else false,
            nextCursor = if (shouldPreserve) previous.nextCursor else 0L,
            summary = if (shouldPreserve) previous.summary else null,
            retentionDays = previous.retentionDays,
            presenceState = previous.presenceState,
            lastHeartbeatAtUtc = previous.lastHeartbeatAtUtc,
            lastMovementAtUtc = previous.lastMovementAtUtc,
            diagnostic = previous.diagnostic,
            transitions = if (shouldPreserve) previous.transitions else emptyList(),
            errorMessage = null,
            updatedAtMillis = previous.updatedAtMillis
        )

        // Runs after liveRouteRequestId has been bumped, and the captured id lets loadLiveRoute
        // tell whether a newer request has superseded it.
        liveRouteLoadJob = viewModelScope.launch {
            loadLiveRoute(employee, routeDate, requestId)
        }
    }

    private suspend fun loadLiveRoute(
        employee: BranchEmployee,
        routeDate: LocalDate,
        requestId: Long
    ) {
        // The request window comes from liveRouteUtcWindow for routeDate, and the same bounds
        // appear in the error message.
        val (fromUtc, toUtc) = liveRouteUtcWindow(routeDate)

        val previous = _liveRouteState.value
        // Continue from the stored cursor only for the same day
        val cursor: Long? = previous.nextCursor.takeIf { previous.routeDate == routeDate && it > 0L }
        when (val result = repository.getEmployeeLiveTrackingHistory(
            employeeId = employee.empId,
            fromUtc = fromUtc,
            toUtc = toUtc,
            cursor = cursor
        )) {
            is NetworkResult.Success -> {
                // A response for a stale request, employee or date is discarded without touching
                // state.
                if (!isCurrentLiveRouteRequest(employee.empId, routeDate, requestId)) return
                val response = result.data
                // Points pass isUsableLiveLocationPoint and are ordered by parsed capture time
                // before merging.
                val points = response.points
                    .filter { isUsableLiveLocationPoint(it) }
                    .sortedBy { parseLiveLocationInstant(it.capturedAtUtc) }
                // A page continued from a cursor, the last one too, is merged onto the points held;
                // a fresh load replaces the list outright.
                val mergedPoints = if (cursor != null) {
                    mergeLiveRoutePoints(previous.points, points)
                } else {
                    points
                }

                // Updates the selected employee's live fields from the response. Each null
                // response field falls back to the value on the employee passed to this request.
                _selectedEmployee.value = _selectedEmployee.value
                    ?.takeIf { it.empId == employee.empId }
                    ?.let { current ->
                        current.copy(
                            liveTrackingEnabled = response.trackingEnabled ?: employee.liveTrackingEnabled,
                            liveActive = response.liveActive ?: employee.liveActive,
                            liveLatitude = response.latestLatitude ?: employee.liveLatitude,
                            liveLongitude = response.latestLongitude ?: employee.liveLongitude,
                            liveAccuracyMeters = response.latestAccuracyMeters ?: employee.liveAccuracyMeters,
                            liveAddress = response.latestAddress ?: employee.liveAddress,
                            liveUpdatedAtUtc = response.latestUpdatedAtUtc ?: employee.liveUpdatedAtUtc
                        )
                    }
                // A response cursor of 0 or below keeps the previous cursor, so paging can resume
                // from the last known position.
                _liveRouteState.value = LiveRouteUiState(
                    isLoading = false,
                    employeeName = response.employeeName.ifBlank { employee.name },
                    routeDate = routeDate,
                    points = mergedPoints,
                    totalPointCount = if (cursor != null) {
                        // For example, with a previous total of 120 and a page of 15 points, the
                        // total is 135 unless the merged list is longer.
                        maxOf(previous.totalPointCount + points.size, mergedPoints.size)
                    } else {
                        // On a fresh load the server's total is used, but never below the list
                        // size: a server total of 0 with 40 points gives 40.
                        response.totalPointCount.coerceAtLeast(mergedPoints.size)
                    },
                    isDownsampled = if (cursor != null) {
                        // Continued pages keep the downsampled flag from the first page.
                        previous.isDownsampled
                    } else {
                        response.isDownsampled
                    },
                    nextCursor = response.nextCursor.takeIf { it > 0L } ?: previous.nextCursor,
                    summary = response.summary ?: previous.summary,
                    retentionDays = response.retentionDays,
                    presenceState = response.presenceState,
                    lastHeartbeatAtUtc = response.lastHeartbeatAtUtc,
                    lastMovementAtUtc = response.lastMovementAtUtc,
                    diagnostic = response.trackingDiagnostic,
                    transitions = response.transitions,
                    errorMessage = null,
                    updatedAtMillis = System.currentTimeMillis()
                )
            }
            is NetworkResult.Error -> {
                if (!isCurrentLiveRouteRequest(employee.empId, routeDate, requestId)) return
                // For example, code 500 with message "timeout" gives "Live route API failed (HTTP
                // 500): timeout [from to to]", and the HTTP part is omitted when code is null.
                val message = buildString {
                    append("Live route API failed")
                    result.code?.let { code -> append(" (HTTP ").append(code).append(")") }
                    append(": ")
                    append(result.message)
                    append(" [").append(fromUtc).append(" to ").append(toUtc).append("]")
                }
                // An error keeps any points already held and only marks the failure.
                _liveRouteState.value = _liveRouteState.value.copy(
                    isLoading = false,
                    employeeName = employee.name,
                    routeDate = routeDate,
                    errorMessage = message,
                    updatedAtMillis = System.currentTimeMillis()
                )
            }
            // A Loading result writes nothing, so isLoading stays true from requestLiveRoute.
            NetworkResult.Loading -> Unit
        }
    }

    /**
     * A response counts as current only if all three still match: the newest request id, the
     * selected employee, and the selected date.
     */
    private fun isCurrentLiveRouteRequest(
        employeeId: Long,
        routeDate: LocalDate,
        requestId: Long
    ): Boolean = requestId == liveRouteRequestId &&
        _selectedEmployee.value?.empId == employeeId &&
        _selectedLiveRouteDate.value == routeDate
}
