/*
 * Passes the employee id and repository into SalaryViewModel through the lifecycle factory hook.
 */
package com.brivedex.Attendance.ui.salary

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.brivedex.Attendance.data.repository.AttendanceRepository

class SalaryViewModelFactory(
    private val empId: String,
    private val repository: AttendanceRepository
) : ViewModelProvider.Factory {

    /**
     * Returns a SalaryViewModel whatever modelClass asks for, hence the unchecked cast.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return SalaryViewModel(empId, repository) as T
    }
}
