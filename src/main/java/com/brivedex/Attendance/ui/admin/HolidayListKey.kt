/*
 * Maps a lazy-list index to the key of its item.
 */
package com.brivedex.Attendance.ui.admin

class HolidayListKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
