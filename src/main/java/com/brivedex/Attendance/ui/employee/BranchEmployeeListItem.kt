/*
 * Draws one employee card for a list index; a click passes that employee's id to the callback.
 */
package com.brivedex.Attendance.ui.employee

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.brivedex.Attendance.data.model.EmployeeItem

internal class BranchEmployeeListItem(val items: List<EmployeeItem>, val onEmployeeClick: (Long) -> Unit) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {

        // An index outside items throws here.
        val item = items[index]
        EmployeeCard(item) {
            onEmployeeClick(item.employeeId)
        }

    }
}
