/*
 * Renders the schedule at one lazy-list index as a card and turns its actions into writes to
 * shared state. Edit and duplicate put a ScheduleEditorConfig into editor, and delete puts the
 * schedule into deleteTarget.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.brivedex.Attendance.data.model.AdminScheduleItem

internal class ScheduleItemContent(
    private val items: List<AdminScheduleItem>,
    private val isDark: Boolean,
    private val editor: MutableState<ScheduleEditorConfig?>,
    private val deleteTarget: MutableState<AdminScheduleItem?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must fall within items, or the lookup throws.
        val schedule = items[index]
        // Edit and duplicate build the same config apart from the duplicate flag. Delete is
        // ignored unless canDelete is true, so a non-deletable schedule never reaches
        // deleteTarget.
        WorkScheduleCard(
            schedule = schedule,
            isDark = isDark,
            onEdit = {
                editor.value = ScheduleEditorConfig(original = schedule)
            },
            onDuplicate = {
                editor.value = ScheduleEditorConfig(
                    original = schedule,
                    duplicate = true,
                )
            },
            onDelete = {
                if (schedule.canDelete) deleteTarget.value = schedule
            },
        )
    }
}
