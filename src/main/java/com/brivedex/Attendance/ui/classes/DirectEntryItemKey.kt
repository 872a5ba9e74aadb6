/*
 * Maps an index to the key of the item at that index.
 */
package com.brivedex.Attendance.ui.classes

class DirectEntryItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
