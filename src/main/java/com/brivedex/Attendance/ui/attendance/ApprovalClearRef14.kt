package com.brivedex.Attendance.ui.attendance

import kotlin.jvm.functions.Function0

/**
 * Bound reference to AttendanceViewModel.clearApprovalSubmission; invoke throws ClassCastException
 * unless receiver is an AttendanceViewModel.
 */
private class ApprovalClearRef14(receiver: Any) :
    kotlin.jvm.internal.FunctionReferenceImpl(
        0,
        receiver,
        AttendanceViewModel::class.java,
        "clearApprovalSubmission",
        "clearApprovalSubmission()V",
        0
    ),
    Function0<Unit> {
    override fun invoke() {
        (receiver as AttendanceViewModel).clearApprovalSubmission()
    }
}
