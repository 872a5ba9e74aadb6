/*
 * Turns a per-slip content-type function into a position lookup by applying it to the slip stored
 * at each index.
 */
package com.brivedex.Attendance.ui.admin

import com.brivedex.Attendance.data.model.SalarySlipModel

internal class SalarySlipContentType(
    private val contentType: (SalarySlipModel) -> Any?,
    private val items: List<SalarySlipModel>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
