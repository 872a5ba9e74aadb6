/*
 * Tracks the allowed and used days for casual, sick and annual leave, and derives what remains of
 * each.
 */
package com.brivedex.Attendance.data.model

data class LeaveBalance(
    val casual: Int = 0,
    val sick: Int = 0,
    val annual: Int = 0,
    val casualUsed: Int = 0,
    val sickUsed: Int = 0,
    val annualUsed: Int = 0
) {
    /**
     * Computed again on every read and never clamped, so 5 allowed minus 7 used gives -2.
     */
    val casualRemaining get() = casual - casualUsed
    val sickRemaining get() = sick - sickUsed
    val annualRemaining get() = annual - annualUsed
}
