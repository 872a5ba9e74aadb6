/*
 * Renders one employee row of a lazy list by index. A click selects that employee both for editing
 * and as the copy source, clears any reused full-day periods, and fills both search fields with
 * the first name. Every write goes into MutableState holders that the caller owns.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.brivedex.Attendance.data.model.EmployeeItem

class EmployeePickItemContent(
    private val items: List<EmployeeItem>,
    private val isDark: Boolean,
    private val selectedEmployee: MutableState<EmployeeItem?>,
    private val reusableFullDayPeriods: MutableState<List<WorkPeriodDraft>>,
    private val search: MutableState<String>,
    private val copyEmployee: MutableState<EmployeeItem?>,
    private val copyEmployeeSearch: MutableState<String>,
) {

    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val employee = items[index]
        // The lambda is keyed on the employee, so it is rebuilt only when this index holds a
        // different employee.
        val onClick = remember(employee) {
            {
                selectedEmployee.value = employee
                reusableFullDayPeriods.value = emptyList()
                search.value = employee.firstName
                copyEmployee.value = employee
                copyEmployeeSearch.value = employee.firstName
            }
        }
        EmployeePickRow(employee, isDark, onClick)
    }

}
