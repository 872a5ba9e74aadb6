/*
 * Turns a per-item key function into a lookup by index, applying key to the item at that index.
 */
package com.brivedex.Attendance.ui.admin

class AdminAlarmSettingsItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return (key)(item)
    }
}
