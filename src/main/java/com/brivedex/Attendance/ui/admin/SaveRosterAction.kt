/*
 * Builds a no-argument callback, for example for a save button, that passes the editor's state
 * holders and the repository on to saveRoster. Building the callback runs nothing. The
 * MutableState holders themselves are captured, not their values. As a result, saveRoster sees
 * whatever the draft, dates, note and flags hold when the callback is invoked, not when it was
 * created.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.brivedex.Attendance.data.model.AdminEmployeeRosterResponse
import com.brivedex.Attendance.data.model.AdminRosterDay
import com.brivedex.Attendance.data.model.EmployeeItem
import com.brivedex.Attendance.data.repository.AdminRepository

import java.time.LocalDate

import kotlinx.coroutines.CoroutineScope

/**
 * Each invocation makes one saveRoster call with the same arguments.
 */
internal fun saveRosterAction(
    scope: CoroutineScope,
    selectedEmployee: MutableState<EmployeeItem?>,
    roster: MutableState<AdminEmployeeRosterResponse?>,
    draftDays: MutableState<List<AdminRosterDay>>,
    snackbar: SnackbarHostState,
    continueUntilChanged: MutableState<Boolean>,
    effectiveTo: MutableState<LocalDate?>,
    effectiveFrom: MutableState<LocalDate>,
    payrollConfirmed: MutableState<Boolean>,
    adminRepository: AdminRepository,
    saving: MutableState<Boolean>,
    note: MutableState<String>,
    dirty: MutableState<Boolean>,
    step: MutableState<Int>
): () -> Unit = {
    saveRoster(
        scope,
        selectedEmployee,
        roster,
        draftDays,
        snackbar,
        continueUntilChanged,
        effectiveTo,
        effectiveFrom,
        payrollConfirmed,
        adminRepository,
        saving,
        note,
        dirty,
        step
    )
}
