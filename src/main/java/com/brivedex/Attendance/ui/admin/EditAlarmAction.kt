/*
 * When invoked, stores its alarm in the shared editing state, selecting it without any network
 * call.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.runtime.MutableState
import com.brivedex.Attendance.data.model.BranchAlarmItem

class EditAlarmAction(
    private val alarm: BranchAlarmItem,
    private val editing: MutableState<BranchAlarmItem?>
) : () -> Unit {
    override fun invoke() {
        editing.value = alarm
    }
}
