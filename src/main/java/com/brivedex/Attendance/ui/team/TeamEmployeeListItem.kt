/*
 * Renders one employee row of the lazy list: the item at the index is cast to BranchEmployee and
 * drawn by EmployeeRow, whose click hands that same employee to onSelect.
 */
package com.brivedex.Attendance.ui.team

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import com.brivedex.Attendance.data.model.BranchEmployee

internal class TeamEmployeeListItem(
    private val items: List<Any?>,
    private val scheme: ColorScheme,
    private val isDark: Boolean,
    private val onSelect: (BranchEmployee) -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val item = items.get(index) as BranchEmployee
        EmployeeRow(
            item,
            scheme,
            isDark,
            { onSelect(item) }
        )
    }
}
