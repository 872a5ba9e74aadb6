/*
 * Maps salary type strings, compared case-insensitively, to display labels and per-class earning
 * flags.
 */
package com.brivedex.Attendance.data.model

object SalaryTypeOption {
    const val FIXED_MONTHLY = "FixedMonthly"
    const val MONTHLY_PLUS_PER_CLASS = "MonthlyPlusPerClass"
    const val PER_CLASS = "PerClass"

    /**
     * Null or any unmatched value falls back to the fixed-monthly label.
     */
    fun label(salaryType: String?): String = when {
        salaryType.equals(PER_CLASS, ignoreCase = true) -> "Per class only"
        salaryType.equals(MONTHLY_PLUS_PER_CLASS, ignoreCase = true) -> "Monthly + per class"
        else -> "Fixed monthly"
    }

    /**
     * True for both per-class types; null gives false.
     */
    fun earnsPerClass(salaryType: String?): Boolean =
        salaryType.equals(PER_CLASS, ignoreCase = true) ||
            salaryType.equals(MONTHLY_PLUS_PER_CLASS, ignoreCase = true)
}
