/*
 * Wraps a branch and an edit callback as a no-argument function that passes that branch.
 */
package com.brivedex.Attendance.ui.admin

import com.brivedex.Attendance.data.model.AdminBranchItem

private class BranchEditClick(
    private val onEdit: (AdminBranchItem) -> Unit,
    private val branch: AdminBranchItem
) : () -> Unit {
    override fun invoke() {
onEdit(branch)
    }
}
