/*
 * Holds the screen state for class entries: an employee's own month of entries, and an admin
 * review queue with multi-selection, approve or reject decisions, and direct creation of approved
 * entries. Each public action launches a coroutine in viewModelScope, calls ClassEntryRepository,
 * and writes the result into a StateFlow. Errors and server messages become a one-shot feedback
 * value that the UI clears with consumeFeedback. Both list loads share isLoading, all writes share
 * isSaving, and a successful write reloads the list it affects. setReviewScope only stores values,
 * so a later loadReviewQueue is needed before they take effect.
 */
package com.brivedex.Attendance.ui.classes

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivedex.Attendance.data.model.AdminClassEmployeeOption
import com.brivedex.Attendance.data.model.AdminClassEntryCreateRequest
import com.brivedex.Attendance.data.model.AdminClassEntryList
import com.brivedex.Attendance.data.model.ClassEntry
import com.brivedex.Attendance.data.model.ClassEntryMonth
import com.brivedex.Attendance.data.model.ClassEntrySubmitRequest
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.repository.ClassEntryRepository
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ClassEntryViewModel(private val repository: ClassEntryRepository) : ViewModel() {
    /**
     * Formats the selected month as year and two-digit month joined by a hyphen, which is the
     * month key passed to getMyClasses.
     */
    private val monthFormatter = DateTimeFormatter.ofPattern("yyyy-MM")

    /**
     * Always holds the first day of a month, so isAfter in shiftMonth and the equality check in
     * loadMyClasses compare whole months.
     */
    private val _month = MutableStateFlow(LocalDate.now().withDayOfMonth(1))
    val month: StateFlow<LocalDate> = _month.asStateFlow()

    private val _myMonth = MutableStateFlow(ClassEntryMonth())
    val myMonth: StateFlow<ClassEntryMonth> = _myMonth.asStateFlow()

    /**
     * Sent unchanged as the status of getEntriesForReview; the queue starts on pending entries.
     */
    private val _reviewFilter = MutableStateFlow("PENDING")
    val reviewFilter: StateFlow<String> = _reviewFilter.asStateFlow()

    private val _reviewList = MutableStateFlow(AdminClassEntryList())
    val reviewList: StateFlow<AdminClassEntryList> = _reviewList.asStateFlow()

    private val _reviewSearch = MutableStateFlow("")
    val reviewSearch: StateFlow<String> = _reviewSearch.asStateFlow()

    /**
     * Null means no month is passed to the review query.
     */
    private val _reviewMonth = MutableStateFlow<String?>(null)
    val reviewMonth: StateFlow<String?> = _reviewMonth.asStateFlow()

    /**
     * Meant to hold only ids of pending entries in the current reviewList; toggleSelection,
     * selectAllPending, loadReviewQueue and decide each keep it within that list.
     */
    private val _selectedIds = MutableStateFlow<Set<Long>>(emptySet())
    val selectedIds: StateFlow<Set<Long>> = _selectedIds.asStateFlow()

    private val _adminEmployees = MutableStateFlow<List<AdminClassEmployeeOption>>(emptyList())
    val adminEmployees: StateFlow<List<AdminClassEmployeeOption>> = _adminEmployees.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _isSaving = MutableStateFlow(false)
    val isSaving: StateFlow<Boolean> = _isSaving.asStateFlow()

    /**
     * Null when there is nothing to show; consumeFeedback resets it after the UI displays it.
     */
    private val _feedback = MutableStateFlow<ClassEntryFeedback?>(null)
    val feedback: StateFlow<ClassEntryFeedback?> = _feedback.asStateFlow()

    fun consumeFeedback() {
        _feedback.value = null
    }

    fun shiftMonth(deltaMonths: Long) {
        val candidate = _month.value.plusMonths(deltaMonths)
        // Stops at the current month: from the current month a delta of +1 is rejected and -1 is
        // accepted. A rejected shift does not reload.
        if (candidate.isAfter(LocalDate.now().withDayOfMonth(1))) return
        _month.value = candidate
        loadMyClasses()
    }

    fun loadMyClasses() {
        viewModelScope.launch {
            _isLoading.value = true
            // Captured before the suspending call so the stale-result check below can compare
            // against it.
            val month = _month.value
            val result = repository.getMyClasses(month.format(monthFormatter))
            // A month shifted meanwhile has its own, newer load, which shows it and ends loading.
            if (_month.value != month) return@launch
            when (result) {
                is NetworkResult.Success -> _myMonth.value = result.data
                is NetworkResult.Error -> _feedback.value = ClassEntryFeedback(result.message, isError = true)
                // Loading is never acted on here; only final results change state.
                NetworkResult.Loading -> Unit
            }
            // After a stale return this line is skipped, so isLoading stays true until the newer
            // load finishes.
            _isLoading.value = false
        }
    }

    fun submitClass(
        entryId: Long?,
        date: LocalDate,
        classCount: Int,
        subject: String?,
        note: String?,
        onSuccess: () -> Unit = {}
    ) {
        viewModelScope.launch {
            _isSaving.value = true
            when (val result = repository.submitClass(
                ClassEntrySubmitRequest(
                    id = entryId?.takeIf { it > 0L },
                    classDate = date.format(DateTimeFormatter.ISO_LOCAL_DATE),
                    classCount = classCount,
                    subject = subject?.trim()?.takeIf { it.isNotBlank() },
                    note = note?.trim()?.takeIf { it.isNotBlank() }
                )
            )) {
                is NetworkResult.Success -> {
                    _feedback.value = ClassEntryFeedback(result.data.message, isError = false)
                    // onSuccess runs before the reload starts. The reload is a separate coroutine,
                    // so isSaving is cleared while the list may still be loading.
                    onSuccess()
                    loadMyClasses()
                }
                is NetworkResult.Error -> _feedback.value = ClassEntryFeedback(result.message, isError = true)
                NetworkResult.Loading -> Unit
            }
            _isSaving.value = false
        }
    }

    fun withdrawClass(entry: ClassEntry) {
        viewModelScope.launch {
            _isSaving.value = true
            // Only the entry's id is used; a success shows the server message and reloads the
            // month.
            when (val result = repository.deleteClass(entry.id)) {
                is NetworkResult.Success -> {
                    _feedback.value = ClassEntryFeedback(result.data.message, isError = false)
                    loadMyClasses()
                }
                is NetworkResult.Error -> _feedback.value = ClassEntryFeedback(result.message, isError = true)
                NetworkResult.Loading -> Unit
            }
            _isSaving.value = false
        }
    }

    fun setReviewFilter(status: String) {
        _reviewFilter.value = status
        // Selections from the previous filter are dropped before the new queue loads.
        _selectedIds.value = emptySet()
        loadReviewQueue()
    }

    /** Sets the search text and month used by the review queue. */
    fun setReviewScope(search: String, month: String?) {
        _reviewSearch.value = search
        _reviewMonth.value = month
    }

    fun loadReviewQueue() {
        viewModelScope.launch {
            _isLoading.value = true
            // Blank or whitespace-only search text is sent as null.
            val search = _reviewSearch.value.trim().takeIf(String::isNotBlank)
            when (val result = repository.getEntriesForReview(
                status = _reviewFilter.value,
                month = _reviewMonth.value,
                search = search
            )) {
                is NetworkResult.Success -> {
                    _reviewList.value = result.data
                    val visibleIds = result.data.entries.map { it.id }.toSet()
                    // Keeps only selections still present, e.g. selected {1,2,3} with returned ids
                    // {2,3,4} leaves {2,3}.
                    _selectedIds.value = _selectedIds.value.intersect(visibleIds)
                }
                is NetworkResult.Error -> _feedback.value = ClassEntryFeedback(result.message, isError = true)
                NetworkResult.Loading -> Unit
            }
            _isLoading.value = false
        }
    }

    /** Loads the employees an admin can create class entries for. */
    fun loadAdminEmployees() {
        // Neither loading flag is set here, and only errors produce feedback.
        viewModelScope.launch {
            when (val result = repository.getAdminClassEmployees()) {
                is NetworkResult.Success -> _adminEmployees.value = result.data
                is NetworkResult.Error -> _feedback.value = ClassEntryFeedback(result.message, isError = true)
                NetworkResult.Loading -> Unit
            }
        }
    }

    /** Creates an already approved class entry for the given employee. */
    fun createApprovedClass(
        employeeId: Long,
        date: LocalDate,
        classCount: Int,
        subject: String?,
        adminNote: String?,
        onSuccess: () -> Unit = {}
    ) {
        viewModelScope.launch {
            _isSaving.value = true
            // Blank subject and admin note are sent as null, as in submitClass. A success reloads
            // the review queue rather than the employee's month.
            when (val result = repository.createApprovedClassEntry(
                AdminClassEntryCreateRequest(
                    employeeId = employeeId,
                    classDate = date.format(DateTimeFormatter.ISO_LOCAL_DATE),
                    classCount = classCount,
                    subject = subject?.trim()?.takeIf { it.isNotBlank() },
                    adminNote = adminNote?.trim()?.takeIf { it.isNotBlank() }
                )
            )) {
                is NetworkResult.Success -> {
                    _feedback.value = ClassEntryFeedback(result.data.message, isError = false)
                    onSuccess()
                    loadReviewQueue()
                }
                is NetworkResult.Error -> _feedback.value = ClassEntryFeedback(result.message, isError = true)
                NetworkResult.Loading -> Unit
            }
            _isSaving.value = false
        }
    }

    fun toggleSelection(entryId: Long) {
        // Ids that are missing from the current list or not pending are ignored, so the selection
        // cannot gain a non-pending entry.
        val entry = _reviewList.value.entries.firstOrNull { it.id == entryId && it.isPending } ?: return
        _selectedIds.value = if (entryId in _selectedIds.value) _selectedIds.value - entryId else _selectedIds.value + entry.id
    }

    fun selectAllPending() {
        val pendingIds = _reviewList.value.entries.filter { it.isPending }.map { it.id }.toSet()
        // Acts as select-all or clear-all: when every pending id is already selected it clears,
        // otherwise it replaces the selection with exactly the pending ids. With no pending
        // entries, containsAll of an empty set is true, so the selection is cleared.
        _selectedIds.value = if (_selectedIds.value.containsAll(pendingIds)) emptySet() else pendingIds
    }

    fun decide(entryIds: List<Long>, approve: Boolean, adminNote: String? = null, overrideClassCount: Int? = null) {
        // An empty list sends no request and leaves isSaving untouched.
        if (entryIds.isEmpty()) return
        viewModelScope.launch {
            _isSaving.value = true
            // Known version of each decided entry, sent along with the decision.
            val knownVersions = _reviewList.value.entries
                .filter { it.id in entryIds && it.version.isNotBlank() }
                .associate { it.id to it.version }
            // Ids that are not in the current reviewList, or whose version is blank, are left out
            // of entryVersions but still sent in entryIds.
            when (val result = repository.decide(
                entryIds = entryIds,
                decision = if (approve) "APPROVED" else "REJECTED",
                adminNote = adminNote,
                overrideClassCount = overrideClassCount,
                entryVersions = knownVersions
            )) {
                is NetworkResult.Success -> {
                    _feedback.value = ClassEntryFeedback(result.data.message, isError = false)
                    // Decided ids leave the selection at once, and the reload then trims it to the
                    // refreshed list.
                    _selectedIds.value = _selectedIds.value - entryIds.toSet()
                    loadReviewQueue()
                }
                is NetworkResult.Error -> _feedback.value = ClassEntryFeedback(result.message, isError = true)
                NetworkResult.Loading -> Unit
            }
            // Reached on both outcomes, so isSaving is cleared even after an error.
            _isSaving.value = false
        }
    }
}
