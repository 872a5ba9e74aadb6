package com.brivedex.Attendance.ui.salary

import com.brivedex.Attendance.data.model.SalarySlipModel

internal class MarkAsPaidCallback(private val vm: SalaryViewModel, private val slip: SalarySlipModel) : Function1<String?, Unit> {
    /**
     * paymentNote may be null and is passed through unchanged with the slip id.
     */
    override fun invoke(paymentNote: String?) = vm.markAsPaid(slip.id, paymentNote)
}
