package com.brivedex.Attendance.ui.attendance

/** Same bound reference as ApprovalClearRef14. */
internal class ApprovalClearRef32(private val receiver: AttendanceViewModel) : Function0<Unit> {
    override fun invoke() {
        receiver.clearApprovalSubmission()
    }
}
