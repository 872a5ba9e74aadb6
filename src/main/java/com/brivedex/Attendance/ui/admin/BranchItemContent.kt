/*
 * Renders the branch card for one lazy-list index, wrapping the edit and delete callbacks so each
 * reports that index's branch.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.brivedex.Attendance.data.model.AdminBranchItem

class BranchItemContent(
    private val items: List<AdminBranchItem>,
    private val onEdit: (AdminBranchItem) -> Unit,
    private val onDelete: (AdminBranchItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val item = items[index]
        BranchCard(
            item = item,
            onEdit = { onEdit(item) },
            onDelete = { onDelete(item) },
        )
    }
}
