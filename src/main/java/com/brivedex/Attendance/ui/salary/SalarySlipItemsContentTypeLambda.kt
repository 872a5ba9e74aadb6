package com.brivedex.Attendance.ui.salary

import com.brivedex.Attendance.data.model.SalarySlipModel

class SalarySlipItemsContentTypeLambda(
    private val contentType: Function1<SalarySlipModel, Any?>,
    private val items: List<SalarySlipModel>,
) : Function1<Int, Any?> {
    /**
     * contentType may return null; index must be a valid index into items.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
