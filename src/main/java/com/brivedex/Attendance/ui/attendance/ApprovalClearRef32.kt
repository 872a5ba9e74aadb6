package com.brivedex.Attendance.ui.attendance

import kotlin.jvm.functions.Function0

/**
 * Same bound reference as ApprovalClearRef14; the receiver must be an AttendanceViewModel or the
 * cast fails.
 */
private class ApprovalClearRef32(receiver: Any) :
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
