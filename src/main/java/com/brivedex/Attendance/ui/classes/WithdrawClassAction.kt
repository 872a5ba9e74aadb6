/*
 * Binds one class entry to a view model, so that invoking it calls withdrawClass with that entry
 * and nothing else.
 */
package com.brivedex.Attendance.ui.classes

import com.brivedex.Attendance.data.model.ClassEntry

internal class WithdrawClassAction(viewModel: ClassEntryViewModel, entry: ClassEntry) : Function0<Unit> {
    private val viewModel: ClassEntryViewModel
    private val entry: ClassEntry

    override fun invoke() {
        viewModel.withdrawClass(entry)
    }

    init {
        this.viewModel = viewModel
        this.entry = entry
    }
}
