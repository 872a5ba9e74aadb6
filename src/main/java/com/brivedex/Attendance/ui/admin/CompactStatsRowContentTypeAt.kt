/*
 * Maps a lazy-list index to the content type of the list item there.
 */
package com.brivedex.Attendance.ui.admin

internal class CompactStatsRowContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?>
{
    override fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
