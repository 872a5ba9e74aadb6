/*
 * Orders pending approval requests by their dateF values in ascending natural order, using
 * compareValues.
 */
package com.brivedex.Attendance.ui.admin

class PendingDateAscendingComparator : Comparator<com.brivedex.Attendance.data.model.PendingApprovalRequest> {
    override fun compare(o1: com.brivedex.Attendance.data.model.PendingApprovalRequest, o2: com.brivedex.Attendance.data.model.PendingApprovalRequest): Int = compareValues(o1.dateF, o2.dateF)
}
