package com.brivedex.Attendance.ui.salary

import com.brivedex.Attendance.data.model.SalaryHistoryItem

/**
 * Yields null for every item, so no entry supplies a key of its own.
 */
object SalaryHistoryItemsDefaultKey : Function1<SalaryHistoryItem, Nothing?> {
    override fun invoke(p1: SalaryHistoryItem): Nothing? = null
}
