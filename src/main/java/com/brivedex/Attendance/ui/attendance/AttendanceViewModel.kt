/*
 * Holds the attendance screen state for the signed-in user and drives punches, monthly history
 * sync, selfie viewing, late-reason entry and approval requests through AttendanceRepository. The
 * selected month and the session user id feed observeAttendance, which watches the repository's
 * attendance flow together with the approval requests and any pending late reason to build
 * uiState, and starts one network load per user and month per session. punchAttendance hands each
 * punch to PunchAttendanceBlock. submitPunch sends the request, looks up the punch by its client
 * id when delivery is uncertain, and can hold the request back until the user confirms a repeat
 * punch. All background work runs in viewModelScope, and a shared run counter keeps only the
 * newest sync banner on screen.
 */
package com.brivedex.Attendance.ui.attendance

import android.util.Base64
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivedex.Attendance.data.local.OfficeNetworkCache
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.local.room.PendingLateReasonEntity
import com.brivedex.Attendance.data.model.AttendanceRecordModel
import com.brivedex.Attendance.data.model.MyApprovalRequest
import com.brivedex.Attendance.data.remote.ApprovalRequest
import com.brivedex.Attendance.data.remote.ApprovalRequestResponse
import com.brivedex.Attendance.data.remote.MobilePunchRequest
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.repository.AttendanceRepository
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Session values such as the user id, company id and token are read from PreferenceManager each
 * time a method runs instead of being kept here, so a login change reaches the next call;
 * onSessionChanged clears the in-memory state that belongs to the previous user.
 */
