package com.brivedex.Attendance.ui.salary

import com.brivedex.Attendance.data.model.SalaryHistoryItem

/**
 * Yields null for every item, so all entries share one content type.
 */
object SalaryHistoryItemsDefaultContentType : Function1<SalaryHistoryItem, Nothing?> {
    override fun invoke(item: SalaryHistoryItem): Nothing? = null
}
