/*
 * Turns a per-item content-type function into an index-based one by reading the history item at
 * that index; null results pass through unchanged.
 */
package com.brivedex.Attendance.ui.salary

import com.brivedex.Attendance.data.model.SalaryHistoryItem

class SalaryHistoryItemsContentTypeLambda(
    private val contentType: Function1<SalaryHistoryItem, Any?>,
    private val items: List<SalaryHistoryItem>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
