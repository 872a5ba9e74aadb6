/*
 * Each sort order carries a display label, with arrows showing its direction.
 */
package com.brivedex.Attendance.ui.admin

enum class SortMode(val label: String) {
    DATE_DESC("Date ↓"),
    DATE_ASC("Date ↑"),
    NAME_AZ("Name A→Z"),
    BRANCH_AZ("Branch A→Z")
}
