/*
 * Builds an AdminViewModel from a shared PreferenceManager and AdminRepository, so that a
 * ViewModelProvider can create it with constructor arguments.
 */
package com.brivedex.Attendance.ui.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.repository.AdminRepository

class AdminViewModelFactory(
    private val preferenceManager: PreferenceManager,
    private val adminRepository: AdminRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is never checked, so every request returns an AdminViewModel.
        return AdminViewModel(preferenceManager, adminRepository) as T
    }
}
