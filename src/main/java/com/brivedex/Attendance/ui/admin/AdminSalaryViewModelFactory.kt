/*
 * Gives the ViewModel framework an AdminSalaryViewModel bound to one company id and repository.
 */
package com.brivedex.Attendance.ui.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.brivedex.Attendance.data.repository.AttendanceRepository

class AdminSalaryViewModelFactory(
    private val companyId: Int,
    private val repository: AttendanceRepository
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Returns the admin salary ViewModel whatever class is requested; the unchecked cast
        // assumes callers ask for that type.
        return AdminSalaryViewModel(companyId, repository) as T
    }
}
