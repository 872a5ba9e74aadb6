/*
 * Represents a calendar month with a 1-based month number and steps between neighbouring months.
 */
package com.brivedex.Attendance.ui.attendance

import java.util.Calendar

data class YearMonth(val year: Int, val month: Int) {
    /**
     * Keeps the current time of day and subtracts 1 to match Calendar's zero-based MONTH.
     */
    fun toCalendar(): Calendar = Calendar.getInstance().apply {
        set(Calendar.YEAR, year)
        set(Calendar.MONTH, month - 1)
        set(Calendar.DAY_OF_MONTH, 1)
    }

    /**
     * Month 12 rolls over to month 1 of the next year, and prev mirrors this.
     */
    fun next(): YearMonth = if (month == 12) YearMonth(year + 1, 1) else YearMonth(year, month + 1)
    fun prev(): YearMonth = if (month == 1) YearMonth(year - 1, 12) else YearMonth(year, month - 1)

    companion object {
        fun now(): YearMonth {
            val c = Calendar.getInstance()
            return YearMonth(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1)
        }
    }
}
