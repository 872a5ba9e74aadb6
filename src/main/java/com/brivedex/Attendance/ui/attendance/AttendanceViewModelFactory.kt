/*
 * Supplies AttendanceViewModel instances to the lifecycle framework, passing in the preference
 * manager and repository given at construction.
 */
package com.brivedex.Attendance.ui.attendance

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.repository.AttendanceRepository

class AttendanceViewModelFactory(
    private val preferenceManager: PreferenceManager,
    private val repository: AttendanceRepository
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any requested class gets an AttendanceViewModel, so the unchecked cast holds only when
        // that type was asked for.
        return AttendanceViewModel(preferenceManager, repository) as T
    }
}
