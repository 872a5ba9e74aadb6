/*
 * Maps a list index to its item, then returns that item's key.
 */
package com.brivedex.Attendance.ui.employee

internal class BranchEmployeeListItemKey(private val key: (Any?) -> Any, private val items: List<*>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
