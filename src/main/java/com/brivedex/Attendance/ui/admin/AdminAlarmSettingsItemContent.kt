/*
 * Renders one alarm row of a lazy list by index. It builds edit, delete and enable-toggle actions
 * for that alarm and passes them to AlarmRuleCard. The shared editing, deleting, loading and
 * alarms states and the snackbar go into those actions, so the card never touches them directly.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.brivedex.Attendance.data.model.BranchAlarmItem
import com.brivedex.Attendance.data.repository.AdminRepository

import kotlinx.coroutines.CoroutineScope

class AdminAlarmSettingsItemContent(
    private val items: List<BranchAlarmItem>,
    private val scope: CoroutineScope,
    private val repository: AdminRepository,
    private val editing: MutableState<BranchAlarmItem?>,
    private val deleting: MutableState<BranchAlarmItem?>,
    private val snackbar: SnackbarHostState,
    private val loading: MutableState<Boolean>,
    private val alarms: MutableState<List<BranchAlarmItem>>,
    ) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val item = items[index]
        // Card callbacks are remembered per alarm so they survive recomposition
        val onEdit = remember(item) { EditAlarmAction(item, editing) }
        val onDelete = remember(item) { DeleteAlarmAction(item, deleting) }
        // The keys are scope, item and repository only, so a change to just snackbar, loading or
        // alarms keeps the earlier action.
        val onSave = remember(scope, item, repository) {
            ToggleAlarmEnabled(scope, item, repository, snackbar, loading, alarms)
        }
        AlarmRuleCard(item, onEdit, onDelete, onSave)
    }
}