class AttendanceViewModel(
    private val preferenceManager: PreferenceManager,
    internal val repository: AttendanceRepository,
) : ViewModel() {

    /**
     * Starts as Loading. observeAttendance writes it on each database emission, loadAttendance
     * writes it only when a sync fails and nothing is shown yet, and onSessionChanged resets it;
     * internal visibility lets other code in the module write it as well.
     */
    internal val _uiState = MutableStateFlow<AttendanceUiState>(AttendanceUiState.Loading)
    val uiState: StateFlow<AttendanceUiState> = _uiState

    /**
     * _currentMonth below mirrors this value as a Calendar, and every method here that changes one
     * sets the other straight after, so observers of either flow see the same month.
     */
    private val _currentYearMonth = MutableStateFlow(YearMonth.now())
    val currentYearMonth: StateFlow<YearMonth> = _currentYearMonth.asStateFlow()

    private val _currentMonth = MutableStateFlow(_currentYearMonth.value.toCalendar())
    val currentMonth: StateFlow<Calendar> = _currentMonth.asStateFlow()

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    private val _syncState = MutableStateFlow(AttendanceSyncState())
    val syncState: StateFlow<AttendanceSyncState> = _syncState.asStateFlow()

    /**
     * Incremented by each beginSync call; finishSync compares the id it was given against this
     * value, so an older run can neither overwrite nor hide the banner of a newer one.
     */
    private var syncRunId = 0

    /**
     * True from the start of a punch (or of a location lookup through setLocatingForPunch) until
     * submitPunch ends, the punch is held for a repeat confirmation, or the repeat prompt is
     * dismissed.
     */
    internal val _isPunching = MutableStateFlow(false)
    val isPunching: StateFlow<Boolean> = _isPunching.asStateFlow()

    /**
     * Moves through PREPARING_SELFIE or UPLOADING, then CHECKING_CONFIRMATION when delivery is in
     * doubt, then SAVING_ATTENDANCE and COMPLETED on success; every other outcome returns it to
     * IDLE.
     */
    internal val _punchSubmissionStage = MutableStateFlow(PunchSubmissionStage.IDLE)
    val punchSubmissionStage: StateFlow<PunchSubmissionStage> = _punchSubmissionStage.asStateFlow()

    internal val _punchResult = MutableStateFlow<PunchResultState?>(null)
    val punchResult: StateFlow<PunchResultState?> = _punchResult.asStateFlow()

    private val _attendanceSelfieState = MutableStateFlow(AttendanceSelfieState())
    val attendanceSelfieState: StateFlow<AttendanceSelfieState> = _attendanceSelfieState.asStateFlow()

    private val _repeatPunchPrompt = MutableStateFlow<RepeatPunchPrompt?>(null)
    val repeatPunchPrompt: StateFlow<RepeatPunchPrompt?> = _repeatPunchPrompt.asStateFlow()
    /**
     * Snapshot of the arguments to the submitPunch call that returned confirm_required;
     * confirmRepeatPunch resends it, and dismissRepeatPunch or a confirmation clears it.
     */
    private var pendingRepeatPunch: PendingRepeatPunch? = null
    /**
     * Incremented for each selfie request and on dismiss; a download only publishes its result if
     * the value is still the one it started with.
     */
    private var selfieRequestVersion = 0

    private val _isCalendarView = MutableStateFlow(false)
    val isCalendarView: StateFlow<Boolean> = _isCalendarView.asStateFlow()

    /**
     * Combined with the selected month in observeAttendance; setting it in onSessionChanged
     * restarts that collection for the new user, and while it is blank the observer leaves uiState
     * untouched.
     */
    private val _sessionUserId = MutableStateFlow(preferenceManager.userId.orEmpty())
    private val _pendingPunchCount = MutableStateFlow(0)
    val pendingPunchCount: StateFlow<Int> = _pendingPunchCount.asStateFlow()
    /**
     * Holds fixed text; no method in this class changes it, and the count above stays at 0 for the
     * same reason.
     */
    private val _pendingPunchDiagnostics = MutableStateFlow("Offline attendance queue is disabled.")
    val pendingPunchDiagnostics: StateFlow<String> = _pendingPunchDiagnostics.asStateFlow()
    /**
     * Set together with unconfirmedCapturedAt when the server did not confirm a punch or its
     * delivery is uncertain, so the next punchAttendance reuses the same client id and capture
     * time and the server can match the retry to the first attempt. Both are cleared after a
     * confirmed punch, after a definite error, and on session change.
     */
    private var unconfirmedClientPunchId: String? = null
    private var unconfirmedCapturedAt: Long? = null
    /**
     * Comes either from a punch response that asks for a late reason or from the server's
     * pending-reason lookup; it is part of the Success ui state and is cleared after a reason is
     * accepted.
     */
    private val _pendingLateReason = MutableStateFlow<PendingLateReasonEntity?>(null)
    val pendingLateReason: StateFlow<PendingLateReasonEntity?> = _pendingLateReason.asStateFlow()
    private val _isSubmittingLateReason = MutableStateFlow(false)
    val isSubmittingLateReason: StateFlow<Boolean> = _isSubmittingLateReason.asStateFlow()
    private val _lateReasonError = MutableStateFlow<String?>(null)
    val lateReasonError: StateFlow<String?> = _lateReasonError.asStateFlow()
    private val _lateReasonSuggestions = MutableStateFlow<List<String>>(emptyList())
    val lateReasonSuggestions: StateFlow<List<String>> = _lateReasonSuggestions.asStateFlow()
    /**
     * Holds the debounced suggestion lookup so that each new keystroke can cancel the one still
     * waiting.
     */
    private var lateReasonSuggestionJob: Job? = null

    // ── Approval (outside-office punch / OT) ──
    private val _approvalRequests = MutableStateFlow<List<MyApprovalRequest>>(emptyList())
    val approvalRequests: StateFlow<List<MyApprovalRequest>> = _approvalRequests.asStateFlow()

    /**
     * Only one approval submission runs at a time; requestApproval and clearApprovalSubmission
     * both do nothing while isSubmitting is true.
     */
    private val _approvalSubmission = MutableStateFlow(ApprovalSubmissionState())
    val approvalSubmission: StateFlow<ApprovalSubmissionState> = _approvalSubmission.asStateFlow()

    // ── Date-range filter ──
    // null = no filter (default).
    private val _filterFrom = MutableStateFlow<LocalDate?>(null)
    /**
     * Both bounds are written together by setDateFilter and cleared together by clearDateFilter;
     * no loading code in this class reads them.
     */
    val filterFrom: StateFlow<LocalDate?> = _filterFrom.asStateFlow()

    private val _filterTo = MutableStateFlow<LocalDate?>(null)
    val filterTo: StateFlow<LocalDate?> = _filterTo.asStateFlow()

    // ── IP Attendance Validation ──
    private val _officeIp = MutableStateFlow(preferenceManager.officeIp ?: "")
    /**
     * Seeded from the stored office IP so the screen has a value before refreshOfficeIp completes,
     * and reset from preferences on session change.
     */
    val officeIp: StateFlow<String> = _officeIp.asStateFlow()

    // Public IP of the currently connected network, as reported by the server.
    private val _currentPublicIp = MutableStateFlow("")
    /**
     * Cleared to an empty string on session change until refreshOfficeIp fills it again.
     */
    val currentPublicIp: StateFlow<String> = _currentPublicIp.asStateFlow()

    private val _isRefreshingOfficeIp = MutableStateFlow(false)
    val isRefreshingOfficeIp: StateFlow<Boolean> = _isRefreshingOfficeIp.asStateFlow()

    // ── Outside-office punch confirmation ──
    // Holds a callback to invoke once the user confirms the outside-office punch.
    private val _pendingOutsidePunch = MutableStateFlow<((OutsidePunchProof) -> Unit)?>(null)
    /**
     * While this is non-null the screen can show the outside-office confirmation dialog;
     * confirmOutsidePunch and cancelOutsidePunch both set it back to null.
     */
    val pendingOutsidePunch: StateFlow<((OutsidePunchProof) -> Unit)?> = _pendingOutsidePunch.asStateFlow()
    /**
     * Keys of the form userId_year_month whose network load has already been started this session;
     * observeAttendance adds a key before loading, ensureHistoryFresh checks it, and
     * onSessionChanged clears it.
     */
    internal val hasAutoLoaded = mutableSetOf<String>()
    internal val MAX_CACHED_MONTHS = 6

    /**
     * The observer starts first so database emissions drive uiState at once, while the two loads
     * fill the approval and late-reason flows it combines with; each load returns early when no
     * user id is stored.
     */
    init {
        observeAttendance()
        loadApprovalRequests()
        refreshPendingLateReason()
    }

    /**
     * Does nothing if no punch is held. Clearing the prompt and the held punch before launching
     * means a second tap finds nothing and returns, so the request is resent only once, with
     * ConfirmDuplicatePunch set and the same client id and capture time.
     */
    fun confirmRepeatPunch() {
        val pending = pendingRepeatPunch ?: return
        _repeatPunchPrompt.value = null
        pendingRepeatPunch = null
        _isPunching.value = true
        viewModelScope.launch {
            submitPunch(
                request = pending.request.copy(
                    ConfirmDuplicatePunch = true,
                ),
                address = pending.address,
                ip = pending.ip,
                latitude = pending.latitude,
                longitude = pending.longitude,
                clientPunchId = pending.clientPunchId,
                capturedAt = pending.capturedAt,
                userId = pending.userId,
            )
        }
    }

    /**
     * Drops the held punch without sending it and returns the punch flags to idle, which
     * submitPunch had already done when it raised the prompt.
     */
    fun dismissRepeatPunch() {
        _repeatPunchPrompt.value = null
        pendingRepeatPunch = null
        _punchSubmissionStage.value = PunchSubmissionStage.IDLE
        _isPunching.value = false
    }

    // ────────────────────────────────────────────────────────────
    // Office IP Refresh
    // ────────────────────────────────────────────────────────────

    /**
     * Fetches the office network settings and the current public IP,
     * caches them in preferences and publishes them via [officeIp] and [currentPublicIp].
     */
    fun refreshOfficeIp() {
        // The refreshing flag is set inside the coroutine. On success the settings are written to
        // preferences before the two flows are updated; on an error the failure is only logged and
        // the earlier IP values stay in place.
        viewModelScope.launch {
            _isRefreshingOfficeIp.value = true
            val response = repository.getOfficeIp()

            when (response) {
                is NetworkResult.Success -> {
                    val newIp = response.data.officeIp
                    val currentPublicIp = response.data.currentPublicIp
                    Log.d("AttendanceVM", "refreshOfficeIp: office='$newIp', current='$currentPublicIp'")
                    preferenceManager.officeIp = newIp
                    preferenceManager.officeValidationMode = response.data.mode
                    preferenceManager.officeWifiSsid = response.data.wifiSsid
                    // Stored in upper case, so the saved BSSID has a single letter case whatever
                    // case the server sent.
                    preferenceManager.officeWifiBssid = response.data.wifiBssid.uppercase()
                    preferenceManager.officeNetworksJson =
                        OfficeNetworkCache.encode(response.data.officeNetworks)
                    _officeIp.value = newIp
                    _currentPublicIp.value = currentPublicIp
                }
                is NetworkResult.Error -> {
                    Log.e("AttendanceVM", "refreshOfficeIp failed: ${response.message}")
                }
                else -> {}
            }
            // Runs after both the Success and the Error branch, so the flag is lowered for either
            // response.
            _isRefreshingOfficeIp.value = false
        }
    }

    // ────────────────────────────────────────────────────────────
    // Outside-Office Punch Flow
    // ────────────────────────────────────────────────────────────

    /**
     * Stores [onConfirmed] until the user confirms or cancels the outside-office punch.
     * [onConfirmed] will be invoked so the caller can proceed with [punchAttendance].
     */
    fun requestOutsidePunchConfirmation(onConfirmed: (OutsidePunchProof) -> Unit) {
        // Replaces any callback already waiting; only the most recent one is ever invoked.
        _pendingOutsidePunch.value = onConfirmed
    }

    /** Called when the user confirms the outside punch dialog. */
    fun confirmOutsidePunch(proof: OutsidePunchProof) {
        // The callback runs synchronously with the given proof before the slot is cleared; if
        // nothing is waiting, only the clear happens.
        _pendingOutsidePunch.value?.invoke(proof)
        _pendingOutsidePunch.value = null
    }

    /** Called when the user cancels the outside punch dialog. */
    fun cancelOutsidePunch() {
        _pendingOutsidePunch.value = null
    }

    /** Marks a punch as in progress while its location is being resolved. */
    fun setLocatingForPunch(active: Boolean) {
        // Turning the flag off also resets the stage, so a cancelled or failed location lookup
        // leaves no stale progress behind; turning it on leaves the stage unchanged.
        _isPunching.value = active
        if (!active) {
            _punchSubmissionStage.value = PunchSubmissionStage.IDLE
        }
    }

    fun setDateFilter(from: LocalDate?, to: LocalDate?) {
        _filterFrom.value = from
        _filterTo.value = to
    }

    fun clearDateFilter() {
        _filterFrom.value = null
        _filterTo.value = null
    }

    /**
     * collectLatest cancels the inner database collection whenever the month or user changes, so
     * records from the previous month or user can no longer overwrite uiState. For each new key,
     * the first database emission triggers one network load; later emissions for that key only
     * rebuild the state.
     */
    private fun observeAttendance() {
        viewModelScope.launch {
            combine(
                _currentYearMonth,
                _sessionUserId,
            ) { yearMonth, userId -> yearMonth to userId }
                .collectLatest { (yearMonth, userId) ->
                    if (userId.isBlank()) return@collectLatest
                    // The key is built the same way in ensureHistoryFresh, so both places agree on
                    // which months have already loaded.
                    val monthKey = "${userId}_${yearMonth.year}_${yearMonth.month}"
                    combine(
                        repository.getAttendanceFlow(userId, yearMonth.year, yearMonth.month),
                        _approvalRequests,
                        _pendingLateReason,
                    ) { records, requests, pendingReason ->
                        Triple(records, requests, pendingReason)
                    }.collect { (records, requests, pendingReason) ->
                        val isFresh = hasAutoLoaded.contains(monthKey)

                        // Null or empty records give Empty even when approval requests or a
                        // pending late reason exist, because those are carried only inside
                        // Success.
                        _uiState.value = if (records.isNullOrEmpty()) {
                            AttendanceUiState.Empty
                        } else {
                            AttendanceUiState.Success(records, requests, pendingReason)
                        }

                        // Fetch each month from the network once per session
                        if (!isFresh) {
                            // Recording the key before the load starts means the database
                            // emissions produced by that load cannot trigger a second one;
                            // loadAttendance reads the month from _currentYearMonth itself.
                            hasAutoLoaded.add(monthKey)
                            loadAttendance(isRefresh = false)
                        }
                    }
                }
        }
    }

    /**
     * Clears everything tied to the previous user before publishing the new user id, because
     * setting _sessionUserId restarts observeAttendance and its first emission should not be
     * combined with the old user's requests or late reason.
     */
    fun onSessionChanged() {
        unconfirmedClientPunchId = null
        unconfirmedCapturedAt = null
        lateReasonSuggestionJob?.cancel()
        _lateReasonSuggestions.value = emptyList()
        _pendingLateReason.value = null
        _approvalRequests.value = emptyList()
        _approvalSubmission.value = ApprovalSubmissionState()
        val userId = preferenceManager.userId.orEmpty()
        val today = YearMonth.now()
        _currentYearMonth.value = today
        _currentMonth.value = today.toCalendar()
        _sessionUserId.value = userId
        _officeIp.value = preferenceManager.officeIp.orEmpty()
        _currentPublicIp.value = ""
        hasAutoLoaded.clear()
        loadApprovalRequests()
        // Without a user id nothing is loaded and the screen shows a login prompt; with one, the
        // attendance, office IP and late-reason loads all start here.
        if (userId.isBlank()) {
            _uiState.value = AttendanceUiState.Error("Session expired. Please login again.")
        } else {
            _uiState.value = AttendanceUiState.Loading
            loadAttendance(isRefresh = false)
            refreshOfficeIp()
            refreshPendingLateReason()
        }
    }

    /**
     * If the selected month is not the current one, switching it lets observeAttendance load it,
     * but only when that key has not already loaded this session; if it is already the current
     * month, a background load runs directly.
     */
    fun ensureHomeMonthLoaded() {
        val today = YearMonth.now()
        if (_currentYearMonth.value != today) {
            _currentYearMonth.value = today
            _currentMonth.value = today.toCalendar()
        } else {
            loadAttendance(isRefresh = false)
        }
    }

    /**
     * Reloads only a month whose first load has already started this session; a month that has not
     * loaded yet is left to observeAttendance. It reads the user id from preferences rather than
     * from _sessionUserId.
     */
    fun ensureHistoryFresh() {
        val userId = preferenceManager.userId ?: return
        if (hasAutoLoaded.contains("${userId}_${_currentYearMonth.value.year}_${_currentYearMonth.value.month}")) {
            // Background refresh to show updated punches as they come
            loadAttendance(isRefresh = false)
        }
    }

    /**
     * Shows the banner at once and returns the new run id, which the caller must pass to
     * finishSync for the same run.
     */
    private fun beginSync(message: String): Int {
        syncRunId += 1
        _syncState.value = AttendanceSyncState(isVisible = true, message = message)
        return syncRunId
    }

    /**
     * Returns at once if a newer run has started. Otherwise it shows the final message, marked
     * complete only on success, for 2400 ms on error or 1100 ms otherwise, then hides the banner
     * only if no newer run started during that wait.
     */
    private suspend fun finishSync(
        runId: Int,
        message: String,
        isError: Boolean = false,
        visibleMillis: Long = if (isError) 2400L else 1100L,
    ) {
        if (syncRunId != runId) return
        _syncState.value = AttendanceSyncState(
            isVisible = true,
            message = message,
            isError = isError,
            isComplete = !isError,
        )
        delay(visibleMillis)
        if (syncRunId == runId) {
            _syncState.value = AttendanceSyncState()
        }
    }

    fun nextMonth() {
        // Only the month changes here; observeAttendance reacts to the new value and starts a load
        // if that month has not loaded this session.
        val next = _currentYearMonth.value.next()
        _currentYearMonth.value = next
        _currentMonth.value = next.toCalendar()
    }

    fun previousMonth() {
        val prev = _currentYearMonth.value.prev()
        _currentYearMonth.value = prev
        _currentMonth.value = prev.toCalendar()
    }

    /**
     * Reloads both the month and the approval requests; each runs in its own coroutine and they do
     * not wait for each other.
     */
    fun refresh() {
        loadAttendance(isRefresh = true)
        loadApprovalRequests()
    }

    /**
     * Returns silently when the token or user id is missing, so no banner appears. The Result from
     * the network fetch is used here only to tell success from failure, and uiState is changed by
     * this method only on failure.
     */
    fun loadAttendance(isRefresh: Boolean = false) {
        val userId = preferenceManager.userId.orEmpty()
        val authToken = preferenceManager.authToken.orEmpty()

        if (authToken.isEmpty()) return
        if (userId.isEmpty()) return

        viewModelScope.launch {
            val runId = beginSync(
                if (isRefresh) {
                    "Refreshing attendance..."
                } else {
                    "Syncing attendance..."
                },
            )
            if (isRefresh) {
                _isRefreshing.value = true
            }

            // The month is read once the coroutine starts, so a month switch during the fetch does
            // not change which month this run requests.
            val ym = _currentYearMonth.value
            val onlineResult = repository.fetchAttendanceFromNetwork(
                baseUserId = userId,
                year = ym.year,
                month = ym.month,
                employeeId = preferenceManager.employeeId,
                token = authToken,
            )
            val syncFailed = onlineResult.isFailure

            if (isRefresh) {
                _isRefreshing.value = false
                // A pull-to-refresh that fails keeps any records or Empty state already on screen
                // and shows an error only when nothing is loaded.
                if (syncFailed && _uiState.value !is AttendanceUiState.Success && _uiState.value !is AttendanceUiState.Empty) {
                    _uiState.value = AttendanceUiState.Error(
                        onlineResult.exceptionOrNull()?.message ?: "Sync Failed",
                    )
                }
            } else if (syncFailed && _uiState.value is AttendanceUiState.Loading) {
                // Room may have emitted meanwhile — only overwrite if still loading
                val userId = preferenceManager.userId.orEmpty()
                val current = try {
                    repository.getAttendanceFlow(userId, ym.year, ym.month).first()
                } catch (_: Exception) { null }
                if (current.isNullOrEmpty()) {
                    _uiState.value = AttendanceUiState.Error(
                        onlineResult.exceptionOrNull()?.message ?: "Failed to load data",
                    )
                }
            }

            val finalMessage = if (syncFailed) {
                "Sync failed. Please try again."
            } else {
                "Attendance synced"
            }
            // Error banners stay for 2400 ms and success banners for 1100 ms, through the default
            // visibleMillis in finishSync.
            if (syncFailed) {
                finishSync(runId, finalMessage, isError = true)
            } else {
                finishSync(runId, finalMessage)
            }
        }
    }

    /**
     * The flags are raised before the coroutine starts so the UI reacts right away. The stage
     * starts at PREPARING_SELFIE when a non-blank selfie is supplied and at UPLOADING otherwise; a
     * missing user or company id ends the call with a failed result and no network request.
     */
    fun punchAttendance(
        latitude: Double?,
        longitude: Double?,
        ip: String,
        address: String = "",
        isOnline: Boolean = true,
        wifiSsid: String? = null,
        wifiBssid: String? = null,
        officeValidationMode: String? = null,
        isOutsideOfficePunch: Boolean = false,
        selfieBase64: String? = null,
        selfieContentType: String? = null,
        outsideOfficeReason: String? = null,
        gpsAccuracyMeters: Double? = null,
        deviceInfo: String? = null,
        selfieChallengeType: String? = null,
        selfieChallengePassed: Boolean = false,
        selfieChallengePassedAtUtc: String? = null,
        selfieFaceConfidence: Double? = null,
    ) {
        val userId = preferenceManager.userId.orEmpty()
        val companyId = preferenceManager.companyId.orEmpty()
        if (userId.isEmpty() || companyId.isEmpty()) {
            _punchResult.value = PunchResultState(isSuccess = false, message = "Session expired. Please login again.")
            return
        }

        _isPunching.value = true
        _punchSubmissionStage.value =
            if (selfieBase64.isNullOrBlank()) PunchSubmissionStage.UPLOADING
            else PunchSubmissionStage.PREPARING_SELFIE

        // Reuse the id and capture time of a punch whose delivery is still unconfirmed
        val clientPunchId = unconfirmedClientPunchId ?: UUID.randomUUID().toString()
        val capturedAt = unconfirmedCapturedAt ?: System.currentTimeMillis()
        viewModelScope.launch {
            // Hands every input, the shared client id and capture time, and this view model to
            // PunchAttendanceBlock, then invokes the result with the launched coroutine's scope.
            PunchAttendanceBlock(
                isOnline, this@AttendanceViewModel, userId, companyId, latitude, longitude, ip, address,
                wifiSsid, wifiBssid, officeValidationMode, clientPunchId, capturedAt, isOutsideOfficePunch,
                selfieBase64, selfieContentType, outsideOfficeReason, gpsAccuracyMeters, deviceInfo,
                selfieChallengeType, selfieChallengePassed, selfieChallengePassedAtUtc, selfieFaceConfidence
            )(this)
        }
    }

    /**
     * Applies the server's answer to the punch state. A confirm_required answer parks the request;
     * an unconfirmed answer keeps the id for a retry; a confirmed one publishes the result and
     * reloads attendance; an error keeps the id only when delivery is uncertain. _isPunching is
     * false after every path.
     */
    internal suspend fun submitPunch(
        request: MobilePunchRequest,
        address: String,
        ip: String,
        latitude: Double?,
        longitude: Double?,
        clientPunchId: String,
        capturedAt: Long,
        userId: String,
    ) {
        _punchSubmissionStage.value = PunchSubmissionStage.UPLOADING
        var result = repository.mobilePunchV2(request)
        // If the status lookup also fails, the original error stays in result and the error branch
        // below handles it.
        if (result is NetworkResult.Error && isDeliveryUncertain(result)) {
            // Recover pending/failed requests using canonical clientPunchId without replaying full punch payload.
            _punchSubmissionStage.value = PunchSubmissionStage.CHECKING_CONFIRMATION
            val statusResult = repository.getPunchStatus(clientPunchId)
            if (statusResult is NetworkResult.Success) {
                result = statusResult
            }
        }

        // The time shown is read from the device clock when the answer arrives, not from
        // capturedAt; for example, 13:05:07 is shown as 01:05:07 with the locale's PM marker.
        val calendar = Calendar.getInstance()
        val timeFormat = SimpleDateFormat("hh:mm:ss a", Locale.getDefault())
        val dateFormat = SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault())

        if (result is NetworkResult.Success) {
            val punch = result.data
            // The server wants confirmation for a punch that repeats a recent one. The full
            // request is stashed so confirmRepeatPunch can resend it unchanged apart from
            // ConfirmDuplicatePunch, keeping the same id and capture time.
            if (punch.status == "confirm_required") {
                _repeatPunchPrompt.value = RepeatPunchPrompt(
                    existingType = punch.existingType.orEmpty(),
                    existingTime = punch.existingTime.orEmpty(),
                    existingNetwork = punch.existingNetwork,
                    minutesAgo = punch.minutesAgo,
                    nextType = punch.nextType.orEmpty(),
                    nextTime = punch.nextTime.orEmpty(),
                )
                pendingRepeatPunch = PendingRepeatPunch(
                    request = request,
                    address = address,
                    ip = ip,
                    latitude = latitude,
                    longitude = longitude,
                    clientPunchId = clientPunchId,
                    capturedAt = capturedAt,
                    userId = userId,
                )
                // The punch counts as idle while the prompt is open; confirmRepeatPunch raises
                // _isPunching again before resending.
                _punchSubmissionStage.value = PunchSubmissionStage.IDLE
                _isPunching.value = false
                return
            }

            // The punch is treated as not recorded: the id and capture time are kept, so a retry
            // through punchAttendance is matched to this attempt.
            if (!punch.confirmed) {
                unconfirmedClientPunchId = clientPunchId
                unconfirmedCapturedAt = capturedAt
                _punchResult.value = PunchResultState(
                    isSuccess = false,
                    message = "Attendance was not confirmed by the server. Please retry.",
                )
                _punchSubmissionStage.value = PunchSubmissionStage.IDLE
                _isPunching.value = false
                return
            }

            _punchSubmissionStage.value = PunchSubmissionStage.SAVING_ATTENDANCE
            unconfirmedClientPunchId = null
            unconfirmedCapturedAt = null
            // A blank type from the server is shown as IN/OUT.
            val successType = punch.type.ifBlank { "IN/OUT" }
            // When the response asks for a late reason, it is stored at once using the server's
            // client id if it sent one; otherwise the pending reason is fetched again so an old
            // one can clear.
            if (punch.lateReasonRequired) {
                _pendingLateReason.value = PendingLateReasonEntity(
                    clientPunchId = punch.clientPunchId ?: clientPunchId,
                    userId = userId,
                    lateByMinutes = punch.lateByMinutes,
                )
            } else {
                refreshPendingLateReason()
            }
            val time = timeFormat.format(calendar.time)
            val date = dateFormat.format(calendar.time)
            // A blank address falls back to coordinates rounded to five decimals, for example
            // 12.3456789 becomes 12.34568, and to a fixed office-network label when no coordinates
            // were given.
            val displayAddress = address.ifBlank {
                if (latitude != null && longitude != null) {
                    "${"%.5f".format(latitude)}, ${"%.5f".format(longitude)}"
                } else {
                    "Verified office network"
                }
            }
            val successMessage = punch.message.ifBlank { "Attendance punched successfully!" }
            _punchResult.value = PunchResultState(
                isSuccess = true,
                punchType = successType,
                time = time,
                date = date,
                location = displayAddress,
                ip = ip,
                message = successMessage,
                clientPunchId = punch.clientPunchId ?: clientPunchId,
                isLate = punch.isLate,
                lateByMinutes = punch.lateByMinutes,
            )
            _punchSubmissionStage.value = PunchSubmissionStage.COMPLETED
            // Reloads with a visible refresh so the new punch appears in the list; the stage stays
            // COMPLETED until clearPunchResult runs.
            loadAttendance(isRefresh = true)
        } else if (result is NetworkResult.Error) {
            val uncertain = isDeliveryUncertain(result)
            // An uncertain failure keeps the id and capture time so a retry through
            // punchAttendance is matched to this attempt; a definite rejection drops them so the
            // next punch gets a fresh id.
            if (uncertain) {
                unconfirmedClientPunchId = clientPunchId
                unconfirmedCapturedAt = capturedAt
            } else {
                unconfirmedClientPunchId = null
                unconfirmedCapturedAt = null
            }
            _punchResult.value = PunchResultState(
                isSuccess = false,
                message = if (uncertain) {
                    "Punch could not be confirmed. Check your internet and tap Retry."
                } else {
                    result.message
                },
            )
            _punchSubmissionStage.value = PunchSubmissionStage.IDLE
        }
        // Reached by the success and error branches; a Loading result changes nothing but this
        // flag.
        _isPunching.value = false
    }

    /**
     * True when there was no HTTP status, or for 408, 429 or any status of 500 and above; for
     * example 503 is uncertain, while 400 and 404 are definite.
     */
    private fun isDeliveryUncertain(error: NetworkResult.Error): Boolean =
        error.code == null || error.code == 408 || error.code == 429 || (error.code ?: 0) >= 500

    /**
     * finishSync suspends for its full display time before the refresh starts, so the refresh's
     * own banner follows this message instead of replacing it.
     */
    fun syncPendingPunches() {
        viewModelScope.launch {
            val runId = beginSync("Checking attendance...")
            // The message is shown for this run. The refresh started below shows its own banner.
            finishSync(runId, "Attendance is online-only; no punch was queued or sent in the background.")
            loadAttendance(isRefresh = true)
        }
    }

    /**
     * Deletes the user's offline attendance data before fetching the month again. A failure is
     * reported twice, once as an error banner and once as a failed punch result carrying the
     * fetch's error message.
     */
    fun fixSyncIssue() {
        viewModelScope.launch {
            val userId = preferenceManager.userId ?: return@launch
            val authToken = preferenceManager.authToken.orEmpty()
            if (authToken.isEmpty()) {
                _punchResult.value = PunchResultState(
                    isSuccess = false,
                    message = "Session expired. Please login again.",
                )
                return@launch
            }

            val runId = beginSync("Fixing sync issue...")
            repository.clearOfflineAttendanceData(userId)

            val ym = _currentYearMonth.value
            val result = repository.fetchAttendanceFromNetwork(
                baseUserId = userId,
                year = ym.year,
                month = ym.month,
                employeeId = preferenceManager.employeeId,
                token = authToken,
            )
            if (result.isSuccess) {
                finishSync(runId, "Sync issue solved. Attendance resynced.")
            } else {
                val error = result.exceptionOrNull()?.message ?: "Sync failed. Please try again."
                finishSync(runId, "Could not resync attendance.", isError = true)
                _punchResult.value = PunchResultState(isSuccess = false, message = error)
            }
        }
    }

    /**
     * Needs a stored user id and otherwise does nothing; the banner shows while the queue is
     * cleared and finishes with a success message.
     */
    fun clearPendingPunchQueue() {
        viewModelScope.launch {
            val userId = preferenceManager.userId ?: return@launch
            val runId = beginSync("Removing legacy offline data...")
            repository.clearPendingPunchQueueForUser(userId)
            finishSync(runId, "Offline attendance is disabled")
        }
    }

    /**
     * The stage is reset only when no punch is in flight, so clearing a result does not hide the
     * progress of a punch still running.
     */
    fun clearPunchResult() {
        _punchResult.value = null
        if (!_isPunching.value) {
            _punchSubmissionStage.value = PunchSubmissionStage.IDLE
        }
    }

    /**
     * A record without a positive id shows an error at once and makes no request. Because the
     * version is incremented first, a download that finishes after a newer request or a dismiss is
     * dropped.
     */
    fun openAttendanceSelfie(record: AttendanceRecordModel) {
        val recordId = record.id ?: 0L
        val requestVersion = ++selfieRequestVersion
        if (recordId <= 0L) {
            _attendanceSelfieState.value = AttendanceSelfieState(
                isVisible = true,
                record = record,
                error = "Attendance record id was not found.",
            )
            return
        }

        _attendanceSelfieState.value = AttendanceSelfieState(
            isVisible = true,
            isLoading = true,
            record = record,
        )
        viewModelScope.launch {
            when (val result = repository.downloadAttendanceSelfie(recordId)) {
                is NetworkResult.Success -> {
                    if (requestVersion == selfieRequestVersion) {
                        _attendanceSelfieState.value = AttendanceSelfieState(
                            isVisible = true,
                            record = record,
                            imageBytes = Base64.decode(result.data, Base64.DEFAULT),
                        )
                    }
                }
                is NetworkResult.Error -> {
                    if (requestVersion == selfieRequestVersion) {
                        _attendanceSelfieState.value = AttendanceSelfieState(
                            isVisible = true,
                            record = record,
                            error = result.message,
                        )
                    }
                }
                NetworkResult.Loading -> Unit
            }
        }
    }

    /**
     * Incrementing the version makes any download still running discard its result, so a closed
     * dialog does not reopen.
     */
    fun dismissAttendanceSelfie() {
        selfieRequestVersion += 1
        _attendanceSelfieState.value = AttendanceSelfieState()
    }

    /**
     * Whitespace is trimmed and collapsed before the length check, so "  stuck   in  traffic "
     * becomes "stuck in traffic"; text shorter than 3 characters is rejected locally. On success
     * the pending reason is cleared and then fetched again from the server; on error it stays so
     * the user can retry.
     */
    fun submitLateReason(reasonText: String) {
        val pending = pendingLateReason.value ?: return
        val cleanReason = reasonText.trim().replace(Regex("\\s+"), " ")
        if (cleanReason.length < 3) {
            _lateReasonError.value = "Please enter at least 3 characters."
            return
        }
        viewModelScope.launch {
            _isSubmittingLateReason.value = true
            _lateReasonError.value = null
            when (val result = repository.submitLateReason(pending, cleanReason)) {
                is NetworkResult.Success -> {
                    _lateReasonError.value = null
                    _lateReasonSuggestions.value = emptyList()
                    _pendingLateReason.value = null
                    refreshPendingLateReason()
                }
                is NetworkResult.Error -> _lateReasonError.value = result.message
                NetworkResult.Loading -> Unit
            }
            _isSubmittingLateReason.value = false
        }
    }

    /**
     * Each call cancels the lookup still waiting, and a blank query clears the list at once. The
     * server is queried only after 300 ms without a newer call, and an error clears the list.
     */
    fun loadLateReasonSuggestions(query: String) {
        lateReasonSuggestionJob?.cancel()
        val cleanQuery = query.trim()
        if (cleanQuery.isBlank()) {
            _lateReasonSuggestions.value = emptyList()
            return
        }
        lateReasonSuggestionJob = viewModelScope.launch {
            // Debounce typing before querying the server
            delay(300)
            when (val result = repository.getLateReasonSuggestions(cleanQuery)) {
                is NetworkResult.Success -> _lateReasonSuggestions.value = result.data
                is NetworkResult.Error -> _lateReasonSuggestions.value = emptyList()
                NetworkResult.Loading -> Unit
            }
        }
    }

    fun clearLateReasonError() {
        _lateReasonError.value = null
    }

    /**
     * A pending reason is kept only when the server marks it required and gives a non-blank client
     * id; a required flag without an id clears it. Errors leave the current value unchanged.
     */
    private fun refreshPendingLateReason() {
        val userId = preferenceManager.userId ?: return
        viewModelScope.launch {
            when (val result = repository.getPendingLateReason()) {
                is NetworkResult.Success -> {
                    val data = result.data
                    _pendingLateReason.value = if (data.required && !data.clientPunchId.isNullOrBlank()) {
                        PendingLateReasonEntity(
                            clientPunchId = data.clientPunchId,
                            userId = userId,
                            lateByMinutes = data.lateByMinutes,
                        )
                    } else {
                        null
                    }
                }
                is NetworkResult.Error -> Unit
                NetworkResult.Loading -> Unit
            }
        }
    }

    fun toggleViewType() {
        _isCalendarView.value = !_isCalendarView.value
    }

    /**
     * Fetches the user's approval requests and publishes them via [approvalRequests].
     */
    private fun loadApprovalRequests() {
        // On error the previous list stays, so a failed reload does not empty the approval list.
        val userId = preferenceManager.userId ?: return
        viewModelScope.launch {
            when (val result = repository.getMyRequests(userId)) {
                is NetworkResult.Success -> _approvalRequests.value = result.data
                is NetworkResult.Error -> Unit
                NetworkResult.Loading -> Unit
            }
        }
    }

    fun clearApprovalSubmission() {
        // Ignored while a submission runs, so the in-flight state cannot be wiped before its
        // result arrives.
        if (_approvalSubmission.value.isSubmitting) return
        _approvalSubmission.value = ApprovalSubmissionState()
    }

    /**
     * Submits an approval request and updates [approvalSubmission] as it resolves.
     */
    fun requestApproval(
        recordId: Long,
        requestType: String,
        requestedTime: String?,
        requestedEntryType: String?,
        reason: String,
    ) {
        // Ignores a second submit while one is running.
        if (_approvalSubmission.value.isSubmitting) return

        // Applies the same whitespace collapsing and 3-character minimum as late reasons, and
        // reports a short reason through the submission message without sending anything.
        val cleanReason = reason.trim().replace(Regex("\\s+"), " ")
        if (cleanReason.length < 3) {
            _approvalSubmission.value = ApprovalSubmissionState(
                message = "Please enter at least 3 characters.",
            )
            return
        }

        // Map the employee-facing request types to the backend's request types.
        val normalizedRequestType = when (requestType.trim().uppercase()) {
            "TIME_CORRECTION" -> "TIME_FIX"
            "OUTSIDE_PUNCH" -> "OUTSIDE"
            else -> requestType.trim().uppercase()
        }

        // Only TIME_FIX requests carry the requested time and entry type; for any other type, such
        // as " ot " normalized to OT, both are sent as null.
        viewModelScope.launch {
            _approvalSubmission.value = ApprovalSubmissionState(isSubmitting = true)
            val result = repository.requestApproval(
                ApprovalRequest(
                    AttendanceId = recordId,
                    ApprovalNote = cleanReason,
                    RequestType = normalizedRequestType,
                    RequestedTime = requestedTime.takeIf { normalizedRequestType == "TIME_FIX" },
                    RequestedEntryType = requestedEntryType.takeIf { normalizedRequestType == "TIME_FIX" },
                ),
            )
            when (result) {
                is NetworkResult.Success -> {
                    val resp: ApprovalRequestResponse = result.data
                    // Checked in order: a request that was not auto-approved always gets the
                    // review message, even for OT; an auto-approved OT request gets the overtime
                    // message; any other auto-approved request names the applied time when the
                    // server returned one.
                    val message = when {
                        !resp.autoApproved -> "Sent for review. Your manager will look at this shortly."
                        normalizedRequestType == "OT" -> "Overtime approved."
                        !resp.appliedTime.isNullOrBlank() -> "Time updated to ${resp.appliedTime}."
                        else -> "Time updated."
                    }
                    _approvalSubmission.value = ApprovalSubmissionState(isSuccess = true, message = message)
                    loadApprovalRequests()
                    // Refresh attendance so an applied change shows in the list
                    loadAttendance(isRefresh = true)
                }
                is NetworkResult.Error -> {
                    _approvalSubmission.value = ApprovalSubmissionState(message = result.message)
                }
                NetworkResult.Loading -> Unit
            }
        }
    }

    fun startObserving() {
        // no-op
    }

    /**
     * Holds the arguments of a submitPunch call whose answer was confirm_required, so
     * confirmRepeatPunch can resend the same request, address, location, client id and capture
     * time.
     */
    private data class PendingRepeatPunch(
        val request: MobilePunchRequest,
        val address: String,
        val ip: String,
        val latitude: Double?,
        val longitude: Double?,
        val clientPunchId: String,
        val capturedAt: Long,
        val userId: String,
    )
}
