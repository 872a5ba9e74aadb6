package com.brivedex.Attendance.ui.team

/**
 * Turns a key function of index and item into an index-only lookup.
 */
internal class TeamEmployeeListKey(private val key: (Int, Any?) -> Any, private val items: List<Any?>) : Function1<Int, Any> {
    override fun invoke(p1: Int): Any {
        // Throws IndexOutOfBoundsException when p1 is outside items.
        return key(p1, items.get(p1))
    }
}
