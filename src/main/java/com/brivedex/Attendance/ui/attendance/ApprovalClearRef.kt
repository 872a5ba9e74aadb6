/*
 * Calls clearApprovalSubmission on the view model it was built with, each time it is invoked.
 */
package com.brivedex.Attendance.ui.attendance

/** Bound reference to AttendanceViewModel.clearApprovalSubmission. */
internal class ApprovalClearRef(private val receiver: AttendanceViewModel) : Function0<Unit> {
    override fun invoke() {
        receiver.clearApprovalSubmission()
    }
}
