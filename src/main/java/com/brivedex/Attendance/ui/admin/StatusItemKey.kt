/*
 * Maps a position to the non-null key the given function yields for the status pair there.
 */
package com.brivedex.Attendance.ui.admin

internal class StatusItemKey(
    private val key: (Pair<String?, String>) -> Any,
    private val items: List<Pair<String?, String>>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
