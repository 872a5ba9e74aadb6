/*
 * Maps a lazy-list index to the key of the item there.
 */
package com.brivedex.Attendance.ui.admin

private class CompactStatsRowKeyAt(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?>
{
    override fun invoke(i: Int): Any? {
        return key(items[i])
    }
}
