/*
 * Wraps a branch and a delete callback as a no-argument function that passes that branch.
 */
package com.brivedex.Attendance.ui.admin

import com.brivedex.Attendance.data.model.AdminBranchItem

private class BranchDeleteClick(
    private val onDelete: (AdminBranchItem) -> Unit,
    private val branch: AdminBranchItem
) : () -> Unit {
    override fun invoke() {
onDelete(branch)
    }
}
