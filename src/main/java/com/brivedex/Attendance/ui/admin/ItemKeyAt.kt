/*
 * Turns a per-item key function into a lookup by position in a list.
 */
package com.brivedex.Attendance.ui.admin

private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
