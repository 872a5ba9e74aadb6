/*
 * Orders pending approval requests by branch name, ignoring letter case because both names are
 * lowercased before they are compared.
 */
package com.brivedex.Attendance.ui.admin

class PendingBranchNameComparator : Comparator<com.brivedex.Attendance.data.model.PendingApprovalRequest> {
    override fun compare(o1: com.brivedex.Attendance.data.model.PendingApprovalRequest, o2: com.brivedex.Attendance.data.model.PendingApprovalRequest): Int =
        compareValues(o1.branchName.lowercase(), o2.branchName.lowercase())
}
