package com.brivedex.Attendance.ui.salary

import com.brivedex.Attendance.data.model.SalaryPreview

/**
 * Sealed class representing every possible state of the salary preview screen.
 */
sealed class SalaryPreviewState {

    /** Initial state — no preview requested yet. */
    object Idle : SalaryPreviewState()

    /** Preview is being computed. */
    object Loading : SalaryPreviewState()

    /**
     * Salary preview returned successfully.
     *
     * @param preview The [SalaryPreview] data.
     */
    data class Ready(val preview: SalaryPreview) : SalaryPreviewState()

    /** Preview could not be produced because of a conflict, described by [message]. */
    data class Conflict(val message: String) : SalaryPreviewState()

    /** Generic network or server error. */
    data class Error(val message: String) : SalaryPreviewState()
}
