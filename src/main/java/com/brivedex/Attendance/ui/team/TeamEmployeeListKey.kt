/*
 * Gets each employee-list key from the key lambda, given the index and its item.
 */
package com.brivedex.Attendance.ui.team

internal class TeamEmployeeListKey(private val key: (Int, Any?) -> Any, private val items: List<Any?>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(index, items.get(index))
    }
}
