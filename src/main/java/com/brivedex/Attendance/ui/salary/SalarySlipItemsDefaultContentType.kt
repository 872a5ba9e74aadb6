package com.brivedex.Attendance.ui.salary

import com.brivedex.Attendance.data.model.SalarySlipModel

object SalarySlipItemsDefaultContentType : Function1<SalarySlipModel, Nothing?> {
    /**
     * Yields null for every slip, so all slips share one content type.
     */
    override fun invoke(slip: SalarySlipModel): Nothing? = null
}
