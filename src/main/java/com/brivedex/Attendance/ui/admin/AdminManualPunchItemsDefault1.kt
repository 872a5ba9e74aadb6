package com.brivedex.Attendance.ui.admin

/**
 * Returns null for any argument; usable as a default lambda.
 */
object AdminManualPunchItemsDefault1 : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
