/*
 * Draws one row of a lazy list by turning the row index into its branch summary card.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import com.brivedex.Attendance.data.model.BranchWiseCurrentStatus

internal class AdminDashboardItemContent(
    private val items: List<BranchWiseCurrentStatus>,
    private val cs: ColorScheme,
    private val onBranchClick: (Int, String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws, so the caller must pass indexes from this same list.
        val bs = items[index]
        BranchSummaryCard(
            bs,
            cs,
            onBranchClick
        )
    }
}
