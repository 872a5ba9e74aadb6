package com.brivedex.Attendance.ui.requests

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.repository.AttendanceRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for the [MyRequestsScreen].
 *
 * @param preferenceManager Shared preference store — provides the logged-in user id.
 * @param repository        Repository used to fetch the employee's request history.
 */
class MyRequestsViewModel(
    private val preferenceManager: PreferenceManager,
    private val repository: AttendanceRepository
) : ViewModel() {

    /** Backing mutable state — only this ViewModel writes to it. */
    private val _uiState = MutableStateFlow<MyRequestsUiState>(MyRequestsUiState.Loading)

    /** Read-only exposed state for the screen to collect. */
    val uiState: StateFlow<MyRequestsUiState> = _uiState.asStateFlow()

    /** Tracks whether a pull-to-refresh is in progress — separate from the main [uiState]. */
    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    init {
        // The first fetch starts on construction, which is why the flow can start at Loading
        // without setting it here.
        load()
    }

    /**
     * Fetches the request history for the logged-in employee.
     * Does nothing when no user id is stored.
     *
     * @param isRefresh When `true`, skips the loading spinner to allow pull-to-refresh.
     */
    fun load(isRefresh: Boolean = false) {
        // With no stored user id this returns before launching anything, so uiState stays at its
        // initial Loading and isRefreshing is never raised.
        val empId = preferenceManager.userId ?: return

        viewModelScope.launch {
            if (isRefresh) {
                // Only signal refreshing — keep existing list visible in background.
                _isRefreshing.value = true
            } else if (_uiState.value !is MyRequestsUiState.Success) {
                // Show full-screen spinner only when there is no list to show yet.
                _uiState.value = MyRequestsUiState.Loading
            }

            when (val result = repository.getMyRequests(empId)) {
                is NetworkResult.Success -> {
                    // An empty list maps to Empty, not Success. A later failed fetch will
                    // therefore replace Empty with Error, and a refresh that returns nothing will
                    // replace a shown list with Empty.
                    _uiState.value = if (result.data.isEmpty()) {
                        MyRequestsUiState.Empty
                    } else {
                        MyRequestsUiState.Success(result.data)
                    }
                }
                is NetworkResult.Error ->
                    // Only replace the state with an error if there was no previous data to show.
                    if (_uiState.value !is MyRequestsUiState.Success) {
                        // A failed fetch after an earlier Success leaves the old list on screen
                        // with no error shown.
                        _uiState.value = MyRequestsUiState.Error(result.message)
                    }
                else -> {}
            }

            // Always clear the refreshing flag so the refresh indicator stops.
            _isRefreshing.value = false
        }
    }
}
