/*
 * Draws one branch card per list index, with the branch name and its employee count; a tap writes
 * that branch into the shared selected-branch state for other code to read.
 */
package com.brivedex.Attendance.ui.employee

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.brivedex.Attendance.data.model.BranchOption
import com.brivedex.Attendance.data.model.EmployeeItem
import com.brivedex.Attendance.ui.theme.brandSkyBlueDark

class EmployeeListItem(val items: List<BranchOption>, val employees: State<List<EmployeeItem>>,
    val selectedBranch: MutableState<BranchOption?>) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {

        val item = items[index]
        // Number of employees assigned to this branch
        val count = employees.value.count {
            it.branchId == item.id
        }
        val color = brandSkyBlueDark
        BranchCard(
            item.name,
            count,
            color
        ) {
            selectedBranch.value = item
        }

    }
}
