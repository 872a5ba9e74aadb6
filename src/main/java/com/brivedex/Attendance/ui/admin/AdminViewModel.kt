/*
 * Backs the admin attendance screens. It loads attendance for a chosen day (a company-wide branch
 * summary or the employees of one branch), branch office network and router settings, and the list
 * of pending attendance requests. It sends approvals, rejections, bulk actions and AI review calls
 * through AdminRepository. Each call launches a coroutine in viewModelScope, raises a progress
 * flag, stores a Success payload in a StateFlow or an Error message in errorMessage, then lowers
 * the flag. The pending list is the shared source for the tab's filters, search, sort and date
 * range, which filteredPending combines on demand, and for selectedIds, the bulk selection that is
 * pruned whenever requests leave the list.
 */
package com.brivedex.Attendance.ui.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.model.ApproveAttendanceRequest
import com.brivedex.Attendance.data.model.AttendanceAiBulkApproveRequest
import com.brivedex.Attendance.data.model.AttendanceAiReviewRequest
import com.brivedex.Attendance.data.model.AttendanceAiSuggestion
import com.brivedex.Attendance.data.model.BranchEmployeeStatus
import com.brivedex.Attendance.data.model.BranchOfficeNetworkSettings
import com.brivedex.Attendance.data.model.BranchOfficeRouterRequest
import com.brivedex.Attendance.data.model.BranchWiseCurrentStatus
import com.brivedex.Attendance.data.model.BulkApproveRequest
import com.brivedex.Attendance.data.model.PendingApprovalRequest
import com.brivedex.Attendance.data.model.UpdateBranchOfficeNetworkRequest
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.repository.AdminRepository

import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Reads the company id from PreferenceManager at the start of each company-wide load, so a changed
 * id takes effect on the next load.
 */
