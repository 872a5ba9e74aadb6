/*
 * Turns a per-item content-type function into a lookup by index, applying contentType to the item
 * at that index.
 */
package com.brivedex.Attendance.ui.admin

class AdminAlarmSettingsItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return (contentType)(item)
    }
}
