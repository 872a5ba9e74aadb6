/*
 * Holds submission progress, and the defaults mean idle, not succeeded and no message.
 */
package com.brivedex.Attendance.ui.attendance

data class ApprovalSubmissionState(
    val isSubmitting: Boolean = false,
    val isSuccess: Boolean = false,
    val message: String? = null
)
