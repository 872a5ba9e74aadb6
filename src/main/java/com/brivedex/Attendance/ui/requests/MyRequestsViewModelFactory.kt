package com.brivedex.Attendance.ui.requests

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.repository.AttendanceRepository

/**
 * Factory that provides constructor dependencies to [MyRequestsViewModel].
 *
 * @param preferenceManager Shared preference store — supplies the logged-in user id so the
 *        ViewModel can fetch the correct user's request history.
 * @param repository        Data layer used to retrieve the requests.
 */
class MyRequestsViewModelFactory(
    private val preferenceManager: PreferenceManager,
    private val repository: AttendanceRepository
) : ViewModelProvider.Factory {

    /**
     * Creates a [MyRequestsViewModel] with the injected dependencies,
     * regardless of the requested class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored and the cast is unchecked. Asking this factory for any other
        // ViewModel type yields a MyRequestsViewModel, and the mismatch fails only where the
        // caller uses the result.
        return MyRequestsViewModel(preferenceManager, repository) as T
    }
}
