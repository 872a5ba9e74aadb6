/*
 * A key function that ignores its item and returns null for every item.
 */
package com.brivedex.Attendance.ui.admin

private object ItemKeyNone : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
