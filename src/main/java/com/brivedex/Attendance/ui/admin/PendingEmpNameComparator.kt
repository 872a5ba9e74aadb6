/*
 * Orders pending approval requests by empName, ignoring letter case because both values are
 * lowercased before compareValues.
 */
package com.brivedex.Attendance.ui.admin

class PendingEmpNameComparator : Comparator<com.brivedex.Attendance.data.model.PendingApprovalRequest> {
    override fun compare(o1: com.brivedex.Attendance.data.model.PendingApprovalRequest, o2: com.brivedex.Attendance.data.model.PendingApprovalRequest): Int =
        compareValues(o1.empName.lowercase(), o2.empName.lowercase())
}
