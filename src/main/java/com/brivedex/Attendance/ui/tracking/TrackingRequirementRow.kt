package com.brivedex.Attendance.ui.tracking

/**
 * One tracking requirement: a title, a short description, whether it is
 * satisfied, and an optional labelled action.
 */
data class TrackingRequirementRow(
    val title: String,
    val detail: String,
    val satisfied: Boolean,
    val blocking: Boolean,
    val actionLabel: String?,
    val onAction: (() -> Unit)?
)