class AdminViewModel(
    private val preferenceManager: PreferenceManager,
    private val adminRepository: AdminRepository
) : ViewModel() {

    /**
     * Replaced whole on each successful loadBranchStatus and left as it was when the call fails.
     */
    private val _branchStatusList = MutableStateFlow<List<BranchWiseCurrentStatus>>(emptyList())
    val branchStatusList: StateFlow<List<BranchWiseCurrentStatus>> = _branchStatusList

    /**
     * One list for whichever branch was loaded last; loading another branch overwrites it.
     */
    private val _employeeStatusList = MutableStateFlow<List<BranchEmployeeStatus>>(emptyList())
    val employeeStatusList: StateFlow<List<BranchEmployeeStatus>> = _employeeStatusList

    /**
     * Source for the pending tab: filteredPending, toggleBranchFilter and the selection pruning
     * all read it, and successful approvals remove entries from it locally instead of reloading.
     */
    private val _pendingApprovals = MutableStateFlow<List<PendingApprovalRequest>>(emptyList())
    val pendingApprovals: StateFlow<List<PendingApprovalRequest>> = _pendingApprovals

    /**
     * Stays null until the first successful loadBranchOfficeNetwork and is refreshed after each
     * successful save or disable.
     */
    private val _branchOfficeNetwork = MutableStateFlow<BranchOfficeNetworkSettings?>(null)
    val branchOfficeNetwork: StateFlow<BranchOfficeNetworkSettings?> = _branchOfficeNetwork

    /**
     * Separate from isLoading, so network-settings saves show their own progress while lists are
     * loading.
     */
    private val _isBranchOfficeSaving = MutableStateFlow(false)
    val isBranchOfficeSaving: StateFlow<Boolean> = _isBranchOfficeSaving

    /**
     * Shared by the branch, employee, pending and single-approval calls; whichever of them
     * finishes sets it back to false.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    /**
     * Load and save calls reset this to null when they start, but approval and AI calls do not, so
     * an earlier message stays until clearError or the next load.
     */
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage

    /**
     * Starts at the current moment, time of day included; values stored later through
     * setSelectedDate are midnight copies.
     */
    private val _selectedDate = MutableStateFlow(Calendar.getInstance())
    val selectedDate: StateFlow<Calendar> = _selectedDate

    fun clearError() { _errorMessage.value = null }

    // ── Pending tab UI state ──────────────────────────────────────
    private val _activeFilter = MutableStateFlow(PendingFilter.ALL)
    val activeFilter: StateFlow<PendingFilter> = _activeFilter
    private val _riskFilter = MutableStateFlow(PendingRiskFilter.ALL)
    val riskFilter = _riskFilter.asStateFlow()
    /**
     * Holds branch names compared against PendingApprovalRequest.branchName; an empty set means no
     * branch filter.
     */
    private val _selectedBranches = MutableStateFlow<Set<String>>(emptySet())
    val selectedBranches = _selectedBranches.asStateFlow()
    /**
     * Holds employee ids compared against empIdF; an empty set means every employee passes.
     */
    private val _selectedEmployees = MutableStateFlow<Set<Long>>(emptySet())
    val selectedEmployees = _selectedEmployees.asStateFlow()
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery
    private val _snackbarMessage = MutableStateFlow<String?>(null)
    val snackbarMessage: StateFlow<String?> = _snackbarMessage
    /**
     * Replaced by each reviewWithAi result, and by approveAiSafe with the entries it skipped.
     */
    private val _aiSuggestions = MutableStateFlow<List<AttendanceAiSuggestion>>(emptyList())
    val aiSuggestions = _aiSuggestions.asStateFlow()
    /**
     * Kept apart from isLoading, so AI calls and ordinary loads report progress independently.
     */
    private val _isAiLoading = MutableStateFlow(false)
    val isAiLoading = _isAiLoading.asStateFlow()
    fun clearSnackbar() { _snackbarMessage.value = null }
    fun setFilter(f: PendingFilter) { _activeFilter.value = f }
    fun setRiskFilter(f: PendingRiskFilter) { _riskFilter.value = f }
    fun setSearch(q: String) { _searchQuery.value = q }

    // ── Bulk selection ────────────────────────────────────────────
    private val _selectedIds = MutableStateFlow<Set<Long>>(emptySet())
    /**
     * Holds attendance request ids (PendingApprovalRequest.id) chosen for bulk action. It is
     * separate from the employee filter, which holds employee ids.
     */
    val selectedIds: StateFlow<Set<Long>> = _selectedIds.asStateFlow()

    /**
     * True while anything is selected. WhileSubscribed(5_000) keeps the mapping alive for five
     * seconds after the last collector leaves, and the value reads false until the first emission.
     */
    val isSelectionMode: StateFlow<Boolean> = _selectedIds
        .map { it.isNotEmpty() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    // ── Sort & Date filter ───────────────────────────────────────
    private val _sortMode = MutableStateFlow(SortMode.DATE_DESC)
    val sortMode: StateFlow<SortMode> = _sortMode.asStateFlow()
    /**
     * Inclusive bounds used by filteredPending; null leaves that side of the range open.
     */
    private val _filterFrom = MutableStateFlow<LocalDate?>(null)
    val filterFrom: StateFlow<LocalDate?> = _filterFrom.asStateFlow()
    private val _filterTo = MutableStateFlow<LocalDate?>(null)
    val filterTo: StateFlow<LocalDate?> = _filterTo.asStateFlow()
    fun setSortMode(mode: SortMode) { _sortMode.value = mode }

    /**
     * Besides toggling the branch, this drops employee filters for people who no longer have any
     * request in the visible branches.
     */
    fun toggleBranchFilter(branchName: String) {
        _selectedBranches.value = if (branchName in _selectedBranches.value) {
            _selectedBranches.value - branchName
        } else {
            _selectedBranches.value + branchName
        }

        // With an empty branch set every request counts as visible. For example, if only "North"
        // is selected and employee 7 has requests only in "South", 7 is removed from the employee
        // filter.
        val visibleEmployeeIds = _pendingApprovals.value
            .filter { request ->
                _selectedBranches.value.isEmpty() ||
                        request.branchName in _selectedBranches.value
            }
            .map { it.empIdF }
            .toSet()

        _selectedEmployees.value =
            _selectedEmployees.value.intersect(visibleEmployeeIds)
    }

    fun clearBranchFilters() { _selectedBranches.value = emptySet() }
    fun toggleEmployeeFilter(employeeId: Long) {
        // Unlike the branch toggle, this does no visibility pruning.
        _selectedEmployees.value = if (employeeId in _selectedEmployees.value) _selectedEmployees.value - employeeId else _selectedEmployees.value + employeeId
    }
    /**
     * Replaces the employee filter with exactly the given ids instead of adding to it.
     */
    fun selectAllEmployeeFilters(employeeIds: Collection<Long>) { _selectedEmployees.value = employeeIds.toSet() }
    fun clearEmployeeFilters() { _selectedEmployees.value = emptySet() }
    /**
     * Returns every pending filter, the date range and the sort to their defaults. The search
     * query and the bulk selection are left as they are.
     */
    fun resetPendingFilters() { _activeFilter.value = PendingFilter.ALL; _riskFilter.value = PendingRiskFilter.ALL; _selectedBranches.value = emptySet(); _selectedEmployees.value = emptySet(); _filterFrom.value = null; _filterTo.value = null; _sortMode.value = SortMode.DATE_DESC }

    fun cycleSortMode() {
        // Steps to the next declared SortMode and wraps around; with four modes, index 3 becomes
        // (3 + 1) % 4 = 0.
        _sortMode.value = SortMode.values()
            .let { it[(it.indexOf(_sortMode.value) + 1) % it.size] }
    }

    /**
     * The bounds are stored as given and applied only when filteredPending next runs.
     */
    fun setDateFilter(from: LocalDate?, to: LocalDate?) {
        _filterFrom.value = from; _filterTo.value = to
    }
    fun clearDateFilter() { _filterFrom.value = null; _filterTo.value = null }

    /** Explain why a given card cannot be added to bulk selection. */
    fun explainNotSelectable(item: PendingApprovalRequest) {
        // The first matching case wins, so a DELETE request with a HIGH risk level gets the delete
        // message, not the risk one.
        val msg = when {
            item.requestType == "DELETE" ->
                "Delete requests must be opened and confirmed one at a time before approval."
            item.originType == "OUTSIDE" || item.requestType == "OUTSIDE" ->
                "Outside-office punch selected. Open it to check the evidence before deciding."
            item.requestType == "TIME_FIX" ->
                "Time correction selected. Open it to verify the requested time before deciding."
            // A non-blank requested entry type means the request would switch the entry between IN
            // and OUT.
            item.requestedEntryType.isNullOrBlank().not() ->
                "This request changes the IN/OUT type. Open it to review the change."
            item.riskLevel.equals("HIGH", ignoreCase = true) ->
                "High risk score ${item.riskScore}. Open this entry for manual review."
            else ->
                "This entry needs manual review. Tap to open the details."
        }
        _snackbarMessage.value = msg
    }

    /**
     * Adds the id if absent and removes it if present; the result is a new set, so the StateFlow
     * emits.
     */
    fun toggleSelection(id: Long) {
        _selectedIds.value = if (id in _selectedIds.value) _selectedIds.value - id
        else _selectedIds.value + id
    }
    /**
     * Replaces the whole selection, so ids selected earlier but missing from the list are dropped.
     */
    fun selectAll(ids: List<Long>) { _selectedIds.value = ids.toSet() }
    fun clearSelection() { _selectedIds.value = emptySet() }

    fun setSelectedDate(calendar: Calendar, branchId: Int? = null) {
        // Stores a midnight copy, so the caller's Calendar is not kept or changed.
        _selectedDate.value = calendar.normalizedDate()
        // A branch id reloads that branch's employee list; no id reloads the company-wide branch
        // summary.
        if (branchId != null) loadBranchEmployeeStatus(branchId) else loadBranchStatus()
    }

    fun moveSelectedDate(days: Int, branchId: Int? = null) {
        // Works on a clone so the Calendar held in _selectedDate is not mutated in place. add
        // rolls over months and years, so moving -1 day from the 1st lands on the previous month's
        // last day.
        val next = (_selectedDate.value.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, days) }
        setSelectedDate(next, branchId)
    }

    fun resetSelectedDate(branchId: Int? = null) {
        setSelectedDate(Calendar.getInstance(), branchId)
    }

    /**
     * Reads the current values of every filter flow once and returns a snapshot; it does not react
     * to later changes, so the UI must call it again after any filter, sort or list update.
     */
    fun filteredPending(): List<PendingApprovalRequest> {
        // The trimmed, lowercased query is matched as a substring of either the employee or the
        // branch name; a blank query matches all.
        val q = _searchQuery.value.trim().lowercase()
        val from = _filterFrom.value; val to = _filterTo.value
        return _pendingApprovals.value.filter { r ->
            val matchQuery = q.isEmpty() ||
                r.empName.lowercase().contains(q) ||
                r.branchName.lowercase().contains(q)

            val matchFilter = matchesPendingFilter(_activeFilter.value, r)

            // The date check runs only when at least one bound is set.
            val matchDate = if (from != null || to != null) {
                try {
                    // Only the first ten characters are parsed as yyyy-MM-dd, so a full timestamp
                    // is compared by its day. A value that cannot be parsed passes the filter
                    // instead of being hidden.
                    val d = LocalDate.parse(r.dateF.take(10))
                    (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))
                } catch (_: Exception) { true }
            } else true

            // NEEDS_REVIEW and AI_SAFE rely on the flags computed in each request, not on
            // riskLevel.
            val matchRisk = when (_riskFilter.value) {
                PendingRiskFilter.ALL -> true
                PendingRiskFilter.NEEDS_REVIEW -> r.needsManualReview
                PendingRiskFilter.AI_SAFE -> r.canQuickApprove
            }

            // Every condition must hold. For branches and employees, an empty set counts as a
            // pass.
            val matchBranch = _selectedBranches.value.isEmpty() || r.branchName in _selectedBranches.value
            val matchEmployee = _selectedEmployees.value.isEmpty() || r.empIdF in _selectedEmployees.value
            matchQuery && matchFilter && matchRisk && matchBranch && matchEmployee && matchDate
        }.let { list ->
            when (_sortMode.value) {
                // Dates are sorted as strings, which matches chronological order only while every
                // dateF shares the same zero-padded year-first format.
                SortMode.DATE_DESC   -> list.sortedByDescending { it.dateF }
                SortMode.DATE_ASC    -> list.sortedBy { it.dateF }
                SortMode.NAME_AZ     -> list.sortedBy { it.empName.lowercase() }
                SortMode.BRANCH_AZ   -> list.sortedBy { it.branchName.lowercase() }
            }
        }
    }

    /** The type filter's rule, also used to count each chip. */
    fun matchesPendingFilter(filter: PendingFilter, r: PendingApprovalRequest) = when (filter) {
        PendingFilter.ALL              -> true
        // A request can match several chips; an OUTSIDE origin with a TIME_FIX type counts under
        // both OUTSIDE_PUNCH and TIME_CORRECTION.
        PendingFilter.OUTSIDE_PUNCH    -> r.originType == "OUTSIDE" || r.requestType == "OUTSIDE"
        PendingFilter.OT               -> r.requestType == "OT"
        PendingFilter.TIME_CORRECTION  -> r.requestType == "TIME_FIX"
        PendingFilter.DELETE           -> r.requestType == "DELETE"
        // Any non-null requested entry type counts here, even a blank one.
        PendingFilter.TYPE_CHANGE      -> r.requestedEntryType != null
        PendingFilter.NO_REQUEST_YET   -> r.requestType == null
    }

    /**
     * Fetches the per-branch summary for the selected day and company.
     */
    fun loadBranchStatus() {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            // A missing company id is sent as an empty string, not skipped.
            val companyId = preferenceManager.companyId ?: ""
            // Locale.US keeps the digits ASCII whatever the device locale. The formatter is
            // created per call because SimpleDateFormat is not safe to share across threads.
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val targetDate = sdf.format(_selectedDate.value.time)

            // Any result other than Success or Error leaves the lists and the message untouched.
            when (val result = adminRepository.getBranchWiseStatus(companyId, targetDate)) {
                is NetworkResult.Success -> _branchStatusList.value = result.data
                is NetworkResult.Error -> _errorMessage.value = result.message
                else -> Unit
            }
            // Reached on every path of the when, so the flag is lowered after success, error or
            // any other result.
            _isLoading.value = false
        }
    }

    /**
     * Same flow as loadBranchStatus, but scoped to one branch id, with no company id.
     */
    fun loadBranchEmployeeStatus(branchId: Int) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val targetDate = sdf.format(_selectedDate.value.time)

            when (val result = adminRepository.getBranchEmployeeStatus(branchId, targetDate)) {
                is NetworkResult.Success -> _employeeStatusList.value = result.data
                is NetworkResult.Error -> _errorMessage.value = result.message
                else -> Unit
            }
            _isLoading.value = false
        }
    }

    /**
     * Does not touch isLoading or the saving flag, so it can run alongside a save's progress
     * indicator.
     */
    fun loadBranchOfficeNetwork(branchId: Int) {
        viewModelScope.launch {
            _errorMessage.value = null
            when (val result = adminRepository.getBranchOfficeNetwork(branchId)) {
                is NetworkResult.Success -> _branchOfficeNetwork.value = result.data
                is NetworkResult.Error -> _errorMessage.value = result.message
                else -> Unit
            }
        }
    }

    fun saveBranchOfficeNetwork(
        branchId: Int,
        officeIp: String,
        mode: String,
        wifiSsid: String,
        wifiBssid: String,
        onComplete: (Boolean) -> Unit
    ) {
        // The mode and BSSID are uppercased and every field trimmed before sending, so stray case
        // or spaces in the input do not reach the server.
        viewModelScope.launch {
            _isBranchOfficeSaving.value = true
            _errorMessage.value = null

            when (
                val result = adminRepository.updateBranchOfficeNetwork(
                    branchId,
                    UpdateBranchOfficeNetworkRequest(
                        officeIp.trim(),
                        mode.trim().uppercase(),
                        wifiSsid.trim(),
                        wifiBssid.trim().uppercase()
                    )
                )
            ) {
                is NetworkResult.Success -> {
                    // Prefers the server's own message and falls back to a fixed text when that
                    // message is blank.
                    _snackbarMessage.value = result.data.message.ifBlank {
                        "Branch network settings saved."
                    }
                    // Starts a separate coroutine, so onComplete(true) runs before the refreshed
                    // settings arrive.
                    loadBranchOfficeNetwork(branchId)
                    onComplete(true)
                }
                is NetworkResult.Error -> {
                    _errorMessage.value = result.message
                    onComplete(false)
                }
                else -> Unit
            }
            // Lowered only after onComplete has run, so the callback still sees the saving flag as
            // true.
            _isBranchOfficeSaving.value = false
        }
    }

    /**
     * Creates or updates one router entry; routerId and isActive are passed through unchanged, and
     * the text fields get the same trimming and uppercasing as the branch settings.
     */
    fun saveBranchOfficeRouter(
        branchId: Int,
        routerId: Int,
        routerName: String,
        networkIp: String,
        mode: String,
        wifiSsid: String,
        wifiBssid: String,
        isActive: Boolean = true,
        onComplete: (Boolean) -> Unit
    ) {
        viewModelScope.launch {
            _isBranchOfficeSaving.value = true
            _errorMessage.value = null

            when (
                val result = adminRepository.saveBranchOfficeRouter(
                    branchId,
                    BranchOfficeRouterRequest(
                        routerId,
                        routerName.trim(),
                        networkIp.trim(),
                        mode.trim().uppercase(),
                        wifiSsid.trim(),
                        wifiBssid.trim().uppercase(),
                        isActive
                    )
                )
            ) {
                is NetworkResult.Success -> {
                    _snackbarMessage.value = result.data.message.ifBlank {
                        "Office router saved."
                    }
                    // The reload shows the router list as the server now holds it instead of
                    // patching it locally.
                    loadBranchOfficeNetwork(branchId)
                    onComplete(true)
                }
                is NetworkResult.Error -> {
                    _errorMessage.value = result.message
                    onComplete(false)
                }
                else -> Unit
            }
            _isBranchOfficeSaving.value = false
        }
    }

    /**
     * Has no callback; the outcome reaches the UI only through snackbarMessage, errorMessage and
     * the reloaded settings.
     */
    fun disableBranchOfficeRouter(branchId: Int, routerId: Int) {
        viewModelScope.launch {
            _isBranchOfficeSaving.value = true
            _errorMessage.value = null

            when (val result = adminRepository.disableBranchOfficeRouter(branchId, routerId)) {
                is NetworkResult.Success -> {
                    _snackbarMessage.value = result.data.message.ifBlank {
                        "Office router disabled."
                    }
                    loadBranchOfficeNetwork(branchId)
                }
                is NetworkResult.Error -> {
                    _errorMessage.value = result.message
                }
                else -> Unit
            }
            _isBranchOfficeSaving.value = false
        }
    }

    /**
     * Replaces the pending list with the server's full set for the company.
     */
    fun loadPendingApprovals() {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            val companyId = preferenceManager.companyId ?: ""
            when (val result = adminRepository.getPendingApprovals(companyId)) {
                is NetworkResult.Success -> {
                    _pendingApprovals.value = result.data
                    // Clean up selected IDs that are no longer in the list
                    val validIds = result.data.map { it.id }.toSet()
                    // Only the bulk selection is pruned here; branch and employee filters keep ids
                    // that may no longer appear.
                    _selectedIds.value = _selectedIds.value intersect validIds
                }
                is NetworkResult.Error -> _errorMessage.value = result.message
                else -> Unit
            }
            _isLoading.value = false
        }
    }

    /**
     * One endpoint serves approval and rejection, with isRejected choosing between them.
     * confirmDestructiveAction is forwarded for requests such as deletes that need explicit
     * confirmation.
     */
    fun approveRequest(
        attendanceId: Long,
        timeIn: String,
        entryType: String,
        note: String,
        isRejected: Boolean = false,
        confirmDestructiveAction: Boolean = false,
        onComplete: (Boolean) -> Unit
    ) {
        viewModelScope.launch {
            _isLoading.value = true
            val request = ApproveAttendanceRequest(
                attendanceId      = attendanceId,
                timeIn            = timeIn,
                entryType         = entryType,
                approvalNote      = note,
                confirmDestructiveAction = confirmDestructiveAction,
                isRejected        = isRejected
            )
            when (val result = adminRepository.approveAttendance(request)) {
                is NetworkResult.Success -> {
                    val action = if (isRejected) "rejected" else "approved"
                    _snackbarMessage.value = "Entry $action successfully."
                    // Removes the handled entry locally instead of reloading; it is not removed
                    // from selectedIds.
                    _pendingApprovals.value = _pendingApprovals.value.filter { it.id != attendanceId }
                    onComplete(true)
                }
                is NetworkResult.Error -> {
                    _errorMessage.value = result.message
                    onComplete(false)
                }
                else -> Unit
            }
            _isLoading.value = false
        }
    }

    /**
     * Approves with the request's own values and no dialog, but only for entries marked
     * canQuickApprove.
     */
    fun quickApprove(item: PendingApprovalRequest) {
        if (!item.canQuickApprove) {
            _snackbarMessage.value = "This request needs manual review."
            return
        }

        // The time falls back in order from requestedTime to approvedTimeinF to timeinF, skipping
        // null or blank values; for example, an empty requestedTime and a null approved time send
        // timeinF. The outcome is shown only through the snackbar or the error.
        approveRequest(
            attendanceId = item.id,
            timeIn = item.requestedTime?.takeIf { it.isNotBlank() }
                ?: item.approvedTimeinF?.takeIf { it.isNotBlank() }
                ?: item.timeinF,
            entryType = item.requestedEntryType?.takeIf { it.isNotBlank() } ?: item.entryTypeF,
            note = item.requestNote ?: item.noteAttendance.orEmpty(),
            isRejected = false
        ) {}
    }

    /**
     * A thin wrapper that always sends isRejected = true.
     */
    fun rejectRequest(
        attendanceId: Long,
        timeIn: String,
        entryType: String,
        note: String,
        onComplete: (Boolean) -> Unit
    ) {
        approveRequest(
            attendanceId = attendanceId,
            timeIn = timeIn,
            entryType = entryType,
            note = note,
            isRejected = true,
            onComplete = onComplete
        )
    }

    /**
     * Bulk approve/reject a set of attendance IDs.
     * Removes successfully processed IDs from the pending list and from the selection.
     */
    fun bulkApprove(
        ids: Set<Long>,
        isRejected: Boolean,
        note: String = ""
    ) {
        // An empty set returns at once, with no request and no progress flag.
        if (ids.isEmpty()) return
        viewModelScope.launch {
            _isLoading.value = true

            val request = BulkApproveRequest(
                attendanceIds = ids.toList(),
                approvalNote = note,
                isRejected = isRejected
            )

            when (val result = adminRepository.bulkApproveAttendance(request)) {
                is NetworkResult.Success -> {
                    val data = result.data
                    val action = if (isRejected) "rejected" else "approved"
                    // Only ids the server reports as successful are removed; failed ones stay
                    // pending and selected so they can be retried.
                    val successfullyProcessedIds = data.results
                        .filter { it.success }
                        .map { it.attendanceId }
                        .toSet()

                    _pendingApprovals.value =
                        _pendingApprovals.value.filter { it.id !in successfullyProcessedIds }
                    _selectedIds.value = _selectedIds.value - successfullyProcessedIds
                    // The counts come from the server's totals. For example, 5 ids with 3
                    // successes read "3 approved, 2 failed. Review remaining entries."
                    _snackbarMessage.value =
                        if (data.failedCount == 0)
                            "${data.successCount} entries $action."
                        else
                            "${data.successCount} $action, ${data.failedCount} failed. Review remaining entries."
                }

                is NetworkResult.Error -> {
                    _errorMessage.value = result.message
                }
                else -> Unit
            }

            _isLoading.value = false
        }
    }

    /**
     * Sends the ids for an AI assessment and stores the returned suggestions; it approves nothing
     * itself.
     */
    fun reviewWithAi(ids: Collection<Long>) {
        if (ids.isEmpty()) {
            _snackbarMessage.value = "Nothing to review — no requests match the current filter."
            return
        }
        viewModelScope.launch {
            _isAiLoading.value = true
            // distinct() drops repeated ids, since a Collection may contain duplicates.
            when (val r = adminRepository.reviewAttendanceWithAi(AttendanceAiReviewRequest(ids.distinct()))) {
                is NetworkResult.Success -> {
                    _aiSuggestions.value = r.data
                    _snackbarMessage.value = "AI reviewed ${r.data.size} entries."
                }
                is NetworkResult.Error -> _errorMessage.value = r.message
                else -> Unit
            }
            _isAiLoading.value = false
        }
    }

    /**
     * Asks the server to approve the given ids where its AI allows and to skip the rest.
     */
    fun approveAiSafe(ids: Collection<Long>) {
        if (ids.isEmpty()) {
            _snackbarMessage.value = "No request is currently recommended for direct approval. Open an entry to review it manually."
            return
        }
        viewModelScope.launch {
            _isAiLoading.value = true
            when (val r = adminRepository.approveAttendanceWithAi(AttendanceAiBulkApproveRequest(ids.distinct()))) {
                is NetworkResult.Success -> {
                    val data = r.data
                    // Entries the server approved leave both the pending list and the bulk
                    // selection.
                    val approvedIds = data.approved.map { it.attendanceId }.toSet()
                    _pendingApprovals.value = _pendingApprovals.value.filter { it.id !in approvedIds }
                    _selectedIds.value = _selectedIds.value - approvedIds
                    // The skipped entries become the new suggestion list, replacing the earlier
                    // review results.
                    _aiSuggestions.value = data.skipped
                    val autoDeleted = data.approved.count { it.canAutoDelete }
                    // Approvals that were duplicate auto-deletions are counted apart from normal
                    // ones. With approvedCount 5, two canAutoDelete entries and skippedCount 1,
                    // the text reads "3 recommended entries approved, 2 duplicates deleted, 1 sent
                    // to manual review."
                    val normalApproved = data.approvedCount - autoDeleted
                    _snackbarMessage.value =
                        buildString {
                            append("$normalApproved recommended entries approved")
                            if (autoDeleted > 0) append(", $autoDeleted duplicate${if (autoDeleted == 1) "" else "s"} deleted")
                            append(", ${data.skippedCount} sent to manual review.")
                        }
                }
                is NetworkResult.Error -> _errorMessage.value = r.message
                else -> Unit
            }
            _isAiLoading.value = false
        }
    }

    /**
     * Shows the server's reply message as it is, with no fallback text, and uses the AI progress
     * flag.
     */
    fun trainAiModel() {
        viewModelScope.launch {
            _isAiLoading.value = true
            when (val r = adminRepository.trainAttendanceAiModel()) {
                is NetworkResult.Success -> _snackbarMessage.value = r.data.message
                is NetworkResult.Error -> _errorMessage.value = r.message
                else -> Unit
            }
            _isAiLoading.value = false
        }
    }
}

/** The same day at midnight, so dates compare and format by day alone. */
private fun Calendar.normalizedDate(): Calendar = (clone() as Calendar).apply {
    set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
}
