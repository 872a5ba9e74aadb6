/*
 * Maps a list index to its item, then returns that item's content type; an out-of-range index
 * throws.
 */
package com.brivedex.Attendance.ui.employee

internal class BranchEmployeeListContentType(private val contentType: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
