package com.brivedex.Attendance.ui.salary

import com.brivedex.Attendance.data.model.SalarySlipModel

object SalarySlipItemsDefaultKey : Function1<SalarySlipModel, Nothing?> {
    /**
     * Yields null for every slip, so no slip supplies its own key.
     */
    override fun invoke(p1: SalarySlipModel): Nothing? = null
}
