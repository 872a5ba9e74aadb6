/*
 * Maps a list position to the content type the given function yields for that status pair.
 */
package com.brivedex.Attendance.ui.admin

internal class StatusItemContentType(
    private val contentType: (Pair<String?, String>) -> Any?,
    private val items: List<Pair<String?, String>>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
