/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.brivedex.Attendance.ui.admin

object EmployeePickNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
