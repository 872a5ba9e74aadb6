/*
 * A no-argument callback that passes only the slip's id to the view model's loadRejectedForEdit.
 */
package com.brivedex.Attendance.ui.salary

import com.brivedex.Attendance.data.model.SalarySlipModel

internal class LoadRejectedForEditAction(private val vm: SalaryViewModel, private val slip: SalarySlipModel) : Function0<Unit> {
    override fun invoke() = vm.loadRejectedForEdit(slip.id)
}
