/*
 * Draws one single-line filter chip for the branch at a lazy-list index, marking it selected when
 * its id equals the current selection and passing that id back on click.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import com.brivedex.Attendance.data.model.AdminBranchItem

class BranchQuickFilterItem(
    private val items: List<AdminBranchItem>,
    private val selectedBranchId: Int?,
    private val onBranchSelected: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        FilterChip(
            selected = selectedBranchId == item.id,
            onClick = { onBranchSelected(item.id) },
            label = {
                Text(
                    text = item.name,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            },
        )
    }
}
