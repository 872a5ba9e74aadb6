/*
 * Holds one pending request together with its time-in, entry type and note values.
 */
package com.brivedex.Attendance.ui.admin

import com.brivedex.Attendance.data.model.PendingApprovalRequest

data class ApproveDialogState(
    val request: PendingApprovalRequest,
    val timeIn: String,
    val entryType: String,
    val note: String
)
