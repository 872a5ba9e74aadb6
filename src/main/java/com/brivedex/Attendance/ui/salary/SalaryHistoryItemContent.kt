package com.brivedex.Attendance.ui.salary

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.brivedex.Attendance.data.model.SalaryHistoryItem

/** Item content for the salary history list: renders the entry at the given index. */
fun salaryHistoryItemContent(
    items: List<SalaryHistoryItem>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    // The LazyItemScope receiver goes unused; index must be a valid index into items.
    HistoryItem(items[index])
}
