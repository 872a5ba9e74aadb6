/*
 * Pairs a month with a token, in that order, as one value.
 */
package com.brivedex.Attendance.ui.attendance

internal class MonthTokenCombiner {
    suspend operator fun invoke(month: YearMonth, token: String) = month to token
}
