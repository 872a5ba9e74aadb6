/*
 * Orders pending approval requests by dateF in descending order by swapping the operands passed to
 * compareValues.
 */
package com.brivedex.Attendance.ui.admin

class PendingDateDescendingComparator : Comparator<com.brivedex.Attendance.data.model.PendingApprovalRequest> {
    override fun compare(o1: com.brivedex.Attendance.data.model.PendingApprovalRequest, o2: com.brivedex.Attendance.data.model.PendingApprovalRequest): Int = compareValues(o2.dateF, o1.dateF)
}
