/*
 * Defines three risk filter choices for pending requests, each with a label.
 */
package com.brivedex.Attendance.ui.admin

enum class PendingRiskFilter(val label: String) {
    ALL("All"),
    NEEDS_REVIEW("Needs Review"),
    AI_SAFE("AI Safe")
}
