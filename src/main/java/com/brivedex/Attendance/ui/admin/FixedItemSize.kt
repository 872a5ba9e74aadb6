package com.brivedex.Attendance.ui.admin

/**
 * Reports 40 for every index and never returns null.
 */
internal object FixedItemSize : (Int) -> Int {
    override fun invoke(index: Int): Int = 40
}
