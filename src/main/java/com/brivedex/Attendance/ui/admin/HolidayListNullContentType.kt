/*
 * Content-type function returning null for any item, ignoring its argument.
 */
package com.brivedex.Attendance.ui.admin

object HolidayListNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
