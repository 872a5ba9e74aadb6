/*
 * Lists the filter choices for pending requests, each carrying a display label string.
 */
package com.brivedex.Attendance.ui.admin

enum class PendingFilter(val label: String) {
    ALL("All"),
    OUTSIDE_PUNCH("Outside"),
    OT("OT"),
    TIME_CORRECTION("Time Fix"),
    DELETE("Delete"),
    TYPE_CHANGE("Type Change"),
    NO_REQUEST_YET("No Request")
}
