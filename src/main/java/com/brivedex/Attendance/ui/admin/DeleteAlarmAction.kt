/*
 * When invoked, stores its alarm in the shared deleting state; it deletes nothing itself.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.runtime.MutableState
import com.brivedex.Attendance.data.model.BranchAlarmItem

class DeleteAlarmAction(
    private val alarm: BranchAlarmItem,
    private val deleting: MutableState<BranchAlarmItem?>
) : () -> Unit {
    override fun invoke() {
        deleting.value = alarm
    }
}
