/*
 * Adapts a per-item content type function to an index lookup over a list.
 */
package com.brivedex.Attendance.ui.requests

internal class ItemContentTypeOf(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
