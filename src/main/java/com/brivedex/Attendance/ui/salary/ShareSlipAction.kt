/*
 * Asks the view model to share the slip under a PDF name derived from its month name.
 */
package com.brivedex.Attendance.ui.salary

import android.content.Context
import com.brivedex.Attendance.data.model.SalarySlipModel

internal class ShareSlipAction(
    private val slip: SalarySlipModel,
    private val vm: SalaryViewModel,
    private val context: Context,
) : Function0<Unit> {
    override fun invoke() {
        // Uses the same replacement as the download action, so both actions produce one file name
        // for a slip.
        val safeMonth = slip.monthName.replace(", ", "_").replace(" ", "_")
        val fileName = "SalarySlip_$safeMonth.pdf"
        vm.shareSlip(slip.id, fileName, context)
    }
}
