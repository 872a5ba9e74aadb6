/*
 * Draws one employee row of a lazy list, and its card's history action stores that employee in the
 * shared historyEmployee state.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.brivedex.Attendance.data.model.BranchEmployeeStatus

internal class BranchEmployeeStatusContent(
    private val items: List<BranchEmployeeStatus>,
    private val historyEmployee: MutableState<BranchEmployeeStatus?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val status = items[index]
        // remember keeps one setter across this row's recompositions, which gives the card a
        // stable callback.
        val onHistory = remember { HistoryEmployeeSetter(historyEmployee) }
        EmployeeStatusCard(status = status, onHistory = onHistory)
    }
}
