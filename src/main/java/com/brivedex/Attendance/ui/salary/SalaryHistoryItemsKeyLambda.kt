package com.brivedex.Attendance.ui.salary

import com.brivedex.Attendance.data.model.SalaryHistoryItem

class SalaryHistoryItemsKeyLambda(
    private val key: Function1<SalaryHistoryItem, Any>,
    private val items: List<SalaryHistoryItem>,
) : Function1<Int, Any> {
    /**
     * p1 must be a valid index into items, or the list lookup throws.
     */
    override fun invoke(p1: Int): Any = key.invoke(items[p1])
}
