/*
 * Maps a lazy-list index to the content type of the array element there.
 */
package com.brivedex.Attendance.ui.admin

internal class FilterChipsRowContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: Array<out Any?>,
) : Function1<Int, Any?>
{
    override fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
