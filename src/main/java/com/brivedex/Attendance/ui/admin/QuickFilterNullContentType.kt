/*
 * Content-type function returning null for any item, ignoring its argument.
 */
package com.brivedex.Attendance.ui.admin

object QuickFilterNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
