package com.brivedex.Attendance.ui.salary

import com.brivedex.Attendance.data.model.SalarySlipModel

/** Maps a list index to the key of the slip at that index. */
class SalarySlipItemsKeyLambda(
    private val key: Function1<SalarySlipModel, Any>,
    private val items: List<SalarySlipModel>,
) : Function1<Int, Any> {
    /**
     * key must return non-null; an index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
