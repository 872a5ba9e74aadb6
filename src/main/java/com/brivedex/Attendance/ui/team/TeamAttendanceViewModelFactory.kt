/*
 * Supplies TeamAttendanceViewModel instances to the lifecycle ViewModelProvider, forwarding the
 * preference manager, the repository, an optional branch id override and an optional starting
 * year-month, both null when omitted.
 */
package com.brivedex.Attendance.ui.team

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.repository.AttendanceRepository
import com.brivedex.Attendance.ui.attendance.YearMonth

class TeamAttendanceViewModelFactory(
    private val preferenceManager: PreferenceManager,
    private val repository: AttendanceRepository,
    private val branchIdOverride: Int? = null,
    private val initialYearMonth: YearMonth? = null
) : ViewModelProvider.Factory {
    /**
     * The cast is needed because create is generic in T while the built type is fixed.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return TeamAttendanceViewModel(
            preferenceManager, repository, branchIdOverride, initialYearMonth
        ) as T
    }
}
