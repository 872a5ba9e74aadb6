/*
 * Returns a null content type for every index, after still reading items[index].
 */
package com.brivedex.Attendance.ui.attendance

internal class ItemsIndexedContentTypeLambda(
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        @Suppress("UNUSED_VARIABLE")
        val item = items[index]
        return null
    }
}
