package com.brivedex.Attendance.ui.salary

import com.brivedex.Attendance.data.model.SalaryHistoryItem

class SalaryHistoryItemsKeyLambda(
    private val key: Function1<SalaryHistoryItem, Any>,
    private val items: List<SalaryHistoryItem>,
) : Function1<Int, Any> {
    /**
     * index must be a valid index into items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
