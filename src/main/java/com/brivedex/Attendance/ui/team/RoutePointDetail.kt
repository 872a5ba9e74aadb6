package com.brivedex.Attendance.ui.team

/** Presentation-ready strings for one raw fix. */
internal data class RoutePointDetail(
    val timeLabel: String,
    val positionLabel: String,
    val accuracyLabel: String,
    /** Time elapsed since the previous fix. */
    val gapLabel: String,
    /** Movement from the previous fix. */
    val movedLabel: String,
    val addressLabel: String?
)
