package com.brivedex.Attendance.ui.tracking

/**
 * One tracking requirement: a title, a short description, whether it is
 * satisfied, and an optional labelled action.
 */
data class TrackingRequirementRow(
    val label: String,
    val status: String,
    val isEssential: Boolean,
    val isCompleted: Boolean,
    val actionLabel: String?,
    val onAction: (() -> Unit)?
)
