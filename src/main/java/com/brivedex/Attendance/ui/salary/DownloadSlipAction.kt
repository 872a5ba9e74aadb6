/*
 * Asks the view model to download the slip under a PDF name derived from its month name.
 */
package com.brivedex.Attendance.ui.salary

import android.content.Context
import com.brivedex.Attendance.data.model.SalarySlipModel

internal class DownloadSlipAction(
    private val slip: SalarySlipModel,
    private val vm: SalaryViewModel,
    private val context: Context,
) : Function0<Unit> {
    override fun invoke() {
        // Comma-space is replaced first, so "A, B C" gives "A_B_C" rather than "A__B_C".
        val safeMonth = slip.monthName.replace(", ", "_").replace(" ", "_")
        val fileName = "SalarySlip_$safeMonth.pdf"
        vm.downloadSlip(slip.id, fileName, context)
    }
}
