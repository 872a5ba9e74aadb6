/*
 * Maps a lazy-list index to the key of the array element there.
 */
package com.brivedex.Attendance.ui.admin

private class FilterChipsRowKeyAt(
    private val key: Function1<Any?, Any?>,
    private val items: Array<Any?>,
) : Function1<Int, Any?>
{
    override fun invoke(i: Int): Any? {
        return key(items[i])
    }
}
