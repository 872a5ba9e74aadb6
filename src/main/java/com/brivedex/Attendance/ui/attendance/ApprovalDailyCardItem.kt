package com.brivedex.Attendance.ui.attendance

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import com.brivedex.Attendance.data.model.AttendanceApprovalRequestDto
import com.brivedex.Attendance.data.model.AttendanceGroupModel
import com.brivedex.Attendance.data.model.AttendanceRecordModel

/** Item content that renders one daily attendance card per list index. */
internal fun approvalDailyCardItem(
    items: List<Any?>,
    dark: Boolean,
    cs: ColorScheme,
    onRequestApproval: (
        Long,
        String,
        String?,
        String?,
        String,
    ) -> Unit,
    onViewSelfie: (AttendanceRecordModel) -> Unit,
    approvalRequests: List<AttendanceApprovalRequestDto>,
    approvalSubmission: ApprovalSubmissionState,
    onClearApprovalSubmission: () -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val g = items[index] as AttendanceGroupModel
    AttendanceDailyCard(
        data = g,
        isDark = dark,
        cs = cs,
        index = index,
        onRequestApproval = onRequestApproval,
        onViewSelfie = onViewSelfie,
        approvalRequests = approvalRequests,
        approvalSubmission = approvalSubmission,
        onClearApprovalSubmission = onClearApprovalSubmission,
    )
}
