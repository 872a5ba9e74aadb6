package com.brivedex.Attendance.ui.salary

import com.brivedex.Attendance.data.model.SalarySlipModel

internal class RequestApprovalCallback(private val vm: SalaryViewModel, private val slip: SalarySlipModel) : Function1<String?, Unit> {
    /**
     * Forwards the slip's id with note unchanged; note may be null.
     */
    override fun invoke(note: String?) = vm.requestApproval(slip.id, note)
}
